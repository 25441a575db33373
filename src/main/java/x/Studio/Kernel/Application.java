/*
 * Application subclass that installs CrashHandler at startup with the current application name,
 * and lets the app set a trimmed display name shared with Global.
 */
package x.Studio.Kernel;

public class Application extends android.app.Application {
    private String ApplicationName = "Unknown";

	@Override 
	public void onCreate() { 
	    super.onCreate(); 
	     
	    CrashHandler crashHandler = CrashHandler.getInstance(); 
	    crashHandler.init(getApplicationContext(), ApplicationName);
	}
 
	/**
	 * Null or blank names are ignored; otherwise the trimmed name also becomes Global.AppItemName,
	 * which all Global path helpers embed.
	 */
	public void SetApplicationName(String name) {
		if (name != null) {
			String trimmed = name.trim();
			
			if (trimmed.trim().length() > 0) {
				ApplicationName = trimmed;
				Global.AppItemName = trimmed;
			}
		}
	}
}
