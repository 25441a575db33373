/*
 * Shows and edits a device's LAN settings: IP, mask, the field named wet, DNS, MAC and whether
 * DHCP is on. onCreate binds OnlineService; on connection, GetLanInfo with code 201 returns
 * key=value pairs that getData stores in rawData and copies into the fields and the DHCP box.
 * Focus-change listeners check each address field against an IPv4 pattern but only warn. The set
 * button joins the fields into ipInfo through linkData and sends them with SetLanIp. On success a
 * dialog says the device is restarting and then returns to Main's device list.
 */
package x1.Studio.Ali.VideoConfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import x.quintezz.cam.R;

import x1.Studio.Ali.Main;
import x1.Studio.Core.IServiceCall;
import x1.Studio.Core.OnlineService;
import x1.oem.UI.xToast;

/**
 * 说明：IP配置界面
 */
public class ConfigLanIp extends Activity {

	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private IServiceCall Service = null; // AIDL
	private String devid; // 设备的ID
	/**
	 * Filled by getData; the set button reads its "mac" entry, so the service reply must have been
	 * loaded before the button is pressed.
	 */
	private Map<String, Object> rawData;
	private StringBuffer dataStringBuffer; // 拼接的数据
	/**
	 * Mirrors the buffer after every linkData call and is the string passed to SetLanIp.
	 */
	private String ipInfo;

