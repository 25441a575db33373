/*
 * Shows five alarm phone number fields for one device, fills them from the bound OnlineService and
 * writes them back. onCreate binds the service and reads the intent extras. Once connected, the
 * activity registers its callback and requests the numbers over WAN by devid or over LAN by hkid,
 * depending on isOnline. Each callback delivers one number on the UI thread, and that number goes
 * into the next field in order. The set button joins all five fields into one key=value string,
 * sends it through the same WAN/LAN choice and closes the screen after a second.
 */
package x1.Studio.Ali.VideoConfig;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import x.quintezz.cam.R;

import x1.Studio.Core.IServiceCall;
import x1.Studio.Core.ITelephonesCallback;
import x1.Studio.Core.OnlineService;

public class ConfigTelephones extends Activity {

	private EditText numberEdit_0, numberEdit_1, numberEdit_2, numberEdit_3, numberEdit_4;
	private TextView numberText_0, numberText_1, numberText_2, numberText_3, numberText_4;
	private TextView returnBtn, setBtn;
	private EditText[] numberEdit;
	private TextView[] numberText;
	private IServiceCall Service;
	private boolean isOnline;
	private int hkid;
	private String devid;
	private ProgressDialog progressDialog;
	/**
	 * Index of the next field to fill from a callback; it advances once per received number and is
	 * reset to 0 in ExitServiceBind.
	 */
	private int numberCount = 0 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.video_telephone);

		// Binding is asynchronous, so Service stays null until onServiceConnected runs; the fetch
		// is therefore started there, not here.
		bindService(new Intent(this, OnlineService.class), serviceConnection,
				Context.BIND_AUTO_CREATE);

		initView();

		setBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setData();

			}
		});

		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Runs once per delivered number: the first call hides the dialog opened by getTelephoneInfo
	 * and fills field 0, the next fills field 1, and so on.
	 */
	private void getNumber(String number) {
		progressDialog.dismiss();
		numberEdit[numberCount].setText(number);
		numberCount++;
	}
	
	private void initView() {
		progressDialog = new ProgressDialog(this);
		
		numberEdit_0 = (EditText) findViewById(R.id.devtelephoneEdit1);
		numberEdit_1 = (EditText) findViewById(R.id.devtelephoneEdit2);
		numberEdit_2 = (EditText) findViewById(R.id.devtelephoneEdit3);
		numberEdit_3 = (EditText) findViewById(R.id.devtelephoneEdit4);
		numberEdit_4 = (EditText) findViewById(R.id.devtelephoneEdit5);
		numberText_0 = (TextView) findViewById(R.id.devtelephoneText1);
		numberText_1 = (TextView) findViewById(R.id.devtelephoneText2);
		numberText_2 = (TextView) findViewById(R.id.devtelephoneText3);
		numberText_3 = (TextView) findViewById(R.id.devtelephoneText4);
		numberText_4 = (TextView) findViewById(R.id.devtelephoneText5);
		numberEdit = new EditText[] { numberEdit_0, numberEdit_1, numberEdit_2, numberEdit_3, numberEdit_4 };
		numberText = new TextView[] { numberText_0, numberText_1, numberText_2, numberText_3, numberText_4 };
		for (int i = 0; i < numberText.length; i++) {
			// Labels are numbered from 1, so label index 0 gets the format string filled with 1.
			numberText[i].setText(String.format(getResources().getString(R.string.str_alarm_phonenumber),(i+1)));
		}
		returnBtn = (TextView) super.findViewById(R.id.btn_return);
		setBtn = (TextView) super.findViewById(R.id.btn_set);
		// A missing extra defaults to online, so devid is used and hkid is ignored; hkid itself
		// defaults to 0.
		isOnline = getIntent().getBooleanExtra("isOnline", true);
		hkid = getIntent().getIntExtra("hkid", 0);
		devid = getIntent().getStringExtra("devid");
		
	}

	/**
	 * Needs Service to be set; it is called from onServiceConnected right after the callback is
	 * registered, so replies reach TelephonesCallback.
	 */
	private void getTelephoneInfo() {
		progressDialog.setMessage(getResources().getString(R.string.str_gettingdata));
		progressDialog.show();
		if (isOnline) {
			Service.getWanAlarmPhone(devid, 0);
		} else
			Service.getLanAlarmPhone(hkid, 0);
	}
	
	/**
	 * Uses the same isOnline branch as the fetch, so numbers are written back over the path they
	 * were read from. Without the service, or when the device refuses (-1), the failure is shown.
	 */
	private void setData(){
		if (Service == null) {
			Toast.makeText(getApplicationContext(), R.string.str_video_failure, Toast.LENGTH_SHORT).show();
			return;
		}
		int result;
		if (isOnline) {
			result = Service.setWanAlarmPhone(devid, getPram(), 0);
		} else
			result = Service.setLanAlarmPhone(hkid, getPram(), 0);
		if (result == -1) {
			Toast.makeText(getApplicationContext(), R.string.str_video_failure, Toast.LENGTH_SHORT).show();
			return;
		}
		
		Toast.makeText(getApplicationContext(), R.string.str_config_success, Toast.LENGTH_SHORT).show();
		// The toast stays visible briefly before the activity closes one second later.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				finish();
			}
		}, 1000);
		
	}
	
	/**
	 * Builds, for example, "phone0=123;phone1=;phone2=;phone3=;phone4=;" in field order; empty
	 * fields still produce their key with no value.
	 */
	private String getPram() {
		StringBuffer buffer = new StringBuffer();
		
		for (int i = 0; i < numberEdit.length; i++) {
			buffer.append("phone" +i +"="+numberEdit[i].getText().toString() +";");
		}
		
		System.out.println(buffer.toString());
		return buffer.toString();
	}
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				// The cast works only if the binder returned by OnlineService itself implements
				// IServiceCall.
				Service = (IServiceCall) service;
				Service.registerCallback(TelephonesCallback);
				getTelephoneInfo();
			} catch (Exception e) {
				Service = null;
				if (e.getClass().getName().equals("RemoteException")) {
					Log.d("Data", "Service can't registerCallback");
				} else {
					Log.d("Data", "Service can't connected");
				}
			}
		}
		public void onServiceDisconnected(ComponentName className) {
			Service = null;
		}
	};

	/**
	 * Both LAN and WAN replies go through getNumber on the UI thread, because binder callbacks may
	 * arrive off the main thread and views may only be touched there.
	 */
	private ITelephonesCallback TelephonesCallback = new ITelephonesCallback.Stub() {

		@Override
		public void GetLanTelephonesCallBack(final String number) throws RemoteException {
			runOnUiThread(new Runnable() {
				public void run() {
					getNumber(number);
					System.out.println(number);
				}
			});
		}

		@Override
		public void GetWanTelephonesCallBack(final String number) throws RemoteException {
			runOnUiThread(new Runnable() {
				public void run() {
					getNumber(number);
					System.out.println(number);
				}
			});
		}
	};

	protected void onDestroy() {
		unbindService(serviceConnection);
		ExitServiceBind();
		super.onDestroy();
	}

	/**
	 * Resets the fill index, then unregisters the callback only if OnlineService is still among
	 * the running services and a connection was made.
	 */
	private void ExitServiceBind() {
		numberCount=0;
		ActivityManager myManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Asks ActivityManager for at most 70 running services.
		boolean isStart = ServiceIsStart(myManager.getRunningServices(70),
				OnlineService.class.getName());
		if (isStart && Service != null) {
			// 取消监听
			Service.unregisterCallback(TelephonesCallback);
			if (serviceConnection != null) {
				try {
					getApplicationContext().unbindService(serviceConnection);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Searches linearly by fully qualified class name and returns false for an empty list.
	 */
	private boolean ServiceIsStart(
			List<ActivityManager.RunningServiceInfo> mServiceList,
			String className) {
		boolean isStart = false;
		for (int i = 0; i < mServiceList.size(); i++) {
			if (className.equals(mServiceList.get(i).service.getClassName())) {
				isStart = true;
				break;
			}
		}

		return isStart;
	}

}
