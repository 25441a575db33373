/*
 * Changes a device's access password and permission level through OnlineService. onCreate binds
 * the service, and the connection registers the result callback. The set button runs a task whose
 * real work happens in onPostExecute on the main thread: it checks the fields, shows a progress
 * dialog and sends the request. GetAccessResultCallBack then closes the dialog and, on success,
 * finishes the screen a second later. On destroy the callback is unregistered and the service is
 * stopped if it is still running.
 */
package x1.Studio.Ali.VideoConfig;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import x.quintezz.cam.R;

import x1.Studio.Core.IServiceCall;
import x1.Studio.Core.ISetAccessCallback;
import x1.Studio.Core.OnlineService;
import x1.oem.UI.xProgressDialog;
import x1.oem.UI.xToast;

/**
 * 访问授权配置窗口
 *
 */
public class SetAccessPwd extends Activity {
	

	private EditText pwdEdit;
	private Spinner popedomSpinner = null;
	private EditText newPwdEdit;
	private EditText confrimPwdEdit;
	private TextView record;
	private TextView watch;
	private TextView opearte;
	private TextView btnSetPwd;
	private TextView returnBtn = null;
	/**
	 * Identifies the device in the SetAccessPwdEX request.
	 */
	private String devid;
	/**
	 * Stays null until the service is connected, and again after a disconnect or a failed
	 * registration; onPostExecute refuses to send while it is null.
	 */
	private IServiceCall Service;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.video_set_accesspwd);

		 devid = getIntent().getStringExtra("devid");
		bindService(new Intent(this, OnlineService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		

		popedomSpinner = (Spinner) super.findViewById(R.id.popedom_sp);
		pwdEdit = (EditText) findViewById(R.id.pwd_edit);
		newPwdEdit = (EditText) findViewById(R.id.new_pwd_edit);
		confrimPwdEdit = (EditText) findViewById(R.id.confrim);
		btnSetPwd = (TextView) findViewById(R.id.btn_setPwd);
		watch= (TextView) findViewById(R.id.watch);
		record = (TextView) findViewById(R.id.record);
		opearte = (TextView) findViewById(R.id.opearte);
		returnBtn = (TextView) super.findViewById(R.id.btn_return);

		// Three choices built from the on-screen labels, each adding one right to the previous
		// one; the position plus 1 is sent as the level.
		List<String> popedomList = new ArrayList<String>();
		popedomList.add(watch.getText().toString());
		popedomList.add(watch.getText().toString()+"-"+record.getText().toString());
		popedomList.add(watch.getText().toString()+"-"+record.getText().toString()+"-"+opearte.getText().toString());

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				popedomList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		popedomSpinner.setAdapter(adapter);
		// Watch-record-operate (3) is preselected.
		popedomSpinner.setSelection(popedomList.size() - 1);

		btnSetPwd.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				new SetAccessPwdTask().execute();
				
			}
		});

		returnBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				Service = (IServiceCall) service;

				// Registers the callback that receives the result of SetAccessPwdEX.
				Service.registerCallback(SetAccessCallback);
			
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
	
	private ISetAccessCallback SetAccessCallback = new ISetAccessCallback.Stub() {
		
		@Override
		public void GetAccessResultCallBack(int result) throws RemoteException {

			// Result 1 means success and 0 means a wrong old password; any other value only closes
			// the progress dialog.
			if(result==1)
			{
				xToast.makeText(SetAccessPwd.this, R.string.str_config_success).show();
				// The screen closes 1000 ms after the success toast.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						SetAccessPwd.this.finish();
					}
				}, 1000);
			}else if(result==0){
				xToast.makeText(SetAccessPwd.this, R.string.str_oldaccpwd_error).show();
			}
			// Runs for every result, so the dialog opened in onPostExecute always closes once an
			// answer arrives.
			xProgressDialog.close();
		}
	};

	@Override
	protected void onDestroy() {
		// Unbinds, then ExitServiceBind unregisters the callback and stops OnlineService if it is
		// running.
		unbindService(serviceConnection);
		ExitServiceBind();
		super.onDestroy();
	}
	private void ExitServiceBind() {
		//确定OnlineService服务有没运行
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 10 running services are searched.
		List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager.getRunningServices(10);
		if (ServiceIsStart(mServiceList, OnlineService.class.getName())) {
			if (Service != null) {
				//注销回调监听获得数据反馈信息
				Service.unregisterCallback(SetAccessCallback);
				
				if (serviceConnection != null) {
					try {
						getApplicationContext().unbindService(serviceConnection);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Stops OnlineService after unbinding, as well as dropping this screen's callback.
				getApplicationContext().stopService(new Intent(SetAccessPwd.this, OnlineService.class));
			}
		}
	}
	
	
	/**
	 * Linear search of the running services by class name.
	 */
	private boolean ServiceIsStart(List<ActivityManager.RunningServiceInfo> mServiceList, String className) { 
		for (int i = 0; i < mServiceList.size(); i++) {
			if (className.equals(mServiceList.get(i).service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	/**
	 * doInBackground only returns 1; checking the fields and sending the request happen in
	 * onPostExecute on the main thread.
	 */
	private class SetAccessPwdTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (Service == null) {
				xToast.makeText(SetAccessPwd.this, R.string.str_video_failure).show();
				return;
			}

			String userPwd = pwdEdit.getText().toString();
			String newUserPwd= newPwdEdit.getText().toString();
			String confrimPwd = confrimPwdEdit.getText().toString();

			
			// The old password must not be empty and the new one must equal the confirmation; an
			// empty new password passes when the confirmation is empty too.
			if (!userPwd.equals("")) {
				if (newUserPwd.equals(confrimPwd)) {	
					xProgressDialog.showMsg(getResources().getString(R.string.str_setting), SetAccessPwd.this, null);
					
					// The new password is passed before the old one, then the permission picked in
					// the spinner (1 watch, 2 watch-record, 3 watch-record-operate) and 202.
					Service.SetAccessPwdEX(devid, newUserPwd, userPwd, popedomSpinner.getSelectedItemPosition() + 1, 202);
				}else{
					// Mismatched new and confirm passwords are reported without sending anything.
					Toast.makeText(SetAccessPwd.this, R.string.str_str_cpassworderr,Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(SetAccessPwd.this, R.string.str_add_requiredempty, Toast.LENGTH_SHORT).show();
			}

		}

	}
}
