/*
 * Holds app-wide status flags and static helpers for device IDs, bitmap sampling and file arrays.
 * A device's type is the digit at a given offset of its ID, and gSysOptValue maps that digit to a
 * DEVOPTS code. supportsFeature uses that code to rule out feature kinds for some device types.
 * computeSampleSize builds on computeInitialSampleSize to pick a BitmapFactory sample size, and
 * sortFileList reverses an array in place.
 */
package x1.Studio.Core;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.File;

public class Tool {
	
	/** 系统是否登录 */
	public static boolean IsLogin = false;
	
	/** 系统是否连线 */
	public static boolean IsOnline = false;
	
	/** LAN 是否初始化 */
	public static boolean IsLanInit = false;
	
	/** WAN 是否初始化 */
	public static boolean IsWanInit = false;
	
	// 系统类型
	/** 设备ID最小支持长度 */
	public static int DEVIDVAILMINSIZE = 9;
	
	//视频	
	public static int DEVOPTS_V = 1;
	
	//视频 DEVOPTS_V_A
	public static int DEVOPTS_V_A = 2;
	
	//视频+TF卡
	public static int DEVOPTS_V_A_TF = 3;
	
	//视频+PT
	public static int DEVOPTS_V_A_PT = 4;
	
	//视频+TF卡+PT
	public static int DEVOPTS_V_A_TF_PT = 5;
	
	//视频+PTZ
	public static int DEVOPTS_V_A_PTZ = 6;
	
	//视频+TF卡+PTZ
	public static int DEVOPTS_V_A_TF_PTZ = 7;
	
	
	/** 设备选项值表，下标即设备类型 */
	private static int[] gSysOptValue = {
		0,
		DEVOPTS_V,
		DEVOPTS_V_A,
		DEVOPTS_V_A_TF,
		DEVOPTS_V_A_PT,
		DEVOPTS_V_A_TF_PT,
		DEVOPTS_V_A_PTZ,
		DEVOPTS_V_A_TF_PTZ,
		0,
		0,
	}; 	
	
	/**
	 * 判断是否为测试模式
	 */
	public boolean IsDebug(Context context) {
		return true;
	}
	
	
	/**
	 * 检查是否有效设备
	 * @param devid
	 * @return
	 */
	public static boolean isValidDevid(String devid){		
		boolean isValid = true;		
		int devidlen = devid.length();		
		// An ID shorter than nine characters is invalid, and a null ID throws
		// NullPointerException.
		if(devidlen < Tool.DEVIDVAILMINSIZE){
			isValid = false;
		}		
		return isValid;		
	}
	
	/**
	 * 得到设备选项值
	 * @param devid
	 * @param ioffset
	 * @return
	 */
	public static int getDevType(String devid, int ioffset){		
		int iresult = 0;
		String svalue;		
		int devidlen = devid.length();		
		try{
			// Reads one character at ioffset. A non-digit or an offset out of range is caught and
			// yields 0.
			svalue = devid.substring(ioffset , (ioffset+1));
			int ivalue = Integer.parseInt(svalue);
			// Because entries 1 to 7 hold their own index, a digit from 1 to 7 returns itself and
			// any other digit returns 0.
			for(int i=1;i<8;i++){
				if(ivalue==gSysOptValue[i]){					
					return i;
				}
			}
			
		}catch(Exception el){
			iresult = 0;
		}		
		
		return iresult;		
	}
	
	
	/**
	 * 判断设备是否支持指定功能类别（设备类型取自设备ID第3位）
	 * @param outkind
	 * @param deviceid
	 * @return
	 */
	public static boolean supportsFeature(int outkind, String deviceid){
		boolean supported = true;
		// Invalid IDs skip every check and count as supported. For example, third digit 5 with
		// outkind 1 is not in {1, 2, 3}, so the result is true.
		if(isValidDevid(deviceid)){
			int devtype = getDevType(deviceid,2);			 
			if(outkind == 1){
						if(devtype == Tool.DEVOPTS_V
								|| devtype == Tool.DEVOPTS_V_A					
							 || devtype == Tool.DEVOPTS_V_A_TF)
								{
									supported = false;
								}											 
				}
				else if(outkind ==2){
					if(devtype == Tool.DEVOPTS_V)
								{
									supported = false;
								}					
				}
				else if(outkind == 3){
					if(devtype == Tool.DEVOPTS_V
							|| devtype == Tool.DEVOPTS_V_A
							|| devtype == Tool.DEVOPTS_V_A_PT
							 || devtype == Tool.DEVOPTS_V_A_PTZ)
								{
									supported = false;
								}
				}
			}
		return supported;
	}

	public static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    int initialSize = computeInitialSampleSize(options,reqWidth,reqHeight);
	    int inSampleSize;
	    if (initialSize <= 8) {
	        inSampleSize = 1;
	        // Rounds up to a power of two, so an initial size of 3 gives 4.
	        while (inSampleSize < initialSize) {
	            inSampleSize <<= 1;
	        }
	    }
	    else{
	        // Rounds up to a multiple of 8, so 10 gives 16.
	        inSampleSize = (initialSize + 7) / 8 * 8;
	    }
	    return inSampleSize;    
	}
	private static int computeInitialSampleSize(
	    BitmapFactory.Options options, int reqWidth, int reqHeight) {        
	        double w = options.outWidth;        
	        double h = options.outHeight;        
	        int lowerBound = (reqHeight == -1) ?
                1 : 
                (int)Math.ceil(Math.sqrt(w * h / reqHeight));        
	        int upperBound = (reqWidth == -1) ?
                    128 :
                        (int) Math.min(
                            Math.floor(w / reqWidth), Math.floor(h / reqWidth) 	);	        
	        	if (upperBound < lowerBound) {            
	        	return lowerBound;        	
	        }	        
	        if ((reqHeight == -1) && (reqWidth == -1)) {            
	        	return 1;        
	        } 
	        else if (reqWidth == -1) {            
	        	return lowerBound;        }	        
	        else {           
	        	return upperBound;       	 }
	        
    }
	public static File[] sortFileList(File[] files){
		if(files!=null&&files.length>0){
			// Swaps the ends toward the middle, reversing the array in place. With an odd length,
			// the middle element stays put, and null or empty input is returned unchanged.
			for(int i = 0; i < files.length/2; i++){  
	             File temp = files[i];  
	             files[i] = files[files.length-1-i];  
	             files[files.length-1-i] = temp;  
			}
		}
		return files;
	}
	
}
