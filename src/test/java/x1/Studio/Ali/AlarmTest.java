/*
 * Robolectric tests of the door-sensor alarm, driven through the app's screens. Helpers open a
 * camera's device menu from Main's list, learn and test a sensor in the door-sensor screen, wait
 * for the posted notification and read the rows of Main's events page. One test points the camera
 * at a fake FTP server and checks that the uploaded picture is fetched byte for byte and shown in
 * the event row and its dialog. The other runs in LAN mode with no upload and checks the row
 * order, the default picture and the release of the LAN callback.
 */
package x1.Studio.Ali;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.FileSystemEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import x.quintezz.cam.R;

/**
 * A door sensor's alarm: the camera raises it when ConfigMenci tests the sensor, the push is
 * stored and notified with the sensor's name and, when the camera uploads to FTP, its picture;
 * Main's events page lists the alarms.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	/**
	 * Set only by the online test; stop shuts it down after each test.
	 */
	private FakeFtpServer ftp;

	@After
	public void stop() {
		// Null in the LAN test, which starts no server.
		if (ftp != null)
			ftp.stop();
	}

	/** Opens the device menu of the row showing name, chooses its entry and opens the screen. */
	static Activity open(Main main, String name, int entry) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.main_list);
		int row = 0;
		// Builds each row afresh and compares its R.id.y label with name until one matches.
		while (!((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.y)).getText().toString().equals(name))
			row++;
		// The row's icon opens the per-device popup, whose list items are maps with a Name entry.
		list.getAdapter().getView(row, null, list).findViewById(R.id.icon).performClick();
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.contextMenuList);
		int i = 0;
		// Entries are matched by their localized label, not by position.
		while (!((Map<?, ?>) items.getAdapter().getItem(i)).get("Name").equals(main.getString(entry)))
			i++;
		items.performItemClick(null, i, i);
		return StartApp.next(main);
	}

	/** Learns a sensor in ConfigMenci, names it and selects it. */
	static void learn(Activity menci, String name, int row) throws Exception {
		menci.findViewById(R.id.codeing_btn).performClick();
		// The coding button shows a naming dialog later, so the wait covers its showing and its
		// name field being there.
		MoreTest.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etname) != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etname)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the dialog's result reaches the sensor list before a row is
		// picked.
		shadowOf(Looper.getMainLooper()).idle();
		ListView codes = (ListView) menci.findViewById(R.id.menci_list);
		codes.performItemClick(null, row, row);
	}

	/** Tests the selected sensor: the camera raises its alarm. */
	static void test(Activity menci) {
		menci.findViewById(R.id.test_btn).performClick();
	}

	static Notification notification() throws Exception {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits until any notification is posted, then returns the first one.
		MoreTest.await(() -> shadowOf(nm).getAllNotifications().size() > 0);
		return shadowOf(nm).getAllNotifications().get(0);
	}

	/** Main's events page: each row's title, message and picture. */
	private static List<View> events(Main main) {
		ArrayList<View> tabs = new ArrayList<View>();
		// The events tab is found by its visible text, not by an id.
		main.getWindow().getDecorView().findViewsWithText(tabs, "Events", View.FIND_VIEWS_WITH_TEXT);
		tabs.get(0).performClick();
		ListView list = (ListView) main.findViewById(R.id.main_list);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(list.getAdapter().getView(i, null, list));
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void anOnlineAlarmBringsTheSensorsNameAndTheCamerasPicture() throws Exception {
		StartApp.host();
		UnixFakeFileSystem disk = new UnixFakeFileSystem();
		disk.add(new DirectoryEntry("/srv"));
		ftp = new FakeFtpServer();
		// Port 0 lets the server take a free port, which is read back below for the camera's FTP
		// settings.
		ftp.setServerControlPort(0);
		ftp.setFileSystem(disk);
		// The camera logs in with this account, whose home is /srv.
		ftp.addUserAccount(new UserAccount("cam", "cam123", "/srv"));
		ftp.start();
		Main main = ReloginTest.login("demo", "demo123");
		Activity cloud = open(main, "Front Door", R.string.menu_ftp);
		((EditText) cloud.findViewById(R.id.ftpserEdit)).setText("127.0.0.1");
		((EditText) cloud.findViewById(R.id.ftpPortEdit)).setText("" + ftp.getServerControlPort());
		((EditText) cloud.findViewById(R.id.ftpUserEdit)).setText("cam");
		((EditText) cloud.findViewById(R.id.ftpPwdEdit)).setText("cam123");
		cloud.findViewById(R.id.btn_ftp).performClick();

		Activity menci = open(main, "Front Door", R.string.menu_door_sensor);
		learn(menci, "Back door", 0);
		test(menci);
		Notification alarm = notification();
		// The notification's title is the camera id; its text begins with the learned sensor's
		// name.
		assertEquals("AB7000001", alarm.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(alarm.extras.getString(Notification.EXTRA_TEXT), alarm.extras.getString(Notification.EXTRA_TEXT).startsWith("Back door 20"));

		// The camera put its picture on the FTP server; the phone fetches it into its alarm folder.
		List<FileSystemEntry> uploaded = disk.listFiles("/srv/AB7000001/" + disk.listNames("/srv/AB7000001").get(0));
		FileEntry picture = (FileEntry) uploaded.get(0);
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		picture.createInputStream().transferTo(sent);
		File fetched = new File(Global.GetAlarmFilePath(), picture.getName());
		// The phone fetches the picture in the background, so the test waits for the full length
		// before comparing bytes.
		MoreTest.await(() -> fetched.length() == sent.size());
		assertArrayEquals(sent.toByteArray(), Files.readAllBytes(fetched.toPath()));

		// Following the notification's content intent opens Main.
		Main opened = (Main) StartApp.open(shadowOf(alarm.contentIntent).getSavedIntent());
		List<View> rows = events(opened);
		assertEquals(1, rows.size());
		assertEquals("AB7000001", text(rows.get(0), R.id.t));
		assertEquals(alarm.extras.getString(Notification.EXTRA_TEXT), text(rows.get(0), R.id.m));
		// The row's image is a bitmap taken from the fetched picture; tapping the row opens a
		// dialog whose content holds the picture.
		assertEquals(320, ((BitmapDrawable) ((ImageView) rows.get(0).findViewById(R.id.e)).getDrawable()).getBitmap().getWidth());
		MoreTest.tap(opened, 0);
		ViewGroup shown = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		assertEquals(240, ((BitmapDrawable) ((ImageView) shown.getChildAt(0)).getDrawable()).getBitmap().getHeight());
	}

	@Test
	public void lanAlarmsWithoutUploadAreListedNewestFirstWithoutAPicture() throws Exception {
		// The host's LAN callbacks are read by reflection, to count registrations before and after
		// the door-sensor screen.
		RemoteCallbackList<?> lan = ReflectionHelpers.getField(StartApp.host(), "mCallbacksForLan");
		// Marks the app as already run, so the launch skips the guide.
		RuntimeEnvironment.getApplication().getSharedPreferences("first", 0).edit().putBoolean("isFirstIn", false).commit();
		Activity start = StartApp.next(StartApp.launch());
		start.findViewById(R.id.lan_btn).performClick();
		Activity splash = StartApp.next(start);
		// Splash starts Main only after its checks, so the test waits for that.
		MoreTest.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Main main = (Main) StartApp.next(splash);
		// Baseline taken while Main listens, before the door-sensor screen adds its own callback.
		int listening = lan.getRegisteredCallbackCount();
		Activity menci = open(main, "AB7000001", R.string.menu_door_sensor);
		learn(menci, "Garage door", 0);
		test(menci);
		assertTrue(notification().extras.getString(Notification.EXTRA_TEXT).startsWith("Garage door "));
		// Sleeps over a second so the two alarms differ in time, which the newest-first check
		// below depends on.
		Thread.sleep(1100);
		learn(menci, "Window", 1);
		test(menci);
		// The notification may still show the earlier alarm, so the check is polled until the
		// Window alarm arrives.
		MoreTest.await(() -> notification().extras.getString(Notification.EXTRA_TEXT).startsWith("Window "));

		List<View> rows = events(main);
		assertEquals(2, rows.size());
		assertTrue(text(rows.get(0), R.id.m).startsWith("Window "));
		assertTrue(text(rows.get(1), R.id.m).startsWith("Garage door "));
		// Closed, the door-sensor screen lets go of its LAN callback.
		menci.findViewById(R.id.btn_return).performClick();
		// Robolectric does not destroy a finished activity by itself, so onDestroy is driven here.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(menci);
		assertEquals(listening, lan.getRegisteredCallbackCount());
		// With no upload, the row shows the default alarm drawable.
		assertEquals(R.drawable.default_alarm, shadowOf(((ImageView) rows.get(0).findViewById(R.id.e)).getDrawable()).getCreatedFromResId());
		Dialog before = ShadowDialog.getLatestDialog();
		MoreTest.tap(main, 0);
		// The latest dialog is unchanged, so tapping a row with no picture opens nothing.
		assertSame("no picture, nothing to show", before, ShadowDialog.getLatestDialog());
	}
}
