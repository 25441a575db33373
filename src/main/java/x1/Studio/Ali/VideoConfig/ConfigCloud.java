/*
 * Lets the user view and change a device's FTP settings: server, port, user name and password.
 * onCreate reads devid, hkid and sysInfo from the starting Intent and binds OnlineService. When
 * the service connects, GetLanInfo with code 208 returns a semicolon-separated list of key=value
 * pairs, and getData copies the known keys into the four edit fields. The set button runs setData,
 * which rebuilds sysInfo through linkData and sends it with setFTPInfo. On success the activity
 * closes itself one second later.
 */
package x1.Studio.Ali.VideoConfig;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import x.quintezz.cam.R;

import x1.Studio.Core.IServiceCall;
import x1.Studio.Core.OnlineService;

public class ConfigCloud extends Activity {
	
	/**
	 * Set only in onServiceConnected and reset to null on disconnect or on a failed first query;
	 * while it is null the set button shows the failure toast and sends nothing.
	 */
	private IServiceCall Service = null;
	/**
	 * Starts as the Intent's "sysInfo" extra, but linkData overwrites it with the accumulated pair
	 * string before setData sends it.
	 */
	private String sysInfo;  										// 设备返回的信息
	private Map<String, Object> rawData;
	private String devid;  											// 接收的设备ID
	/**
	 * Defaults to 0 when the Intent carries no "hkid" extra; passed unchanged to setFTPInfo.
	 */
	private int hkid;  												// 接收的hkid
	private boolean isOnline = false;
	private List<String> list;  									// 菜单用的list对象
	/**
	 * Created lazily by linkData and set back to null after each send, so every press of the set
	 * button starts from an empty string.
	 */
	private StringBuffer dataStringBuffer;  						// 字符拼接
	
	// xml空间初始化
	private void initView() {
		userName = (EditText) findViewById(R.id.ftpUserEdit); 
		host = (EditText) findViewById(R.id.ftpserEdit); 
		pwd = (EditText) findViewById(R.id.ftpPwdEdit); 
		port = (EditText) findViewById(R.id.ftpPortEdit); 
		setFtpBtn = (TextView) findViewById(R.id.btn_ftp); 
		returnFtpBtn = (TextView) findViewById(R.id.btn_return); 
	}

	LinearLayout settingView = null;   								// 配置界面
	SeekBar streamSeekBar = null; 
	TextView streamEdit = null; 
	RadioGroup strearmSwich = null; 
	RadioButton mainStream = null; 
	RadioButton subStream = null; 
	SharedPreferences streamFlag = null; 
	EditText userName,host,pwd,port;
	TextView setFtpBtn,returnFtpBtn;
	boolean isSubStream = false; 									// 记录当前子码流的状态