	CheckBox cb = null;
	TextView ipText = null;
	TextView maskText = null;
	TextView wetText = null;
	TextView dnsText = null;
	TextView setIpBtn = null;
	TextView returnBtn = null;
	EditText ipEdit = null;
	EditText maskEdit = null;
	EditText wetEdit = null;
	EditText dnsEdit = null;
	TextView macEdit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.ip);
		Intent t = getIntent();
		devid = t.getStringExtra("devid"); // 接收设备ID
		cb = (CheckBox) super.findViewById(R.id.dhcpCB);
		ipText = (TextView) super.findViewById(R.id.IpText);
		maskText = (TextView) super.findViewById(R.id.MaskText);
		wetText = (TextView) super.findViewById(R.id.WetText);
		dnsText = (TextView) super.findViewById(R.id.DnsText);
		setIpBtn = (TextView) super.findViewById(R.id.btn_setIp);
		returnBtn = (TextView) super.findViewById(R.id.btn_return);
		ipEdit = (EditText) super.findViewById(R.id.etIP);
		maskEdit = (EditText) super.findViewById(R.id.etMask);
		wetEdit = (EditText) super.findViewById(R.id.etWet);
		dnsEdit = (EditText) super.findViewById(R.id.etDNS);
		macEdit = (TextView) super.findViewById(R.id.tvMAC);
		Intent intent = new Intent(this, OnlineService.class); // 连接AIDL服务
		// The bind is asynchronous, so the fields stay empty until onServiceConnected runs
		// getData.
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked makes the four address fields read-only; unchecked makes them editable again.
				if (isChecked) {
					openDhcp(); // 开启DHCP
				} else {
					closeDhcp(); // 停止DHCP
				}
			}
		});
		// 设置监听
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ipEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					Pattern pattern = Pattern
							.compile("^((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)$"); // 判断ip合法性
					Matcher matcher = pattern.matcher(ipEdit.getText()
							.toString());
					if (!matcher.find()) {
						xToast.makeText(getApplicationContext(), R.string.str_format_err).show();
					}
				}
			}
		});
		// Same IPv4 check as the IP field, applied when the wet field loses focus.
		wetEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					Pattern pattern = Pattern
							.compile("^((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)$");
					Matcher matcher = pattern.matcher(wetEdit.getText()
							.toString());
					if (!matcher.find()) {
							xToast.makeText(getApplicationContext(), R.string.str_format_err).show();
					}
				}
			}
		});
		dnsEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					Pattern pattern = Pattern
							.compile("^((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)$");
					Matcher matcher = pattern.matcher(dnsEdit.getText()
							.toString());
					if (!matcher.find()) {
							xToast.makeText(getApplicationContext(), R.string.str_format_err).show();
					}
				}
			}
		});
		maskEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					Pattern pattern = Pattern
							.compile("^((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)$");
					Matcher matcher = pattern.matcher(maskEdit.getText()
							.toString());
					if (!matcher.find()) {
							xToast.makeText(getApplicationContext(), R.string.str_format_err).show();
					}
				}
			}
		});
		setIpBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without the service, or after its LAN query failed, there is no reply to send.
				if (Service == null) {
					xToast.makeText(ConfigLanIp.this, R.string.str_video_failure).show();
					return;
				}
				// A fresh buffer on each press keeps pairs from an earlier press out of this
				// request.
				dataStringBuffer = new StringBuffer();
				linkData("ip", ipEdit.getText().toString()); // 获取编辑区的数值
				linkData("netwet", wetEdit.getText().toString());
				linkData("netmask", maskEdit.getText().toString());
				linkData("dns", dnsEdit.getText().toString());
				linkData("mac", rawData.get("mac").toString());
				linkData("newmac", macEdit.getText().toString());
				// The first SetLanIp argument is 1 when the DHCP box is checked and 2 otherwise.
				int flag = 2;
				if (cb.isChecked()) {
					flag = 1; // 判断DHCP是否开启
				}

				try {
					System.out.println(Service);
					int res = Service.SetLanIp(flag, 0, ipInfo); // 设置失败时返回-1
					if (res != -1) { // 只有设置未失败时才显示
						final TextView text = new TextView(ConfigLanIp.this);
						text.setTextSize(20);
						text.setWidth(60);
						text.setText(R.string.str_lan_restarting);
						new AlertDialog.Builder(ConfigLanIp.this).setTitle(R.string.str_config_success).setView(text)
				        .setPositiveButton(R.string.str_Sure, new android.content.DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirming the dialog leaves this screen for the device list and
								// then shows the reboot toast.
								goDeviceList();
								xToast.makeText(ConfigLanIp.this, R.string.str_device_rebooting).show();
							}
				        	
				        }).show();
						System.gc();
					}
				} catch (Exception e) {
					e.printStackTrace();
					xToast.makeText(ConfigLanIp.this, R.string.str_video_failure).show();
				}
				// Runs after both success and a caught exception, so the next press always starts
				// with an empty buffer.
				removeDataStringBuffer();
			}
		});
	}

	@Override
	protected void onDestroy() {
		unbindService(serviceConnection);
		super.onDestroy();
	}

	private void goDeviceList() {
		// Starts Main with nowLayout 1 and isOnline false, using the MAIN action, the LAUNCHER
		// category and CLEAR_TOP. CLEAR_TOP removes activities stacked above an existing Main.
		// This activity then finishes itself.
		Intent t = new Intent();
		Bundle b = new Bundle();
		t.setClass(this, Main.class);
		b.putInt("nowLayout", 1);
		b.putBoolean("isOnline",false);
		t.putExtras(b);
		t.setAction("android.intent.action.MAIN");
		t.addCategory("android.intent.category.LAUNCHER");
		t.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(t);
		finish();
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {

		// If the query or getData throws, for example because an expected key is missing, Service
		// is set back to null.
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				Service = (IServiceCall) service;
				System.out.println(Service + "...getData");
				getData(Service.GetLanInfo(201, devid).split(";")); // lan口数据首局信息 201
			} catch (Exception e) {
				e.printStackTrace();
				Service = null;
				if (e.getClass().getName().equals("RemoteException")) {
					Log.d("Data", "Service can't registerCallback");
				} else {
					Log.d("Data", "Service can't connected");
				}
			}

		}

		public void onServiceDisconnected(ComponentName name) {
			Service = null;
		}
	};

	// 获取设备LAN信息
	private Map<String, Object> getData(String[] info) {
		// Builds a new rawData map in which a later duplicate key overwrites an earlier one. It
		// then reads ip, mask, wet, dns, mac and flag; a missing key throws back to
		// onServiceConnected. "flag=1" checks the box and turns on DHCP styling. setChecked may
		// also fire the checkbox listener, which repeats the same open or close call. The method
		// always returns null.
		if (info.length > 0 || info != null) {
			rawData = new HashMap<String, Object>();
			for (int i = 0; i < info.length; i++) {
				String key = info[i].substring(0, info[i].indexOf("="));
				String value = info[i].substring(info[i].indexOf("=") + 1,
						info[i].length());
				rawData.put(key, value);
			}
			ipEdit.setText(rawData.get("ip").toString());
			maskEdit.setText(rawData.get("mask").toString());
			wetEdit.setText(rawData.get("wet").toString());
			dnsEdit.setText(rawData.get("dns").toString());
			macEdit.setText(rawData.get("mac").toString());
			if (rawData.get("flag").toString().equals("1"))// 判断DHCP是否开启
			{
				cb.setChecked(true);
				openDhcp(); // 开启DHCP
			} else {
				cb.setChecked(false);
				closeDhcp(); // 停止DHCP
			}
		}
		return null;
	}

	/**
	 * Drops pairs with a null key or value; otherwise appends "key=value;" and refreshes ipInfo to
	 * the whole buffer.
	 */
	private void linkData(String key, String value) {
		if (key != null && value != null) {
			if (dataStringBuffer == null) {
				dataStringBuffer = new StringBuffer();
			}
			dataStringBuffer.append(key);
			dataStringBuffer.append("=");
			dataStringBuffer.append(value);
			dataStringBuffer.append(";");
			ipInfo = dataStringBuffer.toString();
		}
	}

	// 清空SringDate数据
	public void removeDataStringBuffer() {
		dataStringBuffer = null;
	}

	// 开启DHCP
	public void openDhcp() {
		// Gives the four address fields the read-only background and white text, and stops them
		// taking focus on touch so they cannot be typed into.
		ipEdit.setBackgroundResource(R.drawable.ui_input_full_readonly);
		maskEdit.setBackgroundResource(R.drawable.ui_input_full_readonly);
		wetEdit.setBackgroundResource(R.drawable.ui_input_full_readonly);
		dnsEdit.setBackgroundResource(R.drawable.ui_input_full_readonly);
		ipEdit.setTextColor(Color.WHITE);
		maskEdit.setTextColor(Color.WHITE);
		wetEdit.setTextColor(Color.WHITE);
		dnsEdit.setTextColor(Color.WHITE);
		ipEdit.setFocusableInTouchMode(false);
		maskEdit.setFocusableInTouchMode(false);
		wetEdit.setFocusableInTouchMode(false);
		dnsEdit.setFocusableInTouchMode(false);
	}
	// 停止DHCP
	public void closeDhcp() {
		// Reverses openDhcp: line background, black text, and touch focus enabled so the user can
		// edit the addresses.
		ipEdit.setBackgroundResource(R.drawable.input_line);
		maskEdit.setBackgroundResource(R.drawable.input_line);
		wetEdit.setBackgroundResource(R.drawable.input_line);
		dnsEdit.setBackgroundResource(R.drawable.input_line);
		ipEdit.setTextColor(Color.BLACK);
		maskEdit.setTextColor(Color.BLACK);
		wetEdit.setTextColor(Color.BLACK);
		dnsEdit.setTextColor(Color.BLACK);
		ipEdit.setFocusableInTouchMode(true);
		maskEdit.setFocusableInTouchMode(true);
		wetEdit.setFocusableInTouchMode(true);
		dnsEdit.setFocusableInTouchMode(true);
	}
}
