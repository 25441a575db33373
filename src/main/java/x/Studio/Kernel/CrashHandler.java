/*
 * Installs a single process-wide handler for uncaught exceptions. init records whichever handler
 * was in place and puts this one in its stead. uncaughtException logs the throwable with the
 * thread's name, under the tag given to init, and then passes it to that recorded handler.
 */
package x.Studio.Kernel;

import java.lang.Thread.UncaughtExceptionHandler;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception under the application's name, then hands it on to the previous
 * default handler.
 */
public class CrashHandler implements UncaughtExceptionHandler {
	private static CrashHandler Instance = new CrashHandler();
	private UncaughtExceptionHandler DefaultHandler;
	private String ApplicationName;

	public static CrashHandler getInstance() {
		return Instance;
	}

	public void init(Context context, String applicationName) {
		ApplicationName = applicationName;
		DefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(ApplicationName, "uncaught exception in " + thread.getName(), ex);
		// With no handler installed before init, the exception is only logged.
		if (DefaultHandler != null) {
			DefaultHandler.uncaughtException(thread, ex);
		}
	}
}
