/*
 * Lets the user change a password through the bound OnlineService. The service is bound in
 * onCreate, and Service is set once the connection arrives. The update button passes the field
 * text to updataPwd, which reports failure with -1; on any other result the activity closes after
 * one second. The checkbox toggles whether the field shows its text.
 */
package x1.Studio.Ali.VideoConfig;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import x.quintezz.cam.R;

import x1.Studio.Core.IServiceCall;
import x1.Studio.Core.OnlineService;

public class ConfigUpdataPwd extends Activity {

	private EditText pwdEdit;
	private CheckBox showPwdCb;
	private TextView btnSetPwd;
	private TextView returnBtn = null;
	/**
	 * Null until onServiceConnected runs and again after a disconnect; a click before connection
	 * throws inside the try and is only printed.
	 */
	private IServiceCall Service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.video_updata_pwd);

		bindService(new Intent(this, OnlineService.class), serviceConnection, Context.BIND_AUTO_CREATE);

		pwdEdit = (EditText) findViewById(R.id.pwd_edit);
		showPwdCb = (CheckBox) findViewById(R.id.showpwd_cb);
		btnSetPwd = (TextView) findViewById(R.id.btn_updatapwd);
		returnBtn = (TextView) super.findViewById(R.id.btn_return);

		btnSetPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					String text = pwdEdit.getText().toString();
					// Only -1 counts as failure and shows a toast; every other return value
					// schedules the close without any message.
					if (Service.updataPwd(text) == -1) {
						Toast.makeText(ConfigUpdataPwd.this, R.string.str_video_failure, Toast.LENGTH_SHORT).show();
					} else
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								finish();
							}
						}, 1000);
					
						
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		showPwdCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (showPwdCb.isChecked()) {
					// The visible-password variation shows the typed characters in plain text.
					pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					// The text class combined with the password variation masks the input again.
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	protected void onDestroy() {
		// Releases the binding made in onCreate.
		unbindService(serviceConnection);
		super.onDestroy();
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				Service = (IServiceCall) service;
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

	
}
