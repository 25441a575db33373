/*
 * Drives Main's more page from a launcher start: it checks the three rows and where the guide and
 * sound-wifi rows lead, and for row 1 runs a local HTTPS server that serves a version list and an
 * APK. Depending on what the server holds, the update check offers a dialog and installs the
 * download, reports a network error, or offers nothing. Each test that needs the server calls
 * serve before opening Main, and stop() shuts the server down after every test. The static helpers
 * main, row, tap and await are also used by the other test classes.
 */
package x1.Studio.Ali;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.security.KeyStore;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import x.quintezz.cam.R;
import x1.oem.UI.xUpdateDialog;

/** Main's more page (4) and the update check behind its row 1. */
@RunWith(StartApp.Host.class)
public class MoreTest {
	/**
	 * Null when no server was started or when a test already stopped it itself, so stop() skips
	 * it.
	 */
	private HttpsServer server;
	/**
	 * Counts requests for the version file, so a test can wait for the check even when no dialog
	 * will appear.
	 */
	private final AtomicInteger versionReads = new AtomicInteger();

	/** A returning user starts the app from the launcher and taps one of Start's bottom tabs. */
	static Main main(int tab) {
		// The bound service and granted permissions must be in place before the launcher activity
		// runs.
		StartApp.host();
		// With isFirstIn false, the app takes the returning-user path to Start.
		RuntimeEnvironment.getApplication().getSharedPreferences("first", 0).edit().putBoolean("isFirstIn", false).commit();
		Activity start = StartApp.next(StartApp.launch());
		start.findViewById(tab).performClick();
		return (Main) StartApp.next(start);
	}

	/** The row views the page's list shows. */
	static View row(Main main, int position) {
		ListView list = (ListView) main.findViewById(R.id.main_list);
		// A null convertView makes the adapter build a fresh row each call, so this is not the
		// view the ListView itself shows.
		return list.getAdapter().getView(position, null, list);
	}