	ImageView encMenu, rateMenu, qualityMenu;  						// 判别码率的image
	TextView encText, rateText, qualityText;  						// 显示当前设置的码率等
	TextView encView, rateView, qualityView;  						// 码率lable
	// 与菜单相关的对象
	String[] enc;
	String[] quality;
	String[] rate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.video_cloud);
		// Any failure during setup is only printed, so the activity stays open even if later steps
		// such as the bind did not run.
		try {
			initView();
			buildRightList();
			Intent t = getIntent();
			devid = t.getStringExtra("devid");
			hkid = t.getIntExtra("hkid", 0);

			/* 连接在线的服务 */
			Intent intent = new Intent(this, OnlineService.class);
			// Binding is asynchronous, so the edit fields stay empty until onServiceConnected
			// receives the reply.
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);

			sysInfo = getIntent().getStringExtra("sysInfo");
			onClickListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 设置监听
	private void onClickListener() {
		setFtpBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (Service == null) {
					Toast.makeText(getApplicationContext(), R.string.str_video_failure, Toast.LENGTH_SHORT).show();
					return;
				}
				setData();
				
			}
		});
		
		returnFtpBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
				
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		unbindService(serviceConnection);
		ExitServiceBind();
		super.onDestroy();
	}

	// 解绑在线服务
	private void ExitServiceBind() {
		// Looks through at most 70 running services for OnlineService. It unbinds through the
		// application context only when the service is found and a binder was received; an
		// exception from unbinding is printed and ignored.
		if (ServiceIsStart(
				((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
						.getRunningServices(70),
				OnlineService.class.getName())) {
			if (Service != null && serviceConnection != null) {
				try {
					getApplicationContext().unbindService(serviceConnection);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 检查服务是否已经启动
	private boolean ServiceIsStart(List<ActivityManager.RunningServiceInfo> list,
			String className) {
		// Linear scan that returns true on the first entry whose class name equals className, and
		// false for an empty list or no match.
		boolean mark = false;
		for (int i = 0; i < list.size(); i++) {
			if (className.equals(list.get(i).service
					.getClassName()) == true) {
				mark = true;
				break;
			} else {
				mark = false;
			}
		}
		return mark;
	}

	// 连接设备在线服务
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				Service = (IServiceCall) service;
				// The reply is split at ';' into pieces that getData expects to be key=value; an
				// exception from the call or from parsing leaves Service null.
				getData(Service.GetLanInfo(208, devid).split(";"));
				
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

	// 获取设备返回的信息
	private void getData(final String[] cloudInfo) {
		try {
			if (cloudInfo.length > 0 || cloudInfo != null) {
				// 显示列表
				for (int i = 0; i < cloudInfo.length; i++) {
					// For the piece "port=21", indexOf("=") is 4, giving key "port" and value
					// "21". A piece without '=' makes indexOf return -1 and substring throw; the
					// catch below ends the loop and leaves the remaining fields as they were.
					String key = cloudInfo[i].substring(0,
							cloudInfo[i].indexOf("="));
					String value = cloudInfo[i].substring(
							cloudInfo[i].indexOf("=") + 1,
							cloudInfo[i].length());

					System.out.println(key);
					// Only these four keys reach the screen; any other key is printed and skipped.
					if (key.equals("ftpserver")) {
						host.setText(value);
					}
					if (key.equals("port")) {
						port.setText(value);
					}
					if (key.equals("ftpuser")) {
						userName.setText(value);
					}
					if (key.equals("ftppswd")) {
						pwd.setText(value);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 信息拼接，用于设置
	// 生成基础的stringDate
	private void linkData(String key, String value) {
		// Pairs with a null key or value are dropped. Otherwise "key=value;" is appended and
		// sysInfo is refreshed to the whole buffer after every pair.
		if (key != null && value != null) {
			if (dataStringBuffer == null) {
				dataStringBuffer = new StringBuffer();
			}
			dataStringBuffer.append(key);
			dataStringBuffer.append("=");
			dataStringBuffer.append(value);
			dataStringBuffer.append(";");
			sysInfo = dataStringBuffer.toString();
		}
	}

	// 清空SringDate数据
	public void removeDataStringBuffer() {
		dataStringBuffer = null;
	}

	// 发送设置信息
	private void setData() {
		try {
			
			// The call order fixes the order of the sent string. With server h, user u, password p
			// and port 21 it is "ftpserver=h;open=1;ftpuser=u;ftppswd=p;port=21;". The codetype
			// pair is left out because its value is null.
			linkData("ftpserver", host.getText().toString());
			linkData("open", "1");
			linkData("codetype", null);
			linkData("ftpuser", userName.getText().toString());
			linkData("ftppswd", pwd.getText().toString());
			linkData("port", port.getText().toString());
			System.out.println(sysInfo);
			// A result of 0 counts as success: a toast is shown and finish runs 1000 ms later
			// through a Handler on this thread. Any other result shows the failure toast and keeps
			// the screen open.
			int res = Service.setFTPInfo(devid, hkid, 201, sysInfo, 0, 0);
			if (res == 0) {
				Toast.makeText(getApplicationContext(), R.string.str_config_success, Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 1000);
			} else {
				Toast.makeText(getApplicationContext(), R.string.str_video_failure, Toast.LENGTH_SHORT).show();
			}
			removeDataStringBuffer();
		} catch (Exception e) {
			e.printStackTrace();
			removeDataStringBuffer();
		}
	}
	
	// 获取list宽度
	private int getListViewWidth(ListView t) {
		// Measures only the first adapter item with unspecified width and height (0, 0) and
		// returns its width, so the adapter must hold at least one item.
		ListAdapter adapter = t.getAdapter();
		View listItem = adapter.getView(0, null, t);
		listItem.measure(0, 0);
		return listItem.getMeasuredWidth();
	}

	@SuppressWarnings("rawtypes")
	private List getRightMenuList(String[] lists) {
		// Replaces the shared list field on every call and returns that same list.
		list = new ArrayList<String>();
		for (int i = 0; i < lists.length; i++) {
			list.add(lists[i]);
		}
		return list;
	}

	// 创建右侧的list菜单
	private void buildRightList() {
		// The resolution labels and frame-rate values are fixed text; the quality labels come from
		// string resources, so they follow the device language.
		enc = new String[]{"QVGA(320*240)","VGA(640*480)","HD(1280*720)"};
		quality = new String[] { getResources().getString(R.string.custom),
				getResources().getString(R.string.worst),
				getResources().getString(R.string.bad),
				getResources().getString(R.string.medium),
				getResources().getString(R.string.good),
				getResources().getString(R.string.best) };

		rate = new String[] { "3", "6", "9", "15", "30" };

	}
	
}
