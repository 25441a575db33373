/*
 * Lets the user set a device's Wi-Fi client settings from a list of networks the device can see.
 * On creation it binds OnlineService. Once connected, it asks for the device's LAN info
 * (GetLanInfo with 204 and devid) and parses the MAC, on/off state, SSID and security types from
 * it, then asks the service to scan through GetWifiSsid. Scan results arrive on the registered
 * ILanServiceCallback as GetWifiInfo and are parsed into WifiInfo rows in the ListView. Tapping a
 * row copies that network into the form, and the save button sends the form through SetWifiIp.
 */
package x1.Studio.Ali.VideoConfig;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import x.quintezz.cam.R;

import x1.Studio.Ali.Main;
import x1.Studio.Ali.xWifiListAdapter;
import x1.Studio.Core.ILanServiceCallback;
import x1.Studio.Core.IServiceCall;
import x1.Studio.Core.OnlineService;
import x1.oem.UI.xToast;

public class ConfigWifiIp_ extends Activity {

	/**
	 * Device id from the launching Intent's devid extra; every GetLanInfo request passes it.
	 */
	private String devid;
	CheckBox dhcpCb,showPwd;
	private TextView pwdEdit,ssidEdit;
	private ImageView wifiSwitchImg;
	private ListView wifiListView;
	private List<WifiInfo> wifiInfoList;
	/**
	 * Wi-Fi enabled flag sent to SetWifiIp. 1 shows the parameter layout and the on image, 0 hides
	 * them. It starts at 1 and is overwritten by the device's open= value.
	 */
	private int open =1;
	private ProgressDialog progressDialog = null;
	private xWifiListAdapter adapter;
	RadioGroup wifiSwich=null;
	RadioButton openWifi=null;
	RadioButton closeWifi=null;
	private TextView setWifiIpBtn=null;
	private TextView returnBtn=null;
	Button resBtn=null;
	private IServiceCall Service;
	/**
	 * Filled from the LAN info reply; the two type fields are also set by picking a list row. All
	 * three end up in processData.
	 */
	private String wifiMac,wifiSatype,wifiEntype;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.video_wifi);
		devid=getIntent().getStringExtra("devid");
		initView();//初始化界面控件
		// Binding is asynchronous, so the LAN info request waits for onServiceConnected.
		Intent sit = new Intent(this, OnlineService.class);
		// 开启在线局域网搜索服务,同时绑定该服务
		bindService(sit, serviceConnection, BIND_AUTO_CREATE);
	}
	
	private void initView() {
		ssidEdit = (TextView) findViewById(R.id.setting_wifi_SSID_text);
		pwdEdit = (EditText) findViewById(R.id.setting_wifi_pwd_edit);
		wifiSwitchImg =(ImageView) findViewById(R.id.setting_wifi_swich_img);
		setWifiIpBtn =(TextView) findViewById(R.id.btn_setWifiIp);
		returnBtn=(TextView) findViewById(R.id.btn_Wifi_return);
		
		returnBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ConfigWifiIp_.this.finish();
			}
		});
		setWifiIpBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Service is null until onServiceConnected succeeds, or after a disconnect; then
				// the failure is shown. The restart dialog only appears when SetWifiIp does not
				// return -1.
				if (Service == null) {
					xToast.makeText(ConfigWifiIp_.this, R.string.str_video_failure).show();
					return;
				}
				if(Service.SetWifiIp(1, open, 0, processData())!=-1){
					showRestratView();
				}
				
			}
		});
		wifiListView =(ListView) findViewById(R.id.wifi_list);
		wifiListView.setOnItemClickListener(new OnItemSsidClickListenerImpl());
	}
	
	/**
	 * The first list creates the adapter and attaches it through runOnUiThread; later lists swap
	 * DataSource on the existing adapter.
	 */
	private void buildWifiList(List<WifiInfo> wifiList) {
		if(adapter==null){
			adapter = new xWifiListAdapter(ConfigWifiIp_.this, wifiList);
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						wifiListView.setAdapter(adapter);
						}catch (Exception e) {
						e.printStackTrace();
						}
					}
				});
		}else{
			adapter.DataSource = wifiList;
			adapter.notifyDataSetChanged();
		}
		// Pre-fills the form with the first network only when no SSID is set and the list has at
		// least two entries, so a one-entry list leaves the field empty.
		if(ssidEdit.getText().toString().equals("") && wifiList.size()>1){
			ssidEdit.setText(wifiList.get(0).getsId());
			wifiSatype = wifiList.get(0).getSafeType();
			wifiEntype = wifiList.get(0).getEncryType();
		}
	}
	
	private class OnItemSsidClickListenerImpl implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			SettingWifi(position);
			}
	}
	/**
	 * Copies the tapped network's SSID into the field and keeps its safe and encryption types for
	 * processData; the password field is untouched.
	 */
	private void SettingWifi(int position) {
		ssidEdit.setText(wifiInfoList.get(position).getsId());
		wifiSatype = wifiInfoList.get(position).getSafeType();
		wifiEntype = wifiInfoList.get(position).getEncryType();
	}
	
	
