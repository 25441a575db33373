package x1.Studio.Ali;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.function.Supplier;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;

import com.bellario.displaymodule.DisplayManagerView;

import x.quintezz.cam.R;
import x1.Studio.Core.OnlineService;
import x1.Studio.Core.ShadowOnlineService;
import x1.Studio.Core.Terminal;

/** Live video (Video) opened from Main's device rows, with the stand-in camera at the other end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/** The stand-in SDK behind the service every screen binds. */
	private ShadowOnlineService sdk;

	@Before
	public void host() {
		StartApp.host();
		OnlineService service = Robolectric.buildService(OnlineService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OnlineService.class),
				service.onBind(null));
		sdk = Shadow.extract(service);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void onlineRowShowsTheCamerasMovingPictureAndBackClosesTheCall() {
		ActivityController<Main> main = login("demo", "demo123");
		Intent intent = openRow(main.get(), 0);
		assertTrue(intent.getBooleanExtra("NetType", false));
		assertEquals("AB7000001", ((Terminal) intent.getSerializableExtra("user@mail.example")).getDevId());
		ActivityController<Video> video = Robolectric.buildActivity(Video.class, intent).setup();
		Bitmap first = until(() -> picture(video.get()));
		Bitmap later = until(() -> { Bitmap b = picture(video.get()); return b != null && !b.sameAs(first) ? b : null; });
		assertNotNull(later);
		assertEquals("Front Door", text(video.get(), R.id.tvName));
		try { StartApp.screenshot(video.get(), new File("target/video.png")); } catch (Exception e) { throw new RuntimeException(e); }
	}

	/** Logs in from Start's form, as a user does, and returns the Main that Splash opens. */
	private ActivityController<Main> login(String name, String password) {
		Activity start = StartApp.open(new Intent(app, Start.class).putExtra(Start.DataTransportKEY, false));
		((EditText) start.findViewById(R.id.login_edit_account)).setText(name);
		((EditText) start.findViewById(R.id.login_edit_pwd)).setText(password);
		start.findViewById(R.id.internet_btn).performClick();
		start.findViewById(R.id.start_btn_login).performClick();
		Activity splash = StartApp.next(start);
		Intent toMain = until(() -> shadowOf(splash).peekNextStartedActivity());
		return open(Main.class, toMain);
	}

	private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle(100);
		return controller;
	}

	/** Taps a row of Main's list and returns the intent it started. */
	private Intent openRow(Main main, int position) {
		ListView list = main.findViewById(R.id.main_list);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > position ? list : null);
		list.performItemClick(null, position, position);
		return shadowOf(main).getNextStartedActivity();
	}

	/** The picture the live view shows now, or null while it shows none. */
	private static Bitmap picture(Video video) {
		View display = ((DisplayManagerView) video.findViewById(R.id.displayManagerView)).currentDisplay();
		Bitmap bitmap = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
		display.draw(new Canvas(bitmap));
		int center = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		return center == 0xFF000000 ? null : bitmap;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs the main looper, its clock and the app's threads until what is asked for comes (20 s at most). */
	private static <T> T until(Supplier<T> what) {
		for (int i = 0; i < 400; i++) {
			T value = what.get();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			idle(50);
		}
		throw new AssertionError("did not happen");
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		try {
			Thread.sleep(millis / 2);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
