/*
 * Edits the NAS recording settings of one device, whose id comes from the launching intent,
 * through the bound OnlineService. Once the service connects, the activity registers a callback
 * and requests the current parameters, showing a progress dialog. Replies arrive asynchronously in
 * GetNasParam: the first one fills the form and sets isGetDir, and each later reply (asked for by
 * getNasDir with a checked IP) is shown as a popup list of directories. SetNasparam reads the form
 * back, sends it, and closes the screen on success. onDestroy releases the callback and stops the
 * service if it is still running.
 */
package x1.Studio.Ali.VideoConfig;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import x.quintezz.cam.R;

import x1.Studio.Ali.xRightMenuAdapter;
import x1.Studio.Core.ILanServiceCallback;
import x1.Studio.Core.IServiceCall;
import x1.Studio.Core.OnlineService;

/**
 * Nas 参数配置
 */
public class ConfigNas extends Activity {
	/**
	 * Device id from the "hkid" extra (0 if absent), passed unchanged to every service request.
	 */
	private int hkid;
	private CheckBox isOpenCb;// 是否打开
	private CheckBox isAudioCB;// 是否开启音频
	private EditText sizeEdit;// 文件大小
	private EditText ipEdit;// 地址
	private TextView directoryText;// 目录
	/**
	 * isOpen and isAudio hold 1 for on and 0 for off, both when parsed from a reply and when read
	 * from the checkboxes.
	 */
	private int isOpen ;//是否打开
	private int isAudio;// 是否开启音频
	private int iSize ;//文件大小
	private String Ip = "";// ip地址
	private String directory ="";//目录
	private Button testBtn;// 测试按钮
	private Button oadBtn;// OAD按钮
	private Button codeingBtn;//解码
	private IServiceCall Service;
	private int isTimeOut ;
	/**
	 * Stays false until showData runs on the first reply; from then on every GetNasParam reply is
	 * handled as a directory list, not as settings.
	 */
	private boolean isGetDir = false;
	private ImageView dirMenu;// right menu
	private ProgressDialog progressDialog = null;
	/**
	 * Backs the directory popup; it is rebuilt by getRightMenuList, and changeDir indexes it by
	 * the clicked row.
	 */
	private List<String> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.video_nas_);
		Intent intent = getIntent();
		hkid = intent.getIntExtra("hkid", 0);
		initView();
		// The form stays empty until onServiceConnected fires and GetNasparam's reply arrives.
		bindService(new Intent(ConfigNas.this, OnlineService.class),serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		System.out.println("onDestroy....");
		unbindService(serviceConnection);
		ExitServiceBind();
		super.onDestroy();

	}

	private void initView() {
		isOpenCb = (CheckBox) findViewById(R.id.nasSwich);
		isAudioCB = (CheckBox) findViewById(R.id.nas_audio_cb);
		sizeEdit = (EditText) findViewById(R.id.nas_splite_edit);
		ipEdit = (EditText) findViewById(R.id.nas_ip_edit);
		directoryText = (TextView) findViewById(R.id.nas_path_text);
		dirMenu = (ImageView) super.findViewById(R.id.nas_path_menu);
	}

	/**
	 * 退出service bind 和 service
	 */
	private void ExitServiceBind() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Checks up to 70 running services; OnlineService is stopped only if it is among them and
		// Service is still set.
		List<ActivityManager.RunningServiceInfo> serviceInfo = manager.getRunningServices(70);
		if (ServiceIsStart(serviceInfo, OnlineService.class.getName())) {
			if (Service != null) {
				Service.unregisterCallback(LanServiceCallback);
				try {
					if (serviceConnection != null) {
						getApplicationContext().unbindService(serviceConnection);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(ConfigNas.this, OnlineService.class);
				getApplicationContext().stopService(intent);
			}
		}
	}

	/**
	 * Linear scan by class name; an empty list returns false.
	 */
	private boolean ServiceIsStart(List<ActivityManager.RunningServiceInfo> serviceInfo, String ServiceName) {
		boolean ServiceState = false;
		for (int i = 0; i < serviceInfo.size(); i++) {
			if (ServiceName.equals(serviceInfo.get(i).service.getClassName())) {
				ServiceState = true;
				break;
			}
		}
		return ServiceState;
	}

	private void getData(String str) {
		try {
			String[] array = str.split(";");
			for (int i = 0; i < array.length; i++) {
				switch (i) {
				case 2:  //是否运行NAS Enable
					isOpen = Integer.parseInt(array[i]);
					break;
				case 3:  //是否运行NAS Audio
					isAudio = Integer.parseInt(array[i]);
					break;
				case 4: // 文件大小
					iSize = Integer.parseInt(array[i]);
					break;
				case 5: // ip地址
					Ip = array[i];
					break;
				case 6: //存储路径
					directory = array[i];
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		showData();
	}

	/**
	 * Checkboxes are only ever checked here, never unchecked, so a 0 leaves them as the layout set
	 * them.
	 */
	private void showData() {
		isGetDir = true;
		if (isOpen == 1) {
			isOpenCb.setChecked(true);
		}
		 if (isAudio == 1) {
		 	isAudioCB.setChecked(true);
		 }
		 sizeEdit.setText("" + iSize);
		 directoryText.setText(directory);
		 ipEdit.setText(Ip);
	}


	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				// Any exception during the cast or registration leaves Service null, so each
				// button then shows the failure toast.
				Service = (IServiceCall) service;
				Service.registerCallback(LanServiceCallback);
				GetNasparam();
			} catch (Exception e) {
				Service = null;
				if (e.getClass().getName().equals("RemoteException")) {
					Log.d("Data", "Service can't registerCallback");
				} else {
					Log.d("Data", "Service can't connected");
				}
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			Service = null;
		}
	};
	/**
	 * Only GetNasParam acts; all other callbacks are empty.
	 */
	private ILanServiceCallback LanServiceCallback = new ILanServiceCallback.Stub() {
		@Override
		public void GetDeviceListCallBack(int lanIndex, int isLanDevice, String hkdid, String connectType, String netWorkType,String signalStrength){

		}

		@Override
		public void GetTelephoneInfo(String str){

		}

		@Override
		public void GetNasParam(String str){
			System.out.println("Nas param=" + str +".. isGetDir = \t" +isGetDir);
			closeProgressDialog();
			// A -1 in the third field means the device could not return the parameters, so the
			// screen closes.
			if(Integer.parseInt(str.split(";")[2]) == -1) {
				Toast.makeText(ConfigNas.this,R.string.str_get_fail,Toast.LENGTH_SHORT).show();
				goBack();
			} else{
				if(isGetDir) {
					buildDirContextMenu(str);
				} else {
					getData(str);
				}
			}
		}

		@Override
		public void GetMenCiStatus(int status){
		}

		@Override
		public void GetAlarmMail(String alarmskey){

		}

		@Override
		public void GetMenCiValue(int status){
		}

		@Override
		public void GetWifiInfo(String str){

		}


	};
	
	private void ShowCloseDialog() {
		goBack();
	}

	private void goBack() {
		finish();
	}
	
	public void Back(View v) {
		goBack();
	}

	//set
	public void SetNasparam(View v) {
		if (Service == null) {
			Toast.makeText(ConfigNas.this, R.string.str_video_failure, Toast.LENGTH_LONG).show();
			return;
		}
		if (isOpenCb.isChecked()) {
			isOpen = 1;
		} else {
			isOpen = 0;
		}

		if (isAudioCB.isChecked()) {
			isAudio = 1;
		} else {
			isAudio = 0;
		}
		// An empty or non-numeric size is refused with the format message before anything is sent.
		try {
			iSize = Integer.parseInt(sizeEdit.getText().toString());
		} catch (NumberFormatException e) {
			Toast.makeText(ConfigNas.this, R.string.str_format_err, Toast.LENGTH_LONG).show();
			return;
		}
		directory = directoryText.getText().toString();

		if (Service.SetNasParam(hkid, isOpen,isAudio,iSize,directory) != -1) {
			Toast.makeText(ConfigNas.this, R.string.str_config_success,Toast.LENGTH_LONG).show();
			ShowCloseDialog();
		}
	}
	//get
	private void GetNasparam() {
		// Mode 1 with an empty IP requests the stored settings; the answer comes later through
		// GetNasParam.
		Service.GetNasParam(hkid, 1,"");
		showProgress();
	}

	public void getNasDir(View v) {
		if (Service == null) {
			Toast.makeText(ConfigNas.this, R.string.str_video_failure, Toast.LENGTH_LONG).show();
			return;
		}
		this.Ip =  ipEdit.getText().toString();
		String check = "^((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}" +
				"(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)$";
		Pattern patternIP = Pattern.compile(check);
		Matcher matcher = patternIP.matcher(Ip);
		if (Ip.equals("") || !matcher.find()) {
			String str = "IP" + getResources().getString(R.string.str_format_err);
			Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
			return;
		}else {
			Service.GetNasParam(hkid, 0, Ip);
			showProgress();
		}
	}

	/**
	 * Directory names come from the sixth field, separated by commas. The popup is as wide as the
	 * path text plus the menu icon. It is placed just below the icon and shifted left by the text
	 * width, so it spans both.
	 */
	private void buildDirContextMenu(String str) {
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View popview = inflater.inflate(R.layout.rightdown_menu,null);
		final PopupWindow mPopupWindow = new PopupWindow(popview,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

		xRightMenuAdapter adapter = new xRightMenuAdapter(this, getRightMenuList(str.split(";")));
		ListView listView = (ListView) popview.findViewById(R.id.list_menu);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemDirClickListenerImpl(mPopupWindow));
		listView.getLayoutParams().width = directoryText.getWidth() + dirMenu.getWidth();
		int screenPos[] = new int[2];
		dirMenu.getLocationOnScreen(screenPos);
		int x = screenPos[0] - directoryText.getWidth();

		int y = screenPos[1] + dirMenu.getHeight();
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		// PopupWindow needs a background drawable for outside touches to dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAtLocation((View) findViewById(R.id.helpupdate_Root), -1, x, y);
	}

	private class OnItemDirClickListenerImpl implements AdapterView.OnItemClickListener {
		private PopupWindow mPopupWindow;

		public OnItemDirClickListenerImpl(PopupWindow popupWindow) {
			mPopupWindow = popupWindow;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			changeDir(position,mPopupWindow);

		}
	};

	/**
	 * The chosen name only goes into the text view; it is sent when SetNasparam next runs.
	 */
	private void changeDir(int position, PopupWindow mPopupWindow) {
		directoryText.setText(list.get(position));
		mPopupWindow.dismiss();
	}

	/**
	 * With fewer than six fields the list stays empty. For example, "x;x;x;x;x;/a,/b" yields [/a,
	 * /b].
	 */
	private List getRightMenuList(String[] list_data) {

		try {
			list = new ArrayList<String>();
			if (list_data.length >5) {
					String[] datas = list_data[5].split(",");
					for(int i=0;i<datas.length;i++) {
						list.add(datas[i]);
					}
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * One dialog is created and reused. It is cancelable, so back dismisses it while the request
	 * still completes.
	 */
	private void showProgress() {
		if (progressDialog ==null) {
			progressDialog = ProgressDialog.show(ConfigNas.this, "", this.getResources().getString(R.string.str_gettingdata));
			progressDialog.setCancelable(true);
		} else if(!progressDialog.isShowing()){
			progressDialog.show();
		}
	}

	/**
	 * Called on every reply, whether it succeeded or failed.
	 */
	private void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
