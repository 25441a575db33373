/*
 * Describes one network entry with three strings. xWifiListAdapter shows sId as each row's text,
 * and the other two hold encryption and security types.
 */
package x1.Studio.Ali.VideoConfig;

public class WifiInfo {
	private String sId;
	private String EncryType;
	private String SafeType;

	public String getsId() {
		return sId;
	}

	public void setsId(String sId) {
		this.sId = sId;
	}

	public String getEncryType() {
		return EncryType;
	}

	public void setEncryType(String encryType) {
		EncryType = encryType;
	}

	public String getSafeType() {
		return SafeType;
	}

	public void setSafeType(String safeType) {
		SafeType = safeType;
	}
}
