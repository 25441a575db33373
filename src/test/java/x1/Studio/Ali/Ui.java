package x1.Studio.Ali;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowToast;

import x.quintezz.cam.R;

/** What tests do on a screen as a user would, and read back what it shows. */
public class Ui {
	/** Runs the main looper, letting time pass, until the condition holds (at most 10 s). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Text of the latest toast, a plain one or an xToast. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null)
			return null;
		if (toast.getView() != null)
			return ((TextView) toast.getView().findViewById(R.id.tvMsg)).getText().toString();
		return ShadowToast.getTextOfLatestToast();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
