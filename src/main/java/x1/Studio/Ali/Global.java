/*
 * Static helpers shared by the app's screens. They build storage folder paths under one root on
 * external storage, read the device locale to choose a language or charset name, guess a UTC hour
 * offset, create folders, and resolve a host name to an address string. When resolution fails, a
 * fallback address from a string resource is used instead. The three timestamp fields are shared
 * mutable values that any code can read or write.
 */
package x1.Studio.Ali;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import x.quintezz.cam.R;

public class Global {

		/**
		 * Ends in a slash so the Get*FilePath methods can append a subfolder directly, for example
		 * root + "alarm/".
		 */
		public static final String root = Environment.getExternalStorageDirectory()+"/Plug2view/";
		//HK
		public static final String LOGIN_URL_HK =  "www.camportal.example";
		public static long loginTime;
		public static long ptzTime;
		public static long pushTime;
		
	public static String GetRecordVideoFilePath(){
		return root + "Record/";
	}
	public static String GetPostionFilePath(){
		return root + "postion/";
	}
	
	public static String GetAlarmFilePath(){
		return root + "alarm/";
	}
	
	/**
	 * Uses the short, non-daylight display name of the default zone. The result is 7 or 9 only
	 * when that name contains "+07" or "+09", and 8 otherwise: "GMT+09:00" gives 9, while
	 * "GMT-05:00" gives 8.
	 */
	public static int getTimeZone(){
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		String timeZone = tz.getDisplayName(false, TimeZone.SHORT);
		int TimeZoneInt = 8;
		if(timeZone.indexOf("+07")!=-1)
			TimeZoneInt = 7;
		if(timeZone.indexOf("+09")!=-1)
			TimeZoneInt = 9;
		return TimeZoneInt;
	}
	
	public static boolean isZh(Context context){
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		System.out.println(language);
		// Language codes are compared only by their ending, so "zh" matches.
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}
	
	public static String getLocal(Context context)
	{
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		
		// Charset is chosen by language: zh gives GBK, ko gives euc-kr, and any other language
		// gives utf-8.
		if (language.endsWith("zh"))
			return "GBK";
		else if (language.endsWith("ko"))
			return "euc-kr";
		return "utf-8";
	}
	
	public static void CheckDir(String path)
	{
		// Null or blank paths are skipped; mkdirs also creates any missing parent folders.
		if(path != null){
			if(path.trim().length()>0){
				File fpath=new File(path);
				if(!fpath.exists())
					fpath.mkdirs();
			}
		}	
	}
	
	public static String getIP(String ip,Context context){
		InetAddress ia;
		try {
			System.out.println("getIP :"+ip);
			// A literal address returns without a lookup; a name may trigger a blocking DNS query.
			ia = InetAddress.getByName(ip);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			System.out.println("获取失败");
			// On failure the trimmed R.string.IP value is returned in place of a resolved address.
			return  context.getResources().getString(R.string.IP).trim();
		}
		
		return ia.getHostAddress();
		
		
	}
}
