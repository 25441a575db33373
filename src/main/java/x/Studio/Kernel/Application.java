package x.Studio.Kernel;

public class Application extends android.app.Application {
    private String ApplicationName = "Unknown";

	/**
	 * The crash handler is installed with the name held at creation time, which is "Unknown"
	 * unless SetApplicationName ran earlier.
	 */
	@Override 
	public void onCreate() { 
	    super.onCreate(); 
	     
	    CrashHandler crashHandler = CrashHandler.getInstance(); 
	    crashHandler.init(getApplicationContext(), ApplicationName);
	}
 
	/**
	 * Null or blank names are ignored; a valid name also changes the directory paths built in
	 * Global.
	 */
	public void SetApplicationName(String name) {
		if (name != null) {
			String name2 = name.trim();
			
			if (name2.trim().length() > 0) {
				ApplicationName = name2;
				Global.AppItemName = name2;
			}
		}
	}
}
