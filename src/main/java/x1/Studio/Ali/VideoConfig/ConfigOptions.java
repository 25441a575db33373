/*
 * Lets the user rename a device. onCreate binds OnlineService and shows devid and devName from the
 * intent extras. On the update button, the edited name is encoded with the charset from
 * Global.getLocal and sent through the bound IServiceCall. A result other than -1 triggers a
 * device-list refresh, and the screen then closes unless a call threw. Service is set in
 * onServiceConnected and cleared on disconnect, so it stays null until binding completes;
 * onDestroy unbinds and then runs ExitServiceBind.
 */
package x1.Studio.Ali.VideoConfig;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import x.quintezz.cam.R;

import x1.Studio.Ali.Global;
import x1.Studio.Core.IServiceCall;
import x1.Studio.Core.OnlineService;

public class ConfigOptions extends Activity {
	private EditText devNameEdit;
	private TextView  devIdView;
	private String devid,devName;
	private TextView btnUpdataName;
	private TextView returnBtn;
	   private IServiceCall Service;
		// 声明一个ServiceConnection对象
		private ServiceConnection serviceConnection =new ServiceConnection() {
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
			  try{
					// The binder is cast directly to IServiceCall. Any exception here leaves
					// Service null and is logged under the tag Data.
					Service =  (IServiceCall)service;	
		 		  }catch(Exception e)
				{
					Service = null;
					if(e.getClass().getName().equals("RemoteException"))
						Log.d("Data", "Service can't registerCallback");
	
					else Log.d("Data", "Service can't connected");
				}
	 	}	
	@Override
	public void onServiceDisconnected(ComponentName name) {
	        Service =null;
			}
		};
@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.video_options);
		bindService(new Intent(this, OnlineService.class), serviceConnection,Context.BIND_AUTO_CREATE);
	    devid = getIntent().getStringExtra("devid");
	    devName = getIntent().getStringExtra("devName");
	    devNameEdit = (EditText) findViewById(R.id.devNameEdit);
	    devIdView = (TextView) findViewById(R.id.devIdView);
	    btnUpdataName=(TextView) findViewById(R.id.btn_updataDevName);
	    returnBtn=(TextView)super.findViewById(R.id.btn_return);
	    devIdView.setText(devid);
	    devNameEdit.setText(devName);
	    
		btnUpdataName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					// The byte count, not the character count, is passed on. With a multi-byte
					// charset they differ; for example, two Chinese characters take 6 bytes in
					// UTF-8.
					byte[] devNamebyte = devNameEdit.getText().toString().getBytes(Global.getLocal(ConfigOptions.this));
					// If binding has not finished, Service is null. The exception is caught and
					// printed, and the screen stays open.
					int result = Service.updataDevName(devid, devNamebyte, devNamebyte.length, 0);
				    if(result != -1){Service.GetDeviceList();}
				    finish();
				}
				catch(Exception e)
				{
				e.printStackTrace();
				}
			}
		});
		
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ConfigOptions.this.finish();
			}
		});
	}

@Override
 protected void onDestroy() {
        unbindService(serviceConnection);
        ExitServiceBind();
        super.onDestroy();
            }

	   // 服务在运行时解除绑定
	   private void ExitServiceBind() {
		   // Only the first 70 running services are searched. The second unbind goes through the
		   // application context and runs only when OnlineService appears in that list and Service
		   // is non-null; any exception is printed.
		   if (ServiceIsStart(((ActivityManager)
					getSystemService(ACTIVITY_SERVICE))
						.getRunningServices(70),
					OnlineService.class.getName()) && Service !=null) {

			   if (serviceConnection !=null && Service !=null) {
				   try{
					   getApplicationContext().unbindService(serviceConnection);

				   }catch(Exception e)
				   {e.printStackTrace();}}}}

	   // 获取服务运行状态
	   private boolean ServiceIsStart(List<ActivityManager.RunningServiceInfo> list, String className) {

		   boolean isStart = false;
		   // Linear search that stops at the first class-name match; an empty list gives false.
		   for (int i = 0;i < list.size();i++) {
			   if(className.equals(list.get(i).service.getClassName()))
			   {
				   isStart = true;
				   break;
			   }

		   }
		   return isStart;
	   }
}
