/*
 * Stand-in for the encoder of the sound-wave Wi-Fi SDK (voice.encoder), which is not served by
 * the package registries this build uses. Only the member that x1/Studio/Ali/SoundWifi.java calls.
 */
package voice.encoder;

import java.nio.charset.StandardCharsets;

/**
 * Turns an SSID and a password into tone symbols for VoicePlayer: 0..15 are the hex digits of the
 * UTF-8 bytes, 16 marks the start and the end, 17 separates the SSID, the password and a checksum
 * byte (the sum of all bytes), and 18 stands for "the same digit again", so that no tone follows
 * a tone of its own frequency. Nineteen symbols: one per frequency that SoundWifi sets.
 */
public class DataEncoder {
	public static final short Mark = 16;
	public static final short Separator = 17;
	public static final short Repeat = 18;

	public static short[] encodeSSIDWiFi(String ssid, String pwd) {
		byte[] s = ssid.getBytes(StandardCharsets.UTF_8);
		byte[] p = pwd.getBytes(StandardCharsets.UTF_8);
		int sum = 0;
		short[] plain = new short[2 * (s.length + p.length + 1) + 4];
		int n = 0;
		plain[n++] = Mark;
		for (byte b : s) {
			plain[n++] = (short) ((b >> 4) & 0xf);
			plain[n++] = (short) (b & 0xf);
			sum += b & 0xff;
		}
		plain[n++] = Separator;
		for (byte b : p) {
			plain[n++] = (short) ((b >> 4) & 0xf);
			plain[n++] = (short) (b & 0xf);
			sum += b & 0xff;
		}
		plain[n++] = Separator;
		plain[n++] = (short) ((sum >> 4) & 0xf);
		plain[n++] = (short) (sum & 0xf);
		plain[n++] = Mark;
		short[] symbols = new short[n];
		for (int i = 0; i < n; i++) {
			symbols[i] = i > 0 && plain[i] == plain[i - 1] && symbols[i - 1] != Repeat ? Repeat : plain[i];
		}
		return symbols;
	}
}
