/*
 * Lets the user view and edit a device's Wi-Fi and IP settings, and sends them back through a
 * bound service. onCreate wires the views and listeners, then binds OnlineService. Once the
 * service connects, its reply string of key=value pairs fills rawData and the form, and a callback
 * is registered so that scan results arrive in GetWifiInfo. The refresh button asks the device to
 * scan; the reply is parsed into wifiInfoList and shown in a popup list, where picking a network
 * sets the SSID and its encryption and security types. The done button joins the form fields into
 * one semicolon-separated string with linkData and passes it, with the DHCP flag and the switch
 * state, to SetWifiIp.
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
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import x.quintezz.cam.R;

import x1.Studio.Ali.Main;
import x1.Studio.Ali.xRightMenuAdapter;
import x1.Studio.Core.ILanServiceCallback;
import x1.Studio.Core.IServiceCall;
import x1.Studio.Core.OnlineService;
import x1.oem.UI.xToast;

/**
 * Form state is shared across listeners and service callbacks: isopen mirrors the radio switch,
 * wifiInfo carries the chosen network's types, and rawData keeps the device's last reported
 * configuration, whose mac entry both scanning and saving reuse.
 */
public class ConfigWifiIp extends Activity {

	
	/**
	 * Only its encryption and security types are used. getData sets them from the device config,
	 * the network a scan fills in or the user picks replaces them, and they are sent only when the
	 * typed SSID matches a scanned name.
	 */
	private WifiInfo wifiInfo = new WifiInfo();    //WIFI信息
	// 进度条
	private ProgressDialog progressDialog = null;  
	RadioGroup wifiSwich = null;				   //WIFI开关
	RadioButton openWifi = null;                  //打开
	RadioButton closeWifi = null;                 //关闭
	Button resBtn = null;                          //刷新
	TextView connSid = null;                       //已连接的WIFI
	TextView connText = null;                      //已连接的WIFI标签
	EditText connPwd =  null;                       //已连接的WIFI密码
	EditText ssidEdit = null;                       //WIFI名称
	TextView ipText = null;                        //ip地址
	TextView pwdText = null;                       //WIFI密码标签
	TextView maskText = null;                      //子网掩码
	TextView wetText = null;                       //网关
	TextView dnsText = null;                       //dns
	TextView macText = null;
	TextView setIpBtn = null;                      //完成按钮
	TextView returnBtn = null;                     //退出设置
	CheckBox showPwd =  null;                      //显示密码的CheckBox
	EditText ipEdit = null;                        //IP地址
	EditText maskEdit = null;                      //子网掩码
	EditText wetEdit = null;                       //网关
	EditText dnsEdit = null;                       //DNS
	EditText macEdit = null;
	CheckBox dhcpCb = null;
	ImageView WifiMenu = null;
	private String devid;
	/**
	 * Filled by getData when the service connects. getWifiList and the done button read its mac
	 * entry, so both depend on that connection having succeeded.
	 */
	private Map<String,Object> rawData;                //设备返回的网络配置
	static List<WifiInfo> ItemList;
	/**
	 * Created fresh on every done click and set back to null afterwards by removeDataStringBuffer.
	 */
	private StringBuffer dataStringBuffer;            //拼接的数据缓冲区
	/**
	 * Snapshot of the buffer taken after each appended pair; this is the string handed to
	 * SetWifiIp.
	 */
	private String ipInfo;
	/**
	 * 1 when the Wi-Fi switch is on and 0 when it is off. It is set by getData and the radio
	 * listener, and sent as the second argument of SetWifiIp.
	 */
	private int isopen;
	/**
	 * Rebuilt from each scan reply and each time the popup opens. Until then it stays null, and
	 * checkSsid returns false for every name.
	 */
	private List ssidList = null;
	/**
	 * Null until the first scan reply arrives, so before that the popup shows nothing.
	 */
	List<WifiInfo> wifiInfoList;
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(); 
	ArrayAdapter<String> adapter;
	/**
	 * Views are looked up before any listener is set and before bindService, because the
	 * connection callback writes straight into these fields.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.wifi);
		devid = this.getIntent().getStringExtra("devid");
		wifiSwich = (RadioGroup)super.findViewById(R.id.wifi_switch);
		openWifi = (RadioButton)super.findViewById(R.id.open_wifi);
		closeWifi = (RadioButton)super.findViewById(R.id.close_wifi);
		connText = (TextView)super.findViewById(R.id.conntext);
		connSid = (TextView)super.findViewById(R.id.conn_now);
		connPwd = (EditText)super.findViewById(R.id.conn_pwd);
		pwdText = (TextView)super.findViewById(R.id.conn_pwd_text);
		returnBtn = (TextView)super.findViewById(R.id.btn_Wifi_return);
		dhcpCb = (CheckBox)super.findViewById(R.id.dhcpCB);
		ipText = (TextView)super.findViewById(R.id.IpText);
		maskText = (TextView)super.findViewById(R.id.MaskText);
		wetText = (TextView)super.findViewById(R.id.WetText);
		dnsText = (TextView)super.findViewById(R.id.DnsText);
		ssidEdit = (EditText)super.findViewById(R.id.ssid_edit);
		setIpBtn = (TextView)super.findViewById(R.id.btn_setIp);
		showPwd = (CheckBox)super.findViewById(R.id.showWord);
		ipEdit = (EditText)super.findViewById(R.id.WifiIpEdit);
		maskEdit = (EditText)super.findViewById(R.id.WifiMaskEdit);
		wetEdit =  (EditText)super.findViewById(R.id.WifiWetEdit);
		dnsEdit =  (EditText)super.findViewById(R.id.WifiDnsEdit);
		WifiMenu = (ImageView)findViewById(R.id.wifiList_menu);
		resBtn =  (Button)super.findViewById(R.id.res_btn);
		
		WifiMenu.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {
				buildWifiListContextMenu();
			}
		});
		
		returnBtn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {
				finish();							
			}
		});
		
		ipEdit.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					Pattern p = Pattern
							.compile("^((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)$");
					Matcher m = p.matcher(ipEdit.getText().toString());
					if(m.find()){

					}else{
						xToast.makeText(getApplicationContext(),
								R.string.str_format_err).show();
					}
				}
			}
		});

		// The same focus-loss IPv4 check; the toast is its only effect.
		wetEdit.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					Pattern p = Pattern
							.compile("^((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)$");
					Matcher m = p.matcher(wetEdit.getText().toString());
					if(m.find()){

					}else{
						xToast.makeText(getApplicationContext(),
								R.string.str_format_err).show();
					}
				}
			}
		});

		dnsEdit.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					Pattern p = Pattern
							.compile("^((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)$");
					Matcher m = p.matcher(dnsEdit.getText().toString());
					if(m.find()){

					}else{
						xToast.makeText(getApplicationContext(),
								R.string.str_format_err).show();
					}
				}
			}
		});

		// The mask is held to the same IPv4 pattern as the address and DNS fields.
		maskEdit.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					Pattern p = Pattern
							.compile("^((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)$");
					Matcher m = p.matcher(maskEdit.getText().toString());
					if(m.find()){

					}else{
						xToast.makeText(getApplicationContext(),
								R.string.str_format_err).show();
					}
				}
			}
		});
		
		// If the service is not bound yet, Service is null and the failure is shown instead.
		resBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) 
			{
				if (Service == null) {
					xToast.makeText(getApplicationContext(),R.string.str_video_failure).show();
					return;
				}
				try{
					getWifiList();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		});
		
		ssidEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buildWifiListContextMenu();
			}
		});
		
		//---设置wifi开关的监听器---
		wifiSwich.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			// openWifi and closeWifi call setChecked on a button that is already checked, which
			// does not fire this listener again, so re-entry stops after one round.
			public void onCheckedChanged(RadioGroup group, int CheckedId) {
				if(openWifi.getId() == CheckedId){
					openWifi();
					isopen =1;
				}else if(closeWifi.getId() == CheckedId){
					closeWifi();
					isopen = 0;
				}
			}
		});
		
		//---显示密码的监听器---
		showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Swaps the password field's input type to reveal or mask the text as the box is
				// toggled.
				if(showPwd.isChecked()){   
					connPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);  
		    	}else{       
		    		connPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);   
		    	} 
			}
		});
		
		//---设置是否使用DHCP监听器---
		dhcpCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			
			// openDhcp and closeDhcp have empty bodies, so only the checkbox state matters; the
			// done button reads it as flag.
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
				if(isChecked){
					openDhcp();
				} else{
					closeDhcp();
				}
			}
		});
		
		//---设置完成的监听器---
		setIpBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				if (Service == null) {
					xToast.makeText(getApplicationContext(),R.string.str_video_failure).show();
					return;
				}
				// flag ends as 1 for DHCP, 2 for static settings, or 0 if building the string
				// threw. A non-empty SSID is required only while Wi-Fi is switched on.
				int flag = 0;
				if(ssidEdit.getText().toString().equals("") && isopen == 1){
					xToast.makeText(getApplicationContext(),R.string.str_ssid_empty).show();
				}else{
				dataStringBuffer=new StringBuffer();
				try{
					final String ssid = ssidEdit.getText().toString();
					linkData("ip",ipEdit.getText().toString());
					linkData("netwet",wetEdit.getText().toString());
					linkData("netmask",maskEdit.getText().toString());
					linkData("dns",dnsEdit.getText().toString());
					// If rawData is null or lacks mac, this throws, the catch sets flag to 0, and
					// the service is still called with whatever ipInfo already holds.
					linkData("mac",rawData.get("mac").toString());
					linkData("sid",ssid);
					linkData("pswd",connPwd.getText().toString());
					// A name picked from the scan sends that network's types; a hand-typed name
					// sends auto for both.
					if(checkSsid(ssidEdit.getText().toString())){
						linkData("entype",wifiInfo.getEncryType());
						linkData("satype",wifiInfo.getSafeType());
					}else{
						linkData("entype","auto");
						linkData("satype","auto");
					}
					if(dhcpCb.isChecked()){
						flag = 1;
					}else{
						flag = 2;
					}
					
				}catch(Exception ex){
					ex.printStackTrace();
					flag = 0;
				}
				int result = Service.SetWifiIp(flag, isopen, 0,getIpInfo());
				// Any return value other than -1 counts as accepted and shows the restart notice.
				if (result != -1){
					showRestratView();
				}
				System.gc();
				}
				// Runs on both branches, so the next save starts without a buffer.
				removeDataStringBuffer();
			}
			// The message differs by isopen; confirming leads back to the device list, since the
			// device is restarting.
			private void showRestratView() {
				TextView view=new TextView(ConfigWifiIp.this);
				view.setTextSize(20);
				view.setWidth(60);
				if(isopen == 1){
					view.setText(R.string.str_wifi_restarting);
				}else{
					view.setText(R.string.str_wifi_restarting_);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigWifiIp.this);
				builder.setTitle(R.string.str_config_success).setView(view).setPositiveButton(R.string.str_Sure, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface arg0, int arg1) {
						goDeviceList();
						xToast.makeText(ConfigWifiIp.this,
								R.string.str_device_rebooting).show();
					}
				}).show();
			}
		});             
	
		bindService(new Intent(this, OnlineService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * CLEAR_TOP brings an existing Main to the front with nowLayout 1 and isOnline false; finish
	 * then closes this screen.
	 */
	private void goDeviceList() {
		Intent intent = new Intent();
		Bundle data = new Bundle();
		intent.setClass(ConfigWifiIp.this, Main.class);
		data.putInt("nowLayout", 1);
		data.putBoolean("isOnline", false);
		intent.putExtras(data);
		intent.setAction("android.intent.action.MAIN");   
		intent.addCategory("android.intent.category.LAUNCHER");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
		
	private IServiceCall Service;
	/**
	 * The cast requires the returned binder to implement IServiceCall. If reading the config or
	 * registering the callback throws, Service is left null.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				Service = (IServiceCall) service;
				// The reply is split on ';' into key=value entries, which getData parses.
				getData(Service.GetLanInfo(204, devid).split(";"));
				Service.registerCallback(LanServiceCallback);
			} catch (Exception e) {
				Service = null;
				if(e.getClass().getName().equals("RemoteException")){
					Log.d("Data","Service can't registerCallback");
				}else{
					e.printStackTrace();
				}
				Log.d("Data","Service can't connected");
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			Service = null;
		}
	};
	
	/**
	 * Only GetWifiInfo does anything; the other callbacks are empty.
	 */
	private  ILanServiceCallback LanServiceCallback = new ILanServiceCallback.Stub() {

		// Closes the search dialog before parsing. getWifiInfo closes it again in its finally
		// block, which does nothing because ShowCloseDialog has already nulled the field.
		public void GetWifiInfo(String strWifilist) throws RemoteException {
			ShowCloseDialog();
			getWifiInfo(strWifilist);
		}

		public void GetMenCiStatus(int isOpen) throws RemoteException {}
		public void GetDeviceListCallBack(int error, int count,
				String szDevID, String szDevName, String szIP, String szMode)
				throws RemoteException {}
		public void GetAlarmMail(String result) throws RemoteException {}
		public void GetNasParam(String result) throws RemoteException {}
		public void GetMenCiValue(int value) throws RemoteException {}
		public void GetTelephoneInfo(String result) throws RemoteException {}
		
	};
	
	private void getData(String[] rs) {
		if (rs.length>0||rs!=null) {
			rawData=new HashMap<String, Object>();
			for (int i = 0; i < rs.length; i++) {
				String key = rs[i].substring(0, rs[i].indexOf("="));
				String value = rs[i].substring(rs[i].indexOf("=") + 1, rs[i].length());
				if (key.equals("sid")&&value.equals("(null)")) {
					rawData.put("sid", "");
				}else{
					rawData.put(key, value);
				}
			}
			ipEdit.setText(rawData.get("ip").toString());
	        maskEdit.setText(rawData.get("mask").toString());
	        wetEdit.setText(rawData.get("wet").toString());
	        dnsEdit.setText(rawData.get("dns").toString());
	        ssidEdit.setText(rawData.get("sid").toString());
	        wifiInfo.setEncryType(rawData.get("entype").toString());
	        wifiInfo.setSafeType(rawData.get("satype").toString());
	        // Only "0" switches Wi-Fi off; any other value switches it on.
	        if(rawData.get("open").toString().equals("0")){
	        	isopen =0;
	        	closeWifi();
	        }else{
	        	isopen =1;
	        	openWifi();
	        }
	        // Only "1" ticks DHCP; any other value leaves it unticked.
	        if(rawData.get("flag").toString().equals("1")){
	        	dhcpCb.setChecked(true);
	        	openDhcp();
			}else{
				dhcpCb.setChecked(false);
				closeDhcp();
			}
		}
	}
	
	/**
	 * Pairs with a null name or value are skipped. Callers create the buffer first, so each call
	 * appends name=value; and refreshes ipInfo.
	 */
	private void linkData(String name, String value) {
		if (name!=null&&value!=null) {
			if (dataStringBuffer==null) {
				dataStringBuffer=new StringBuffer();
			}else{
					dataStringBuffer.append(name).append("=").append(value).append(";");
					ipInfo = dataStringBuffer.toString();
			}
		}
	}
	
	/**
	 * Returns the last snapshot, which is null if nothing was ever appended.
	 */
	private String getIpInfo(){
		return ipInfo;
	}
	public void removeDataStringBuffer() {
		dataStringBuffer=null;
	}
	
	/**
	 * Entries are split on ':' and then on ';', and only those with exactly three fields are kept.
	 * This drops the empty segment before the leading ':' and any malformed entry. The first
	 * network found is placed in the SSID field with its types, and the names are those checkSsid
	 * looks in.
	 */
	private void getWifiInfo(String wifiInfos) {
		try{
			wifiInfoList = new ArrayList<WifiInfo>();
			String[] info = wifiInfos.split(":");
			for(int i=0;i<info.length;i++){
				WifiInfo item = new WifiInfo();
				String[] fields = info[i].split(";");//:SSID1;wep;auto:SSID2;wpa1;auto
				if(fields.length == 3){
					item.setsId(fields[0]);
					item.setEncryType(fields[1]);
					item.setSafeType(fields[2]);
					wifiInfoList.add(item);
				}
			}
			if(wifiInfoList.size()>0){
				getSsidList(wifiInfoList);
				setWifiInfo(wifiInfoList, 0);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			ShowCloseDialog();
		}
	}
	//---打开Wifi,显示相关控件---
	public void openWifi() {
		// Shows every control tied to choosing and authenticating a network.
		openWifi.setChecked(true);
		connSid.setVisibility(View.VISIBLE);
		ssidEdit.setVisibility(View.VISIBLE);
		WifiMenu.setVisibility(View.VISIBLE);
		resBtn.setVisibility(View.VISIBLE);
		connPwd.setVisibility(View.VISIBLE);
		connText.setVisibility(View.VISIBLE);
	    pwdText.setVisibility(View.VISIBLE);
		showPwd.setVisibility(View.VISIBLE);
	}
	
	//---启用DHCP---
	public void openDhcp() {
	}
	
	//---禁用DHCP---
	public void closeDhcp() {
	}

	//---关闭Wifi,隐藏相关控件---
	public void closeWifi() {
		// Hides the same controls that openWifi shows.
		closeWifi.setChecked(true);
		connSid.setVisibility(View.GONE);
		ssidEdit.setVisibility(View.GONE);
		WifiMenu.setVisibility(View.GONE);
		resBtn.setVisibility(View.GONE);
		connPwd.setVisibility(View.GONE);
		connText.setVisibility(View.GONE);
	    pwdText.setVisibility(View.GONE);
		showPwd.setVisibility(View.GONE);
	}
	
	//---关闭进度条---
    private void ShowCloseDialog() {
		// Safe to call repeatedly: after the first call the field is null and later calls do
		// nothing.
		if (progressDialog!=null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog=null;
		}
	}
	
    //---显示SSID列表布局---
	private void buildWifiListContextMenu() {
		LayoutInflater inflaterdl = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View menuView = inflaterdl.inflate(R.layout.rightdown_menu, null);
		PopupWindow pWin = new PopupWindow(menuView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
		// Without a scan result there is nothing to list, so no popup appears.
		if(wifiInfoList != null){
			ListView rightMenuList = (ListView) menuView.findViewById(R.id.list_menu);
	    	rightMenuList.setAdapter(new xRightMenuAdapter(this,getSsidList(wifiInfoList)));
	    	rightMenuList.setOnItemClickListener(new OnItemSsidClickListenerImpl(pWin));
	    	// The list is made as wide as the SSID field so it lines up under it.
	    	rightMenuList.getLayoutParams().width = ssidEdit.getWidth();
	    	int pos[] = new int[2];
	    	WifiMenu.getLocationOnScreen(pos); 
	    	// 弹出列表右侧与菜单按钮右侧对齐，位于按钮下方
	    	int x = pos[0]+WifiMenu.getWidth()-ssidEdit.getWidth(); 
			int y = pos[1] +WifiMenu.getHeight();  
			pWin.setOutsideTouchable(true);
			pWin.setFocusable(true);
			// A background drawable is set so that touches outside the popup dismiss it.
			pWin.setBackgroundDrawable(new BitmapDrawable()); 
			pWin.showAtLocation((View) findViewById(R.id.helpupdate_Root), -1, x, y);
		}
	}
	
	/**
	 * Holds its popup so that picking an item can dismiss it.
	 */
	private class OnItemSsidClickListenerImpl implements AdapterView.OnItemClickListener {
    	
    	private PopupWindow mPopupWindow;
    	public OnItemSsidClickListenerImpl(PopupWindow pWin) {
    		this.mPopupWindow = pWin;
    	} 
    	
		//listView单击事件  
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
			changeSSid(position,mPopupWindow);
			// Moves focus to the password field, which is usually the next thing to fill in.
			connPwd.requestFocus();
		}
	}
	
	/**
	 * The catch ensures the popup is dismissed even if applying the selection throws.
	 */
	private void changeSSid(int position,PopupWindow popupWindow){
		try{
			setWifiInfo(wifiInfoList, position);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		popupWindow.dismiss();
	}
	
	//---得到SSID列表---
	private List getSsidList(List<WifiInfo> objects){
		// Names are added in wifiInfoList order, so a list position indexes both lists.
		if(objects != null){
			ssidList = new ArrayList();
			for(int i=0;i<objects.size();i++){
				ssidList.add(objects.get(i).getsId());
			}
		}
		return ssidList;
	}
	
	//--设置为选中的SSID号---
	private void setWifiInfo(List<WifiInfo> objects,int position){
		ssidEdit.setText(objects.get(position).getsId());
	    wifiInfo.setEncryType(objects.get(position).getEncryType());
	    wifiInfo.setSafeType(objects.get(position).getSafeType());
	}
	
	//--检查SSID列表---
	private boolean checkSsid(String ssid){
		// Needs an exact, case-sensitive match against the names of the last scan.
		if(ssidList != null && ssidList.size() > 0 ){
			for(int i=0;i<ssidList.size();i++){
				if(ssid.equals(ssidList.get(i))){
					return true;
				}
			}
		}
		return false;
	}
	
	//---请求设备搜索WIFI列表---
	private void getWifiList(){
		// The dialog stays up until the scan callback or the key listener closes it. The listener
		// consumes every key and closes the dialog on Back.
		progressDialog = ProgressDialog.show(this, "",getResources().getString(R.string.str_wifi_search));
		progressDialog.setCancelable(true);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					ShowCloseDialog();
				}
				return true;
			}
		});
		// The scan request is addressed by the mac from the device's reported configuration.
		Service.GetWifiSsid(0, rawData.get("mac").toString(),0);
	}
	
	protected void onDestroy() {
		// Unbinds before ExitServiceBind runs, then hands off to the framework.
		unbindService(serviceConnection);
		ExitServiceBind();
		super.onDestroy();
	}
	private void ExitServiceBind() {
		// Checks at most 10 running services, so if OnlineService is not among them, the callback
		// is not unregistered.
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(10);
		if (ServiceIsStart(serviceList, OnlineService.class.getName())) {
			if (Service != null) {
				Service.unregisterCallback(LanServiceCallback);
				if (serviceConnection != null) {
					try {
						getApplicationContext().unbindService(
								serviceConnection);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Compares full class names and stops at the first match.
	 */
	private boolean ServiceIsStart(List<ActivityManager.RunningServiceInfo> list,String serviceClassName) {
		boolean isStart = false;
		for (int i = 0; i < list.size(); i++) {
			if (serviceClassName.equals(list.get(i).service.getClassName())) {
				isStart = true;
				break;
			}
		}
		return isStart;
	}
}
