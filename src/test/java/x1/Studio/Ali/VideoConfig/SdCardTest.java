/*
 * Drives the SD-card recording screen the way a user reaches it. Each test logs in online or opens
 * the LAN page. It then opens a device row's popup menu, picks the SD-card entry, and works on the
 * QuerySdCard that starts: reading rows, scrolling to load more, deleting by long press or from
 * the options menu, or tapping a row to play it in RecordVideo. The shadow of the host service,
 * taken in setUp, reports each camera's open stream count, which shows whether a playback call is
 * open or closed. Scrolling and pressing are raw MotionEvents followed by main-looper idling.
 */
package x1.Studio.Ali.VideoConfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static x1.Studio.Ali.Ui.click;
import static x1.Studio.Ali.Ui.toast;
import static x1.Studio.Ali.Ui.type;
import static x1.Studio.Ali.Ui.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import com.bellario.displaymodule.DisplayManagerView;

import x.quintezz.cam.R;
import x1.Studio.Ali.GuideActivity;
import x1.Studio.Ali.Main;
import x1.Studio.Ali.RecordVideo;
import x1.Studio.Ali.Start;
import x1.Studio.Ali.StartApp;
import x1.Studio.Core.ShadowOnlineService;

/** The recordings on a camera's SD card (QuerySdCard, RecordVideo), opened from Main's device menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdCardTest {
	/** The stand-in SDK behind the service every screen binds. */
	private ShadowOnlineService sdk;

	/**
	 * Runs before every test so that sdk is the shadow attached to this test's host service, the
	 * object cameraNow is later asked about.
	 */
	@Before
	public void setUp() {
		sdk = Shadow.extract(StartApp.host());
	}

	/**
	 * Resolves a resource through the application, so comparisons use exactly the text the screens
	 * and menus show.
	 */
	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** From the launcher to Start's form. */
	private Start start() throws Exception {
		// The guide may already be finishing on its own, so goStart is only invoked when it is
		// not; either way next() returns the activity the guide started.
		GuideActivity guide = (GuideActivity) StartApp.launch();
		if (!guide.isFinishing())
			guide.goStart(null);
		final Start start = (Start) StartApp.next(guide);
		// Typing before the main view is shown could hit views that are not laid out yet.
		waitFor(() -> start.findViewById(R.id.mainView).isShown());
		return start;
	}

	/** Main's online page of demo's cameras. */
	private Main online() throws Exception {
		Start start = start();
		// Login makes Start open a splash screen, and the splash starts Main only later, so its
		// next started activity is waited for before next() reads it.
		type(start, R.id.login_edit_account, "demo");
		type(start, R.id.login_edit_pwd, "demo123");
		click(start, R.id.start_btn_login);
		final Activity splash = StartApp.next(start);
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return (Main) StartApp.next(splash);
	}

	/** Main's LAN page. */
	private Main lan() throws Exception {
		Start start = start();
		// LanOnClick skips the account form, and the splash that follows leads to Main's LAN page.
		start.LanOnClick(null);
		final Activity splash = StartApp.next(start);
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		final Main main = (Main) StartApp.next(splash);
		// The page counts as ready only once its adapter holds six rows; rows indexed before that
		// could be out of range.
		waitFor(() -> ((ListView) main.findViewById(R.id.main_list)).getAdapter().getCount() == 6);
		return main;
	}

	/** The device menu of a row of Main's list, then its entry for the SD card. */
	private QuerySdCard sdCard(Main main, int row) throws Exception {
		// getView builds a fresh view for the row, and clicking its icon opens the device popup,
		// which is found as the application's latest popup window.
		ListView list = (ListView) main.findViewById(R.id.main_list);
		list.getAdapter().getView(row, null, list).findViewById(R.id.icon).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.contextMenuList);
		// Entries are matched by their "Name" value against the SD-card label rather than by
		// position, so menu order does not matter. The loop has no bound, so the entry must exist.
		int entry = 0;
		while (!str(R.string.str_sdfile_list).equals(((java.util.Map<?, ?>) menu.getAdapter().getItem(entry)).get("Name")))
			entry++;
		// The clicked entry starts QuerySdCard from Main, and next() returns that activity.
		menu.performItemClick(null, entry, 0);
		return (QuerySdCard) StartApp.next(main);
	}

	/**
	 * Each row's text is its filename and size joined by one space, read through fresh getView
	 * calls so that off-screen rows are included. An empty adapter gives an empty array.
	 */
	private static String[] rows(QuerySdCard sd) {
		ListView list = sd.getListView();
		String[] rows = new String[list.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++) {
			View v = list.getAdapter().getView(i, null, list);
			rows[i] = ((TextView) v.findViewById(R.id.filename)).getText() + " " + ((TextView) v.findViewById(R.id.filesize)).getText();
		}
		return rows;
	}

	/** A finger drags the list up by dy pixels and lets go. */
	private static void drag(ListView list, int dy) {
		// The finger goes down at mid-width, 10 px above the bottom, and rises in ten steps 50 ms
		// apart. With dy 400 it moves to y-40, y-80 and so on up to y-400, then lifts at 600 ms.
		// Two seconds of looper time let the fling settle and any load-more callback run.
		long t = SystemClock.uptimeMillis();
		int x = list.getWidth() / 2, y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - dy * i / 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/**
	 * The first page holds 15 recordings, and scrolling to the end loads a second page, for 18 in
	 * all.
	 */
	@Test
	public void listsPageOneThenTheNextOnScrollingToTheEnd() throws Exception {
		final QuerySdCard sd = sdCard(online(), 0);
		waitFor(() -> sd.getListView().getAdapter() != null);
		String[] rows = rows(sd);
		assertEquals(15, rows.length);
		assertEquals("2024-03-01 08:00 2MB", rows[0]);
		assertEquals("2024-03-03 12:00 1MB", rows[14]);
		ListView list = sd.getListView();
		// Drags by a full list height, at most five times, and stops as soon as the count changes
		// from 15.
		for (int i = 0; i < 5 && list.getAdapter().getCount() == 15; i++)
			drag(list, list.getHeight());
		waitFor(() -> sd.getListView().getAdapter().getCount() == 18);
		assertEquals("2024-03-03 18:00 5MB", rows(sd)[17]);
	}

	/**
	 * Deleting the first recording must not shift paging. Every remaining recording must still
	 * appear exactly once, and a long-pressed row must be the one the confirmation names.
	 */
	@Test
	public void afterADeleteScrollingListsEveryOtherOnceAndAPressedRowIsTheOneNamed() throws Exception {
		final QuerySdCard sd = sdCard(online(), 0);
		waitFor(() -> sd.getListView().getAdapter() != null);
		ListView list = sd.getListView();
		// y 20 lies in the first row, and the positive button confirms its deletion.
		longPress(list, 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// 18 recordings minus the deleted one leaves 17 to reach by scrolling.
		for (int i = 0; i < 5 && list.getAdapter().getCount() < 17; i++)
			drag(list, list.getHeight());
		waitFor(() -> sd.getListView().getAdapter().getCount() == 17);
		String[] rows = rows(sd);
		assertEquals("2024-03-01 10:00 3MB", rows[0]);
		assertEquals("2024-03-03 14:00 4MB", rows[14]);
		assertEquals("2024-03-03 18:00 5MB", rows[16]);
		// A set of the 17 texts having size 17 shows that no recording is listed twice after the
		// next page joins.
		assertEquals(17, new java.util.HashSet<String>(java.util.Arrays.asList(rows)).size());

		// After one more drag the list's last child is the last recording. Long-pressing its
		// middle must bring up a confirmation that names that same file.
		drag(list, list.getHeight());
		View last = list.getChildAt(list.getChildCount() - 1);
		assertEquals("2024-03-03 18:00", ((TextView) last.findViewById(R.id.filename)).getText().toString());
		AlertDialog confirm = longPress(list, last.getTop() + last.getHeight() / 2);
		assertEquals(String.format(str(R.string.str_Del), "2024-03-03 18:00"), shadowOf(confirm).getMessage().toString());
	}

	/** A finger holds the list at height y for a second; returns the confirmation it opens. */
	private static AlertDialog longPress(ListView list, int y) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 20, y, 0));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * LAN row 1 starts with two recordings. One is removed by long press and the rest by
	 * delete-all. Reopening with nothing left ends in a no-data notice.
	 */
	@Test
	public void deletesOneOnLongPressAndAllFromTheMenuThenThereIsNoData() throws Exception {
		Main main = lan();
		final QuerySdCard sd = sdCard(main, 1);
		waitFor(() -> sd.getListView().getAdapter() != null);
		assertArrayEquals(new String[] { "2024-03-10 19:30 1MB", "2024-03-11 07:05 3MB" }, rows(sd));
		AlertDialog confirm = longPress(sd.getListView(), 20);
		assertEquals(String.format(str(R.string.str_Del), "2024-03-10 19:30"), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new String[] { "2024-03-11 07:05 3MB" }, rows(sd));

		// A fresh QuerySdCard must list only what remains on the camera, which shows the
		// long-press delete reached the camera.
		final QuerySdCard again = sdCard(main, 1);
		waitFor(() -> again.getListView().getAdapter() != null);
		assertArrayEquals(new String[] { "2024-03-11 07:05 3MB" }, rows(again));
		// RoboMenu lets the options menu be built without an action bar. Item id 2 is delete-all,
		// as the title check confirms.
		RoboMenu menu = new RoboMenu(again);
		again.onCreateOptionsMenu(menu);
		assertEquals(str(R.string.str_device_delAll), menu.findItem(2).getTitle().toString());
		again.onOptionsItemSelected(menu.findItem(2));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows(again).length);

		// nothing to list: no answer, and after about ten seconds the screen says so
		final QuerySdCard none = sdCard(main, 1);
		// Polls up to 300 times with 100 ms of real sleep, about 30 s at most, because the notice
		// waits on real time, not on the looper clock.
		for (int i = 0; i < 300 && !str(R.string.str_nodata).equals(toast()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertEquals(str(R.string.str_nodata), toast());
		// With nothing listed, no adapter is ever set, and the loading layout is hidden again.
		assertNull(none.getListView().getAdapter());
		assertFalse(none.findViewById(R.id.loadingLayout).isShown());
		// deleting all with nothing listed leaves the screen as it is
		none.onOptionsItemSelected(menu.findItem(2));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(none.isFinishing());
	}

	/**
	 * Row 1's recording is handed to RecordVideo through the "filename" extra. Playback opens one
	 * stream on the camera, and confirming back closes it, both online and on the LAN.
	 */
	@Test
	public void aTappedRecordingPlaysAndBackClosesTheCallOnlineAndOnTheLan() throws Exception {
		final QuerySdCard sd = sdCard(online(), 0);
		waitFor(() -> sd.getListView().getAdapter() != null);
		sd.getListView().performItemClick(null, 1, 0);
		Intent intent = shadowOf(sd).getNextStartedActivity();
		assertEquals("20240301100000m.mp4", intent.getStringExtra("filename"));
		// The intent is only recorded by Robolectric, so the test builds RecordVideo from it and
		// runs it up to resumed.
		ActivityController<RecordVideo> play = Robolectric.buildActivity(RecordVideo.class, intent).setup();
		final RecordVideo video = play.get();
		// The first picture is captured, and then a differing one is awaited, which shows that
		// frames keep coming.
		Bitmap first = until(() -> picture(video));
		// The false case maps to null, because until here returns any non-null value, including
		// Boolean.FALSE.
		until(() -> !first.sameAs(picture(video)) ? true : null);
		assertEquals(1, sdk.cameraNow("AB7000001").streams);

		// Back opens a confirmation, and its positive button finishes the activity. The stream
		// count drops to 0 only once the activity is destroyed.
		video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(video.isFinishing());
		play.pause().stop().destroy();
		assertEquals(0, sdk.cameraNow("AB7000001").streams);

		// on the LAN: the camera's LAN handle addresses it
		final QuerySdCard lan = sdCard(lan(), 1);
		waitFor(() -> lan.getListView().getAdapter() != null);
		lan.getListView().performItemClick(null, 0, 0);
		play = Robolectric.buildActivity(RecordVideo.class, shadowOf(lan).getNextStartedActivity()).setup();
		final RecordVideo lanVideo = play.get();
		until(() -> picture(lanVideo));
		// On the LAN the name field shows the device id.
		assertEquals("AB3000003", ((TextView) lanVideo.findViewById(R.id.tvName)).getText().toString());
		assertEquals(1, sdk.cameraNow("AB3000003").streams);
		play.pause().stop().destroy();
		assertEquals(0, sdk.cameraNow("AB3000003").streams);
	}

	/**
	 * A call abandoned while still connecting must not keep the next call to the same recording
	 * from showing a picture.
	 */
	@Test
	public void backingOutOfARecordingWhileItConnectsThenOpeningItAgainPlaysIt() throws Exception {
		final QuerySdCard sd = sdCard(online(), 0);
		waitFor(() -> sd.getListView().getAdapter() != null);
		sd.getListView().performItemClick(null, 1, 0);
		ActivityController<RecordVideo> play = Robolectric.buildActivity(RecordVideo.class, shadowOf(sd).getNextStartedActivity()).setup();
		play.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		play.pause().stop().destroy();

		sd.getListView().performItemClick(null, 1, 0);
		final RecordVideo again = Robolectric.buildActivity(RecordVideo.class, shadowOf(sd).getNextStartedActivity()).setup().get();
		until(() -> picture(again));
	}

	/** The picture the display shows now, or null while it shows none. */
	private static Bitmap picture(RecordVideo video) {
		// The current display is drawn into an ARGB bitmap. An opaque black centre pixel counts as
		// no picture yet, and any other centre colour returns the bitmap.
		View display = ((DisplayManagerView) video.findViewById(R.id.displayManagerView)).currentDisplay();
		Bitmap bitmap = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
		display.draw(new Canvas(bitmap));
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == 0xFF000000 ? null : bitmap;
	}

	/** Runs the main looper, its clock and the app's threads until what is asked for comes (20 s at most). */
	private static <T> T until(Supplier<T> what) throws Exception {
		// Makes up to 400 attempts. Each advances the looper clock by 50 ms and sleeps 25 ms of
		// real time so the app's threads progress, and the first non-null value is returned.
		for (int i = 0; i < 400; i++) {
			T value = what.get();
			if (value != null)
				return value;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(25);
		}
		throw new AssertionError("did not happen");
	}
}
