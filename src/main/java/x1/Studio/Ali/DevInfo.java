/*
 * Holds one device's identifying and descriptive values. The six-argument constructor fills all of
 * them except Index and Online. Nothing here sets those two, so they stay 0 and their getters
 * return 0 for every instance.
 */
package x1.Studio.Ali;

public class DevInfo {
	private int Hkid;
	private String DevId;
	private int Channel;
	private String AudioType;
	private String Name;
	private String Type;
	private int Index;
	private int Online;

	public DevInfo() {
	}

	public DevInfo(int hkid, String devId, int channel, String audioType, String name, String type) {
		Hkid = hkid;
		DevId = devId;
		Channel = channel;
		AudioType = audioType;
		Name = name;
		Type = type;
	}

	/**
	 * Hkid has no setter: it comes only from the constructor, and the no-argument constructor
	 * leaves it 0.
	 */
	public int getHkid() {
		return Hkid;
	}

	public String getDevId() {
		return DevId;
	}

	public void setDevId(String devId) {
		DevId = devId;
	}

	public int getChannel() {
		return Channel;
	}

	public void setChannel(int channel) {
		Channel = channel;
	}

	public String getAudioType() {
		return AudioType;
	}

	public void setAudioType(String audioType) {
		AudioType = audioType;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public int getIndex() {
		return Index;
	}

	public int getOnline() {
		return Online;
	}
}
