/*
 * Logs in to the online service in the background using the "Name" and "Word" intent extras, with
 * no visible screen of its own. Once bound, it quits any current session, registers its callback,
 * starts a login, and finishes immediately. The work then continues through the callback: a login
 * result leads to RegionOnlineServer, and RegionMonServerCallBack ends the chain. The callback
 * reaches the service through the shared Service field, which is cleared when the service
 * disconnects.
 */
package x1.Studio.Ali;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import x.quintezz.cam.R;

import x1.Studio.Core.IOnlineServiceCallback;
import x1.Studio.Core.IServiceCall;
import x1.Studio.Core.OnlineService;

public class NetConnect extends Activity {

	private IServiceCall Service;
	private String userName;
	private String passWord;
	private ServiceConnection SerConnection = new ServiceConnection(){
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service){
			try {
				// The cast throws ClassCastException if the binder is not an IServiceCall; that is
				// caught below.
				Service = (IServiceCall) service;
				Service.Quit();
				// Registered before Login so that the login result reaches this callback.
				Service.registerCallback(OnlineServiceCallback);   
				Service.Login(userName,passWord,getResources().getString(R.string.Host));
				// The activity closes at once; the rest of the flow runs through the registered
				// callback object.
				NetConnect.this.finish();
			} 
			catch(Exception e) {            
				// On any failure the reference is dropped and the activity closes as well.
				Service = null;
				if( e.getClass().getName().equals("RemoteException") ) {
					Log.d("Data", "Service can't registerCallback");
				}
				else {
					Log.d("Data", "Service can't connected");
				}
				NetConnect.this.finish();
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Service = null;
		}
	};
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		userName = i.getStringExtra("Name");
		passWord = i.getStringExtra("Word");
		
		// BIND_AUTO_CREATE creates the service if it is not running; the connection arrives
		// asynchronously in onServiceConnected.
		bindService(new Intent(NetConnect.this, OnlineService.class),SerConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onDestroy(){
		// Pairs with the bindService call in onCreate.
		unbindService(SerConnection);
		super.onDestroy();
	}

	private IOnlineServiceCallback OnlineServiceCallback = new IOnlineServiceCallback.Stub() {

		@Override
		public void LoginCallBack(int result) throws RemoteException {
			System.out.println("RegionOnlineServer...........");
			// Called whatever the login result; RegionMonServerCallBack then handles the outcome.
			Service.RegionOnlineServer();
		}

		@Override
		public void GetDeviceListCallBack() throws RemoteException {
		}

		@Override
		public void RegionMonServerCallBack(int result) throws RemoteException {
			// 1: logged in again; the list is asked for as Splash does, and reaches Main's device
			// list callback.
			if (result == 1)
				Service.GetDeviceList();
			// Done: the service gives login results to its first callback only, so this one must not stay.
			Service.unregisterCallback(this);
		}

		@Override
		public void GetMenCiValue(int value) throws RemoteException {
		}

		@Override
		public void GetMenCiStatus(int status) throws RemoteException {
		}

		@Override
		public void GetPushInfo(String p) throws RemoteException {
		}

	};

}
