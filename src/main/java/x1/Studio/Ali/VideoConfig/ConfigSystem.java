/*
 * Shows a device's network and firmware details, and offers reboot, factory reset and firmware
 * update. onCreate reads devid and hkid, wires the views and buttons, then binds OnlineService.
 * Once connected, record 201 from GetLanInfo is parsed as "key=value;" pairs, and getData shows
 * the mac, ip, wet, ver and status values. Each action button opens a confirm dialog whose OK
 * calls SetSysInfo with the hkid and, on any result other than -1, returns to the device list. The
 * MAC kept by getData is the payload for reboot and reset.
 */
package x1.Studio.Ali.VideoConfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import x.quintezz.cam.R;

import x1.Studio.Ali.Main;
import x1.Studio.Core.IServiceCall;
import x1.Studio.Core.OnlineService;
import x1.oem.UI.xToast;

public class ConfigSystem extends Activity {
	private String devid;
	private int hkid;
	private ImageView btnReturn;
	private TextView verText;
//重启，恢复出厂设置,一键更新
	private Button btnreboot;
	private Button btnReFactory;
	private Button btnUpdate;
	
   private TextView devStatus;
   private TextView ipText;
   private TextView macText;
   private TextView gatewayText;
   private Dialog reBootDialog;
   private Dialog reFactoryDialog;
   private Dialog updateDialog;
   
