/*
 * Drives the camera settings screens for alarm, e-mail alarm, FTP, wired LAN, NAS and door sensor
 * the way a user would, under Robolectric. Each test reaches Main from the launcher, opens a
 * device's menu entry, checks the values the screen read from the camera, edits them by clicks and
 * typed text, saves, and reopens the screen to see the values come back. The helpers keep no state
 * of their own. Instead they read Robolectric's latest popup, dialog and toast, so each pick, name
 * or toast call has to follow directly on the action that shows it.
 */
package x1.Studio.Ali.VideoConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import x.quintezz.cam.R;
import x1.Studio.Ali.GuideActivity;
import x1.Studio.Ali.Main;
import x1.Studio.Ali.StartApp;

/**
 * Camera settings, part A, run from the launcher as a user would: alarm, e-mail alarm, FTP, wired
 * LAN, NAS and door sensor, each read from the stand-in camera, changed, saved and read again.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsATest {
	@Before
	public void host() {
		// Runs before every test. The door-sensor test calls it again partway through, and a
		// sensor learned earlier is then reported as already known.
		StartApp.host();
	}

	@Test
	public void alarmOfNewDeviceIsSavedAndReadAgain() {
		// true logs in as demo, so the online devices such as "Front Door" are listed.
		Activity main = main(true);
		Activity a = open(main, "Front Door", R.string.menu_alarm);
		assertEquals(a.getString(R.string.bad), text(a, R.id.alarmEdit));
		assertFalse(checked(a, R.id.body_Cb) || checked(a, R.id.audio_Cb));
		assertTrue(checked(a, R.id.sdCard_Cb));
		assertEquals("1", text(a, R.id.pic_alarmEdit));

		// The alarm menu is a drop-down. pick(1) takes its second row, which reads back as
		// R.string.good after the save.
		a.findViewById(R.id.alarmMenu).performClick();
		pick(1);
		a.findViewById(R.id.body_Cb).performClick();
		a.findViewById(R.id.audio_Cb).performClick();
		// Checking the audio box fills the level field with its first level.
		assertEquals("Low (>80dB)", text(a, R.id.audio_alarmEdit));
		a.findViewById(R.id.pic_alarmMenu).performClick();
		pick(3);
		a.findViewById(R.id.sdCard_Cb).performClick();
		save(a, R.id.btn_Sure, R.string.str_config_success);

		// Reopened from the same Main: open() clicks the row again and takes the next activity
		// Main started.
		a = open(main, "Front Door", R.string.menu_alarm);
		assertEquals(a.getString(R.string.good), text(a, R.id.alarmEdit));
		// move_Cb reads back checked, although this test never clicked it.
		assertTrue(checked(a, R.id.body_Cb) && checked(a, R.id.audio_Cb) && checked(a, R.id.move_Cb));
		assertEquals("Low (>80dB)", text(a, R.id.audio_alarmEdit));
		assertFalse(checked(a, R.id.sdCard_Cb));
		assertEquals("3", text(a, R.id.pic_alarmEdit));
	}

	/** An old model keeps sensitivity, SD-card alarm (202) and picture count (mail) apart. */
	@Test
	public void alarmOfOldDeviceIsSavedInItsThreeParts() {
		// false goes through the LAN button, which lists the LAN cameras such as AB3000003.
		Activity main = main(false);
		Activity a = open(main, "AB3000003", R.string.menu_alarm);
		assertEquals(a.getString(R.string.bad), text(a, R.id.alarmEdit));
		assertFalse(checked(a, R.id.sdCard_Cb));
		assertEquals("1", text(a, R.id.pic_alarmEdit));

		a.findViewById(R.id.alarmMenu).performClick();
		pick(3);
		a.findViewById(R.id.pic_alarmMenu).performClick();
		pick(2);
		a.findViewById(R.id.sdCard_Cb).performClick();
		save(a, R.id.btn_Sure, R.string.str_config_success);

		a = open(main, "AB3000003", R.string.menu_alarm);
		assertEquals(a.getString(R.string.worst), text(a, R.id.alarmEdit));
		assertTrue(checked(a, R.id.sdCard_Cb));
		assertEquals("2", text(a, R.id.pic_alarmEdit));
		// The mail settings hold the same picture count, and motion mail follows the motion alarm.
		a = open(main, "AB3000003", R.string.menu_mail_alarm);
		assertEquals("2", text(a, R.id.picEdit));
		assertTrue(checked(a, R.id.moCb));
	}

	@Test
	public void mailAlarmIsSavedAndTestMailCountsDown() throws Exception {
		Activity main = main(true);
		Activity a = open(main, "Garden", R.string.menu_mail_alarm);
		// An untouched receiver field reads "@", port 25 and no security.
		assertEquals("@", text(a, R.id.receiveEdit));
		assertEquals("25", text(a, R.id.portEdit));
		assertEquals("No", text(a, R.id.securityEdit));
		assertEquals(a.getString(R.string.bad), text(a, R.id.alarm_spinner));
		assertFalse(checked(a, R.id.moCb));

		type(a, R.id.receiveEdit, "owner@mail.example");
		type(a, R.id.senderEdit, "cam@mail.example");
		type(a, R.id.serEdit, "smtp.mail.example");
		type(a, R.id.userEdit, "cam");
		type(a, R.id.pwdEdit, "secret");
		// pick(1) on the security drop-down selects the entry that reads back as "SSL".
		a.findViewById(R.id.sec_menu).performClick();
		pick(1);
		a.findViewById(R.id.moCb).performClick();
		a.findViewById(R.id.sderrCb).performClick();
		save(a, R.id.btn_mailAlarm, R.string.str_config_success);

		a = open(main, "Garden", R.string.menu_mail_alarm);
		assertEquals("owner@mail.example", text(a, R.id.receiveEdit));
		assertEquals("cam@mail.example", text(a, R.id.senderEdit));
		assertEquals("smtp.mail.example", text(a, R.id.serEdit));
		assertEquals("secret", text(a, R.id.pwdEdit));
		assertEquals("SSL", text(a, R.id.securityEdit));
		assertTrue(checked(a, R.id.moCb) && checked(a, R.id.sderrCb));
		assertFalse(checked(a, R.id.ioalarmCb));
		// Saved again as read, the mode shown (SSL, on port 25) is the one written.
		save(a, R.id.btn_mailAlarm, R.string.str_config_success);
		a = open(main, "Garden", R.string.menu_mail_alarm);
		assertEquals("SSL", text(a, R.id.securityEdit));

		// The test-mail button sends, shows a toast and disables itself while its label counts
		// down.
		View test = a.findViewById(R.id.testBtn);
		test.performClick();
		assertEquals(a.getString(R.string.str_send_testmail_), toast());
		assertFalse(test.isEnabled());
		// The lambda needs an effectively final copy because a is reassigned above.
		Activity shown = a;
		// Polls until the countdown's label starts with "9", letting the app's timer threads run
		// between looper steps.
		until(() -> text(shown, R.id.testBtn).startsWith("9"));
		assertEquals("9" + a.getString(R.string.str_seconds_again), text(a, R.id.testBtn));
	}

	@Test
	public void ftpIsSavedAndABadPortIsRefused() {
		Activity main = main(true);
		Activity a = open(main, "Front Door", R.string.menu_ftp);
		assertEquals("21", text(a, R.id.ftpPortEdit));
		type(a, R.id.ftpserEdit, "127.0.0.1");
		type(a, R.id.ftpUserEdit, "cam");
		type(a, R.id.ftpPwdEdit, "secret");
		// A port that is not a number is refused with str_video_failure, and the screen stays
		// open. A numeric port then saves normally.
		type(a, R.id.ftpPortEdit, "port");
		a.findViewById(R.id.btn_ftp).performClick();
		assertEquals(a.getString(R.string.str_video_failure), toast());
		assertFalse(a.isFinishing());
		type(a, R.id.ftpPortEdit, "2121");
		save(a, R.id.btn_ftp, R.string.str_config_success);

		a = open(main, "Front Door", R.string.menu_ftp);
		assertEquals("127.0.0.1", text(a, R.id.ftpserEdit));
		assertEquals("cam", text(a, R.id.ftpUserEdit));
		assertEquals("secret", text(a, R.id.ftpPwdEdit));
		assertEquals("2121", text(a, R.id.ftpPortEdit));
	}

	@Test
	public void staticLanAddressIsSavedAndLeadsBackToTheLanPage() {
		Activity main = main(false);
		Activity a = open(main, "AB7000001", R.string.menu_lan_ip);
		EditText ip = (EditText) a.findViewById(R.id.etIP);
		assertEquals("127.0.0.11", ip.getText().toString());
		assertTrue(checked(a, R.id.dhcpCB));
		// With DHCP checked, the IP field cannot take focus in touch mode. Unchecking DHCP makes
		// it editable.
		assertFalse(ip.isFocusableInTouchMode());

		a.findViewById(R.id.dhcpCB).performClick();
		assertTrue(ip.isFocusableInTouchMode());
		ip.requestFocus();
		ip.setText("127.0.0.300");
		// Moving focus to the mask triggers the IP field's focus check. An octet of 300 gives the
		// format-error toast.
		a.findViewById(R.id.etMask).requestFocus();
		assertEquals(a.getString(R.string.str_format_err), toast());
		ip.setText("127.0.0.20");
		type(a, R.id.etWet, "127.0.0.2");
		// Setting the address asks for confirmation. The positive button plus idle() runs the
		// posted work that reboots the camera and starts Main.
		a.findViewById(R.id.btn_setIp).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(a.getString(R.string.str_device_rebooting), toast());
		Intent back = shadowOf(a).getNextStartedActivity();
		assertEquals(Main.class.getName(), back.getComponent().getClassName());
		// Main is rebuilt from that intent. row() throws AssertionError unless AB7000001 is listed
		// again.
		Activity lan = StartApp.open(back);
		row(lan, "AB7000001");

		a = open(lan, "AB7000001", R.string.menu_lan_ip);
		assertEquals("127.0.0.20", text(a, R.id.etIP));
		assertEquals("127.0.0.2", text(a, R.id.etWet));
		assertFalse(checked(a, R.id.dhcpCB));
	}

	@Test
	public void nasIsSavedWithTheFolderPickedOnTheNas() {
		Activity main = main(false);
		Activity a = open(main, "AB7000001", R.string.menu_nas);
		assertEquals("100", text(a, R.id.nas_splite_edit));
		assertFalse(checked(a, R.id.nasSwich));

		type(a, R.id.nas_ip_edit, "nas");
		a.findViewById(R.id.nas_path_menu).performClick();
		// The path menu checks the NAS address before listing folders, so "nas" is refused with
		// "IP" prefixed to the format error.
		assertEquals("IP" + a.getString(R.string.str_format_err), toast());
		type(a, R.id.nas_ip_edit, "127.0.0.5");
		a.findViewById(R.id.nas_path_menu).performClick();
		// idle() lets the folder list arrive before pick(1) takes its second row, which is
		// /record/AB7000001.
		idle();
		pick(1);
		assertEquals("/record/AB7000001", text(a, R.id.nas_path_text));
		a.findViewById(R.id.nasSwich).performClick();
		a.findViewById(R.id.nas_audio_cb).performClick();
		// No size: refused, and the screen stays.
		type(a, R.id.nas_splite_edit, "");
		a.findViewById(R.id.nas_set).performClick();
		assertEquals(a.getString(R.string.str_format_err), toast());
		assertFalse(a.isFinishing());
		type(a, R.id.nas_splite_edit, "200");
		save(a, R.id.nas_set, R.string.str_config_success);

		a = open(main, "AB7000001", R.string.menu_nas);
		assertTrue(checked(a, R.id.nasSwich) && checked(a, R.id.nas_audio_cb));
		assertEquals("200", text(a, R.id.nas_splite_edit));
		assertEquals("127.0.0.5", text(a, R.id.nas_ip_edit));
		assertEquals("/record/AB7000001", text(a, R.id.nas_path_text));
	}

	@Test
	public void doorSensorIsLearnedNamedArmedAndDeleted() throws Exception {
		Activity main = main(true);
		Activity a = open(main, "Front Door", R.string.menu_door_sensor);
		// Before anything is learned, the arm button shows the DoorContactConfig_alarm label.
		assertEquals(a.getString(R.string.DoorContactConfig_alarm), text(a, R.id.oad_btn));
		learn(a, "Hall");
		ListView list = (ListView) a.findViewById(R.id.menci_list);
		assertEquals(1, list.getAdapter().getCount());
		// getView(0, null, list) builds a fresh row for item 0. Clicking its edit icon opens the
		// rename dialog.
		list.getAdapter().getView(0, null, list).findViewById(R.id.menci_edit_icon).performClick();
		name("Front");
		assertEquals("Front", text(list.getAdapter().getView(0, null, list), R.id.menci_name));
		// Renaming again and cancelling keeps the name.
		list.getAdapter().getView(0, null, list).findViewById(R.id.menci_edit_icon).performClick();
		// Cancelling the second rename leaves "Front" in place.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		a.findViewById(R.id.test_btn).performClick();
		// Pressing arm switches the label to remove, and the reopened screen shows the same label.
		a.findViewById(R.id.oad_btn).performClick();
		assertEquals(a.getString(R.string.DoorContactConfig_removeAlarm), text(a, R.id.oad_btn));

		a = open(main, "Front Door", R.string.menu_door_sensor);
		assertEquals(a.getString(R.string.DoorContactConfig_removeAlarm), text(a, R.id.oad_btn));
		list = (ListView) a.findViewById(R.id.menci_list);
		assertEquals("Front", text(list.getAdapter().getView(0, null, list), R.id.menci_name));
		// A camera reset makes up the same code again, which the phone already knows.
		StartApp.host();
		Activity reset = open(main, "Front Door", R.string.menu_door_sensor);
		reset.findViewById(R.id.codeing_btn).performClick();
		String exists = a.getString(R.string.DoorContactConfig_studyFailedMessage_exist);
		// The learn reply arrives on the app's own thread, so the test waits for the "exists"
		// toast rather than checking at once.
		until(() -> exists.equals(toast()));
		list = (ListView) reset.findViewById(R.id.menci_list);
		// The long-click listener is called directly for position 0. Confirming the dialog deletes
		// the sensor, which stays gone after reopening.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, list.getAdapter().getCount());
		a = open(main, "Front Door", R.string.menu_door_sensor);
		assertEquals(0, ((ListView) a.findViewById(R.id.menci_list)).getAdapter().getCount());
	}

	@Test
	public void doorSensorPageClosesWithoutAReceiver() {
		// A LAN camera without a receiver shows the no-device toast, and the page finishes at
		// once.
		Activity a = open(main(false), "AB3000003", R.string.menu_door_sensor);
		assertEquals(a.getString(R.string.DoorContactConfig_doorContactStateNoDevice), toast());
		assertTrue(a.isFinishing());
	}

	private static void learn(Activity a, String name) {
		a.findViewById(R.id.codeing_btn).performClick();
		// The naming dialog appears only after the camera answers, so the test waits until the
		// latest dialog holds the etname field.
		until(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etname) != null);
		name(name);
	}

	private static void name(String name) {
		// Fills the name in the latest dialog and confirms. idle() then runs the work the button
		// posted.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etname)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** From the launcher to Main: online logs in as demo, else through the LAN button. */
	private static Activity main(boolean online) {
		// Launch opens the guide, whose goStart moves on to the start screen.
		Activity guide = StartApp.launch();
		((GuideActivity) guide).goStart(null);
		Activity start = StartApp.next(guide);
		if (online) {
			type(start, R.id.login_edit_account, "demo");
			type(start, R.id.login_edit_pwd, "demo123");
			start.findViewById(R.id.start_btn_login).performClick();
		} else {
			start.findViewById(R.id.lan_btn).performClick();
		}
		Activity splash = StartApp.next(start);
		// The splash starts Main later, so the looper is run until the next started activity
		// exists.
		until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return StartApp.next(splash);
	}

	/** Opens the device menu of the row showing name and its entry, and the screen it starts. */
	private static Activity open(Activity main, String name, int entry) {
		// Clicking the row's icon shows the device menu as a popup window.
		row(main, name).findViewById(R.id.icon).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView items = (ListView) menu.findViewById(R.id.contextMenuList);
		int i = 0;
		// Scans the menu items, which are maps keyed "Name", for the entry's string. The index of
		// the match is used as both position and id.
		while (!((Map<?, ?>) items.getAdapter().getItem(i)).get("Name").equals(main.getString(entry)))
			i++;
		items.performItemClick(null, i, i);
		return StartApp.next(main);
	}

	private static View row(Activity main, String name) {
		ListView list = (ListView) main.findViewById(R.id.main_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter and matched on the text of R.id.y. If no
			// row matches, AssertionError is thrown.
			View row = list.getAdapter().getView(i, null, list);
			if (text(row, R.id.y).equals(name))
				return row;
		}
		throw new AssertionError("no device " + name);
	}

	/** Picks a row of the drop-down list shown last. */
	private static void pick(int position) {
		// Takes the list inside the latest popup. Position 0 is the first row.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) menu.findViewById(R.id.list_menu)).performItemClick(null, position, 0);
	}

	/** Saves, expects the success toast and the screen to close a second later. */
	private static void save(Activity a, int button, int message) {
		a.findViewById(button).performClick();
		assertEquals(a.getString(message), toast());
		// Advances the looper's clock by one second so the delayed finish runs, then checks that
		// the screen is closing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(a.isFinishing());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	private static String text(Activity a, int id) {
		// Searches from the decor view, so ids anywhere in the window are found.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Text of the latest toast, plain or the app's own (xToast). */
	private static String toast() {
		// Returns null when no toast was shown. The app's own toast carries a view with tvMsg, and
		// other toasts fall back to their plain text.
		Toast t = ShadowToast.getLatestToast();
		if (t == null)
			return null;
		View v = t.getView();
		return v != null && v.findViewById(R.id.tvMsg) != null ? text(v, R.id.tvMsg) : ShadowToast.getTextOfLatestToast();
	}

	private static void idle() {
		// Runs queued tasks without moving the looper's clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until cond holds, while the app's own threads go on; at most 15 s. */
	private static void until(BooleanSupplier cond) {
		// The deadline uses real time, because the awaited work runs on real threads.
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Each round moves the looper's clock 100 ms for posted delays, then sleeps 50 ms of
			// real time so background threads can go on. An interrupt becomes an AssertionError.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
