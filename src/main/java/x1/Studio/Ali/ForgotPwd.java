/*
 * Screen that sends an account name, current password and new password to the bound OnlineService.
 * onCreate binds the service and wires the two buttons. The connection callback stores the binder
 * cast to IServiceCall, and a submit reaches the service only after that has happened. Empty
 * fields get a toast instead of a call.
 */
package x1.Studio.Ali;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import x.quintezz.cam.R;

import x1.Studio.Core.IServiceCall;
import x1.Studio.Core.OnlineService;
import x1.oem.UI.xToast;

/**
 * Changes an account's password through the bound OnlineService; the service's toast tells the
 * outcome.
 */
public class ForgotPwd extends Activity {
	private IServiceCall Service;
	private EditText accountEdit, curPwdEdit, newPwdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_pwd);
		// Binding completes asynchronously; until onServiceConnected runs, Service stays null.
		bindService(new Intent(this, OnlineService.class), serviceConnection, BIND_AUTO_CREATE);
		accountEdit = (EditText) findViewById(R.id.forgot_account_edit);
		curPwdEdit = (EditText) findViewById(R.id.forgot_curpwd_edit);
		newPwdEdit = (EditText) findViewById(R.id.forgot_newpwd_edit);
		findViewById(R.id.forgot_btn_submit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = accountEdit.getText().toString().trim();
				String curPwd = curPwdEdit.getText().toString();
				String newPwd = newPwdEdit.getText().toString();
				// The account is trimmed but the passwords are not, so spaces count as content in
				// them.
				if (account.length() == 0 || curPwd.length() == 0 || newPwd.length() == 0) {
					xToast.makeText(ForgotPwd.this, R.string.str_UserName_And_PassWord_No_Empty).show();
				} else if (Service != null) {
					Service.ForgotPwd(account, curPwd, newPwd);
					// The screen closes right after the request is sent, without waiting for its
					// outcome.
					finish();
				}
			}
		});
		findViewById(R.id.forgot_btn_return).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Pairs with the bind in onCreate; the service connection is released before the activity
		// is torn down.
		unbindService(serviceConnection);
		super.onDestroy();
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast works because the service hands back its IServiceCall binder directly
			// within this process.
			Service = (IServiceCall) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Service = null;
		}
	};
}
