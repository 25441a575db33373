/*
 * Robolectric tests of camera management through Main: adding by id, as manager, from a QR picture
 * and from the LAN list, renaming, deleting and changing the access password. login walks the
 * launcher, Start and Splash to Main as a returning user. menu opens a row's per-device popup and
 * picks an entry by its label, and add, open, click and type drive the screens. toast reads the
 * latest toast, whether plain or with its own view. The helpers idle the main looper after each
 * click, and loops poll up to 200 times, 50 ms apart, for the service's answers.
 */
package x1.Studio.Ali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import x.quintezz.cam.R;

import x1.Studio.Ali.VideoConfig.AddDevice;
import x1.Studio.Ali.VideoConfig.ConfigOptions;
import x1.Studio.Ali.VideoConfig.SetAccessPwd;
import x1.Studio.Core.ShadowOnlineService;

/**
 * Issue 5, from the launcher as a user: log in, then add cameras (by id, as manager, from a QR
 * code and from the LAN list), rename, delete and change the access password through Main's
 * per-device menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageCamerasTest {

	@Test
	public void addById() {
		Main main = login("demo", "demo123");
		// The account starts with three cameras.
		assertEquals(names(main).toString(), 3, names(main).size());

		add(main, "AB7000004", "Shop2", "admin4");
		assertEquals(text(R.string.str_add_success), toast());
		assertTrue(names(main).toString(), names(main).contains("Shop2"));

		// The camera just added is now on the account, so adding it again reports that it exists.
		add(main, "AB7000004", "", "admin4");
		assertEquals(text(R.string.str_add_exist), toast());
		// An id the service does not know.
		add(main, "ZZ7000009", "", "x");
		assertEquals(text(R.string.str_add_notexist), toast());
		// A camera the account already holds gives the exists toast.
		add(main, "AB7000002", "", "admin2");
		assertEquals(text(R.string.str_add_exist), toast());
		// None of the failed adds changed the list: it still holds four cameras.
		assertEquals(4, names(main).size());

		// An empty id stays on the screen with a hint and sends nothing.
		Activity screen = add(main, "", "", "admin4");
		assertEquals(text(R.string.str_add_requiredempty), toast());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void addAsManager() {
		Main main = login("demo", "demo123");
		AddDevice screen = open(main, "Add device");
		((CheckBox) screen.findViewById(R.id.super_cb)).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.manager_layout).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.pwd_layout).getVisibility());
		type(screen, R.id.devid_edit, "AB7000004");
		type(screen, R.id.managePwd_edit, "wrong");
		type(screen, R.id.setVisitPwd_edit, "visit4");
		click(screen, R.id.btn_addDev);
		// A wrong manager password is rejected by the service.
		assertEquals(text(R.string.str_add_fail), toast());

		screen = open(main, "Add device");
		((CheckBox) screen.findViewById(R.id.super_cb)).performClick();
		type(screen, R.id.devid_edit, "AB7000004");
		type(screen, R.id.managePwd_edit, "admin4");
		click(screen, R.id.btn_addDev);
		// The visit password is required too.
		assertEquals(text(R.string.str_add_requiredempty), toast());
		type(screen, R.id.setVisitPwd_edit, "visit4");
		// Visitors' permission: the arrow offers three, the one picked is sent as its code.
		click(screen, R.id.popedom_menu);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// labelId 0 reads each row itself as the TextView.
		assertEquals("[Watch, Watch-Record, Watch-Record-Operate]", rows(popup, R.id.list_menu, 0).toString());
		choose(popup, R.id.list_menu, 1);
		assertEquals("Watch-Record", ((TextView) screen.findViewById(R.id.popedom_view)).getText().toString());
		// Cleared so that the assertNull below proves this click gave no toast.
		ShadowToast.reset();
		click(screen, R.id.btn_addDev);
		assertTrue(screen.isFinishing());
		assertNull(toast());
		// The second entry, at index 1, goes out as popedom=2 in the request string read from
		// devInfo.
		assertTrue(ReflectionHelpers.<String>getField(screen, "devInfo").endsWith("popedom=2;"));
		// Main lists the camera at once.
		assertTrue(names(main).toString(), names(main).contains("Shop"));

		// The camera is the account's now, and visitors need the password the manager set.
		add(main, "AB7000004", "", "visit4");
		assertEquals(text(R.string.str_add_exist), toast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void fillIdFromQrCodeAndLanList() throws Exception {
		Main main = login("demo", "demo123");
		File picture = File.createTempFile("scan", ".png");
		// The QR text carries the id as u and the access password as a.
		qr("p2p://dev/?u=AB7000004&a=admin4", picture);
		System.setProperty("scan.picture", picture.getPath());
		AddDevice screen = open(main, "Add device");
		click(screen, R.id.scan_add_btn);
		Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
		Activity scanner = StartApp.open(scan);
		// Pause, then the result, then resume, the order Android delivers a result in; the fields
		// are checked after the resume.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
		shadowOf(screen).receiveResult(scan, shadowOf(scanner).getResultCode(),
				shadowOf(scanner).getResultIntent());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
		assertEquals("AB7000004", field(screen, R.id.devid_edit));
		assertEquals("admin4", field(screen, R.id.visitPwd_edit));
		System.clearProperty("scan.picture");

		// The LAN page finds the cameras on the LAN; the add screen offers their ids.
		click(main, "LAN");
		screen = open(main, "Add device");
		click(screen, R.id.landev_menu);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		List<String> ids = rows(popup.getContentView(), R.id.list_menu, 0);
		// An id can appear more than once, so the check drops repeats and keeps the order.
		assertEquals("[AB7000001, AB3000003, AB7000004]", new java.util.LinkedHashSet<String>(ids).toString());
		choose(popup.getContentView(), R.id.list_menu, ids.indexOf("AB3000003"));
		assertEquals("AB3000003", field(screen, R.id.devid_edit));
		// Picking an id fills the field and closes the popup.
		assertFalse(popup.isShowing());
	}

	@Test
	public void renameAndDelete() {
		Main main = login("demo", "demo123");
		menu(main, "Garden", R.string.str_menu_rename);
		ConfigOptions options = (ConfigOptions) StartApp.next(main);
		// The rename screen shows the camera's id and its current name.
		assertEquals("AB7000002", ((TextView) options.findViewById(R.id.devIdView)).getText().toString());
		assertEquals("Garden", field(options, R.id.devNameEdit));
		type(options, R.id.devNameEdit, "Back Garden");
		click(options, R.id.btn_updataDevName);
		assertEquals(text(R.string.str_config_success), toast());
		assertTrue(names(main).toString(), names(main).contains("Back Garden"));
		assertFalse(names(main).contains("Garden"));

		// Cancel keeps the camera; OK deletes it.
		menu(main, "Front Door", R.string.str_menu_delete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel keeps the camera: the list still holds three.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(3, names(main).size());
		menu(main, "Front Door", R.string.str_menu_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(text(R.string.str_del_success), toast());
		assertEquals(2, names(main).size());
		assertFalse(names(main).contains("Front Door"));
	}

	@Test
	public void changeAccessPassword() {
		Main main = login("demo", "demo123");
		assertEquals(text(R.string.str_oldaccpwd_error), setAccessPwd(main, "nope", "pw9", "pw9"));
		assertEquals(text(R.string.str_str_cpassworderr), setAccessPwd(main, "admin1", "pw9", "pw8"));
		assertEquals(text(R.string.str_add_requiredempty), setAccessPwd(main, "", "pw9", "pw9"));
		assertEquals(text(R.string.str_config_success), setAccessPwd(main, "admin1", "pw9", "pw9"));
		// The old password no longer opens the camera; the new one does.
		assertEquals(text(R.string.str_oldaccpwd_error), setAccessPwd(main, "admin1", "pw7", "pw7"));
		assertEquals(text(R.string.str_config_success), setAccessPwd(main, "pw9", "pw7", "pw7"));
	}

	/** The permission picked goes with the new access password (the camera keeps it). */
	@Test
	public void changeAccessPasswordSendsThePermissionPicked() {
		Main main = login("demo", "demo123");
		menu(main, "Front Door", R.string.str_menu_accesspwd);
		SetAccessPwd screen = (SetAccessPwd) StartApp.next(main);
		Spinner permission = (Spinner) screen.findViewById(R.id.popedom_sp);
		assertEquals("Watch-Record-Operate", permission.getSelectedItem());
		permission.setSelection(1);
		type(screen, R.id.pwd_edit, "admin1");
		type(screen, R.id.new_pwd_edit, "pw9");
		type(screen, R.id.confrim, "pw9");
		ShadowToast.reset();
		click(screen, R.id.btn_setPwd);
		// Polls up to 200 times, idling and sleeping 50 ms each time, until the service's answer
		// toasts.
		for (int i = 0; i < 200 && toast() == null; i++) {
			idle();
			sleep();
		}
		assertEquals(text(R.string.str_config_success), toast());
		// The camera of the service the screen is bound to.
		Object service = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "Service"), "this$0");
		// Spinner position 1 was sent as access level 2.
		assertEquals(2, ((ShadowOnlineService) Shadow.extract(service)).cameraNow("AB7000001").accessLevel);
	}

	/** Sets Front Door's access password from Main's menu; returns the toast it gives. */
	static String setAccessPwd(Main main, String old, String pwd, String confirm) {
		menu(main, "Front Door", R.string.str_menu_accesspwd);
		SetAccessPwd screen = (SetAccessPwd) StartApp.next(main);
		type(screen, R.id.pwd_edit, old);
		type(screen, R.id.new_pwd_edit, pwd);
		type(screen, R.id.confrim, confirm);
		ShadowToast.reset();
		click(screen, R.id.btn_setPwd);
		for (int i = 0; i < 200 && toast() == null; i++) {
			idle();
			sleep();
		}
		// Lets main-thread work delayed by up to a second run before the screen closes.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		// Closes the screen, so the next call opens a fresh one from Main's menu.
		screen.finish();
		idle();
		// Returns the toast's text, or null if none came during the polls.
		return toast();
	}

	/** From the launcher, as a returning user: Start's login form, Splash, then Main. */
	static Main login(String user, String password) {
		StartApp.host();
		// Marks the guide as seen, so the launch goes straight to Start.
		RuntimeEnvironment.getApplication().getSharedPreferences("first", 0).edit()
				.putBoolean("isFirstIn", false).commit();
		Activity start = StartApp.next(StartApp.launch());
		type(start, R.id.login_edit_account, user);
		type(start, R.id.login_edit_pwd, password);
		click(start, R.id.start_btn_login);
		Activity splash = StartApp.next(start);
		// Waits up to about 10 s for Splash to start Main.
		for (int i = 0; i < 200 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
			idle();
			sleep();
		}
		return (Main) StartApp.next(splash);
	}

	/** Adds a camera through Main's add button; returns the add screen. */
	private static Activity add(Main main, String id, String alias, String password) {
		AddDevice screen = open(main, "Add device");
		type(screen, R.id.devid_edit, id);
		type(screen, R.id.name_edit, alias);
		type(screen, R.id.visitPwd_edit, password);
		// Cleared so the caller's toast check sees only this add's result.
		ShadowToast.reset();
		click(screen, R.id.btn_addDev);
		return screen;
	}

	/** Opens the per-device menu of the row named name and chooses the entry label. */
	private static void menu(Main main, String name, int label) {
		ListView list = (ListView) main.findViewById(R.id.main_list);
		// Takes the first row showing name.
		int row = names(main).indexOf(name);
		list.getAdapter().getView(row, null, list).findViewById(R.id.icon).performClick();
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The entry is found by its localized title; choose then fails if the title is missing.
		choose(content, R.id.contextMenuList, rows(content, R.id.contextMenuList, R.id.item_title).indexOf(text(label)));
		idle();
	}

	/** Names the device rows of Main show. */
	private static List<String> names(Main main) {
		return rows(main.getWindow().getDecorView(), R.id.main_list, R.id.y);
	}

	/** Texts of a list's rows: the row itself or its view labelId. */
	private static List<String> rows(View root, int listId, int labelId) {
		ListView list = (ListView) root.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// A labelId of 0 takes the row itself as the TextView.
			texts.add(((TextView) (labelId == 0 ? row : row.findViewById(labelId))).getText().toString());
		}
		return texts;
	}

	private static void choose(View root, int listId, int position) {
		ListView list = (ListView) root.findViewById(listId);
		// The -1 that indexOf gives for a missing label fails here, not inside the adapter.
		assertTrue(position >= 0);
		// Passes a built row view, so item-click listeners get a real view.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Activity from, String button) {
		click(from, button);
		return (T) StartApp.next(from);
	}

	private static void click(Activity activity, String label) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		// Clicks the first match; findViewsWithText matches any text that contains the label,
		// ignoring case.
		found.get(0).performClick();
		idle();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String field(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	/** Text of the latest toast, plain or with xToast's own view; null when none. */
	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		View view = toast.getView();
		// A toast with its own view keeps the message in tvMsg; a plain toast's text is read from
		// the shadow.
		return view != null ? ((TextView) view.findViewById(R.id.tvMsg)).getText().toString()
				: ShadowToast.getTextOfLatestToast();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Writes a QR code of text to a PNG file. */
	private static void qr(String text, File file) throws Exception {
		// Encodes at 240 pixels square, then paints each pixel black or white from the matrix.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void idle() {
		// Runs everything queued on the main looper, so each click's effects are visible.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void sleep() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			// An interrupt stops the test instead of being swallowed.
			throw new IllegalStateException(e);
		}
	}
}
