/*
 * Shows the SSID of the access point the phone is connected to, and lets the user open the system
 * Wi-Fi picker. onCreate inflates the layout and calls initView, which caches the WifiManager and
 * views and fills the edit box with the current SSID. WifiReceiver handles network-state
 * broadcasts: it reveals the connection panel and writes the SSID with a connected, connecting or
 * not-connected label. onDestroy unregisters that receiver only when one has been assigned.
 */
package x1.Studio.Ali.VideoConfig;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

import x.quintezz.cam.R;

public class ConfigOnekeyWifi_ extends Activity {
	WifiManager  wifiManager;
    EditText ssidEdit;
    LinearLayout ssidLayout;
    TextView  apSSidText;
    TextView  apStateText;
    WifiReceiver   wifiReceiver;
    IntentFilter intentFilter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.video_onekeywifi);
		 initView();
		 getSSid();
	}

	private void initView() {
		 wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		 ssidEdit = (EditText)findViewById(R.id.ssid_text);
		 ssidLayout = (LinearLayout)findViewById(R.id.connect_layout);
		 apSSidText = (TextView)findViewById(R.id.apSsid_text);
		 apStateText = (TextView)findViewById(R.id.apState_text);
		 ssidEdit.setText(getSSid());
		 }
	
	//打开系统WiFi选择界面
	public void goWifiSetting(View v){
		Intent i = new Intent();
		// Opens the system Wi-Fi picker by action string. The two extras are read, if at all, by
		// whatever settings screen handles this action.
		i.setAction("android.net.wifi.PICK_WIFI_NETWORK");
		i.putExtra("extra_prefs_show_button_bar", true);
		i.putExtra("wifi_enable_next_on_connect", true);
		// Request code 0 is also used by ShowSysScanView, and onActivityResult only prints what
		// comes back.
		startActivityForResult(i, 0);
		}
	
	//获取当前连接AP的SSID
	private String getSSid(){
		if (wifiManager !=null){
			int WifiState = wifiManager.getWifiState();
			System.out.println(WifiState);
			// Connection info is read only while Wi-Fi is enabled, and the quotes are stripped, so
			// "\"Home\"" becomes Home. A disabled radio or a missing manager both give "AP".
			if(WifiState ==WifiManager.WIFI_STATE_ENABLED){
			WifiInfo ssidText = wifiManager.getConnectionInfo();
			return ssidText.getSSID().replace("\"", "");
			}else return "AP";
			}
		else return "AP";
		}
	
	private void showApSSID(NetworkInfo.State state){
		ssidLayout.setVisibility(View.VISIBLE);
		WifiInfo ssidText = wifiManager.getConnectionInfo();
		String SSID = ssidText.getSSID().replace("\"", "");
	    apSSidText.setText(SSID);
	    // Only CONNECTED and CONNECTING get their own label; every other NetworkInfo state shows
	    // the not-connected text.
	    if(state.equals(NetworkInfo.State.CONNECTED)){
	  	    apStateText.setText("已连接");
	  	    }
	    else if (state.equals(NetworkInfo.State.CONNECTING)){
	  	    apStateText.setText("正在连接");
	      }else{
	  	    apStateText.setText("未连接");
	      }
	}
	
   private void ShowSysScanView(){
		 Intent i = new Intent();
		 i.setClass(ConfigOnekeyWifi_.this, CaptureActivity.class);
		 startActivityForResult(i, 0);
		}
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
System.out.println(requestCode+" " +resultCode+" "+ data);


}
	
	
	class WifiReceiver extends  BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
				// An RSSI broadcast fails the first test. Any action other than
				// NETWORK_STATE_CHANGED_ACTION fails the second, so only network-state changes
				// reach showApSSID.
				if(!intent.getAction().equals(
						        WifiManager.RSSI_CHANGED_ACTION)
						&& intent.getAction().equals(
				        WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				System.out.println("网络状态改变");
				 NetworkInfo   netState= intent
			              .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				showApSSID(netState.getState());
				 }
				
			}
				}

	@Override
	protected void onDestroy() {
		// The null check keeps onDestroy from unregistering a receiver that was never assigned.
		if (wifiReceiver!=null){
		unregisterReceiver(wifiReceiver);}
		super.onDestroy();
		            }
}
