/*
 * Stand-in for the recognizer of the sound-wave Wi-Fi SDK (voice.decoder), which is not served by
 * the package registries this build uses. x1/Studio/Ali/SoundWifi.java only declares a field of
 * this type and calls nothing on it.
 */
package voice.decoder;

public class VoiceRecognizer {
}
