package x1.Studio.Ali;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowMediaPlayer;

import x1.Studio.Core.OnlineService;

/**
 * Starts the app in its host, Robolectric, from the manifest's launcher activity, and writes a
 * screenshot of the screen shown to target/start.png. The host's part is what Android does: it
 * gives the app its own HTTP client (Host), plays sounds, creates OnlineService once and hands
 * its binder to every bind, grants the permissions the app asks for, and runs the main looper.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(StartApp.Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * The host with the app's own HTTP client, as the manifest's org.apache.http.legacy gives it on a
	 * phone: android-all carries a few org.apache.http classes of the platform's older client, whose
	 * SSLSocketFactory the client can't use for HTTPS, so the client's classes are the ones first on
	 * the class path (pom.xml lists httpclient before android-all), loaded as they are.
	 */
	public static class Host extends RobolectricTestRunner {
		public Host(Class<?> test) throws InitializationError {
			super(test);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.").build();
		}
	}

	@Test
	public void start() throws Exception {
		host();
		screenshot(launch(), new File("target/start.png"));
	}

	public static OnlineService host() {
		Application app = RuntimeEnvironment.getApplication();
		// The host's media player plays every sound the app gives it, for a fifth of a second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		OnlineService service = Robolectric.buildService(OnlineService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, OnlineService.class), service.onBind(null));
		// Android lists a created service as running (screens look before unregistering callbacks).
		RunningServiceInfo running = new RunningServiceInfo();
		running.service = new ComponentName(app, OnlineService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(
				Collections.singletonList(running));
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		return service;
	}

	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return open(intent);
	}

	/** Opens the activity an intent names, as Android would, and lets the main looper run. */
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens the next activity that the given one started. */
	public static Activity next(Activity from) {
		return open(shadowOf(from).getNextStartedActivity());
	}

	public static void screenshot(Activity activity, File file) throws Exception {
		View view = activity.getWindow().getDecorView();
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
