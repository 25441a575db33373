/*
 * Stand-in for a camera of the vendor's cloud: one record of what ShadowOnlineService (the
 * stand-in for the vendor SDK, which can't be had) holds about a device. The records come from
 * cameras.txt beside this file; later rounds add fields here for the settings a camera stores.
 */
package x1.Studio.Core;

import java.util.Map;

public class StandInCamera {
	/** Device id; its 3rd character is the capability digit 1-7 that Tool.supportsFeature reads. */
	public String id;
	/** Name the cloud shows for it (the "alias" of a device-list record). */
	public String name;
	/** Access password of the device. */
	public String accessPwd;
	/** What the access password lets do, as the last change set it: 1 watch, 2 and record, 3 and operate. */
	public int accessLevel = 3;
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

	// Managing cameras
	/** Accounts that added the camera to their list, besides its owner. */
	public java.util.Set<String> holders = new java.util.LinkedHashSet<String>();
	/** Manager password, set apart from the access password by the first manager add; until then the access password is both. */
	public String managerPwd;

	// Camera settings (parts A and B)
	/**
	 * Settings as GetLanSysInfo answers them, per query code (201 system and wired LAN, 202 SD card
	 * and its alarm, 203 video, 204 Wi-Fi, 205 alarm, 208 FTP), each an ordered map of key=value
	 * pairs; null until first used, then the model's factory values; a factory reset sets it back
	 * to null.
	 */
	public Map<Integer, Map<String, String>> info;

	// Camera settings: alarm, e-mail alarm, FTP, wired LAN, NAS, door sensor
	/** E-mail alarm settings (the mail get/set calls); "pic" mirrors "count". */
	public Map<String, String> mail;
	/** NAS recording: on, with sound, file size, the NAS last browsed and the folder. */
	public boolean nasOpen;
	public boolean nasAudio;
	public int nasSize;
	public String nasIp;
	public String nasPath;
	/** Door sensors: armed, learning a new sensor, and the codes of the sensors learned. */
	public boolean armed;
	public boolean learning;
	public java.util.List<Integer> sensors;

	// Device settings B: SD card, system, alarm phones, video, Wi-Fi
	/** The five alarm phone numbers, "" where none; null means factory values (none). */
	public String[] alarmPhones;
	/** Password of the Wi-Fi network the camera joins (it reports the rest in 204). */
	public String wifiPassword;

	// Live video
	/** Degrees the head turns each second while it moves or cruises. */
	private static final double Speed = 20;
	private static final double PanLimit = 170, TiltLimit = 60;
	/** Where the head points, in degrees: pan to the right, tilt up; 0, 0 straight ahead. */
	public double pan, tilt;
	/** How the head moves, as the PTZ commands: 0 still, 1 left, 2 right, 3 up, 4 down. */
	public int moving;
	/** Cruise, as the AutoControl modes: 0 none, 1 side to side, 2 up and down, 3 both. */
	public int cruise;
	/** Presets 1 to 16: the {pan, tilt} each was set at, or null. */
	public final double[][] presets = new double[17][];
	/** The picture upside down (flip) or side to side (mirror). */
	public boolean flip, mirror;
	/** Picture levels, 0 to 63; 31 leaves the picture as it is. */
	public int brightness = 31, saturation = 31, contrast = 31;
	/** Stream bit rate (kbit/s) and frame rate: the quality chosen. */
	public int bitrate = 700, fps = 15;
	/** Access password the phone presents to it, once the phone was given one. */
	public String presentedPwd;
	/** What its speaker got from the phone's microphone: bytes, and the loudest sample. */
	public int heardBytes, heardPeak;
	/** Streams (video or audio) it is sending now. */
	public int streams;
	private long movedAt = -1;
	private int panWay = 1, tiltWay = 1;

	/** Moves the head on to where it is at time now (ms): by the PTZ command, else by the cruise. */
	public void advance(long now) {
		double step = movedAt < 0 ? 0 : (now - movedAt) * Speed / 1000;
		movedAt = now;
		if (moving == 1 || moving == 2) {
			pan = Math.max(-PanLimit, Math.min(PanLimit, pan + (moving == 1 ? -step : step)));
		} else if (moving == 3 || moving == 4) {
			tilt = Math.max(-TiltLimit, Math.min(TiltLimit, tilt + (moving == 3 ? step : -step)));
		}
		if (moving == 0 && (cruise == 1 || cruise == 3)) {
			pan += panWay * step;
			if (Math.abs(pan) >= PanLimit) {
				pan = Math.signum(pan) * PanLimit;
				panWay = -panWay;
			}
		}
		if (moving == 0 && (cruise == 2 || cruise == 3)) {
			tilt += tiltWay * step;
			if (Math.abs(tilt) >= TiltLimit) {
				tilt = Math.signum(tilt) * TiltLimit;
				tiltWay = -tiltWay;
			}
		}
	}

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
