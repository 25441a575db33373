/*
 * Static helpers shared by the app. They build storage paths under external storage from
 * AppItemName, create directories, convert dp to px, validate IPv4 strings, and format byte sizes
 * and timestamps. Path getters concatenate at call time, so they use "Unknown" until
 * Application.SetApplicationName stores a name.
 */
package x.Studio.Kernel;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

public class Global {
    private static final long SIZE_KB = 1024L;		//1 KB
	private static final long SIZE_MB = 1048576L;	//1 KB * 1 KB
	private static final long SIZE_GB = 1073741824L;//1 KB * 1 KB * 1 KB
	/**
	 * Times are written with dots between hours, minutes and seconds instead of colons.
	 */
	private static final DateFormat dateformatter = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");

    /**
     * Built once when the class loads, from the external storage root at that moment.
     */
    public final static String 	DataDir = Environment.getExternalStorageDirectory() + "/Android/data/x.Studio/";
    
    protected static String		AppItemName = "Unknown";
    
    public static void CheckDir() {
		File dir = new File(DataDir);
		
		if (dir.exists() == false) {
			dir.mkdirs();
		}
	}
	
	/**
	 * Null or blank paths are ignored; missing parent directories are created too.
	 */
	public static void CheckDir(String path) {
		if (path != null && path.trim().length() > 0) {
			File dir = new File(path);
			
			if (dir.exists() == false) {
				dir.mkdirs();
			}
		}
	}
	
	public static String GetDownLoadDir() {
		// With AppItemName "Cam" this yields DataDir + "Cam/Download/".
		return DataDir + AppItemName + "/Download/";
	}
	
	public static String GetDataDir() {
		return DataDir + AppItemName + "/Data/";
	}

	public static String GetSelfUpdateFilePath() {
		return DataDir + AppItemName + "/Update/";
	}
	
	public static File GetSelfUpdateFile() {
		return new File(GetSelfUpdateFilePath(), GetSelfUpdateFileName());
	}
	
	public static String GetSelfUpdateFileName() {
		return "temp.apk";
	}
	
	public static String GetCaptureFilePath() {
		// Unlike the other paths, snapshots sit directly under the storage root, not under DataDir
		// or the app name.
		return Environment.getExternalStorageDirectory() + "/snapshot/";
	}
	
	public static String GetRecordVideoFilePath() {
		return DataDir + AppItemName + "/Record/Video/";
	}
	
	public static int DipToPx(Context context, float dp){
		final float scale = context.getResources().getDisplayMetrics().density;
		
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5 px.
		return (int) (dp * scale + 0.5f);
	}
	
	public static boolean IsIP(String ip) {
		boolean result = false;
		
		if (ip != null && ip.trim().length() > 0) {
			// Anchored at both ends, it requires four dot-separated octets of 0–255 and allows
			// leading zeros such as "01". The input is trimmed before matching.
			Pattern pattern = Pattern.compile("^((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)$");
			
			if (pattern.matcher(ip.trim()).find()) {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Picks the largest unit not exceeding the size: 1536 is under 1,048,576, so it prints 1536 /
	 * 1024 as "1.50 KB". Sizes below 1024, including negative ones, print as whole bytes.
	 */
	public static String GetFormatSize(long size) {
		/* Format file size */
		if (size < SIZE_KB) {
			return String.format("%d B", (int)size);
		} else if (size < SIZE_MB) {
			return String.format("%.2f KB", (float)size / (float)SIZE_KB);
		} else if (size < SIZE_GB) {
			return String.format("%.2f MB", (float)size / (float)SIZE_MB);
		} else{
			return String.format("%.2f GB", (float)size / (float)SIZE_GB);
		}	
	}

	public static String GetFormatTime(long time) {
		return dateformatter.format(new Date(time));
	}

}
