package x1.Studio.Ali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import x.quintezz.cam.R;
import x1.Studio.Core.OnlineService;

/** Logging in again when the network comes back (MyReceiver → NetConnect). */
@RunWith(RobolectricTestRunner.class)
public class ReloginTest {
	/** From the launcher, a returning user logs in online with a remembered password; Splash opens Main. */
	static Main login(String name, String password) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("first", 0).edit().putBoolean("isFirstIn", false).commit();
		Activity start = StartApp.next(StartApp.launch());
		((EditText) start.findViewById(R.id.login_edit_account)).setText(name);
		((EditText) start.findViewById(R.id.login_edit_pwd)).setText(password);
		((CheckBox) start.findViewById(R.id.login_cb_openvibra)).setChecked(true);
		start.findViewById(R.id.start_btn_login).performClick();
		Activity splash = StartApp.next(start);
		Intent[] main = new Intent[1];
		MoreTest.await(() -> (main[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return (Main) StartApp.open(main[0]);
	}

	@Test
	public void theNetworkComingBackLogsInAgainAndLeavesTheNextLoginAlone() throws Exception {
		OnlineService service = StartApp.host();
		Application app = RuntimeEnvironment.getApplication();
		Main main = login("demo", "demo123");
		Activity menci = AlarmTest.open(main, "Front Door", R.string.menu_door_sensor);
		AlarmTest.learn(menci, "Hall", 0);

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Intent again = shadowOf(app).getNextStartedActivity();
		assertEquals(NetConnect.class.getName(), again.getComponent().getClassName());
		assertEquals("demo", again.getStringExtra("Name"));
		assertEquals("demo123", again.getStringExtra("Word"));
		StartApp.open(again);
		shadowOf(Looper.getMainLooper()).idle();
		// Main's online page lists the account's cameras again.
		assertEquals(3, ((ListView) main.findViewById(R.id.main_list)).getAdapter().getCount());

		// Logged in again: the cloud passes on the alarm of a camera the account holds.
		AlarmTest.test(menci);
		assertTrue(AlarmTest.notification().extras.getString(Notification.EXTRA_TEXT).startsWith("Hall "));
		// NetConnect is done and keeps no login callback registered.
		RemoteCallbackList<?> logins = ReflectionHelpers.getField(service, "mCallbacks");
		assertEquals(0, logins.getRegisteredCallbackCount());

		// Later the user logs in again from Start; Splash must get its own login result.
		login("demo", "demo123");
	}
}
