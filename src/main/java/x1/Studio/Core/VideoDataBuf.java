/*
 * Public mutable pair of a byte array and an int flag, defaulting to null and 0.
 */
package x1.Studio.Core;

public class VideoDataBuf {
	public byte[] buf;
	public int isKeyFrame;
}
