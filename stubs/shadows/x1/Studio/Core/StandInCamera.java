/*
 * Stand-in for a camera of the vendor's cloud: one record of what ShadowOnlineService (the
 * stand-in for the vendor SDK, which can't be had) holds about a device. The records come from
 * cameras.txt beside this file; later rounds add fields here for the settings a camera stores.
 */
package x1.Studio.Core;

public class StandInCamera {
	/** Device id; its 3rd character is the capability digit 1-7 that Tool.initDevtype reads. */
	public String id;
	/** Name the cloud shows for it (the "alias" of a device-list record). */
	public String name;
	/** Access password of the device. */
	public String accessPwd;
	/** Video type: H264, H264_2, MJPEG, hksipc, hkdvr or other ("DevFlag"). */
	public String devFlag;
	/** Audio type: G711, PCM or "" for none. */
	public String audio;
	public int channels;
	/** On the phone's LAN, so a LAN search finds it. */
	public boolean onLan;
	/** Online at the cloud. */
	public boolean online;
	/** Account that holds the camera. */
	public String owner;
	/** Cloud record number ("formid"): its line number among the cameras, from 1. */
	public long formId;
	/** LAN handle (hkid) the SDK gives it, from 1. */
	public int hkId;

	// SD-card recordings
	/** The recordings on its SD card, in the order it lists them; null until first read from recordings.txt. */
	public java.util.List<Recording> recordings;

	/** One recording on the SD card. */
	public static class Recording {
		/** File name: <yyyyMMddHHmmss><one char>.<ext>. */
		public String name;
		public long size;
		/** Length in seconds. */
		public int seconds;
	}
}
