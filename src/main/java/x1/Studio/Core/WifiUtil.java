/*
 * Builds a WifiConfiguration from an SSID, a password and a type code, then registers and enables
 * it through the WifiManager taken from the application context.
 */
package x1.Studio.Core;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Joins a Wi-Fi network through Android's WifiManager. Type 1 open, 2 WEP, 3 WPA.
 */
public class WifiUtil {
	private WifiManager wifiManager;

	public WifiUtil(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public WifiConfiguration CreateWifiInfo(String ssid, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		// Wrapping the name in quotes makes the platform read it as a plain-text SSID rather than
		// hex.
		config.SSID = "\"" + ssid + "\"";
		if (type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 2) {
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}

	public boolean addNetwork(WifiConfiguration config) {
		int netId = wifiManager.addNetwork(config);
		// A result of -1 means addNetwork failed, and && then skips enableNetwork; passing true
		// also disables the other configured networks.
		return netId != -1 && wifiManager.enableNetwork(netId, true);
	}
}
