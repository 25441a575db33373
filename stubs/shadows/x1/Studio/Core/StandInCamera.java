/*
 * Stand-in for a camera of the vendor's cloud: one record of what ShadowOnlineService (the
 * stand-in for the vendor SDK, which can't be had) holds about a device. The records come from
 * cameras.txt beside this file; later rounds add fields here for the settings a camera stores.
 */
package x1.Studio.Core;

import java.util.Map;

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

	// Device settings B: SD card, system, alarm phones, video, Wi-Fi
	/**
	 * What GetLanSysInfo answers, by query code (201 system, 202 SD card, 203 video, 204 Wi-Fi):
	 * key to value, in reply order. Null until first needed, then factory values; a factory
	 * reset sets it back to null.
	 */
	public Map<Integer, Map<String, String>> sysInfo;
	/** The five alarm phone numbers, "" where none; null means factory values (none). */
	public String[] alarmPhones;
	/** Password of the Wi-Fi network the camera joins (it reports the rest in 204). */
	public String wifiPassword;
}