/**
 * The message depends on whether open is 1 or 0, and pressing OK leads back to the device list.
 */
private void showRestratView() {
		
		TextView textView = new TextView(this);
		textView.setTextSize(20);
		textView.setWidth(60);
		if(open == 1){ 
			textView.setText(R.string.str_wifi_restarting);
		}else{
			textView.setText(R.string.str_wifi_restarting_);
		}
		new AlertDialog.Builder(this)
		.setTitle(R.string.str_config_success)
		.setView(textView)
		.setPositiveButton(R.string.str_Sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				goDeviceList();
				xToast.makeText(ConfigWifiIp_.this, R.string.str_device_rebooting).show();
			}
		}).show();
	    
	}
/**
 * Returns to Main with nowLayout 1 and isOnline false. FLAG_ACTIVITY_CLEAR_TOP clears activities
 * above an existing Main, and finish closes this screen as well.
 */
private void goDeviceList(){
	Intent intent = new Intent();
    Bundle bundle = new Bundle();
    intent.setClass(this,Main.class);
    bundle.putInt("nowLayout", 1);
    bundle.putBoolean("isOnline", false);
    intent.putExtras(bundle);
    intent.setAction("android.intent.action.MAIN");
	intent.addCategory("android.intent.category.LAUNCHER");
	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	startActivity(intent);
	finish();
}
	
/**
 * Example: SSID Home and password abc give sid=Home;pswd=abc;mac=…;satype=…;entype=…; with a
 * trailing semicolon. Any field never received is concatenated as the text null.
 */
