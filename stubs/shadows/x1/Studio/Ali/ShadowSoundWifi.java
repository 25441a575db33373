/*
 * The host's part for SoundWifi: its static block loads the sound-wave SDK's native library
 * (voiceRecog), which the host does not have; the SDK's classes are pure-Java stand-ins in
 * stubs/java/voice. Robolectric instruments a class that has a registered shadow and turns its
 * System.loadLibrary calls into no-ops, so this shadow (a ShadowActivity, as every activity's
 * shadow is; registered with shadows= in src/test/resources/robolectric.properties) only has to
 * exist: SoundWifi's own code runs unchanged.
 */
package x1.Studio.Ali;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(SoundWifi.class)
public class ShadowSoundWifi extends ShadowActivity {
}
