/*
 * Lets the user add a camera device in one of two modes. By default the user enters a device id
 * and a visit password; with the manager box checked, the user enters manager and visit passwords
 * plus a permission level. The activity binds to OnlineService on creation and keeps the binder as
 * an IServiceCall, which it needs both to list LAN devices for the dropdown and to submit the
 * addition. A scan button starts a QR capture activity whose result becomes the activity's intent,
 * and onResume parses that intent to prefill the id and password fields. Submitting calls the
 * service and closes the screen unless the call returns -1.
 */
package x1.Studio.Ali.VideoConfig;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import x.quintezz.cam.R;

import x1.Studio.Core.IServiceCall;
import x1.Studio.Core.OnlineService;
import x1.Studio.Core.Plugin.Manager;
import x1.Studio.Core.Plugin.Type;
import x1.Studio.Core.TerminalLan;
import x1.oem.UI.xToast;

public class AddDevice  extends Activity
{
	 private Manager PluginManager;
	 private TextView btnAddDev;
	 private EditText devNameEdit;
	 private EditText visitPwdEdit;
	 private EditText managerPwdEdit;
	 private EditText setVisitPwdEdit;
	 private EditText devidEdit;
	 private TextView returnBtn = null;
	 private Dialog CloseDialog = null;
	 /**
	  * Null until onServiceConnected runs, and null again after a disconnection. The dropdown and
	  * add actions call it without a null check, so they rely on the binding having completed.
	  */
	 private IServiceCall Service;
	 
	 private String devid;
	 private String visitPwd;
	 private String devAlias;
	 private String managerPwd;
	 private String setvisitPwd;
	 private String watch;
	 private String record;
	 private String opeartor;
	 private String popedom;
	 private String devInfo;
	 /**
	  * Holds the key=value pairs that linkData builds. addDevice creates it before the first pair,
	  * and removeDataStringBuffer drops it after submitting.
	  */
	 private StringBuffer dataStringBuffer;
	 
