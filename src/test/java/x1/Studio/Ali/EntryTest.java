/*
 * Robolectric tests of the app's way in, driven like a user: the first-run guide, registration,
 * Start's login form, password change, LAN mode, QR login, the saved-account menu and the tabs
 * that open Main. setUp calls StartApp.host before each test. The start helper walks from the
 * launcher past the guide to a shown login form, and login fills that form and returns the Splash
 * screen it starts. Ui's click, type, toast and waitFor drive the views and read the results,
 * waiting where the service answers in the background.
 */
package x1.Studio.Ali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static x1.Studio.Ali.Ui.click;
import static x1.Studio.Ali.Ui.toast;
import static x1.Studio.Ali.Ui.type;
import static x1.Studio.Ali.Ui.waitFor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import x.quintezz.cam.R;
import x1.Studio.Ali.VideoConfig.AddUser;
import x1.Studio.Core.Account;
import x1.Studio.Core.OnlineService;
import x1.Studio.Core.Tool;

/** The way in: guide, registration, login, password change, LAN mode, QR login, Start's tabs. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {
	private String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Before
	public void setUp() {
		StartApp.host();
	}

	/** From the launcher to Start's login form, past the guide on the first run. */
	private Start start() throws Exception {
		GuideActivity guide = (GuideActivity) StartApp.launch();
		// On a later run the guide finishes by itself; on the first run goStart must dismiss it.
		if (!guide.isFinishing())
			guide.goStart(null);
		Start start = (Start) StartApp.next(guide);
		// Waits until the login form is shown, which can follow a startup picture.
		waitFor(() -> start.findViewById(R.id.mainView).isShown());
		return start;
	}

	private Activity login(Start start, String name, String word) throws Exception {
		type(start, R.id.login_edit_account, name);
		type(start, R.id.login_edit_pwd, word);
		click(start, R.id.start_btn_login);
		// Returns the activity Start launched, the Splash screen that checks the login.
		return StartApp.next(start);
	}

	private ListView mainList(Activity main) {
		return (ListView) main.findViewById(R.id.main_list);
	}

	private String row(ListView list, int position, int id) {
		// Builds a fresh row view and reads the text of the view id in it.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void guideShowsOnFirstRunOnly() throws Exception {
		Activity guide = StartApp.launch();
		assertEquals(GuideActivity.class, guide.getClass());
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.guidePages);
		// The guide has three pages, and goStart is called from the last one.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		((GuideActivity) guide).goStart(null);
		assertEquals(Start.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		// On the second launch the guide finishes at once and forwards to Start.
		Activity again = StartApp.launch();
		assertTrue(again.isFinishing());
		assertEquals(Start.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerChecksTheFormAndTheName() throws Exception {
		Start start = start();
		click(start, R.id.start_btn_register);
		AddUser add = (AddUser) StartApp.next(start);
		type(add, R.id.name_edit, "carol");
		type(add, R.id.password_edit, "pw1");
		// Passwords that differ give the confirm-password error, even with a valid address.
		type(add, R.id.verifypwd_edit, "pw2");
		type(add, R.id.email_edit, "carol@mail.example");
		click(add, R.id.btn_addUser);
		assertEquals(str(R.string.str_str_cpassworderr), toast());

		type(add, R.id.verifypwd_edit, "pw1");
		// A bare name in the e-mail field fails the format check.
		type(add, R.id.email_edit, "carol");
		click(add, R.id.btn_addUser);
		assertEquals(str(R.string.str_format_err), toast());

		type(add, R.id.email_edit, "carol@mail.example");
		click(add, R.id.btn_addUser);
		// Registration goes through the service, so the success toast is awaited; the screen then
		// returns to Start and finishes.
		waitFor(() -> str(R.string.str_User_regSuccess).equals(toast()));
		Intent back = shadowOf(add).getNextStartedActivity();
		assertEquals(Start.class.getName(), back.getComponent().getClassName());
		assertTrue(add.isFinishing());

		// Registering the same name again makes the service report that the user exists.
		AddUser again = (AddUser) StartApp.open(new Intent(add, AddUser.class));
		type(again, R.id.name_edit, "carol");
		type(again, R.id.password_edit, "x");
		type(again, R.id.verifypwd_edit, "x");
		type(again, R.id.email_edit, "carol@mail.example");
		click(again, R.id.btn_addUser);
		waitFor(() -> str(R.string.str_User_exist).equals(toast()));
	}

	@Test
	public void loginOnlineListsTheAccountsCameras() throws Exception {
		Start start = start();
		// Empty fields are caught on the phone and toast at once.
		click(start, R.id.start_btn_login);
		assertEquals(str(R.string.str_UserName_And_PassWord_No_Empty), toast());

		final Activity wrong = login(start, "demo", "nope");
		// With a wrong password, Splash toasts the error and finishes.
		waitFor(() -> str(R.string.str_Login_Error).equals(toast()) && wrong.isFinishing());
		// Splash asks for no startup picture on the way back: the form shows at once
		Intent back = shadowOf(wrong).peekNextStartedActivity();
		// The intent is built into a separate Start, so the one the test goes on with is left
		// untouched.
		assertEquals(View.GONE, Robolectric.buildActivity(Start.class, back).create().get().findViewById(R.id.startupView).getVisibility());
		Start again = (Start) StartApp.next(wrong);

		final Activity splash = login(again, "demo", "demo123");
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Main main = (Main) StartApp.next(splash);
		ListView list = mainList(main);
		// The account has three cameras.
		assertEquals(3, list.getAdapter().getCount());
		// online cameras first, then by name
		assertEquals("Front Door", row(list, 0, R.id.y));
		assertEquals("Online", row(list, 0, R.id.z));
		assertEquals("Garage", row(list, 2, R.id.y));
		assertEquals("Offline", row(list, 2, R.id.z));

		// A successful login stores the account as the default.
		Account saved = new Account(main).GetDefault();
		assertEquals("demo", saved.getUserName());
		assertEquals("demo123", saved.getPassWord());
	}

	@Test
	public void splashWhoseServiceWentAwayShowsTheNetworkErrorAndGoesBack() throws Exception {
		List<Runnable> checks = new ArrayList<>();
		// AsyncTasks are queued in checks instead of run, so the service can be disconnected
		// before Splash's check runs.
		ShadowPausedAsyncTask.overrideExecutor(checks::add);
		// the first Splash of the process registers the LAN server
		Tool.IsLanInit = false;
		Start start = start();
		final Activity splash = login(start, "demo", "demo123");
		// the service goes away before Splash's check runs
		List<ServiceConnection> bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections();
		// The latest bound connection is taken as Splash's; disconnecting it makes the service
		// look gone.
		bound.get(bound.size() - 1).onServiceDisconnected(new ComponentName(splash, OnlineService.class));
		// Runs the first queued task, Splash's check, which now finds no service.
		checks.get(0).run();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.str_Net_Error), shadowOf(error).getMessage().toString());
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles so the dialog's click handler can finish Splash and start Start.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		assertEquals(Start.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedAccountsMenuFillsAndDeletes() throws Exception {
		// Two accounts are saved before launch, guest last.
		new Account(RuntimeEnvironment.getApplication()).Save("demo", "demo123", true, true);
		new Account(RuntimeEnvironment.getApplication()).Save("guest", "guest456", true, true);
		Start start = start();
		// the last saved name loads its password too
		type(start, R.id.login_edit_account, "demo");
		assertEquals("demo123", ((TextView) start.findViewById(R.id.login_edit_pwd)).getText().toString());
		type(start, R.id.login_edit_account, "guest");
		assertEquals("guest456", ((TextView) start.findViewById(R.id.login_edit_pwd)).getText().toString());

		// The record button opens a popup with one row for each saved name.
		click(start, R.id.login_btn_record);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView names = (ListView) menu.getContentView().findViewById(R.id.contextMenuList);
		assertEquals(2, names.getAdapter().getCount());
		// Clears the name field, so picking from the menu has to fill both fields.
		type(start, R.id.login_edit_account, "");
		names.performItemClick(null, 0, 0);
		assertEquals("demo", ((TextView) start.findViewById(R.id.login_edit_account)).getText().toString());
		assertEquals("demo123", ((TextView) start.findViewById(R.id.login_edit_pwd)).getText().toString());

		click(start, R.id.login_btn_record);
		names = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.contextMenuList);
		// Each row has its own delete button; deleting the account shown in the form also clears
		// its name.
		names.getAdapter().getView(0, null, names).findViewById(R.id.wd_item_delete).performClick();
		assertEquals("[guest]", new Account(start).GetNameList().toString());
		assertEquals("", ((TextView) start.findViewById(R.id.login_edit_account)).getText().toString());
	}

	@Test
	public void forgotPasswordChangesItThroughTheService() throws Exception {
		Start start = start();
		// goForgot is an onClick handler, called here with a null view.
		start.goForgot(null);
		Activity forgot = StartApp.next(start);
		type(forgot, R.id.forgot_account_edit, "demo");
		type(forgot, R.id.forgot_curpwd_edit, "wrong");
		type(forgot, R.id.forgot_newpwd_edit, "fresh1");
		click(forgot, R.id.forgot_btn_submit);
		// A wrong current password is rejected by the service.
		waitFor(() -> str(R.string.str_forgot_fail).equals(toast()));

		// A new screen is opened for the second attempt.
		forgot = StartApp.open(new Intent(start, ForgotPwd.class));
		type(forgot, R.id.forgot_account_edit, "demo");
		type(forgot, R.id.forgot_curpwd_edit, "demo123");
		type(forgot, R.id.forgot_newpwd_edit, "fresh1");
		click(forgot, R.id.forgot_btn_submit);
		waitFor(() -> str(R.string.str_forgot_success).equals(toast()));
		assertTrue(forgot.isFinishing());

		// The new password now logs in: Splash moves on to Main.
		final Activity splash = login(start, "demo", "fresh1");
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(Main.class.getName(), shadowOf(splash).peekNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void lanModeListsTheCamerasOnTheLan() throws Exception {
		Start start = start();
		// LanOnClick is an onClick handler, called with a null view; it starts Splash in LAN mode.
		start.LanOnClick(null);
		final Activity splash = StartApp.next(start);
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		final Main main = (Main) StartApp.next(splash);
		// AB7000001, AB3000003 and the four channels of the DVR AB7000004
		waitFor(() -> mainList(main).getAdapter().getCount() == 6);
		// The DVR's channels appear as its id plus a dash and the channel number; row 3 is channel
		// 2.
		assertEquals("AB7000004-2", row(mainList(main), 3, R.id.y));
	}

	@Test
	public void qrCodeFillsTheFormAndLogsIn() throws Exception {
		File png = new File("target/login-qr.png");
		// The QR text carries the account as u and the password as p.
		BitMatrix matrix = new QRCodeWriter().encode("p2p://dev/?u=demo&p=demo123", BarcodeFormat.QR_CODE, 200, 200);
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 200; x++)
				bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The scanner gets the picture's path through this system property; it is cleared at the
		// end.
		System.setProperty("scan.picture", png.getPath());

		Start start = start();
		click(start, R.id.start_btn_scan);
		// Start asks for a result; the scan activity is opened by hand and its result is handed
		// back to Start.
		Intent scan = shadowOf(start).getNextStartedActivityForResult().intent;
		Activity capture = StartApp.open(scan);
		shadowOf(start).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		// onResume lets Start act on the result: it fills the account field and starts Splash.
		start.onResume();
		assertEquals("demo", ((TextView) start.findViewById(R.id.login_edit_account)).getText().toString());
		assertEquals(Splash.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		System.clearProperty("scan.picture");
	}

	@Test
	public void tabsOpenMainPagesAndBackAsksToExit() throws Exception {
		// The three tab buttons open Main with nowLayout 2, 3 and 4 in turn.
		int[] buttons = { R.id.file_btn, R.id.event_btn, R.id.info_btn };
		for (int i = 0; i < buttons.length; i++) {
			Start start = start();
			click(start, buttons[i]);
			Intent intent = shadowOf(start).getNextStartedActivity();
			assertEquals(Main.class.getName(), intent.getComponent().getClassName());
			assertEquals(i + 2, intent.getExtras().getInt("nowLayout"));
			Main main = (Main) StartApp.open(intent);
			assertNotNull(mainList(main).getAdapter());
			// Back on Main asks in a dialog instead of closing.
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			Dialog exit = ShadowDialog.getLatestDialog();
			// "Exit" ends the app; the other button only closes the screen and keeps alarms on
			assertEquals(str(R.string.str_exit_app), ((TextView) exit.findViewById(R.id.exit_cancal_btn)).getText().toString());
			assertEquals(str(R.string.str_exit_background), ((TextView) exit.findViewById(R.id.exit_sure_btn)).getText().toString());
			exit.findViewById(R.id.exit_sure_btn).performClick();
			// The background choice finishes Main and sets push in the pushFlag preferences.
			assertTrue(main.isFinishing() && main.getSharedPreferences("pushFlag", 0).getBoolean("push", false));
			start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Back on Start shows no exit dialog.
			assertTrue(ShadowDialog.getLatestDialog() != exit);
		}
	}
}
