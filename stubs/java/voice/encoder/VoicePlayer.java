/*
 * Stand-in for the player of the sound-wave Wi-Fi SDK (voice.encoder), which is not served by the
 * package registries this build uses. Only the members that x1/Studio/Ali/SoundWifi.java calls; it
 * plays through Android's AudioTrack.
 */
package voice.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays tone symbols (DataEncoder): each symbol is a sine tone of TONE_MS at the frequency the
 * symbol indexes in the set given to setFreqs. play returns at once and plays on its own thread;
 * a new play or stop ends the one before.
 */
public class VoicePlayer {
	public static final int SAMPLE_RATE = 44100;
	public static final int TONE_MS = 50;
	private int[] freqs;
	private volatile AudioTrack track;

	public void setFreqs(int[] freqs) {
		this.freqs = freqs.clone();
	}

	/**
	 * Plays the symbols playCount times, each time followed by muteInterval ms of silence.
	 */
	public synchronized void play(short[] symbols, int playCount, int muteInterval) {
		stop();
		int tone = SAMPLE_RATE * TONE_MS / 1000;
		int mute = SAMPLE_RATE * muteInterval / 1000;
		final byte[] pcm = new byte[2 * playCount * (symbols.length * tone + mute)];
		int at = 0;
		for (int r = 0; r < playCount; r++) {
			for (short symbol : symbols) {
				double step = 2 * Math.PI * freqs[symbol] / SAMPLE_RATE;
				for (int i = 0; i < tone; i++) {
					short v = (short) (Math.sin(step * i) * 0.8 * Short.MAX_VALUE);
					pcm[at++] = (byte) v;
					pcm[at++] = (byte) (v >> 8);
				}
			}
			at += 2 * mute;
		}
		final AudioTrack t = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT), 2 * tone), AudioTrack.MODE_STREAM);
		track = t;
		t.play();
		new Thread("VoicePlayer") {
			public void run() {
				for (int off = 0; off < pcm.length && track == t;) {
					int n = t.write(pcm, off, Math.min(4096, pcm.length - off));
					if (n <= 0) {
						break;
					}
					off += n;
				}
			}
		}.start();
	}

	public synchronized void stop() {
		AudioTrack t = track;
		track = null;
		if (t != null) {
			t.pause();
			t.flush();
			t.release();
		}
	}
}