private String processData(){
	
	String request = "sid="+ssidEdit.getText().toString()+";pswd="+pwdEdit.getText().toString()+";mac="+wifiMac;
	
	return request+";satype="+wifiSatype+";entype="+wifiEntype+";";
}
	
	/**
	 * Dismisses the progress dialog if it is showing and drops the reference; it does nothing when
	 * there is none.
	 */
	private void ShowCloseDialog() {
		if(progressDialog != null){
			if(progressDialog.isShowing())
				progressDialog.dismiss();
			progressDialog = null;
		}
	}	
	public void refreshWifiList(View view) {
		if (Service == null) {
			xToast.makeText(ConfigWifiIp_.this, R.string.str_video_failure).show();
			return;
		}
		// Without a MAC no scan can be requested, so the LAN info is fetched again, and its mac=
		// entry starts the scan inside getWifiMac.
		if(wifiMac==null)
			getWifiMac(Service.GetLanInfo(204, devid));
		else{
			showPogressDialog();
			SearchWifi(wifiMac);
		}
	}
	/**
	 * Overwrites progressDialog. Back closes it through ShowCloseDialog, and because the listener
	 * always returns true, every key is consumed.
	 */
	private void showPogressDialog() {
		progressDialog = ProgressDialog.show(this, "", getResources().getString (R.string.str_wifi_search));
		progressDialog.setCancelable(true);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK)
					ShowCloseDialog();
				return true;
			}
		});
	}
	
	/**
	 * Parses semicolon-separated key=value pairs. For example, mac=M;open=1;sid=Home gives wifiMac
	 * M, a scan request, open 1 with the progress dialog, and SSID Home. Unknown keys are ignored,
	 * and a pair without an equals sign makes substring throw.
	 */
	private void getWifiMac(String wifiMessage) {
		System.out.println(wifiMessage);
		String[] data = wifiMessage.split(";");
		for(int i =0;i < data.length;i++){
			String _key = data[i].substring(0, data[i].indexOf("="));
			String _value = data[i].substring(data[i].indexOf("=")+1, data[i].length());
			System.out.println(_key + ".." + _value);
			if(_key.equals("mac")){
				wifiMac = _value;
				SearchWifi(_value);
			}	
			if(_key.equals("open")){
				open = Integer.parseInt(_value);
				getWifiSwitch();
			}
				
			if(_key.equals("sid")){
				// Any SSID containing null is treated as unset and clears the field.
				if(_value.indexOf("null")!=-1){
					ssidEdit.setText("");
				}else{
					ssidEdit.setText(_value);
				}
			}
			if(_key.equals("satype"))
				wifiSatype = _value;
			if(_key.equals("entype"))
				wifiEntype = _value;
		}
	}
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			Service = null;
			}
		// LAN info is requested before the callback is registered. Any exception sets Service back
		// to null, so the buttons report failure.
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				Service = (IServiceCall) service;
				getWifiMac(Service.GetLanInfo(204, devid));
				Service.registerCallback(LanServiceCallback);
			} catch (Exception e) {
				Service = null;
				if(e.getClass().getName().equals("RemoteException"))
					Log.d("Data","Service can't registerCallback");
				else
					e.printStackTrace();
				Log.d("Data","Service can't connected");
			}
		}
	};
	
	/**
	 * Turning on with no list yet shows the progress dialog. getWifiSwitch then runs while open is
	 * still 0, so the lines after it decide the final layout and image.
	 */
	public void setWifiSwitch(View view) {
		if(open == 1){
			findViewById(R.id.setting_wifi_param_layout).setVisibility(View.GONE);
			wifiSwitchImg.setBackgroundResource(R.drawable.swich_off);
			open = 0;
		}else{
			//显示进度条
			if(adapter==null){
				showPogressDialog();
				getWifiSwitch();
			}
			findViewById(R.id.setting_wifi_param_layout).setVisibility(View.VISIBLE);
			wifiSwitchImg.setBackgroundResource(R.drawable.swich_on);
			open = 1;
		} 
	}
	
	/**
	 * Brings the layout and switch image in line with open. When Wi-Fi is on, it also shows the
	 * progress dialog, which the next GetWifiInfo reply dismisses.
	 */
	private void getWifiSwitch(){
		if(open == 1){
			findViewById(R.id.setting_wifi_param_layout).setVisibility(View.VISIBLE);
			wifiSwitchImg.setBackgroundResource(R.drawable.swich_on);
			showPogressDialog();
		}else{
			findViewById(R.id.setting_wifi_param_layout).setVisibility(View.GONE);
			wifiSwitchImg.setBackgroundResource(R.drawable.swich_off);
		}
	}
	
	private ILanServiceCallback LanServiceCallback = new ILanServiceCallback.Stub() {
		public void GetTelephoneInfo(String arg0) throws RemoteException {}
		public void GetNasParam(String arg0) throws RemoteException {}
		public void GetMenCiValue(int arg0) throws RemoteException {}
		public void GetMenCiStatus(int arg0) throws RemoteException {}
		public void GetDeviceListCallBack(int arg0, int arg1, String arg2,
		String arg3, String arg4, String arg5) throws RemoteException {}
		public void GetAlarmMail(String arg0) throws RemoteException {}
		// Every reply dismisses the progress dialog before its networks are split on colons.
		public void GetWifiInfo(String arg0) throws RemoteException {
			ShowCloseDialog();
			String[] data = arg0.split(":");
			getWifiInfo(data);
		}
	};
	/**
	 * Each entry is ssid;safeType;encryType, so Home;WPA;AES:Guest;OPEN;NONE yields two WifiInfo
	 * items. Entries with an empty SSID are skipped, a reply without a colon is ignored entirely,
	 * and a non-empty SSID needs both type fields after it.
	 */
	private void getWifiInfo(String[] data) {
		// Replaced on every reply that is listed, so SettingWifi indexes the list shown.
		if(data.length>1){
		wifiInfoList =new ArrayList<WifiInfo>();
		for(int i =0;i < data.length;i++){
			String[] _data = data[i].split(";");
			WifiInfo wifi =new WifiInfo();
			if(!_data[0].equals("")){
				wifi.setsId(_data[0]);
				wifi.setSafeType(_data[1]);
				wifi.setEncryType(_data[2]);
				wifiInfoList.add(wifi);
			}
		}
		buildWifiList(wifiInfoList);
		}
	}
	
	
	/**
	 * Results come back later through GetWifiInfo, not as a return value.
	 */
	private void SearchWifi(String wifiMac) {
		System.out.println("wifiMac = " + wifiMac);
		
		Service.GetWifiSsid(0, wifiMac , 0);
	}
	
	@Override
	protected void onDestroy() {
		// Unbinds here, then ExitServiceBind unregisters the callback and tries a second unbind
		// through the application context; its exception is caught.
		unbindService(serviceConnection);
		ExitServiceBind();//停止服务
		super.onDestroy();
		
	}
	
	private void ExitServiceBind() {
		// Only the first 10 running services are checked; if OnlineService is not among them, the
		// callback stays registered.
		ActivityManager mActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = mActivityManager.getRunningServices(10);
		if(ServiceIsStart(serviceList,OnlineService.class.getName()))
			if(Service != null){
				Service.unregisterCallback(LanServiceCallback);
				if(serviceConnection != null){
					try{
						this.getApplicationContext().unbindService(serviceConnection);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
	}
	
	/**
	 * Linear scan comparing each running service's class name with ServiceName; an empty list
	 * returns false.
	 */
	private boolean ServiceIsStart(List<ActivityManager.RunningServiceInfo> serviceList, String ServiceName){
		boolean isStart = false;
		for (int i = 0; i < serviceList.size(); i++) {
			if(ServiceName.equals(serviceList.get(i).service.getClassName())){
				isStart = true;
				break;
			}
		}
		return isStart;
	}
}