	 private LinearLayout ManagerLayout;
	 private CheckBox showPwdCb;
	 private CheckBox superCb;
	 private TextView popedomView;
	 private RelativeLayout pwdLayout;
	 private Button btnScan;
	 private ImageView popedomMenu,landevMenu;
	 private List<String> menuItems;
	 private List<TerminalLan> lanTerminals;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.video_device_add);
		if(PluginManager == null)
        {
			PluginManager = new Manager(getApplicationContext(),Type.Scan);
        }
		devidEdit = (EditText)this.findViewById(R.id.devid_edit);
		devNameEdit = (EditText)this.findViewById(R.id.name_edit);
		visitPwdEdit = (EditText)this.findViewById(R.id.visitPwd_edit);
		managerPwdEdit = (EditText)this.findViewById(R.id.managePwd_edit);
		setVisitPwdEdit = (EditText)this.findViewById(R.id.setVisitPwd_edit);
		devidEdit = (EditText)this.findViewById(R.id.devid_edit);
		showPwdCb = (CheckBox)this.findViewById(R.id.showpwd_cb);
		superCb = (CheckBox)this.findViewById(R.id.super_cb);
		
		btnScan = (Button)this.findViewById(R.id.scan_add_btn);
		btnAddDev = (TextView)this.findViewById(R.id.btn_addDev);
		returnBtn = (TextView)super.findViewById(R.id.btn_return);
		
		pwdLayout = (RelativeLayout)this.findViewById(R.id.pwd_layout);
		ManagerLayout = (LinearLayout)this.findViewById(R.id.manager_layout);
		popedomView = (TextView)this.findViewById(R.id.popedom_view);
		popedomMenu = (ImageView)this.findViewById(R.id.popedom_menu);
		landevMenu = (ImageView)this.findViewById(R.id.landev_menu);
		
		// These three strings are the labels the permission view can show, and addDevice compares
		// the view's text with them to choose permission code 1, 2 or 3. Example: if str_add_watch
		// is "Watch" and str_add_record is "Record", record becomes "Watch-Record".
		watch = getResources().getString(R.string.str_add_watch);
		record = getResources().getString(R.string.str_add_watch)+"-"+getResources().getString(R.string.str_add_record);
		opeartor = getResources().getString(R.string.str_add_watch)+"-"+getResources().getString(R.string.str_add_record)+"-"+getResources().getString(R.string.str_add_opeartor);
		
		// BIND_AUTO_CREATE starts the service if it is not running. The service reference arrives
		// later through serviceConnection, not on return from this call.
		bindService(new Intent(this, OnlineService.class), 
                serviceConnection,  
                BIND_AUTO_CREATE);  
		landevMenu.setOnClickListener(new View.OnClickListener() 
		{		
			@Override
			public void onClick(View v) 
			{
				getLanDevice();
				buildLanDevContextMenu(landevMenu, devidEdit);
			}
		});
		
		popedomMenu.setOnClickListener(new View.OnClickListener() 
		{		
			@Override
			public void onClick(View v) 
			{
				menuItems = Arrays.asList(watch, record, opeartor);
				buildLanDevContextMenu(popedomMenu, popedomView);
			}
		});
		showPwdCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{	
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Toggling the input type switches the visit password field between plain and
				// masked text.
				if(isChecked)
				{
					visitPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				else
				{
					visitPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		superCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{	
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Checking the box shows the manager fields and hides the plain visit password
				// row; unchecking does the reverse. addDevice reads the same box to decide which
				// fields to submit.
				if(isChecked)
				{
					isManager();
				}
				else
				{
					noManager();

				}
			}
		});
		btnScan.setOnClickListener(new Button.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				ShowSysScanView();
			}
		});
		btnAddDev.setOnClickListener(new Button.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				addDevice();
			}
		});
		returnBtn.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() 
	{
		unbindService(serviceConnection);
		ExitServiceBind();
		super.onDestroy();
	}

	/**
	 * Unbinds through the application context only when OnlineService is among the running
	 * services and a service reference is held. Any exception from the unbind is printed and
	 * ignored.
	 */
	private void ExitServiceBind()
	{
		// The argument caps the running-service list at 70 entries, so a service beyond that count
		// is treated as not started.
		boolean isStart =  ServiceIsStart(((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(70),OnlineService.class.getName()); 
		if(isStart && this.Service != null && serviceConnection != null)
		{	
			try
			{
				getApplicationContext().unbindService(serviceConnection);
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	//检测服务是否已经启动
	private boolean ServiceIsStart(List<ActivityManager.RunningServiceInfo> mServiceList,String className)
	{
		// Linear scan by class name that stops at the first match; an empty list gives false.
		boolean isStart = false;
		for(int i = 0;i<mServiceList.size();i++)
		{
			if(className.equals(mServiceList.get(i).service.getClassName()))
			{
				isStart = true;
				break;
			}
		}
		return isStart;
	}

	private ServiceConnection serviceConnection = new ServiceConnection() 
    {  
          
        @Override  
        public void onServiceDisconnected(ComponentName arg0) 
        {  
        	Service = null;
       	}  
          
        @Override  
        public void onServiceConnected(ComponentName arg0, IBinder arg1) 
        {  
        	try
        	{  
        		// A binder that does not implement IServiceCall fails this cast, and the catch
        		// then leaves Service null.
        		Service = (IServiceCall) arg1;  
        	}catch(Exception e)
        	{
        		Service = null; 
        		if(e.getClass().getName().equals("RemoteException"))
        		{
        			Log.d("Data", "Service can't registerCallback");  
        		}
        		else
        		{
        			Log.d("Data", "Service can't connected");
        		}
        	}
        }  
    };  
	
	public void isManager()
	{
		ManagerLayout.setVisibility(View.VISIBLE);
		pwdLayout.setVisibility(View.GONE);
	}
	
	public void noManager()
	{
		ManagerLayout.setVisibility(View.GONE);
		pwdLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Appends "key=value;" to the buffer and copies the whole buffer into devInfo, skipping the
	 * pair when key or value is null. When the buffer is null it is only created and the pair is
	 * not recorded, so callers create the buffer first, as addDevice does. Example: the pairs
	 * devid=A1 and pwd=p give devInfo "devid=A1;pwd=p;".
	 */
	private void linkData(String key,String value)
    {
        if(key !=null && value != null)
        {
        	if(dataStringBuffer==null)
        	{
        		dataStringBuffer = new StringBuffer();
        	}
        	else
        	{
        		dataStringBuffer.append(key);
        		dataStringBuffer.append("=");
        		dataStringBuffer.append(value);
        		dataStringBuffer.append(";");
        		devInfo = dataStringBuffer.toString();
        	}
        }
    }
	
	 public void removeDataStringBuffer()
	 {
		 dataStringBuffer = null;
	 }
	 
	/** Drop-down of menuItems under the menu icon; the row picked goes into the field. */
	private void buildLanDevContextMenu(ImageView menu, TextView field)
	{
    	LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View view = inflater.inflate(R.layout.rightdown_menu, null);
    	PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	ListView listView = (ListView) view.findViewById(R.id.list_menu);
    	listView.setAdapter(new LandevMenuAdapter());
    	listView.setOnItemClickListener(new OnItemLanDevClickListenerImpl(window, field));

        // The list is made as wide as the field so the dropdown lines up with it.
        listView.getLayoutParams().width = field.getWidth();
        
        int[] location = new int[2];
        menu.getLocationOnScreen(location);
        // Right-aligns the popup with the menu icon and places it just below the icon. Example: an
        // icon at x 600 with width 40 and an id field 500 wide give offsetX 140; an icon at y 300
        // with height 40 gives offsetY 340.
        int offsetX = (location[0]+menu.getWidth()) - field.getWidth();
        int offsetY = location[1] + menu.getHeight();

        // Being outside-touchable and focusable lets a tap elsewhere or the back key close the
        // popup.
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.showAtLocation((View) this.findViewById(R.id.linearLayout1), ViewGroup.LayoutParams.WRAP_CONTENT, offsetX, offsetY);

	}
    
	private class OnItemLanDevClickListenerImpl implements AdapterView.OnItemClickListener
	{
    	private PopupWindow mPopupWindow;
    	private TextView field;
        public OnItemLanDevClickListenerImpl(PopupWindow mPopupWindow, TextView field)
        {
            this.mPopupWindow = mPopupWindow;
            this.field = field;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
        	changeDevid(position, mPopupWindow, field);
        }
		
    }
	
	/**
	 * Copies the chosen row (a LAN device id, or a permission) into the field. A bad index is
	 * printed, and the popup is dismissed either way.
	 */
	private void changeDevid(int position, PopupWindow popupWindow, TextView field)
	{
        try
        {
        	field.setText(menuItems.get(position));
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }
        popupWindow.dismiss();
	}
	
	/**
	 * Needs a connected service. Each cached LAN terminal contributes its Id in the cache's order,
	 * so row positions in the dropdown match indexes in menuItems.
	 */
	private void getLanDevice()
	{ 
		lanTerminals = Service.GetLanTerminalCache();
		
		menuItems = new ArrayList<String>();
		for(int i=0;i<lanTerminals.size();i++)
		{
			menuItems.add(lanTerminals.get(i).Id);
		}
	}
	
	private final int REQUEST_CODE = 20120510;
	
	public class LandevMenuAdapter extends BaseAdapter
	{
		
		@Override
		public int getCount() 
		{
			return menuItems.size();
		}
		
		@Override
		public Object getItem(int position) 
		{
			
			return null;
		}
		
		@Override
		public long getItemId(int position) 
		{
			
			return 0;
		}
	
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	    	// A new TextView is made for every row; convertView is never reused.
	    	TextView text = new TextView(getApplicationContext());
	        text.setText(menuItems.get(position));
	        text.setTextSize(18);
	        text.setTextColor(Color.WHITE);
	        text.setPadding(20, 10, 10, 10);
	    	
	        return text;
	    }

	}
	
	private String LoadingMsg = "";
    public ProgressDialog pBar;  
    private Dialog dialog = null;
	
	private void ShowSysScanView()
    {
		try
		{ 
			 Intent intent = new Intent();
			 intent.setClass(this, CaptureActivity.class);
			 // The scan result comes back through onActivityResult with this request code.
			 startActivityForResult(intent, REQUEST_CODE);
		}
		catch(ActivityNotFoundException ane)
		{
			// If the capture activity cannot be found, a toast is shown instead of failing.
			xToast.makeText(this, R.string.str_Plugin_Not_installed).show();
		}
    }
	
	@Override
	protected void onResume()
	{	
		super.onResume();
		// The intent read here is either the launch intent or, after a scan, the result intent
		// that onActivityResult installed with setIntent. This works because a result is delivered
		// before onResume.
		Analyze(this.getIntent());
	}
	
	private void Analyze(Intent intent)
	{
		if(intent != null)
		{
			try 
			{
				String data = null;
				Bundle bundle = intent.getExtras();
				if(bundle != null)
				{	
					data = bundle.getString("scan.result@mail.example");
				}
				if(data!=null && this.isPrivateURI(data))
				{
					Uri _uri = Uri.parse(data); 
					String scannedId = _uri.getQueryParameter("u");
					devidEdit.setText(scannedId);
					String scannedPwd = _uri.getQueryParameter("a");
					visitPwdEdit.setText(scannedPwd);
				}
			} catch (Exception e)
			{

				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK)
		{
			try 
			{
				switch(requestCode)
				{
					case REQUEST_CODE:
						// Replacing the activity intent is how the scan result reaches Analyze on
						// the next onResume. Other request codes, and results that are not
						// RESULT_OK, are ignored.
						setIntent(data);
						break;
					default:
						break;
				}	
			} 
			catch (Exception e) 
			{

				e.printStackTrace();
			}				
		}
	}
	
	private boolean isPrivateURI(String data)
	{
		// A plain prefix check: null and any other string give false.
		if(data != null && data.startsWith("p2p://dev/"))
		{
			return true;
		}
		return false;
	}
	
	public void addDevice()
	{
		try
		{
			// Manager mode requires the id, the manager password and the visit password to be
			// non-empty; the alias may be empty.
			if(superCb.isChecked() == true)
			{
				devid = devidEdit.getText().toString();
				devAlias = devNameEdit.getText().toString();
				managerPwd = managerPwdEdit.getText().toString();
				setvisitPwd = setVisitPwdEdit.getText().toString();
				popedom = popedomView.getText().toString();
				if(devid.equals("")||managerPwd.equals("")||setvisitPwd.equals(""))
				{
					Toast.makeText(this, R.string.str_add_requiredempty, Toast.LENGTH_LONG).show();
				}
				else
				{	
					// Maps the permission label to a code: the watch label gives 1, the record
					// label gives 2, and any other text, including the operator label, gives 3.
					if(popedom.equals(watch))
					{
						popedom = "1";
					}
					else if(popedom.equals(record))
					{
						popedom = "2";
					}
					else
					{
						popedom = "3";
					}
					// The buffer is created before the first linkData call so that the devid pair
					// is recorded. The resulting devInfo looks like
					// devid=A1;pwd=m;alias=Cam;accpwd=v;popedom=2;.
					dataStringBuffer = new StringBuffer();
					linkData("devid",devid);
		            linkData("pwd",managerPwd);
		            linkData("alias",devAlias);
		            linkData("accpwd",setvisitPwd);
		            linkData("popedom",popedom);
		            // A return of -1 is treated as failure and keeps the screen open; any other
		            // value closes it.
		            int AddState = Service.AddWanManagerDev(devInfo, 201);
					// Dropping the buffer here means the next submission starts with a fresh one.
					this.removeDataStringBuffer();
					if(AddState == -1)
					{
						Toast.makeText(this, R.string.str_add_fail, Toast.LENGTH_LONG).show();
					}
					else
					{
						this.finish();
					}
				}
			}
			else
			{
				devid = devidEdit.getText().toString();
				devAlias = devNameEdit.getText().toString();
				visitPwd = visitPwdEdit.getText().toString();
				// Plain mode only requires the device id; the alias and visit password may be
				// empty strings.
				if(devid.equals(""))
				{
					Toast.makeText(this, R.string.str_add_requiredempty, Toast.LENGTH_LONG).show();
				}
				else
				{
					if(Service.AddWanDev(devid, devAlias, visitPwd, 200)==-1)
					{
						Toast.makeText(this, R.string.str_add_fail, Toast.LENGTH_LONG).show();
					}
					else
					{
						this.finish();
					}
				}
			}
		}catch(Exception e)
		{
			// Any exception from reading the fields or calling the service is printed, and the
			// screen stays open.
			e.printStackTrace();
		}
	}	
	
	private void ShowCloseDialog()
	{
		// The dialog is built once and reused. Its positive button leaves the screen open, its
		// negative button finishes the activity, and show is skipped while the dialog is already
		// visible.
		if(CloseDialog == null)
		{
			CloseDialog = new AlertDialog.Builder(this)
			.setMessage(R.string.str_continue_add)
			.setPositiveButton(R.string.str_Sure, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
				}
			})
			.setNegativeButton(R.string.str_back, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					AddDevice.this.finish();
				}
			})
			.create();
		}
		if(!CloseDialog.isShowing())
		{
			CloseDialog.show();
		}
	}
}
