/*
 * Shows an animated splash screen while it binds OnlineService, checks connectivity, and then
 * either logs in or enters LAN mode before opening Main. onCreate binds the service and takes the
 * mode and credentials from the intent extras or from the default Account. The connection then
 * runs LoadingAsyncTask, whose result starts the online callback chain (Login, RegionOnlineServer,
 * GetDeviceList) or a delayed offline jump. Fields such as Service, IsOnline, IsKill and
 * IsRegisterServiceCallback carry state between the UI thread, worker threads and binder
 * callbacks. The back key, the error dialog and a failed login all return to Start, and
 * ExitServiceBind decides whether to unregister the callback and stop the service.
 */
package x1.Studio.Ali;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import x.quintezz.cam.R;

import x1.Studio.Core.Account;
import x1.Studio.Core.IOnlineServiceCallback;
import x1.Studio.Core.IServiceCall;
import x1.Studio.Core.OnlineService;
import x1.Studio.Core.StandardProcesses;
import x1.Studio.Core.Tool;
import x1.oem.UI.xToast;

public class Splash extends Activity
{                   
    /**
     * The loading flow begins here: the check task runs only after the binder has arrived.
     */
    private ServiceConnection SerConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            try
            {
                // The binder is cast directly. A binder of another type throws ClassCastException,
                // and an AsyncTask executed a second time (after a reconnection) throws
                // IllegalStateException; the catch below turns both into Service = null.
                Service = (IServiceCall)service;
                               
                // loadingTask is created at the end of onCreate; a connection that arrives first finds it
                // null and the check never runs for this activity.
                if (loadingTask != null)
                    loadingTask.execute(IsOnline ? 1 : 0);
            }
            catch (Exception e)
            {
                // With Service null, doInBackground returns -1, and onKeyDown and ExitServiceBind
                // skip their service calls.
                Service = null;
                
                if (e.getClass().getName().equals("RemoteException")) 
                    Log.d("Data", "Service can't registerCallback");
                else
                    Log.d("Data", "Service can't connected");
            }       
        }

        public void onServiceDisconnected(ComponentName name)
        {
            // Android calls this only when the service connection is lost, not on unbindService,
            // so the field still holds the binder after onDestroy unbinds.
            Service = null;
        }
    }; 
    
    private IServiceCall Service;
    private LoadingAsyncTask loadingTask;
    private ProgressDialog UpdateProgressDialog;
    private String UserName,PassWord;    
    private boolean IsLanInit;
    /**
     * IsKill is set only by the back path and makes ExitServiceBind stop the service;
     * IsRegisterServiceCallback is set when the check returns 1.
     */
    private boolean IsUserInfoOK = false, IsKill = false, IsRegisterServiceCallback = false;  
    private Dialog MyDialog = null;
    /**
     * Stays true when there are no extras. doInBackground reads this field, not its task argument.
     */
    private boolean IsOnline = true;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);                 
        setContentView(R.layout.s);
        
        ImageView imge = (ImageView) findViewById(R.id.imageview);        
        imge.setBackgroundResource(R.anim.splash);
       
        // Starts the splash animation once it is ready, then stops polling
        final Thread t = new Thread()
        { 
            public void run()
            {                
                try 
                {   
                    AnimationDrawable ad = (AnimationDrawable)((ImageView) findViewById(R.id.imageview)).getBackground();
                        
                    // Every 100 ms the loop exits if the animation runs, and otherwise calls start
                    // and tries again. Any exception, including an interrupt, ends the loop
                    // silently.
                    while (true)
                    {                          
                        sleep(100);                            
                        if ( ad.isRunning() )
                            break;
                        
                        ad.start();
                    }                   
                } 
                catch (Exception e){}
            }
        };
        
        if ( SerConnection != null && !IsKill )
        {
            try
            {
               // Context.BIND_AUTO_CREATE creates the service if
               // not already running; binding starts before the extras are read, so
               // onServiceConnected may fire only after onCreate has set IsOnline and created loadingTask.
               bindService(new Intent(this, OnlineService.class), SerConnection, Context.BIND_AUTO_CREATE);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }          
        }
        
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
       
        if ( bundle != null )
        {       
            String username = (String)bundle.get("Name"), password = (String)bundle.get("Word");
            
            // A missing extra defaults to online mode.
            IsOnline = intent.getBooleanExtra("IsOnline",true); 
                                   
            if ( IsOnline )
            {   
                // Credentials are validated only in online mode. If either is null or empty, a
                // toast is shown and IsUserInfoOK stays false, so the login thread later skips
                // Service.Login and nothing moves on.
                if ( username != null && password != null )
                {
                    if ( password.length() > 0 && username.length() > 0 )
                    {
                        IsUserInfoOK = true;
                        UserName = username;
                        PassWord = password;
                    }
                    else
                        xToast.makeText(this,R.string.str_UserName_And_PassWord_No_Empty).show();
                }               
                else
                    xToast.makeText(this,R.string.str_UserName_And_PassWord_No_Empty).show();
            }           
        }
        else
        {        	
            // Without extras, the credentials come from the default stored Account.
            Account Acc = new Account(this).GetDefault();
            
            if ( Acc.IsCompleteInfo() )
            {
                IsUserInfoOK = true;
                UserName = Acc.getUserName();
                PassWord = Acc.getPassWord();
            }
            else
            {
                // Incomplete stored account: the received intent is reused to reopen Start, so
                // onCreate still goes on to create loadingTask and start the animation thread before this
                // activity finishes.
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(Splash.this, Start.class);    
                
                Bundle b = new Bundle();
                // The same false DataTransportKEY flag that the back path sends to Start.
                b.putBoolean(Start.DataTransportKEY, false);
                
                intent.putExtras(b);
                                
                startActivity(intent);  
                finish();
            }   
        }        
       
        // Created here but executed only from onServiceConnected.
        loadingTask = new LoadingAsyncTask();       
        t.start();
    }
     
    private class GetIPAsyncTask extends AsyncTask<Integer, Integer, Integer>
    {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			return null;
		}
    	
    }
    
    private class LoadingAsyncTask extends  AsyncTask<Integer, Integer, Integer>
    {       
        protected void onCancelled() 
        {  
            super.onCancelled();
        }
         
        /**
         * The argument is ignored. Returns Service.Check's result when online, 1 when offline with
         * a bound service, and -1 when no service is bound.
         */
        protected Integer doInBackground(Integer... isonline)  
        {               
            if ( Service != null )
            {               
                if ( IsOnline )
                	return Service.Check(Splash.this);                
                else
                	return 1;
            }
            
            return -1;          
        }

        protected void onPostExecute(Integer result)
        {
        	// Registers the LAN server once per process, guarded by the shared Tool.IsLanInit
        	// flag, and only while the service is bound (-1 means it was not).
        	if (!Tool.IsLanInit && Service != null)
        	{
        		Service.RegionLanServer();
        		Tool.IsLanInit = true;
        	}
            
            // Results 0 and 2 do nothing. Every other value except 1, including -1, shows the
            // network error dialog.
            if ( result == 0 )
            {
               
            }
            else if ( result == 1 )
            {              
                // This is set in both modes, which is why ExitServiceBind also checks IsOnline:
                // registerCallback is called only online.
                IsRegisterServiceCallback = true;                
                
                if ( IsOnline )
                {
                    Service.registerCallback(OnlineServiceCallback);
                    
                    // Login runs on its own thread because getIP does a DNS lookup, and Android
                    // rejects network calls on the main thread.
                    new Thread(new Runnable() {
                                     
                        public void run() {
                             
                       String host=getResources().getString(R.string.Host).trim();

						if(IsUserInfoOK)
						{
							// When the Host resource is empty, reading it again gives the same
							// empty value. Only when Global.getTimeZone() returns 7 or 9 is the
							// fixed host used; otherwise getIP gets the empty string.
							if(host.equals(""))
							{
								host = getResources().getString(R.string.Host).trim();
								
								if(Global.getTimeZone()==7 || Global.getTimeZone()==9)
								{
									host = "www.camhost.example";
								}
							}

							// The answer comes back through LoginCallBack.
							Service.Login(UserName,PassWord,getIP(host));
						}
						
                       }
                           }).start();
                }
                else
                {
                	// RefreshLan runs only once the LAN server has been registered; onPostExecute
                	// registers it above whenever the service is bound.
                	if (Tool.IsLanInit)
                		Service.RefreshLan();
                    
                    // Offline mode skips login and opens Main after a one-second delay.
                    AutoGoToDeviceList();
                }
            }
            else if ( result == 2 )
            {
            	
            }
            else
            {
                ShowInfoDialog(R.string.str_Net_Error);
            }            
        }
    } 
    
    /**
     * Returns the "ip" value from the private "ipFlag" preferences, or "" when it is absent.
     */
    private String getIpAdd()
    {
    	SharedPreferences sharedPreferences = this.getSharedPreferences("ipFlag", Context.MODE_PRIVATE); 
    	
    	return sharedPreferences.getString("ip","");
    }

    /**
     * These AIDL stub methods run on binder threads. Login success leads to RegionOnlineServer,
     * then RegionMonServerCallBack, then GetDeviceList, then GetDeviceListCallBack, which opens
     * Main.
     */
    private IOnlineServiceCallback OnlineServiceCallback = new IOnlineServiceCallback.Stub() 
    {
        public void LoginCallBack(int results) throws RemoteException
        {        	
            // Cancels the check task only if it is still pending or running; by this point it has
            // normally finished, so this usually does nothing.
            ClearLoadingAsyncTask();
            
            if ( results == 0 )
            {           	
                // The next step is reported in RegionMonServerCallBack.
                Service.RegionOnlineServer();
            }
            else
            {
                // Any nonzero result takes the back-key path: the service quits, IsKill is set and
                // Start opens.
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }            
        }
       
        public void GetDeviceListCallBack() throws RemoteException
        {
            GoToDeviceList();
        }
       
        public void RegionMonServerCallBack(int results) throws RemoteException
        {
            // Only 1 continues the chain. Any other value quits the service and shows a toast
            // while the splash stays open.
            if ( results == 1 ) 
            {
            	System.out.println(".....callback for slpash.....");
                Service.GetDeviceList();
            }
            else
            {
                Service.Quit();
                xToast.makeText(Splash.this,R.string.str_Login_Error).show();
            }            
        }

		// The splash ignores push and the other status events.
		@Override
		public void GetPushInfo(String info) throws RemoteException {
					
		}

		@Override
		public void GetMenCiStatus(int status) throws RemoteException {
			
			
		}

		@Override
		public void GetMenCiValue(int Type) throws RemoteException {
			
		}
    };  
    
    private void GoToDeviceList()
    {   	
        // GoToDeviceList runs on a binder thread or on the worker from AutoGoToDeviceList, not the main
        // thread.
        new StandardProcesses(this).Set(Splash.this, true);
           
        if ( Service != null )
        	Service.Somatosensory(0);
        
        // IsKill is still false on this path, so the callback is unregistered but the service
        // keeps running for Main.
        ExitServiceBind();
        
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        
        if ( IsOnline )
        	Tool.IsLogin = true;
        
        // The key here is "isOnline" with a lowercase i, unlike the "IsOnline" extra this activity
        // reads.
        bundle.putBoolean("isOnline", IsOnline);
        
        intent.putExtras(bundle);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(Splash.this, Main.class);                
        startActivity(intent); 
        finish();
        
        System.gc();
    }
    
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returns true for every key, so all key events are consumed, not only back.
        if ( keyCode == KeyEvent.KEYCODE_BACK )
        {      	
        	// Quits the service when it is bound. This method is also called with a null event by
        	// the dialog and the login callback.
        	if ( Service != null )
        		Service.Quit();
            IsKill = true;        
            
            if ( MyDialog != null )
                if ( MyDialog.isShowing() )
                    MyDialog.dismiss();
                   
            Intent intent = new Intent();                          
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, Start.class);
            
            Bundle b = new Bundle();
            b.putBoolean(Start.DataTransportKEY, false);
            
            intent.putExtras(b);
            
            startActivity(intent);  
            finish();
        }
        
        return true;
    }   
    
    protected void onDestroy()
    {
    	// Unbinding does not clear Service, so ExitServiceBind below can still unregister the
    	// callback and stop the service.
    	unbindService(SerConnection); 
    	
        ClearLoadingAsyncTask();
        ExitServiceBind();
        
        super.onDestroy();        
    }
    
    private void ExitServiceBind()
    {
         ActivityManager acmanager = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);  
            
         // Only the first 70 running services are inspected. If OnlineService is not among them,
         // nothing is unregistered or stopped.
         if ( ServiceIsStart(acmanager.getRunningServices(70), OnlineService.class.getName()) )
         {
             if ( Service != null )
             {            	 
             	if ( IsRegisterServiceCallback && IsOnline )
             		Service.unregisterCallback(OnlineServiceCallback);
             	
                 if ( IsKill )                
                 	getApplicationContext().stopService(new Intent(this, OnlineService.class));
             }
         }
    }
    
    private boolean ServiceIsStart(List<ActivityManager.RunningServiceInfo> sers, String classname)
    {      
        boolean isStart = false;

        // Linear scan that stops at the first class-name match; an empty list returns false.
        for (int i = 0; i < sers.size(); i++)
        {
            if ( classname.equals(sers.get(i).service.getClassName()) ) 
            {
                isStart = true;
                break;
            } 
        }
        
        return isStart;       
    }    
    
    private void AutoGoToDeviceList()
    {   	
    	final Thread t = new Thread()
    	{    		
    		public void run()
    		{
    			try
    			{
    				// A one-second pause before leaving; an interrupt skips the transition
    				// silently.
    				sleep(1 * 1000);
    				
    				GoToDeviceList();
    			}
    			catch ( Exception e ) {}
    		}    		
    	};
    	
    	t.start();
    }
    
    private void ClearLoadingAsyncTask()
    { 
        if ( loadingTask != null )
        {
            // FINISHED tasks are left alone. cancel(true) interrupts the worker, and onCancelled
            // then runs instead of onPostExecute.
            if ( (loadingTask.getStatus() == AsyncTask.Status.RUNNING) || (loadingTask.getStatus() == AsyncTask.Status.PENDING) )
            {
                loadingTask.cancel(true); 
                
                Log.d("SSSSSSSSSSS","~~~!!!!! Canceled ClearLoadingAsyncTask......");
            }    
        }
    }
    
	// Resolves the host; falls back to the configured IP unless the result is a dotted IPv4 address
	private String getIP(String hostname)
	{
		String ip=null;
		try {
			ip = InetAddress.getByName(hostname).getHostAddress();

			char[] ch=ip.toCharArray();
			int count=0;
			for(int i=0;i<ch.length;i++)
			{
				if(ch[i]=='.')
					count++;
			}

			if(count!=3 || ch.length> 15)
			{
				ip =getResources().getString(R.string.IP);
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			// A host that cannot be resolved also falls back to the configured IP, so the method
			// does not return null.
			ip =getResources().getString(R.string.IP);
			System.out.println("获取失败");
		}

		return ip;
	}
    
    private void ShowInfoDialog(int DialogMessage)
    {  	
    	
    	// The dialog cannot be cancelled, so its only button is the way out, and it leads into the
    	// back-key path. Keeping it in MyDialog lets onKeyDown dismiss it before the activity
    	// finishes.
    	MyDialog = new AlertDialog.Builder(this)
        .setCancelable(false) 
        .setTitle(R.string.str_Tips)       
        .setMessage(DialogMessage)       
        .setPositiveButton(R.string.str_Sure, new DialogInterface.OnClickListener()   
        {               
            public void onClick(DialogInterface dialog, int which)  
            {   
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }                	
        })             
        .create();
    
    	if ( MyDialog != null )
    		if ( !MyDialog.isShowing() )
    			MyDialog.show();
    }  
}
