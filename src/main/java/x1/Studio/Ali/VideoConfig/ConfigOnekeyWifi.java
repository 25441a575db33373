package x1.Studio.Ali.VideoConfig;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

import x.quintezz.cam.R;

import x1.Studio.Core.ILanServiceCallback;
import x1.Studio.Core.IServiceCall;
import x1.Studio.Core.OnlineService;
import x1.Studio.Core.Tool;
import x1.Studio.Core.WifiUtil;

public class ConfigOnekeyWifi extends Activity {
	// key of the scan result in the CaptureActivity result extras
	private static final String SCAN_RESULT_KEY = "scan.result@mail.example";

	private TextView btnSettingWifi;
	private TextView apSSidText, apStateText;
	private LinearLayout ssidLayout;
	private EditText ssidEdit,pwdEdit;
	/**
	 * Filled from the device's LAN info in getData and embedded in the configuration string; null
	 * before that.
	 */
	private String mac;
	private ProgressDialog loginProgress;
	private WifiManager wifiManager;
	/**
	 * Fixed password used to join the device's own access point.
	 */
	private String apPassword = "hk888888";
	private String apName;//设备名称
	private WifiReceiver wifiReceiver;
	private IntentFilter intentFilter;
	
	private IServiceCall Service;
	
	/**
	 * Set by the button tap and cleared in setDeviveWifi; the device-list callback and the LAN
	 * restart act only while it is true.
	 */
	private boolean isReconnectWifi = false;//是否断开手机本身的wifi连接去重新连接设备
	/**
	 * Set on the first CONNECTING state, so a CONNECTED state counts only after a connection
	 * attempt has been seen.
	 */
	private boolean isConnecting = false;//只针对第一次连接AP
	/**
	 * Set once the Wi-Fi settings are accepted; the next CONNECTED state then closes the activity.
	 */
	private boolean isFinish = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_onekeywifi);
		initView();
		getSSid();
		ShowSysScanView();
		Intent LanServiceIntent = new Intent(ConfigOnekeyWifi.this,OnlineService.class);
		bindService(LanServiceIntent, serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	private void initView() {
		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		ssidEdit = (EditText) findViewById(R.id.ssid_text);
		pwdEdit = (EditText) findViewById(R.id.pwd_edit);
		btnSettingWifi = (TextView) findViewById(R.id.btn_settingWifi);
		btnSettingWifi.setOnClickListener(new SettingWifiOnClickListener());
		ssidLayout = (LinearLayout) findViewById(R.id.connect_layout);
		apSSidText = (TextView) findViewById(R.id.apSsid_text);
		apStateText = (TextView) findViewById(R.id.apState_text);
		ssidEdit.setText(getSSid());//默认获取SSID
	}
	
	/**
	 * 连接AP
	 */
	private int connectAP(String apSsid, String apPwd) {
		System.out.println("connectAP:" + apSsid);
		if (intentFilter == null) {
			intentFilter = new IntentFilter(
					WifiManager.NETWORK_STATE_CHANGED_ACTION);
			wifiReceiver = new WifiReceiver();
			registerReceiver(wifiReceiver, intentFilter);
		}
		WifiUtil util = new WifiUtil(ConfigOnekeyWifi.this);
		if (util.addNetwork(util.CreateWifiInfo(apSsid, apPwd,
				3/*AP mode*/)))
			return 1;
		else return 0;
	}

	class SettingWifiOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			showProgressDialog("正在配置，请稍候");
			isReconnectWifi = true;
			connectAP(apName, apPassword);
		}
	}

	/**
	 * SetWifiIp sends the settings string. If the result is not -1, the phone joins the same home
	 * network and isFinish is armed.
	 */
	private void setDeviveWifi() {
		isReconnectWifi = false;
		String ssid = ssidEdit.getText().toString();
		String wifiPwd = pwdEdit.getText().toString();
		
		if (Service.SetWifiIp(1, 1, 0,setWifiInfo(ssid, wifiPwd)) != -1) {
			isReconnectWifi = false;
			//连接AP
			connectAP(ssid, wifiPwd);
			isFinish = true;
		}
	}

	/**
	 * For example, ssid "Home", password "pw1" and mac "AB" give
	 * "sid=Home;pswd=pw1;mac=AB;entype=auto;satype=auto;".
	 */
	private String setWifiInfo(String ssid,String wifiPwd) {
		StringBuffer sb = new StringBuffer();
		sb.append("sid=" + ssid + ";"); 
		sb.append("pswd=" + wifiPwd + ";");
		sb.append("mac=" + mac + ";"); 
		sb.append("entype=auto;"); 
		sb.append("satype=auto;");
		return sb.toString();
	}

	/**
	 * Returns "AP" when Wi-Fi is off; otherwise it returns the SSID with its surrounding quotes
	 * removed.
	 */
	private String getSSid() {
		String ssid = "AP";
		if (wifiManager != null) {
			int state = wifiManager.getWifiState();
			System.out.println(state);
			if (state == WifiManager.WIFI_STATE_ENABLED)
				ssid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
		}
		return ssid;

	}

	/**
	 * Only registers the callback; nothing is requested until LAN discovery runs.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				Service = (IServiceCall) service;
				Service.registerCallback(LanServiceCallback);
			} catch (Exception e) {
				Service = null;
				if (e.getClass().getName().equals("RemoteException")) {
					Log.d("Data", "Service can't registerCallback");
				}else
					e.printStackTrace();
				Log.d("Data", "Service can't connected");
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			Service = null;
		}
	};

	private ILanServiceCallback LanServiceCallback = new ILanServiceCallback.Stub() {
		// Acts only during the reconnect phase; GetLanInfo with code 204 returns key=value pairs
		// for the found device.
		@Override
		public void GetDeviceListCallBack(int lanIndex, int isLanDevice, String dst,String ip,String mac1,String name){
			System.out.println("GetDeviceListCallBack...."+dst);
			if(isReconnectWifi) {
				try {
					getData(Service.GetLanInfo(204, dst).split(";"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void GetAlarmMail(String str){
		}
		@Override
		public void GetMenCiStatus(int i){
		}

		@Override
		public void GetMenCiValue(int i){
		}

		@Override
		public void GetNasParam(String str){
		}

		@Override
		public void GetTelephoneInfo(String str){
		}

		@Override
		public void GetWifiInfo(String str){
		}
	};
	
	/**
	 * Each entry is split at its first '='; for example, "mac=00:11" sets mac to "00:11" and other
	 * keys are only printed. An entry without '=' throws, which skips setDeviveWifi and sleeps one
	 * second on the callback thread.
	 */
	private void getData(String[] array) {
		String key = "";
		String value = "";
		if (array.length > 0 || array != null) {
			try {
				for(int i=0;i<array.length;i++) {
					key = array[i].substring(0, array[i].indexOf("="));
					value = array[i].substring(array[i].indexOf("=") + 1,array[i].length());
					System.out.println(key + "=" + value);
					if (key.equals("mac"))
						mac = value;
				}
				setDeviveWifi();
			} catch (Exception e) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Null or empty shows "未知" (unknown).
	 */
	private void showApSSID(String ssid) {
		if (ssid == null || ssid.equals("")) {
			apSSidText.setText("未知");
		} else
			apSSidText.setText(ssid);
	}

	/**
	 * Only NETWORK_STATE_CHANGED_ACTION is registered, so the RSSI branch never receives anything.
	 */
	class WifiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals(WifiManager.RSSI_CHANGED_ACTION)) {
			} else if (intent.getAction().equals(
					WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				System.out.println("网络状态改变");
				NetworkInfo netInfo = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				NetworkInfo.State state = netInfo.getState();
				getApState(state);
			}
		}
	}

	/**
	 * An SSID containing "unknown" means no network info, so the state text is left unchanged.
	 * When the phone has joined the device AP, the LAN service is quit, re-registered and
	 * refreshed, which leads to the device-list callbacks.
	 */
	private void getApState(NetworkInfo.State state) {
		ssidLayout.setVisibility(View.VISIBLE);
		String ssid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
		apSSidText.setText(ssid);
		if (ssid.indexOf("unknown") == -1) {
			if (state.equals(android.net.NetworkInfo.State.CONNECTED)) {
				apStateText.setText("已连接:");
				if (isReconnectWifi && isConnecting) {
					Service.Quit();
					Service.RegionLanServer();
					Tool.IsLanInit = true;
					Service.RefreshLan();
				}
				
				if(isFinish) {
					ShowCloseDialog();
					Service.QuitLanNow();
					Service.RegionLanServer();
					finish();
				}
			} else if (state.equals(android.net.NetworkInfo.State.CONNECTING)) {
				isConnecting = true;
				apStateText.setText("正在连接:");
			} else {
				apStateText.setText("未连接:");
			}
		}
	}
	
	/**
	 * Request code 0; onActivityResult checks neither the code nor the result code.
	 */
	private void ShowSysScanView() {
		Intent intent = new Intent();
		intent.setClass(this, CaptureActivity.class);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			Bundle extras = data.getExtras();
			String extraResult = extras.getString(SCAN_RESULT_KEY);
			if (extraResult != null) {
				if (isPrivateURI(extraResult)) {
					Uri uri = Uri.parse(extraResult);
					apName = uri.getQueryParameter("u");
					showApSSID(apName);
				} else{
					showApSSID("");
				}
			} else {
				showApSSID("");
			}
		}
	}

	/**
	 * 判断是否是设备的p2p URI
	 * @param str
	 * @return
	 */
	private boolean isPrivateURI(String str) {
		if (str != null) {
			return str.startsWith("p2p://dev/");
		}
		return false;
	}
	
	/**
	 * Any earlier dialog is dismissed first, so only one is shown. The key listener returns true
	 * for every key; back also stops listening, quits the LAN and finishes.
	 */
	private void showProgressDialog(String text) {
		ShowCloseDialog();
		loginProgress = ProgressDialog.show(ConfigOnekeyWifi.this, "", text);
		loginProgress.setCancelable(false);
		loginProgress.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				if (arg1 == KeyEvent.KEYCODE_BACK) {
					ShowCloseDialog();
					// Wifi连接返回
					unWifiReceiver();
					Service.QuitLanNow();
					finish();
				}
				return true;
			}
		});
	}

	/**
	 * Setting the field to null makes the next showProgressDialog create a new dialog.
	 */
	private void ShowCloseDialog() {
		if (loginProgress != null && loginProgress.isShowing()) {
			loginProgress.dismiss();
			loginProgress = null;
		}
	}
	
	/**
	 * Setting the field to null means a second call skips unregisterReceiver, which throws for a
	 * receiver that is not registered.
	 */
	private void unWifiReceiver(){
		// 反注册Wifi网络状态监听
		if (wifiReceiver != null) {
			unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}
	}

	@Override
	protected void onDestroy() {
		unWifiReceiver();
		unbindService(serviceConnection);
		ExitServiceBind();
		super.onDestroy();
	}

	/**
	 * 退出service bind
	 */
	private void ExitServiceBind() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		manager.getRunningServices(10);
		if (Service != null) {
			System.out.println("ExitServiceBind");
			Service.unregisterCallback(LanServiceCallback);
			try {
				if (serviceConnection != null) {
					getApplicationContext().unbindService(serviceConnection);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
