/*
 * Enum of three constants, with ordinals running from 0 for None to 2 for VideoAudioIn.
 */
package x1.Studio.Core;

public enum NetCallType {
	None, Video, VideoAudioIn
}