	static void tap(Main main, int position) {
		ListView list = (ListView) main.findViewById(R.id.main_list);
		list.performItemClick(row(main, position), position, position);
		// Runs the work the click posted, such as starting an activity or a background check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (work on other threads posts to it). */
	static void await(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for at most 30 s of wall time; idle() runs only what is already due
		// and does not move the looper's clock, unlike Ui.waitFor.
		for (long end = System.currentTimeMillis() + 30000; !condition.call(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void moreListsTheGuideTheUpdateCheckAndSoundWifi() {
		Main main = main(R.id.info_btn);
		ListView list = (ListView) main.findViewById(R.id.main_list);
		assertEquals(3, list.getAdapter().getCount());
		String[] names = new String[3];
		for (int i = 0; i < 3; i++)
			names[i] = ((TextView) row(main, i).findViewById(R.id.t)).getText().toString();
		assertArrayEquals(new String[] { main.getString(R.string.str_more_guide),
				main.getString(R.string.str_more_update), main.getString(R.string.str_more_soundwifi) }, names);

		// Row 0 opens the guide flagged as opened from the more page, so it must neither finish
		// nor start Start.
		tap(main, 0);
		Intent guide = shadowOf(main).getNextStartedActivity();
		assertTrue(guide.getBooleanExtra("isMore", false));
		Activity shown = StartApp.open(guide);
		assertEquals(GuideActivity.class, shown.getClass());
		assertFalse("the guide stays up instead of going on to Start", shown.isFinishing());
		assertNull(shadowOf(shown).getNextStartedActivity());

		tap(main, 2);
		assertEquals(SoundWifi.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The update server's key, self-signed for 127.0.0.1 and made here once, which this JVM then
	 * trusts as it trusts any certificate authority: the app's own HTTPS checks stay as they are.
	 */
	private static SSLContext tls() throws Exception {
		// The key store is kept under target and reused across runs; keytool from the running JVM
		// makes it only when missing.
		File store = new File("target/update-server.p12");
		if (!store.exists()) {
			Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
					"-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "update",
					"-alias", "server", "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
					"-validity", "3650").inheritIO().start();
			// A nonzero keytool exit would leave no usable store, so the test stops here.
			assertEquals(0, keytool.waitFor());
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			keys.load(in, "update".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "update".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The same store serves as the trust store, so the server's own self-signed certificate is
		// trusted.
		tmf.init(keys);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		// Both the trust-store properties and HttpsURLConnection's default factory are set, for
		// clients that load the default trust store themselves.
		System.setProperty("javax.net.ssl.trustStore", store.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "update");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		return context;
	}

	private void serve(String versionFile, byte[] apk) throws Exception {
		// A backlog of 0 asks for the system default.
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 18418), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls()));
		server.createContext("/down/new/newVer.txt", exchange -> {
			versionReads.incrementAndGet();
			reply(exchange, versionFile.getBytes("UTF-8"));
		});
		server.createContext("/down/new/plug2view.apk", exchange -> reply(exchange, apk));
		server.start();
	}

	private static void reply(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws java.io.IOException {
		// The exact length is sent up front; a zero-length body would instead be sent chunked.
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		// Closing the body stream ends the exchange.
		out.close();
	}

	@After
	public void stop() {
		if (server != null)
			server.stop(0);
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		// The pattern (i * 7) truncated to a byte, e.g. i = 37 gives 259, stored as 3, makes any
		// misplaced or missing byte show up in the final comparison.
		byte[] apk = new byte[50000];
		for (int i = 0; i < apk.length; i++)
			apk[i] = (byte) (i * 7);
		// A verCode of 2 is offered, while the same list with verCode 1 offers nothing.
		serve("[{\"verCode\":\"2\",\"verName\":\"2.0\",\"verInfoCn\":\"-\",\"verInfoEn\":\"Faster video\"}]", apk);
		Main main = main(R.id.info_btn);
		tap(main, 1);
		await(() -> ShadowDialog.getLatestDialog() instanceof xUpdateDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("2.0", ((TextView) dialog.findViewById(R.id.down_ver)).getText().toString());
		assertEquals("Faster video", ((TextView) dialog.findViewById(R.id.down_verinfo)).getText().toString());
		// The update flag on row 1 is a background set on its u view.
		assertNotNull("row 1 carries the update flag", row(main, 1).findViewById(R.id.u).getBackground());
		// a row view the list recycles for another position shows that position's text, and no flag
		ListView list = (ListView) main.findViewById(R.id.main_list);
		// Passing row 1's view as convertView for position 2 checks that the adapter resets both
		// the text and the flag on reuse.
		View recycled = list.getAdapter().getView(2, row(main, 1), list);
		assertEquals(main.getString(R.string.str_more_soundwifi), ((TextView) recycled.findViewById(R.id.t)).getText().toString());
		assertNull(recycled.findViewById(R.id.u).getBackground());

		dialog.findViewById(R.id.updateBtn).performClick();
		Intent[] install = new Intent[1];
		// The array lets the lambda hand the started intent out of await.
		await(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The intent's data path is the downloaded file, which must match the served bytes
		// exactly.
		assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
	}

	@Test
	public void aDownloadThatCannotReachTheServerSaysSo() throws Exception {
		serve("[{\"verCode\":\"2\",\"verName\":\"2.0\",\"verInfoCn\":\"-\",\"verInfoEn\":\"-\"}]", new byte[1]);
		Main main = main(R.id.info_btn);
		tap(main, 1);
		await(() -> ShadowDialog.getLatestDialog() instanceof xUpdateDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Stopped only after the dialog is up, so the version check succeeded and only the
		// download fails.
		server.stop(0);
		server = null;
		dialog.findViewById(R.id.updateBtn).performClick();
		await(() -> !dialog.isShowing());
		assertEquals(main.getString(R.string.str_Net_Error), Ui.toast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void theSameVersionOrNoServerOffersNothing() throws Exception {
		serve("[{\"verCode\":\"1\",\"verName\":\"1.0\",\"verInfoCn\":\"-\",\"verInfoEn\":\"-\"}]", new byte[1]);
		Main main = main(R.id.info_btn);
		tap(main, 1);
		// The check runs off the main thread; after the server has answered once, 300 ms of wall
		// time lets its result reach the looper before the assertion.
		await(() -> versionReads.get() == 1);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());

		// With no server at all, the check cannot connect and still shows no dialog.
		server.stop(0);
		server = null;
		tap(main, 1);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
