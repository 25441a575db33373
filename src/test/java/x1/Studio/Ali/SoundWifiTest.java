/*
 * Checks SoundWifi, opened from row 2 of the more page: it prefills the joined network's SSID,
 * rejects an empty SSID and a 7-character password with toasts, and otherwise plays the encoded
 * network as tones. A listener on ShadowAudioTrack captures every track's PCM, and tones() reads
 * it back, slot by slot, as indices into Bands. The test compares those indices with DataEncoder's
 * symbols for both bands, then lets 90 s of looper time pass and checks the screen has stopped
 * sending.
 */
package x1.Studio.Ali;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioTrack;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowWifiInfo;
import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;
import x.quintezz.cam.R;

/** SoundWifi, opened from Main's more page: checks, then the typed network played as tones. */
@RunWith(RobolectricTestRunner.class)
public class SoundWifiTest {
	/** The two bands SoundWifi plays, low then high: a symbol's tone is the frequency it indexes. */
	private static final int[] Bands = { 4000, 4200, 4600, 4800, 5000, 5200, 5400, 5600, 5800, 6000, 6200, 6400,
			6600, 6800, 7000, 7200, 7400, 7600, 7800, 15000, 15200, 15400, 15600, 15800, 16000, 16200, 16400, 16600,
			16800, 17000, 17200, 17400, 17600, 17800, 18000, 18200, 18400, 18600 };
	/**
	 * One stream per AudioTrack; the LinkedHashMap keeps the tracks in order of their first write,
	 * so the first entry is the low band.
	 */
	private final Map<AudioTrack, ByteArrayOutputStream> played = new LinkedHashMap<>();
	private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
		// The listener may be called off the main thread, so writes and the final read share this
		// map's lock.
		synchronized (played) {
			played.computeIfAbsent(track, t -> new ByteArrayOutputStream()).write(data, 0, data.length);
		}
	};

	@After
	public void stopListening() {
		// The listener is registered on ShadowAudioTrack as a whole, so it is removed after each
		// test.
		ShadowAudioTrack.removeAudioDataListener(listener);
	}

	private static void send(SoundWifi screen) {
		ViewGroup input = (ViewGroup) screen.findViewById(R.id.sound_input_layout);
		((Button) input.getChildAt(input.getChildCount() - 1)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Tone by tone, the index in Bands of the strongest frequency (Goertzel), until the silence. */
	private static List<Integer> tones(byte[] pcm) {
		// Samples per tone: SAMPLE_RATE times TONE_MS over 1000.
		int slot = VoicePlayer.SAMPLE_RATE * VoicePlayer.TONE_MS / 1000;
		List<Integer> tones = new ArrayList<>();
		// The PCM is 16-bit, so pcm.length / 2 is the sample count; a trailing partial slot is
		// ignored.
		for (int start = 0; start + slot <= pcm.length / 2; start += slot) {
			int best = -1;
			// Starting at 1e9 means a slot where no band rises above that power counts as silence
			// and ends the list.
			double bestPower = 1e9;
			for (int f = 0; f < Bands.length; f++) {
				double c = 2 * Math.cos(2 * Math.PI * Bands[f] / VoicePlayer.SAMPLE_RATE), s1 = 0, s2 = 0;
				for (int i = start; i < start + slot; i++) {
					// Rebuilds a little-endian 16-bit sample: the low byte masked, the high byte
					// shifted with its sign, the cast keeping 16 bits.
					double s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8)) + c * s1 - s2;
					s2 = s1;
					s1 = s;
				}
				// Goertzel power of that band over the slot, from the last two filter states.
				double power = s1 * s1 + s2 * s2 - c * s1 * s2;
				if (power > bestPower) {
					bestPower = power;
					best = f;
				}
			}
			if (best < 0)
				break;
			tones.add(best);
		}
		return tones;
	}

	@Test
	public void sendsTheTypedNetworkInBothBandsUntilStopped() throws Exception {
		Main main = MoreTest.main(R.id.info_btn);
		WifiInfo joined = ShadowWifiInfo.newInstance();
		shadowOf(joined).setSSID("HomeNet");
		shadowOf((WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(joined);
		ShadowAudioTrack.addAudioDataListener(listener);
		MoreTest.tap(main, 2);
		SoundWifi screen = (SoundWifi) StartApp.next(main);
		EditText ssid = (EditText) screen.findViewById(R.id.ssid_edit);
		EditText pwd = (EditText) screen.findViewById(R.id.wifi_pwd);
		assertEquals("HomeNet", ssid.getText().toString());

		// An empty SSID and then a 7-character password are each refused before anything is
		// played.
		ssid.setText("");
		send(screen);
		assertEquals(screen.getString(R.string.str_sound_inputssid), Ui.toast());
		ssid.setText("Office-5G");
		pwd.setText("1234567");
		send(screen);
		assertEquals(screen.getString(R.string.str_sound_limit), Ui.toast());
		assertEquals(0, played.size());

		pwd.setText("secret123");
		send(screen);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.sound_sending_layout).getVisibility());
		// Waits until both tracks have written data; the extra 300 ms lets further data arrive
		// before the bytes are copied.
		MoreTest.await(() -> played.size() == 2);
		Thread.sleep(300);
		short[] symbols = DataEncoder.encodeSSIDWiFi("Office-5G", "secret123");
		List<Integer> low = new ArrayList<>(), high = new ArrayList<>();
		for (short s : symbols) {
			low.add((int) s);
			// Bands holds 19 low frequencies, 4000 to 7800, so s + 19 is the same symbol in the
			// high band.
			high.add(s + 19);
		}
		List<byte[]> tracks = new ArrayList<>();
		synchronized (played) {
			for (ByteArrayOutputStream out : played.values())
				tracks.add(out.toByteArray());
		}
		assertEquals(low, tones(tracks.get(0)));
		assertEquals(high, tones(tracks.get(1)));

		// Ninety seconds of looper time is long enough for sending to stop and the input layout to
		// return.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.sound_input_layout).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.sound_sending_layout).getVisibility());
		// Real time passes too, so a track started after the stop would be captured and counted
		// here.
		Thread.sleep(4500);
		assertEquals("nothing more is played once stopped", 2, played.size());
	}
}
