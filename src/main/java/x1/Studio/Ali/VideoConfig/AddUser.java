/*
 * Collects a new account's name, password (typed twice) and email address, and submits them
 * through the OnlineService, which is bound in onCreate and unbound in onDestroy. The Service
 * field stays null until onServiceConnected runs, so the add button checks it before doing
 * anything else. The input passes three checks before Service.addUser is called with the trimmed
 * Host resource: the two passwords match, the email fits a pattern and the name has no space. A
 * result other than -1 sends the user back to the Start activity and closes this screen.
 */
package x1.Studio.Ali.VideoConfig;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import x.quintezz.cam.R;

import x1.Studio.Ali.Start;
import x1.Studio.Core.IServiceCall;
import x1.Studio.Core.OnlineService;
import x1.oem.UI.xToast;

public class AddUser extends Activity {
	/**
	 * Set only by serviceConnection; null before the binding completes, after a disconnect, or
	 * when the cast in onServiceConnected fails.
	 */
	private IServiceCall Service;//Service控制接口
	private EditText nameEdit,pwdEdit,verifyPwdEdit,emailEdit;
	private TextView btnAdduser,btnReturn;//添加用户
	private String Host;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 super.setContentView(R.layout.video_user_add);
		 // Trimmed so that surrounding whitespace in the resource is not passed on to addUser.
		 Host = getResources().getString(R.string.Host).trim();
		 //绑定服务
		 bindService(new Intent(AddUser.this, OnlineService.class), serviceConnection, BIND_AUTO_CREATE);
		 //用户名
		 nameEdit = (EditText) findViewById(R.id.name_edit);
		 //密码
		 pwdEdit = (EditText) findViewById(R.id.password_edit);
		 //邮件地址框
		 emailEdit = (EditText) findViewById(R.id.email_edit);
		 //验证密码
		 verifyPwdEdit = (EditText) findViewById(R.id.verifypwd_edit);
		 //添加按钮
		 btnAdduser = (TextView) findViewById(R.id.btn_addUser);
		 btnAdduser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Binding is asynchronous, so a click soon after onCreate can arrive before
				// onServiceConnected has set Service.
				if(Service == null){
					Toast.makeText(AddUser.this, R.string.str_video_failure,Toast.LENGTH_SHORT).show();
					return;
				}
				try{
					String verroPwd = verifyPwdEdit.getText().toString();
					String name = nameEdit.getText().toString();
					String PWD = pwdEdit.getText().toString();
					String Email = emailEdit.getText().toString();
					//对比密码
					if(PWD.equals(verroPwd)){
						//验证Email格式
						if(validEmail() && validUserName()){
							// Runs only when both passwords match, the email matches the pattern
							// and the name has no space.
							int result = Service.addUser(name, PWD, Email,Host);
							// Only -1 keeps the user on this form, and no message is shown in that
							// case.
							if(result != -1)
								GoBackLogin();//执行返回到登陆页面的业务逻辑
						}
					}else{//两次密码不同时弹出密码警告。
						Toast.makeText(AddUser.this, R.string.str_str_cpassworderr,Toast.LENGTH_SHORT).show();
					}
				}catch (Exception e) {//任意业务逻辑抛出异常都不执行相关操作，点击此按钮没有任何操作。
					e.printStackTrace();
				}
			}
		 });
		 
		 //返回按钮
		 btnReturn = (TextView) findViewById(R.id.btn_return);
		 btnReturn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		 });
	}
	@Override
	protected void onDestroy() {
		//关闭绑定的服务
		unbindService(serviceConnection);
		super.onDestroy();
	}
	/**
	 * 服务绑定接口
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
	    @Override
	    public void onServiceConnected(ComponentName name, IBinder service) {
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
	    @Override
	    public void onServiceDisconnected(ComponentName name) {
	            Service = null;
	    }
	};
	//验证邮箱是否合法
	private boolean validEmail(){
		boolean bl = true;
		String email = emailEdit.getText().toString();
		// 正则表达式验证对象
		Pattern regex = Pattern.compile("\\w+@(\\w+\\.)+[a-z]{2,3}");
		Matcher matcher = regex.matcher(email);
		boolean isMatched = matcher.find();
		if (isMatched == false) {
			xToast.makeText(getApplicationContext(), R.string.str_format_err)
					.show();
			bl = false;
		}
		return bl;
	}
	//验证用户是否合法
	private boolean validUserName(){
		boolean bl = true;
		String name = nameEdit.getText().toString();
		// Only the plain space character is checked, so an empty name passes. A rejected name
		// shows no toast, so the click has no visible effect.
		if (name.indexOf(" ") != -1) {
			bl = false;
		}
		return bl;
	}
	/**
	 * 返回登陆界面执行点击事件
	 */
	private void GoBackLogin(){
		Intent intent = new Intent();
		intent.setClass(AddUser.this, Start.class);
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER"); 
		// With CLEAR_TOP, an existing Start instance in the task is reused and every activity
		// above it is removed.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		Bundle bundle = new Bundle();
		// Passes IsNeedStartupView=false to Start in the extras.
		bundle.putBoolean("IsNeedStartupView", false);
		intent.putExtras(bundle);
		startActivity(intent);
		// Closes this screen in case Start was not already in the back stack, where CLEAR_TOP
		// would have had nothing to remove.
		finish();
	}
}
