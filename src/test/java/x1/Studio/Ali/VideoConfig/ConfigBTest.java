/*
 * Tests the SD card, system, alarm phone, password, video and Wi-Fi pages from the launcher
 * through Main, as a user reaches them. Every activity is built through open(Intent) and kept in
 * shown. idle() runs the main looper and then pauses, stops and destroys any kept activity that is
 * finishing, so lifecycle callbacks fire in Android's order. Failure paths come from Robolectric
 * shadows: phoneOn changes the phone's Wi-Fi and may broadcast its state, and
 * declareComponentUnbindable stops OnlineService from binding. StartApp.host() begins each test,
 * and one test reads camera state back through the ShadowOnlineService it returns.
 */
package x1.Studio.Ali.VideoConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import x.quintezz.cam.R;
import x1.Studio.Ali.GuideActivity;
import x1.Studio.Ali.Main;
import x1.Studio.Ali.StartApp;
import x1.Studio.Ali.Video;
import x1.Studio.Core.OnlineService;
import x1.Studio.Core.ShadowOnlineService;

/**
 * Device settings B (SD card, system, alarm phones, password, video, Wi-Fi), each reached from
 * the launcher through Main as a user does, against the stand-in cameras of cameras.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigBTest {
	/**
	 * Every controller open() built during this test, in order. JUnit makes a new instance per
	 * test, so it starts empty. idle() destroys the finished ones, and the Wi-Fi test searches it
	 * for Main's controller.
	 */
	private final List<ActivityController<? extends Activity>> shown = new ArrayList<ActivityController<? extends Activity>>();

	@Test
	public void sdCardReadsSavesAndFormats() throws Exception {
		StartApp.host();
		// Empty user and password take the LAN button, which lists the LAN cameras.
		Activity main = main("", "");
		Activity sd = menu(main, "AB3000003", R.string.str_menu_sdcard);
		assertEquals("30", text(sd, R.id.splite_edit));
		assertEquals("7580 MB", text(sd, R.id.size_show));
		assertEquals("3000 MB", text(sd, R.id.use_show));
		// Free space is total minus used: 7580 − 3000 = 4580 MB.
		assertEquals("4580 MB", text(sd, R.id.leftsize_show));
		assertFalse(checked(sd, R.id.move_cb));
		click(sd, R.id.move_cb);
		type(sd, R.id.splite_edit, "45");
		click(sd, R.id.btn_setSdcard);
		assertEquals(string(R.string.str_config_success), toast());
		later(1);
		assertTrue(sd.isFinishing());
		sd = menu(main, "AB3000003", R.string.str_menu_sdcard);
		assertTrue(checked(sd, R.id.move_cb));
		assertEquals("45", text(sd, R.id.splite_edit));
		// Formatting asks for confirmation, toasts success, and then sends the user back to Main's
		// LAN page.
		click(sd, R.id.formatSdBtn);
		ok();
		assertEquals(string(R.string.str_format_success), toast());
		main = backToLan(sd);
		sd = menu(main, "AB3000003", R.string.str_menu_sdcard);
		assertEquals("0 MB", text(sd, R.id.use_show));
		// After the format, used reads 0 MB and free equals the full 7580 MB.
		assertEquals("7580 MB", text(sd, R.id.leftsize_show));
	}

	@Test
	public void systemShowsDeviceAndRebootsResetsUpdates() throws Exception {
		StartApp.host();
		Activity main = main("", "");
		Activity system = menu(main, "AB7000001", R.string.str_menu_system);
		assertEquals("00:1A:2B:00:00:01", text(system, R.id.mac_text));
		assertEquals("127.0.0.11", text(system, R.id.IP_text));
		assertEquals("127.0.0.1", text(system, R.id.GET_text));
		assertEquals("V2.0.18", text(system, R.id.ver_text));
		assertEquals(string(R.string.str_Lan_loginSuccess), text(system, R.id.isonline_text));
		// Update asks first, toasts that the device reboots, and returns to the LAN page like the
		// other reboot actions.
		click(system, R.id.update_btn);
		ok();
		assertEquals(string(R.string.str_device_rebooting), toast());
		main = backToLan(system);
		Activity sd = menu(main, "AB7000001", R.string.str_menu_sdcard);
		type(sd, R.id.splite_edit, "45");
		// Sets the split size to 45 so the factory reset below can be seen to undo it.
		click(sd, R.id.btn_setSdcard);
		system = menu(main, "AB7000001", R.string.str_menu_system);
		// After the update, the version reads V2.0.20 instead of V2.0.18.
		assertEquals("V2.0.20", text(system, R.id.ver_text));
		click(system, R.id.refactory_btn);
		ok();
		main = backToLan(system);
		// After the factory reset the split size is back at 30, yet the version stays V2.0.20.
		assertEquals("30", text(menu(main, "AB7000001", R.string.str_menu_sdcard), R.id.splite_edit));
		system = menu(main, "AB7000001", R.string.str_menu_system);
		assertEquals("V2.0.20", text(system, R.id.ver_text));
		click(system, R.id.reboot_btn);
		ok();
		backToLan(system);
	}

	/** The phone joins Front Door's access point, so Garage, still listed, no longer answers. */
	@Test
	public void systemPhonesAndWifiOfACameraThatStopsAnsweringSayTheyFailed() throws Exception {
		StartApp.host();
		Activity main = main("", "");
		Activity system = menu(main, "AB3000003", R.string.str_menu_system);
		// Both pages are opened while the camera still answers, so they hold its data.
		Activity phones = menu(main, "AB3000003", R.string.str_menu_telephone);
		// A null state only changes the phone's connection info and sends no broadcast.
		phoneOn("IPC_AB7000001", null);
		click(system, R.id.reboot_btn);
		ok();
		assertEquals(string(R.string.str_video_failure), toast());
		click(phones, R.id.btn_set);
		assertEquals(string(R.string.str_video_failure), toast());
		later(1);
		// Even a second later, neither page closes after failing.
		assertFalse(system.isFinishing() || phones.isFinishing());
		// Opened now, the pages have nothing to show.
		system = menu(main, "AB3000003", R.string.str_menu_system);
		assertEquals("", text(system, R.id.mac_text));
		click(system, R.id.reboot_btn);
		ok();
		assertEquals(string(R.string.str_video_failure), toast());
		assertFalse(system.isFinishing());
		Activity wifi = menu(main, "AB3000003", R.string.str_menu_wifi);
		click(wifi, R.id.btn_setIp);
		assertEquals(string(R.string.str_video_failure), toast());
		assertFalse(wifi.isFinishing());
	}

	/** Android can't bind the service: saving or formatting says it failed, and the screen stays. */
	@Test
	public void sdCardAndAlarmPhonesSayTheyFailedWithoutTheService() throws Exception {
		StartApp.host();
		Activity main = main("", "");
		Application app = RuntimeEnvironment.getApplication();
		// Set only after Main is up, so just the settings pages opened from here fail to bind.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, OnlineService.class));
		Activity sd = menu(main, "AB3000003", R.string.str_menu_sdcard);
		click(sd, R.id.btn_setSdcard);
		assertEquals(string(R.string.str_video_failure), toast());
		click(sd, R.id.formatSdBtn);
		ok();
		assertEquals(string(R.string.str_format_fail), toast());
		Activity phones = menu(main, "AB3000003", R.string.str_menu_telephone);
		click(phones, R.id.btn_set);
		assertEquals(string(R.string.str_video_failure), toast());
		later(1);
		assertFalse(sd.isFinishing() || phones.isFinishing());
	}

	@Test
	public void alarmPhonesReadOneReplyEachAndSave() throws Exception {
		StartApp.host();
		Activity main = main("demo", "demo123");
		Activity phones = menu(main, "Front Door", R.string.str_menu_telephone);
		// The fifth label shows the camera's own text, and the first field starts empty.
		assertEquals("Alarm phone 5", text(phones, R.id.devtelephoneText5));
		assertEquals("", text(phones, R.id.devtelephoneEdit1));
		type(phones, R.id.devtelephoneEdit1, "5551234");
		type(phones, R.id.devtelephoneEdit3, "5559876");
		click(phones, R.id.btn_set);
		assertEquals(string(R.string.str_config_success), toast());
		later(1);
		phones = menu(main, "Front Door", R.string.str_menu_telephone);
		assertEquals("5551234", text(phones, R.id.devtelephoneEdit1));
		// The untouched second field stays empty after the save.
		assertEquals("", text(phones, R.id.devtelephoneEdit2));
		assertEquals("5559876", text(phones, R.id.devtelephoneEdit3));
	}

	@Test
	public void accountPasswordChangeFromTheDeviceMenuIsKeptForTheNextLogin() throws Exception {
		StartApp.host();
		Activity main = main("demo", "demo123");
		Activity pwd = menu(main, "Front Door", R.string.str_menu_updatapwd);
		click(pwd, R.id.btn_updatapwd);
		// An empty password is refused with str_video_failure.
		assertEquals(string(R.string.str_video_failure), toast());
		type(pwd, R.id.pwd_edit, "newpass1");
		click(pwd, R.id.btn_updatapwd);
		later(1);
		assertTrue(pwd.isFinishing());
		// Logging in again with the new password still reaches Main.
		assertTrue(main("demo", "newpass1") instanceof Main);
	}

	@Test
	public void videoReadsPresetsSavesAndKeepsTheStreamChoice() throws Exception {
		StartApp.host();
		Activity main = main("demo", "demo123");
		Activity video = menu(main, "Garden", R.string.str_menu_video);
		assertEquals("15", text(video, R.id.rate));
		assertEquals("700", text(video, R.id.streamEdit));
		assertEquals("HD(1280*720)", text(video, R.id.enc_spinner));
		assertEquals(string(R.string.custom), text(video, R.id.quality_spinner));
		assertTrue(checked(video, R.id.sub_stream));
		click(video, R.id.main_stream);
		// The stream choice is stored per device id in the streamFlag preferences. The default
		// true proves that false was written.
		assertFalse(video.getSharedPreferences("streamFlag", 0).getBoolean("AB7000002", true));
		click(video, R.id.quality_menu);
		// The "medium" preset fills in 12 frames and VGA.
		pick(string(R.string.medium));
		assertEquals("12", text(video, R.id.rate));
		assertEquals("VGA(640*480)", text(video, R.id.enc_spinner));
		click(video, R.id.btn_setVideo);
		assertEquals(string(R.string.str_config_success), toast());
		later(1);
		video = menu(main, "Garden", R.string.str_menu_video);
		assertEquals("12", text(video, R.id.rate));
		// The bit rate reads back as 120, although streamEdit was never typed in.
		assertEquals("120", text(video, R.id.streamEdit));
		assertEquals("VGA(640*480)", text(video, R.id.enc_spinner));
		assertTrue(checked(video, R.id.main_stream));
	}

	/** Only H264_2 has a main stream; MJPEG has no bit rate either; the rest is greyed. */
	@Test
	public void videoOffersWhatEachDeviceTypeHas() throws Exception {
		StartApp.host();
		Activity main = main("", "");
		// Disabled options are drawn in the hint colour from resources.
		int grey = main.getResources().getColor(R.color.font_hint_color);
		Activity h264 = menu(main, "AB7000001", R.string.str_menu_video);
		// AB7000001 offers no main stream, yet keeps its bit-rate bar.
		assertFalse(h264.findViewById(R.id.main_stream).isEnabled());
		assertEquals(grey, ((TextView) h264.findViewById(R.id.main_stream)).getCurrentTextColor());
		assertTrue(h264.findViewById(R.id.streamSeekBar).isEnabled());
		Activity mjpeg = menu(main, "AB3000003", R.string.str_menu_video);
		assertTrue(checked(mjpeg, R.id.sub_stream));
		// AB3000003 has neither: it is fixed on the sub stream and its bit-rate bar is disabled.
		assertFalse(mjpeg.findViewById(R.id.streamSeekBar).isEnabled());
		assertEquals(grey, ((TextView) mjpeg.findViewById(R.id.main_stream)).getCurrentTextColor());
	}

	@Test
	public void wifiScansChecksAddressesAndSaves() throws Exception {
		StartApp.host();
		Activity main = main("", "");
		Activity wifi = menu(main, "AB7000001", R.string.str_menu_wifi);
		// Android's order: Main stops under the screen; on Back it restarts and resumes, its rescan's
		// LAN replies come in, and only then is the screen destroyed, which lets go of its LAN
		// callback and so clears the service's LAN list. Main's LAN page still lists every camera.
		ActivityController<? extends Activity> mainScreen = null;
		// Finds the controller that built this Main among those in shown.
		for (ActivityController<? extends Activity> controller : shown)
			mainScreen = controller.get() == main ? controller : mainScreen;
		mainScreen.pause().stop();
		wifi.findViewById(R.id.btn_Wifi_return).performClick();
		mainScreen.restart().resume();
		ListView rows = (ListView) main.findViewById(R.id.main_list);
		// Uses the raw looper, not idle(), so the finished Wi-Fi screen is not yet destroyed. It
		// runs at least once and at most 300 rounds of 20 ms, until six rows are listed.
		for (int i = 0; i < 300 && (i == 0 || rows.getAdapter().getCount() < 6); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertFalse(wifi.isDestroyed());
		// The helper's idle() now destroys the finished screen. The check that six rows remain
		// shows the LAN page survived that.
		idle();
		assertTrue(wifi.isDestroyed());
		assertEquals(6, rows.getAdapter().getCount());
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Intent live = shadowOf(main).getNextStartedActivity();
		assertEquals(Video.class.getName(), live.getComponent().getClassName());
		// Tapping a LAN row starts Video with NetType false.
		assertFalse(live.getBooleanExtra("NetType", true));
		wifi = menu(main, "AB7000001", R.string.str_menu_wifi);
		assertEquals("127.0.0.11", text(wifi, R.id.WifiIpEdit));
		assertEquals("127.0.0.1", text(wifi, R.id.WifiWetEdit));
		assertTrue(checked(wifi, R.id.close_wifi));
		assertTrue(checked(wifi, R.id.dhcpCB));
		click(wifi, R.id.open_wifi);
		// Turning Wi-Fi on and saving without an SSID gives str_ssid_empty.
		click(wifi, R.id.btn_setIp);
		assertEquals(string(R.string.str_ssid_empty), toast());
		type(wifi, R.id.WifiWetEdit, "300.1.1.1");
		// leave() calls the focus listener directly. An octet of 300 gives the format error.
		leave(wifi, R.id.WifiWetEdit);
		assertEquals(string(R.string.str_format_err), toast());
		// The toast count is compared because the latest toast would still show the earlier error.
		int toasts = ShadowToast.shownToastCount();
		type(wifi, R.id.WifiWetEdit, "127.0.0.254");
		leave(wifi, R.id.WifiWetEdit);
		assertEquals(toasts, ShadowToast.shownToastCount());
		// The scan fills in its first network, HomeNet. The drop-down then picks Office.
		click(wifi, R.id.res_btn);
		assertEquals("HomeNet", text(wifi, R.id.ssid_edit));
		click(wifi, R.id.wifiList_menu);
		pick("Office");
		type(wifi, R.id.conn_pwd, "secret1");
		click(wifi, R.id.dhcpCB);
		click(wifi, R.id.btn_setIp);
		// Confirming the save toasts that the device reboots, and the page goes back to LAN.
		ok();
		assertEquals(string(R.string.str_device_rebooting), toast());
		main = backToLan(wifi);
		wifi = menu(main, "AB7000001", R.string.str_menu_wifi);
		assertEquals("Office", text(wifi, R.id.ssid_edit));
		assertTrue(checked(wifi, R.id.open_wifi));
		assertFalse(checked(wifi, R.id.dhcpCB));
		assertEquals("127.0.0.254", text(wifi, R.id.WifiWetEdit));
	}

	/** The network a scan fills in is sent with its own encryption and security types. */
	@Test
	public void wifiSavesTheNetworkAScanFillsInWithItsTypes() throws Exception {
		// The shadow that host() returns gives access to the camera's stored settings.
		ShadowOnlineService sdk = Shadow.extract(StartApp.host());
		Activity main = main("", "");
		Activity wifi = menu(main, "AB7000001", R.string.str_menu_wifi);
		click(wifi, R.id.open_wifi);
		click(wifi, R.id.res_btn);
		assertEquals("HomeNet", text(wifi, R.id.ssid_edit));
		type(wifi, R.id.conn_pwd, "homepass");
		click(wifi, R.id.btn_setIp);
		ok();
		// Section 204 of the camera's info holds the saved Wi-Fi fields: sid, entype and satype.
		Map<String, String> saved = sdk.cameraNow("AB7000001").info.get(204);
		assertEquals("HomeNet", saved.get("sid"));
		assertEquals("wpa2", saved.get("entype"));
		assertEquals("aes", saved.get("satype"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void oneKeyWifiHandsTheRouterToTheCameraThroughItsAccessPoint() throws Exception {
		StartApp.host();
		// The phone starts on HomeNet, with no broadcast sent.
		phoneOn("HomeNet", null);
		File qr = File.createTempFile("camera", ".png");
		// Builds a 240×240 QR picture, black where the matrix is set and white elsewhere, and
		// passes the file's path through the scan.picture system property.
		BitMatrix code = new QRCodeWriter().encode("p2p://dev/AB3000003?u=IPC_AB3000003",
				BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage picture = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 240; x++)
			for (int y = 0; y < 240; y++)
				picture.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
		ImageIO.write(picture, "png", qr);
		System.setProperty("scan.picture", qr.getPath());
		Activity main = main("", "");
		Activity onekey = menu(main, "AB3000003", R.string.str_menu_onekeywifi);
		Intent scan = shadowOf(onekey).getNextStartedActivity();
		// The scanner is opened from the screen's intent, and its result is handed back as Android
		// would.
		Activity scanner = open(scan);
		shadowOf(onekey).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		// The access point name comes from the code's u parameter. The router is the network the
		// phone is on now.
		assertEquals("IPC_AB3000003", text(onekey, R.id.apSsid_text));
		assertEquals("HomeNet", text(onekey, R.id.ssid_text));
		type(onekey, R.id.pwd_edit, "homepass");
		click(onekey, R.id.btn_settingWifi);
		// Each call joins the network the app enabled last. The screen stays open after the first
		// join and finishes after the second.
		phoneJoinsEnabledNetwork();
		assertFalse(onekey.isFinishing());
		phoneJoinsEnabledNetwork();
		assertTrue(onekey.isFinishing());
		// Clicks the view in Main showing "LAN" to list the LAN cameras again.
		click(byText(main.getWindow().getDecorView(), "LAN"));
		Activity wifi = menu(main, "AB3000003", R.string.str_menu_wifi);
		assertEquals("HomeNet", text(wifi, R.id.ssid_edit));
		assertTrue(checked(wifi, R.id.open_wifi));
	}

	// --- the user's side: launcher, Main's menu, views, toasts; and Android's Wi-Fi ---

	/** Main from the launcher: logged in with user and password, or on the LAN when user is "". */
	private Activity main(String user, String password) throws Exception {
		GuideActivity guide = (GuideActivity) StartApp.launch();
		// If the guide has already started the next screen, goStart is skipped.
		if (shadowOf(guide).peekNextStartedActivity() == null)
			guide.goStart(null); // first run: the guide's last page goes on to Start
		Activity start = next(guide);
		// An empty user means the LAN button. Otherwise the account fields are filled and login is
		// clicked.
		if (user.length() > 0) {
			type(start, R.id.login_edit_account, user);
			type(start, R.id.login_edit_pwd, password);
			click(start, R.id.start_btn_login);
		} else {
			click(start, R.id.lan_btn);
		}
		Activity splash = next(start);
		// Waits up to 300 rounds of 20 ms for the splash to start Main.
		for (int i = 0; i < 300 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
			idle();
			Thread.sleep(20);
		}
		return next(splash);
	}

	/** The screen a device's menu entry opens. */
	private Activity menu(Activity main, String device, int entry) {
		ListView rows = (ListView) main.findViewById(R.id.main_list);
		// Clicks the icon of every row whose name matches, then picks the entry from the popup
		// that opened.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			if (text(row, R.id.y).equals(device))
				click(row.findViewById(R.id.icon));
		}
		pick(string(entry));
		return next(main);
	}

	/** Picks the entry with this text in the latest pop-up list. */
	private void pick(String label) {
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView list = (ListView) popup.findViewById(R.id.contextMenuList);
		// Device menus use contextMenuList. Drop-downs use list_menu instead.
		list = list != null ? list : (ListView) popup.findViewById(R.id.list_menu);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			View row = list.getAdapter().getView(i, null, list);
			// Map items carry their label under "Name". Other rows are read from their
			// list_menu_text view.
			String name = item instanceof Map ? (String) ((Map<?, ?>) item).get("Name") : text(row, R.id.list_menu_text);
			// Every row with the label is clicked, not just the first.
			if (name.equals(label))
				list.performItemClick(row, i, i);
		}
		idle();
	}

	/** A screen going back to Main's LAN page: Main anew, as CLEAR_TOP does. */
	private Activity backToLan(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(Main.class.getName(), intent.getComponent().getClassName());
		// The intent must target Main with nowLayout 1, and the old screen must be finishing. Main
		// is then built anew from it.
		assertEquals(1, intent.getIntExtra("nowLayout", 0));
		assertTrue(from.isFinishing());
		return open(intent);
	}

	private Activity next(Activity from) {
		return open(shadowOf(from).getNextStartedActivity());
	}

	private Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() takes the activity through create, start and resume to visible. The
			// controller is kept so idle() can destroy it later.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			shown.add(controller);
			idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper; Android then destroys the activities that finished. */
	private void idle() {
		// Runs queued tasks, then ends the lifecycle of every kept activity that is finishing and
		// not yet destroyed.
		shadowOf(Looper.getMainLooper()).idle();
		for (ActivityController<? extends Activity> controller : shown)
			if (controller.get().isFinishing() && !controller.get().isDestroyed())
				controller.pause().stop().destroy();
	}

	private void later(int seconds) {
		// Moves the looper's clock ahead so delayed tasks run, then destroys finished screens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		idle();
	}

	private void ok() {
		// Confirms the latest dialog and runs what its button posted.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The phone's Wi-Fi: on this network (ssid), and the app told of the state. */
	private void phoneOn(String ssid, NetworkInfo.State state) {
		Context app = RuntimeEnvironment.getApplication();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		// Sets the SSID the WifiManager reports for the current connection.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		if (state != null) {
			// CONNECTED maps to the CONNECTED detail, and any other state to CONNECTING. Type 1 is
			// Wi-Fi.
			NetworkInfo.DetailedState detail = state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.CONNECTING;
			app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
					ShadowNetworkInfo.newInstance(detail, 1, 0, true, state)));
			idle();
		}
	}

	/** Android joins the network the app enabled last. */
	private void phoneJoinsEnabledNetwork() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Takes the id of the last network the app enabled, and its SSID without the quotes
		// Android stores.
		int id = shadowOf(wifi).getLastEnabledNetwork().first;
		String ssid = shadowOf(wifi).getWifiConfiguration(id).SSID.replace("\"", "");
		// CONNECTING is announced before CONNECTED, as a real join does.
		phoneOn(ssid, NetworkInfo.State.CONNECTING);
		phoneOn(ssid, NetworkInfo.State.CONNECTED);
	}

	private void click(View view) {
		// Each click is followed by idle(), so posted work and finished screens are settled.
		view.performClick();
		idle();
	}

	private void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Focus moves on from the field. */
	private void leave(Activity activity, int id) {
		View field = activity.findViewById(id);
		// Tells the field's focus listener that focus has left, which fires the field's check.
		field.getOnFocusChangeListener().onFocusChange(field, false);
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static boolean checked(Activity activity, int id) {
		// CompoundButton covers both checkboxes and radio buttons.
		return ((CompoundButton) activity.findViewById(id)).isChecked();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// Assumes a toast was shown. The app's own toasts are read from tvMsg.
		return toast.getView() != null ? text(toast.getView(), R.id.tvMsg) : ShadowToast.getTextOfLatestToast();
	}

	/** The view showing this text. */
	private static View byText(View root, String text) {
		// Depth-first search that returns the first view whose text matches exactly, or null if
		// none does.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
			return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = byText(((ViewGroup) root).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}
}
