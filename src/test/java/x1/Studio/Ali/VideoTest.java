/*
 * Opens Video from Main's rows, online and on the LAN, and checks what reaches the shadow
 * service's cameras: open streams, pan, tilt, presets, picture levels, bitrate and heard audio.
 * host() prepares each test: external storage mounted, Wi-Fi connected with mobile data off, a
 * speaker listener that keeps the loudest sample played in loudestPlayed, and a microphone source
 * that produces a sine tone and counts its bytes in micBytes. Tests reach Video through login() or
 * open() followed by openRow(), and build the activity from the returned intent. until() and
 * idle() advance the main looper while giving the app's own threads real time.
 */
package x1.Studio.Ali;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.function.Supplier;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.bellario.displaymodule.DisplayManagerView;

import x.quintezz.cam.R;
import x1.Studio.Core.Flow;
import x1.Studio.Core.ShadowOnlineService;
import x1.Studio.Core.StandInCamera;
import x1.Studio.Core.Terminal;
import x1.Studio.Core.TerminalLan;

/**
 * Live video (Video) opened from Main's device rows as a user does, with the stand-in camera at
 * the other end of the call. The host's microphone plays a tone; its speaker is listened to.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/** The stand-in SDK behind the service every screen binds. */
	private ShadowOnlineService sdk;
	/**
	 * Both fields are volatile because audio callbacks on other threads write them while the test
	 * thread reads them.
	 */
	private volatile int loudestPlayed;
	private volatile long micBytes;

	@Before
	public void host() {
		sdk = Shadow.extract(StartApp.host());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The phone is on Wi-Fi (networks named as Android names them), not on mobile data.
		ConnectivityManager networks = app.getSystemService(ConnectivityManager.class);
		// Both network types are registered, so the connectivity manager answers for each.
		// newInstance takes no name, so mTypeName is set by reflection.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			boolean wifi = type == ConnectivityManager.TYPE_WIFI;
			NetworkInfo network = ShadowNetworkInfo.newInstance(wifi ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
					type, 0, true, wifi);
			ReflectionHelpers.setField(network, "mTypeName", wifi ? "WIFI" : "MOBILE");
			shadowOf(networks).setNetworkInfo(type, network);
		}
		// Every buffer an AudioTrack plays passes through loudest(), and the largest absolute
		// sample seen so far is kept.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> loudestPlayed = Math.max(loudestPlayed, loudest(data)));
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Writes 16-bit little-endian samples, low byte first: a sine of amplitude 9000 with a
			// period of 32 bytes, or 16 samples. For example, i = 8 gives sin(π/2), so 9000. With
			// an odd size the last byte is left unwritten. Each read sleeps 20 ms and then adds
			// its size to micBytes.
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i + 1 < size; i += 2) {
					short sample = (short) (9000 * Math.sin(i * Math.PI / 16));
					data[offset + i] = (byte) sample;
					data[offset + i + 1] = (byte) (sample >> 8);
				}
				sleep(20);
				micBytes += size;
				return size;
			}
		});
	}

	/**
	 * Online row 0 carries a Terminal for AB7000001. The call adds two threads and shows moving
	 * frames, and closing it ends the stream and both threads. Back on Main, the row's thumbnail
	 * becomes a 200 px wide bitmap.
	 */
	@Test
	public void onlineRowShowsTheMovingPictureBackClosesTheCallAndMainShowsTheThumbnail() {
		ActivityController<Main> main = login();
		Intent intent = openRow(main.get(), 0);
		assertTrue(intent.getBooleanExtra("NetType", false));
		assertEquals("AB7000001", ((Terminal) intent.getSerializableExtra("user@mail.example")).getDevId());
		main.pause().stop();
		// The thread count is taken before Video exists, so only the call's own decode loop and
		// rate ticker are measured.
		long threads = videoThreads();
		ActivityController<Video> video = Robolectric.buildActivity(Video.class, intent).setup();
		Bitmap first = until(() -> picture(video.get()));
		assertEquals(threads + 2, videoThreads());
		until(() -> !first.sameAs(picture(video.get())));
		assertEquals("Front Door", text(video.get(), R.id.tvName));
		StandInCamera camera = sdk.cameraNow("AB7000001");
		assertEquals(1, camera.streams);

		// Back only asks for confirmation; the positive button is what finishes the activity.
		video.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
		assertTrue(video.get().isFinishing());
		video.pause().stop().destroy();
		assertEquals(0, camera.streams);
		// Its decode loop and rate ticker end.
		until(() -> videoThreads() == threads);

		// Main is brought back to resumed, and the first list child is awaited before its
		// thumbnail is read.
		main.restart().start().resume();
		ImageView thumbnail = until(() -> ((ListView) main.get().findViewById(R.id.main_list)).getChildAt(0))
				.findViewById(R.id.thumbnail);
		until(() -> width(thumbnail.getDrawable()) == 200);
	}

	/**
	 * With isOnline false Main shows LAN devices. Row 1 carries a TerminalLan, and NetType is
	 * false.
	 */
	@Test
	public void lanRowShowsTheCameraAndClosingEndsTheLanCall() {
		ActivityController<Main> main = open(Main.class, new Intent(app, Main.class).putExtra("isOnline", false));
		Intent intent = openRow(main.get(), 1);
		assertFalse(intent.getBooleanExtra("NetType", true));
		assertEquals("AB3000003", ((TerminalLan) intent.getSerializableExtra("user@mail.example")).Id);
		ActivityController<Video> video = Robolectric.buildActivity(Video.class, intent).setup();
		until(() -> picture(video.get()));
		StandInCamera camera = sdk.cameraNow("AB3000003");
		assertEquals(1, camera.streams);
		// This camera has no sound.
		video.get().findViewById(R.id.BtnHeadsetOfAudio).performClick();
		assertEquals(app.getString(R.string.str_Audio_Calling5), toast());
		video.pause().stop().destroy();
		assertEquals(0, camera.streams);
	}

	/**
	 * After login, Wi-Fi is switched off so that Video runs on mobile data. Flow is first built
	 * from the context alone, then with 3,000,000,000 for both values, and updateTotal(0) is
	 * called on it. The session's traffic must be added to that monthly figure.
	 */
	@Test
	public void onMobileDataAMonthsTrafficPastTwoGigabytesGrowsByTheSession() {
		ActivityController<Main> main = login();
		// The phone is on mobile data, and this month's traffic stored so far is 3 GB.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		new Flow(app);
		new Flow(app, 3000000000L, 3000000000L, 0).updateTotal(0);
		ActivityController<Video> video = Robolectric.buildActivity(Video.class, openRow(main.get(), 0)).setup();
		until(() -> picture(video.get()));
		idle(1000);
		video.pause().stop().destroy();
		// Reads the newest FlowInfo row by descending Id. A session Total of 2,000,000 must leave
		// Month at 3,002,000,000.
		Cursor flow = app.openOrCreateDatabase("x1studio.db", 0, null).rawQuery("SELECT Total, Month FROM FlowInfo ORDER BY Id DESC", null);
		flow.moveToFirst();
		assertTrue(flow.getLong(0) > 0);
		assertEquals(3000000000L + flow.getLong(0), flow.getLong(1));
		flow.close();
	}

	/**
	 * Record fails before the first frame, and a snapshot succeeds after it. The speaker then
	 * plays the camera's tone, and a 2 s recording is saved. The camera hears the microphone, and
	 * the Files page lists a snapshot and a recording.
	 */
	@Test
	public void snapshotListeningRecordingAndTalkingThenTheFilesPageShowsThem() throws Exception {
		ActivityController<Main> main = login();
		Video video = Robolectric.buildActivity(Video.class, openRow(main.get(), 0)).setup().get();
		// Record before the first picture: there is nothing to record yet.
		tap(video, "Record");
		assertEquals(app.getString(R.string.str_video_failure), toast());
		until(() -> picture(video));
		tap(video, "Snapshot");
		until(() -> app.getString(R.string.str_Player_Capture_Seccess).equals(toast()));

		tap(video, "Sound");
		video.findViewById(R.id.BtnHeadsetOfAudio).performClick();
		// The camera's G.711 tone of peak 8000 plays back within A-law's step (256 there).
		until(() -> loudestPlayed > 7500);
		assertTrue(loudestPlayed + "", loudestPlayed < 8256);

		tap(video, "Record");
		assertEquals(View.VISIBLE, video.findViewById(R.id.SubPanelPlayrecord).getVisibility());
		idle(2000);
		tap(video, "Record");
		// Recordings go under a folder named after today's date and are named with the device id
		// and an .avi extension.
		File day = new File(Global.GetRecordVideoFilePath(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		File[] avi = day.listFiles((dir, name) -> name.startsWith("AB7000001.") && name.endsWith(".avi"));
		byte[] riff = Files.readAllBytes(avi[0].toPath());
		String text = new String(riff, StandardCharsets.ISO_8859_1);
		assertTrue(text.startsWith("RIFF") && text.startsWith("AVI ", 8));
		// Bytes 4 to 7 hold the RIFF size as a little-endian int, the file length minus the 8-byte
		// header; a 10,000-byte file must hold 9,992 there.
		assertEquals(riff.length - 8, (riff[4] & 0xFF) | (riff[5] & 0xFF) << 8 | (riff[6] & 0xFF) << 16 | (riff[7] & 0xFF) << 24);
		// Splitting on the chunk ids 00dc and 01wb yields more than 10 parts for each, so the file
		// interleaves at least 10 video and 10 audio chunks.
		assertTrue(text.split("00dc").length > 10 && text.split("01wb").length > 10);

		video.findViewById(R.id.BtnMicOfAudio).performClick();
		until(() -> sdk.cameraNow("AB7000001").heardPeak > 5000);
		// One A-law byte a 16-bit sample, and the mic's peak of 9000 within the step (512 there).
		StandInCamera camera = sdk.cameraNow("AB7000001");
		// Two microphone bytes make one sample and one A-law byte, so the camera can have heard at
		// most half of micBytes.
		assertTrue(camera.heardBytes + " of " + micBytes, 2L * camera.heardBytes <= micBytes);
		assertTrue(camera.heardPeak + "", Math.abs(camera.heardPeak - 9000) < 512);

		tap(main.get(), "Files");
		ListView list = main.get().findViewById(R.id.main_list);
		// After the first row is clicked, the adapter's first two entries are typed S and R, in
		// either order, and snapshot holds the index of the S entry.
		list.performItemClick(null, 0, 0);
		xFileListAdapterOfScreenshot files = (xFileListAdapterOfScreenshot) list.getAdapter();
		int snapshot = files.DataSource.get(0).Type.equals("S") ? 0 : 1;
		assertEquals("R", files.DataSource.get(1 - snapshot).Type);
		list.performItemClick(null, snapshot, snapshot);
		// Tapping the snapshot shows a dialog whose first content child is an ImageView holding a
		// 320 px wide bitmap.
		ViewGroup shown = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		assertEquals(320, width(((ImageView) shown.getChildAt(0)).getDrawable()));
	}

	/**
	 * Tests the PTZ, presets, picture and quality panels.
	 */
	@Test
	public void ptzPresetsPictureLevelsAndQualityReachTheCameraAndReadBack() {
		Video video = Robolectric.buildActivity(Video.class, openRow(login().get(), 0)).setup().get();
		until(() -> picture(video));
		StandInCamera camera = sdk.cameraNow("AB7000001");
		tap(video, "PTZ");
		// Holding left for one second turns the camera beyond -10 and stops it on release. Half a
		// second more idling proves the pan does not drift.
		hold(video.findViewById(R.id.BtnPTZ_Left), 1000);
		double pan = sdk.cameraNow("AB7000001").pan;
		assertTrue(pan < -10 && camera.moving == 0);
		idle(500);
		assertEquals(pan, sdk.cameraNow("AB7000001").pan, 1e-9);
		// A swipe to the right on the picture turns the camera right for a moment.
		View display = video.findViewById(R.id.displayManagerView);
		// Each pair gives an action and an x; event time is x/5 ms at y 200. The finger goes down
		// at 50 (10 ms), moves to 150 (30 ms) and lifts at 250 (50 ms).
		for (int[] at : new int[][] { { MotionEvent.ACTION_DOWN, 50 }, { MotionEvent.ACTION_MOVE, 150 }, { MotionEvent.ACTION_UP, 250 } }) {
			display.dispatchTouchEvent(MotionEvent.obtain(0, at[1] / 5, at[0], at[1], 200, 0));
		}
		until(() -> sdk.cameraNow("AB7000001").pan > pan && camera.moving == 0);

		tap(video, "Presets");
		ImageView preset = video.findViewById(R.id.BtnPosition1);
		preset.performClick();
		// Clicking an empty preset stores the camera's position in presets[1] and replaces the
		// icon with a 320 px wide picture.
		until(() -> camera.presets[1] != null && width(preset.getDrawable()) == 320);
		double[] set = camera.presets[1];
		hold(video.findViewById(R.id.BtnPTZ_Up), 500);
		assertTrue(sdk.cameraNow("AB7000001").tilt > set[1]);
		preset.performClick();
		// Tilting up and clicking the preset again must bring pan and tilt back exactly to the
		// stored values.
		until(() -> sdk.cameraNow("AB7000001").tilt == set[1] && camera.pan == set[0]);
		// A long click, followed by the first list entry, clears the preset. The icon falls back
		// to a 48 px bitmap, and the saved file AB7000001_1 is removed.
		preset.performLongClick();
		((ListView) video.findViewById(R.id.list_postion)).performItemClick(null, 0, 0);
		until(() -> width(preset.getDrawable()) == 48);
		assertFalse(new File(Global.GetPostionFilePath(), "AB7000001_1").exists());

		// Horizontal cruise moves the pan while the tilt stays put, and the camera's cruise value
		// becomes 1.
		video.findViewById(R.id.BtnPTZ_Cycle_H).performClick();
		double tilt = camera.tilt;
		idle(1000);
		assertTrue(sdk.cameraNow("AB7000001").pan != set[0] && camera.tilt == tilt && camera.cruise == 1);
		video.findViewById(R.id.BtnPTZ_MH).performClick();
		video.findViewById(R.id.BtnPTZ_MV).performClick();
		assertTrue(camera.mirror && camera.flip);

		tap(video, "Picture");
		SeekBar brightness = video.findViewById(R.id.brightnessSeekBar);
		// A new level is sent only when tracking stops. setProgress(0) without that stays local,
		// and closing and reopening the panel reads 50 back.
		brightness.setProgress(50);
		shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
		assertEquals(50, camera.brightness);
		brightness.setProgress(0);
		tap(video, "Picture");
		tap(video, "Picture");
		assertEquals(50, brightness.getProgress());
		tap(video, "Restore");
		// Restore sets the camera's brightness to 31.
		assertEquals(31, camera.brightness);

		tap(video, "Quality");
		// The first colour constant marks the chosen option and the second one an unchosen option.
		// Choosing high sets the bitrate to 1000, and reopening the panel shows high as chosen.
		assertEquals(0xFF1E88E5, colour(video.findViewById(R.id.qualitySmooth)));
		video.findViewById(R.id.qualityHigh).performClick();
		assertEquals(1000, camera.bitrate);
		tap(video, "Quality");
		tap(video, "Quality");
		assertEquals(0xFF1E88E5, colour(video.findViewById(R.id.qualityHigh)));
		assertEquals(0xFF37474F, colour(video.findViewById(R.id.qualitySmooth)));
	}

	/**
	 * After the access password changes, Video asks for it. An empty entry shows a toast, and the
	 * old password is refused and the prompt returns. The new password brings a picture, and row 2
	 * fails to connect and opens no stream.
	 */
	@Test
	public void cameraAskingForItsAccessPasswordGoesOnWithTheRightOneAndAnOfflineOneFails() {
		ActivityController<Main> main = login();
		// The user changed the camera's access password (Main's menu, SetAccessPwd).
		assertEquals(app.getString(R.string.str_config_success), ManageCamerasTest.setAccessPwd(main.get(), "admin1", "fresh7", "fresh7"));
		ActivityController<Video> video = Robolectric.buildActivity(Video.class, openRow(main.get(), 0)).setup();
		Dialog ask = until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.pwd_edit) != null ? ShadowDialog.getLatestDialog() : null);
		EditText password = ask.findViewById(R.id.pwd_edit);
		// The prompt reads clearly on the dialog (contrast at least 4.5:1).
		View decor = ask.getWindow().getDecorView();
		Bitmap shown = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shown));
		ViewGroup prompt = (ViewGroup) password.getParent();
		int[] at = new int[2];
		prompt.getLocationInWindow(at);
		// The background is sampled 2 px inside the prompt's top-left corner of the drawn dialog
		// and compared with the label's text colour.
		double contrast = contrast(((TextView) prompt.getChildAt(0)).getCurrentTextColor(), shown.getPixel(at[0] + 2, at[1] + 2));
		assertTrue(contrast + ":1", contrast >= 4.5);
		ask.findViewById(R.id.updatetip_btn_1).performClick();
		assertEquals(app.getString(R.string.str_accesspassword_empty), toast());
		password.setText("admin1");
		ask.findViewById(R.id.updatetip_btn_1).performClick();
		// The old password closes the dialog at first; the camera's refusal then shows it again.
		assertFalse(ask.isShowing());
		until(() -> ask.isShowing());
		password.setText("fresh7");
		ask.findViewById(R.id.updatetip_btn_1).performClick();
		until(() -> picture(video.get()));
		video.pause().stop().destroy();

		Robolectric.buildActivity(Video.class, openRow(main.get(), 2)).setup();
		until(() -> app.getString(R.string.str_Call_ConnectionFail).equals(toast()));
		assertEquals(0, sdk.cameraNow("AB3000003").streams);
	}

	/** Logs in as demo from Start's form, as a user does, and returns the Main that Splash opens. */
	private ActivityController<Main> login() {
		// internet_btn is pressed before login. The intent the splash starts, awaited by until, is
		// then run as Main by open().
		Activity start = StartApp.open(new Intent(app, Start.class).putExtra(Start.DataTransportKEY, false));
		((EditText) start.findViewById(R.id.login_edit_account)).setText("demo");
		((EditText) start.findViewById(R.id.login_edit_pwd)).setText("demo123");
		start.findViewById(R.id.internet_btn).performClick();
		start.findViewById(R.id.start_btn_login).performClick();
		Activity splash = StartApp.next(start);
		return open(Main.class, until(() -> shadowOf(splash).peekNextStartedActivity()));
	}

	private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		// setup() runs the activity through create, start and resume, and 100 ms of idling lets
		// posted work finish.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle(100);
		return controller;
	}

	/** Taps a row of Main's list, once it is there, and returns the intent it started. */
	private Intent openRow(Main main, int position) {
		ListView list = main.findViewById(R.id.main_list);
		// Waits for an adapter with more than position rows. Robolectric records the started
		// intent without running it, so the caller builds Video itself.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		list.performItemClick(null, position, position);
		return shadowOf(main).getNextStartedActivity();
	}

	/** Live threads running Video's decode loop or its rate ticker. */
	private static long videoThreads() {
		// Counts live threads whose stack has a run frame in Video or Video$RateTicker. Tests
		// compare it with a count taken earlier.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getMethodName().equals("run")
				&& (frame.getClassName().equals(Video.class.getName()) || frame.getClassName().equals(Video.class.getName() + "$RateTicker")))).count();
	}

	/** The picture the live view shows now, or null while it shows none. */
	private static Bitmap picture(Video video) {
		// An opaque black centre pixel means no picture yet; otherwise the drawn bitmap is
		// returned.
		View display = ((DisplayManagerView) video.findViewById(R.id.displayManagerView)).currentDisplay();
		Bitmap bitmap = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
		display.draw(new Canvas(bitmap));
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == 0xFF000000 ? null : bitmap;
	}

	/** Taps the view that shows this label. */
	private static void tap(Activity activity, String label) {
		// Depth-first search for the first TextView whose text equals label. If none matches,
		// labelled returns null and the click throws.
		labelled(activity.getWindow().getDecorView(), label).performClick();
		idle(50);
	}

	private static View labelled(View view, String label) {
		if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = labelled(((ViewGroup) view).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Holds a finger on a view for a while (main looper time), then lifts it. */
	private static void hold(View view, long millis) {
		// The down event is at time 0 and the up event at millis. The main looper is idled in
		// between, so long-press or repeat callbacks fire.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		idle(millis);
		view.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	private static int colour(View view) {
		// Reads the top-left pixel of the background, which must be a BitmapDrawable.
		return ((BitmapDrawable) view.getBackground()).getBitmap().getPixel(0, 0);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String toast() {
		// Reads the app's custom toast layout through its tvMsg field, and returns null when no
		// toast has been shown.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvMsg)).getText().toString();
	}

	private static int width(Drawable drawable) {
		// Returns -1 for anything that is not a bitmap, so width checks keep waiting until a
		// bitmap is set.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
	}

	/** Contrast ratio of two opaque colours (WCAG). */
	private static double contrast(int a, int b) {
		// (lighter + 0.05) / (darker + 0.05); white on black gives 1.05 / 0.05 = 21.
		double la = luminance(a), lb = luminance(b);
		return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
	}

	private static double luminance(int colour) {
		double sum = 0;
		double[] weights = { 0.2126, 0.7152, 0.0722 };
		for (int i = 0; i < 3; i++) {
			// Shifts of 16, 8 and 0 pick red, green and blue. Each channel is linearised by the
			// sRGB curve before weighting.
			double c = (colour >> (16 - 8 * i) & 0xFF) / 255.0;
			sum += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
		}
		return sum;
	}

	/** Loudest sample of 16-bit little-endian PCM. */
	private static int loudest(byte[] pcm) {
		int peak = 0;
		for (int i = 0; i + 1 < pcm.length; i += 2) {
			// The low byte is masked, and the high byte is shifted to give the sign. Bytes 0x28
			// and 0x23 make 0x2328, which is 9000.
			peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8))));
		}
		return peak;
	}

	/** Runs the main looper, its clock and the app's threads until what is asked for comes (20 s at most). */
	private static <T> T until(Supplier<T> what) {
		// null and Boolean.FALSE both count as not yet, so boolean suppliers work. 400 rounds of
		// 50 ms of looper time make 20 s.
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
		// Advances the looper clock by millis, then sleeps half that in real time so background
		// threads progress alongside it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		sleep(millis / 2);
	}

	private static void sleep(long millis) {
		// An interrupt is rethrown unchecked, so that callers such as the microphone source need
		// not declare it.
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