   private String ip,mac,gateway;
   private IServiceCall Service;
   private Map <String,Object> rawData;
// 声明一个ServiceConnection对象
	private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
	 public void onServiceConnected(ComponentName name, IBinder service) {
	  try {
			Service = (IServiceCall) service;
			// A null reply, or any exception from getData, is caught and leaves Service null, so
			// every later action shows the failure toast.
			String [] getrawDataInfo =Service.GetLanInfo(201,devid).split(";");
			getData(getrawDataInfo);
		   	
		} catch (Exception e) {
			   Service = null;
			if (e.getClass().getName().equals("RemoteException"))
				Log.d("Data", "Service can't registerCallback");
			else
				Log.d("Data", "Service can't connected");
	          
		}
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
          Service = null;
	}
};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.video_system);
		devid = getIntent().getStringExtra("devid");
		hkid = getIntent().getIntExtra("hkid", 0);
		findById();
		onClickListener();
		// Binding comes after findById so that the views exist when getData runs from the
		// connection callback.
		bindService(new Intent(this, OnlineService.class), serviceConnection,Context.BIND_AUTO_CREATE);
	}

	 private void getData(String[] getrawDataInfo) {
				if (getrawDataInfo.length > 0 || getrawDataInfo != null) {
					rawData = new HashMap<String, Object>();
					for (int i = 0; i < getrawDataInfo.length; i++) {
						// Entries split at the first '='. An entry with no '=' makes substring
						// throw, and with no try here the exception reaches onServiceConnected's
						// catch.
						String  key = getrawDataInfo[i].substring(0,getrawDataInfo[i].indexOf("="));
						String  value = getrawDataInfo[i].substring(getrawDataInfo[i].indexOf("=") + 1,getrawDataInfo[i].length());
						rawData.put(key,value);
						System.out.println(key+"="+value);
}
					mac =rawData.get("mac").toString();
					macText.setText(mac);
					ipText.setText(rawData.get("ip").toString());
					gatewayText.setText(rawData.get("wet").toString());
					// The version is shown with a fixed prefix; for example, ver=15 is displayed
					// as "V2.0.15".
					verText.setText("V2.0."+rawData.get("ver").toString());
					// Status codes 200, 1 and 3 map to login success, login error and network
					// error; any other value shows "...".
					if (rawData.get("status").toString().equals("200")){
						devStatus.setText(R.string.str_Lan_loginSuccess);
					}else if (rawData.get("status").toString().equals("1")){
						devStatus.setText(R.string.str_Lan_loginErr);	
					}else if (rawData.get("status").toString().equals("3")){
						devStatus.setText(R.string.str_Lan_netErr);	
					}else {
					devStatus.setText("...");}
				 	                     }
		}
	
	 @Override
	 protected void onDestroy() {
        unbindService(serviceConnection);
        super.onDestroy();
       }
	 
	private void findById(){
		//初始化布局控件
		  btnreboot = (Button)findViewById(R.id.reboot_btn);
		  btnReFactory = (Button)findViewById(R.id.refactory_btn);
		  btnUpdate = (Button)findViewById(R.id.update_btn);
		  verText = (TextView)findViewById(R.id.ver_text);
		  devStatus = (TextView)findViewById(R.id.isonline_text);
		  ipText = (TextView)findViewById(R.id.IP_text);
		  macText = (TextView)findViewById(R.id.mac_text);
		  gatewayText = (TextView)findViewById(R.id.GET_text);
		  btnReturn = (ImageView)findViewById(R.id.btn_return);
	}
	
	
	private void onClickListener(){
		btnreboot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowRebootDialog();
			}
		});
		btnReFactory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowReFactoryDialog();
			}
		});
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowUpdateDialog();
			}
		});
		
		btnReturn.setOnClickListener(new View.OnClickListener (){
			@Override
			public void onClick(View v) {
				ConfigSystem.this.finish();
			}
		});
	}
	
   
	//弹出确认重启框
 private void ShowRebootDialog(){
		// A new dialog is built on every click, so isShowing is false on it and show always runs.
		reBootDialog = new AlertDialog.Builder(this)
		.setMessage(R.string.str_sure_reboot)
		.setPositiveButton(R.string.str_Sure, new DialogInterface.OnClickListener () {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		// Command 201 carries the MAC read at load time; a failed load leaves Service null, and
		// then nothing is sent. The failure is shown then, and when the device refuses (-1).
		if (Service == null || Service.SetSysInfo(hkid,201,mac,0) == -1) {
			xToast.makeText( ConfigSystem.this,R.string.str_video_failure).show();
			return;
		}
		goDeviceList();
		xToast.makeText( ConfigSystem.this,R.string.str_device_rebooting).show();
					}
				})
		.setNegativeButton(R.string.str_Cancel ,new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		
		}
		    })
		    .create();
		    if(!reBootDialog.isShowing()){
			reBootDialog.show();}
}	
	
	
	
	//弹出确认恢复出厂设置框
	private void ShowReFactoryDialog(){
		reFactoryDialog = new AlertDialog.Builder(this)
		.setMessage(R.string.str_sure_refactory)
		.setPositiveButton(R.string.str_Sure, new DialogInterface.OnClickListener () {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		// Factory reset sends command 202 with the same MAC payload and follows the same failure
		// rule as reboot.
		if (Service == null || Service.SetSysInfo(hkid,202,mac,0) == -1) {
			xToast.makeText( ConfigSystem.this,R.string.str_video_failure).show();
			return;
		}
		goDeviceList();
	    xToast.makeText( ConfigSystem.this, R.string.str_device_rebooting).show();
					}
				})
		.setNegativeButton(R.string.str_Cancel ,new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
		    })
		    .create();
		    if(!reFactoryDialog.isShowing()){
			reFactoryDialog.show();}
		}
	
	
	private void ShowUpdateDialog(){
		updateDialog = new AlertDialog.Builder(this)
		.setMessage(R.string.str_onekey_update_sure)
		.setPositiveButton(R.string.str_Sure, new DialogInterface.OnClickListener () {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		// Firmware update sends command 106 with a null payload.
		if (Service == null || Service.SetSysInfo(hkid,106,null,0) == -1) {
			xToast.makeText( ConfigSystem.this,R.string.str_video_failure).show();
			return;
		}
		goDeviceList();	
	    xToast.makeText( ConfigSystem.this,R.string.str_device_rebooting).show();
					}
				})
		.setNegativeButton(R.string.str_Cancel ,new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
		    })
		    .create();
		    if(!updateDialog.isShowing()){
		    updateDialog.show();
		    }
		}
	
	    //跳转到列表栏
		private void  goDeviceList(){
		    	 // Opens Main with nowLayout 1 and isOnline false. CLEAR_TOP removes activities
		    	 // above an existing Main, and the toast shown by the caller appears after this
		    	 // screen finishes.
		    	 Intent i = new Intent();
		         Bundle rt = new Bundle();
		         i.setClass(ConfigSystem.this, Main.class);
		         rt.putInt("nowLayout", 1);
		         rt.putBoolean("isOnline", false);
		         i.putExtras(rt);
		         i.setAction(Intent.ACTION_MAIN); 
		         i.addCategory(Intent.CATEGORY_LAUNCHER);
		         i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	 startActivity(i);
		         finish();
		    }
}
