/*
 * Lets the user view and edit a device's mail-alarm settings through a bound OnlineService,
 * addressing the device by devid when isOnline is set and by HKID otherwise. onCreate fills the
 * menu arrays and binds. onServiceConnected then requests the stored settings and registers a
 * callback whose GetAlarmMail reply is parsed by getAlarm into a map, which processGetData copies
 * into the fields. Saving and sending a test both turn the fields into a "key=value;" string with
 * checkInput and differ only in the flag value. The entype string, "0" to "2" as an index into
 * security, is shared by the reply parser, both menus and checkInput.
 */
package x1.Studio.Ali.VideoConfig;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import x.quintezz.cam.R;

import x1.Studio.Ali.xRightMenuAdapter;
import x1.Studio.Core.ILanServiceCallback;
import x1.Studio.Core.IServiceCall;
import x1.Studio.Core.OnlineService;
import x1.oem.UI.xToast;

public class ConfigMailAlarm extends Activity {
	private TextView setBtn;
	private TextView returnBtn = null;

	private EditText receiveEdit;
	private EditText senderEdit;
	private EditText serEdit;
	/**
	 * Shows the label security[entype]. getAlarm, processGetData, changeSmtp and changeSec keep it
	 * in step with entype.
	 */
	private TextView securityEdit;
	private TextView securityText;
	private EditText portEdit;
	private EditText userEdit;
	private EditText pwdEdit;

	private TextView picEdit;
	private TextView picText;
	private CheckBox moCb;
	private CheckBox sderrCb;
	private CheckBox ioalarmCb;

	private ImageView secMenu;
	private ImageView smtpMenu;

	private TextView alarmText;
	private TextView alarmEdit;
	private ImageView alarmMenu;
	/**
	 * Sensitivity labels filled by buildRightList: index 0 close, 1 good, 2 bad, 3 worst. The
	 * index picked here is stored in alarmValue.
	 */
	String[] alarm = null;

	private EditText mailContentEdit;
	String[] smtpServers = null;
	String[] security = null;

	private List<String> list;

	/**
	 * Null until onServiceConnected casts the binder, and set back to null on disconnect or on a
	 * failed setup. The save and test handlers check it first.
	 */
	private IServiceCall Service;
	private String devid;
	private int HKID;
	/**
	 * Index last picked in the sensitivity menu. setAlarm switches on it, but it has only a
	 * default branch.
	 */
	private int alarmValue;
	/**
	 * Security mode as "0", "1" or "2", matching the indexes of security. It stays null until a
	 * reply or a menu choice sets it, and in that case checkInput writes "entype=null".
	 */
	private String entype;
	
	private boolean isOnline;
	private Button testBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.video_mail_alarm);
		// Missing extras give null, 0 and false, so without "isOnline" the local calls with HKID
		// are used.
		devid = getIntent().getStringExtra("devid");
		HKID = getIntent().getIntExtra("hkid",0);
		isOnline = getIntent().getBooleanExtra("isOnline", false);
		initView();
		onClickListener();
		// Must run before binding, because the reply handlers index security and would throw on a
		// null array.
		buildRightList();
		Intent intent = new Intent(this, OnlineService.class);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private void initView() {
		picText = (TextView) findViewById(R.id.picText);
		receiveEdit = (EditText) findViewById(R.id.receiveEdit);
		senderEdit = (EditText) findViewById(R.id.senderEdit);
		serEdit = (EditText) findViewById(R.id.serEdit);
		securityEdit = (TextView) findViewById(R.id.securityEdit);
		securityText = (TextView) findViewById(R.id.securityText);
		portEdit = (EditText) findViewById(R.id.portEdit);
		userEdit = (EditText) findViewById(R.id.userEdit);
		pwdEdit = (EditText) findViewById(R.id.pwdEdit);
		alarmText = (TextView) findViewById(R.id.alarm_text);
		alarmEdit = (TextView) findViewById(R.id.alarm_spinner);
		alarmMenu = (ImageView) super.findViewById(R.id.alarm_menu);
		mailContentEdit = (EditText) findViewById(R.id.mailContentEdit);
		smtpMenu = (ImageView) findViewById(R.id.ser_menu);
		secMenu = (ImageView) findViewById(R.id.sec_menu);
		picEdit = (TextView) findViewById(R.id.picEdit);
		setBtn = (TextView) findViewById(R.id.btn_mailAlarm);
		returnBtn = (TextView) findViewById(R.id.btn_return);

		moCb = (CheckBox) findViewById(R.id.moCb);
		sderrCb = (CheckBox) findViewById(R.id.sderrCb);
		ioalarmCb = (CheckBox) findViewById(R.id.ioalarmCb);
		
		testBtn = (Button) findViewById(R.id.testBtn);
	}

	private void onClickListener() {

		TextWatcher watcher = new AutoTextWatcher();
		
		senderEdit.addTextChangedListener(watcher);
		
		
		smtpMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buildSmtpContextMenu();
			}
		});

		picText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		secMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buildSecContextMenu();
			}
		});

		setBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Service == null) {
					xToast.makeText(ConfigMailAlarm.this, R.string.str_video_failure).show();
					return;
				}
				// Save sends flag "0", and setAlarm closes the activity when the call succeeds.
				setAlarm("0");
			}
		});
		alarmMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buildAlarmContextMenu();
			}
		});

		alarmText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buildAlarmContextMenu();
			}
		});

		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		testBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Service == null) {
					xToast.makeText(ConfigMailAlarm.this, R.string.str_video_failure).show();
					return;
				}
				
				
				// The test sends flag "1". Unlike save, it ignores the result, keeps the activity
				// open and locks the button until the countdown ends.
				if(isOnline){
					Service.SetWanMailAlarm(devid,checkInput("1"));
				}else{
					Service.SetLocalMailAlarm(HKID,checkInput("1"));
				}
				
				xToast.makeText(ConfigMailAlarm.this, R.string.str_send_testmail_).show();
				testBtn.setEnabled(false);
				new Thread(new myThread()).start();
			}
		});

	}
	
	/**
	 * Splits a sender address as it is typed: the text before "@" goes to the user field, and what
	 * follows is mirrored as "smtp." plus the domain in the server field. Example: typing b, o, b,
	 * @, q, q sets the user to "bob", then the server to "smtp.", "smtp.q", "smtp.qq". Each change
	 * reads only the last character of the text, so a pasted block adds just its last character to
	 * the domain.
	 */
	class AutoTextWatcher implements TextWatcher{
		/**
		 * True from the moment "@" is typed until a deletion leaves the server field as bare
		 * "smtp.".
		 */
		boolean IsAutoInput = false;
		/**
		 * Domain text collected after "@" so far.
		 */
		String autoInput = "";
		String smtp = "smtp.";
		String input = "";
		@Override
		public void afterTextChanged(Editable s) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String str = s.toString();
			System.out.println(before);
			// When the text becomes empty, input keeps its previous value.
			if (str.length() != 0) 
				input = s.toString().substring(s.length()-1, s.length());
			
			 // before==1 means one character was replaced or deleted, so an "@" reached by
			 // deleting does not restart auto-fill.
			 if (input!=null && input.equals("@") && before!=1){
					IsAutoInput = true;
					input = "";
					// str still ends with the "@", so dropping its last character leaves the user
					// name.
					userEdit.setText(str.substring(0,s.length()-1));
				}
			 
			// Typing appends the new character. A one-character deletion rebuilds the domain from
			// the text after "@" in the whole sender address, unless the server field already
			// holds only "smtp.", which ends auto-fill.
			if(before!=1){
				if(IsAutoInput){
					autoInput += input;
					serEdit.setText(smtp+autoInput);
				}
			}else{
				
				if(serEdit.getText().length()!= smtp.length()){
					autoInput =  str.substring(str.indexOf("@")+1,str.length());
					serEdit.setText(smtp + autoInput);
				}else{
					IsAutoInput = false;
				}
			}
		}
	}
	
	
	/**
	 * Created with the activity on the main thread, so myThread can update the test button from a
	 * background thread. arg1 is the seconds left: 0 restores the label and re-enables the button,
	 * and any other value shows, for example, "7" followed by the seconds-again text.
	 */
	Handler mMsgHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int time = msg.arg1;
			if(msg.what==1){
				if(time==0){
					testBtn.setText(R.string.str_send_testmail);
					testBtn.setEnabled(true);
				}else{
					testBtn.setText(time + getResources().getString(R.string.str_seconds_again));
				}
			}
			super.handleMessage(msg);
		}
		
	};
	
	
	
	/**
	 * Sends what=1 messages with arg1 set to 10, 9, ... 0, one per second, so the test button
	 * stays disabled for about ten seconds. After an interrupt the flag is set again, so each
	 * later sleep ends at once.
	 */
	class myThread implements Runnable{

		@Override
		public void run() {
			for(int i=10;i>=0;i--){
				Message msg = new Message();
				msg.arg1 = i;
				msg.what = 1;
				mMsgHandler.sendMessage(msg);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			
		}
		
	}

	/**
	 * Sends the form with the given flag to the wan or local setter. Any result other than -1
	 * counts as success: a toast is shown and the activity closes one second later. Every
	 * alarmValue takes the default branch.
	 */
	private void setAlarm(String flag) {
		int ret = -1;
		switch (alarmValue) {
		default:
			if(isOnline){
				 ret = Service.SetWanMailAlarm(devid, checkInput(flag));
			}else{
				ret = Service.SetLocalMailAlarm(HKID,checkInput(flag));
			}

			System.out.println(ret);
			if (ret != -1) {
				xToast.makeText(this, R.string.str_config_success).show();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						finish();
					}
				}, 1000);
			} else {
				xToast.makeText(this, R.string.str_video_failure).show();
			}
			break;
		}
	}

	/**
	 * Builds the request string in a fixed key order. The motion box works the opposite way from
	 * the other two: checked motion sends sdmove=0, while a checked SD-error or IO box sends 1.
	 * With all boxes clear and flag "0", the string starts "sdmove=1;sderror=0;ioin=0;" and ends
	 * with "flag=0;entype=" and the current mode.
	 */
	private String checkInput(String flag) {

		String smove_flag;
		String serror_flag;
		String ioin_flag;
		
		if (moCb.isChecked()) {
			smove_flag = "0";
		}else{
			smove_flag = "1";
		}
		
		if (sderrCb.isChecked()) {
			serror_flag = "1";
		}else{
			serror_flag = "0";
		}
		
		if (ioalarmCb.isChecked()) {
			ioin_flag = "1";
		}else{
			ioin_flag = "0";
		}

		String[][] data = {
				{ "sdmove", smove_flag },
				{ "sderror", serror_flag },
				{ "ioin", ioin_flag },
				{ "sedemail", senderEdit.getText().toString() },
				{ "reemail",receiveEdit.getText().toString() },
				{ "smtpser", serEdit.getText().toString() },
				{ "port", portEdit.getText().toString() },
				{ "user", userEdit.getText().toString() },
				{ "pwd", pwdEdit.getText().toString() },
				{ "count", picEdit.getText().toString() },
				{ "emailinfo", mailContentEdit.getText().toString() },
				{ "flag", flag }, 
				{ "entype", entype } };
		
		return processInputData(data);
	}

	/**
	 * Parses a reply such as "reemail=a@b;port=587;entype=1" into a map. Each pair must contain
	 * "=", because indexOf returns -1 and substring then throws. An empty sender or receiver is
	 * shown as "@". Port "0" or "25" is shown as 25 with entype "0", "587" gives "1", and any
	 * other port gives "2", with the security text following each time.
	 */
	private void getAlarm(String result) {
		String[] value = result.split(";");
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < value.length; i++) {
			String key = value[i].substring(0, value[i].indexOf("="));
			String val = value[i].substring(value[i].indexOf("=") + 1,
					value[i].length());
			if (key.equals("sedemail") && val.equals("")) {
				val = "@";
			}
			if (key.equals("reemail") && val.equals("")) {
				val = "@";
			}
			
			if(key.equals("port")){
				if(val.equals("0") || val.equals("25")){
					val="25";
					entype="0";
					securityEdit.setText(security[0]);
				}else if(val.equals("587")){
					entype="1";
					securityEdit.setText(security[1]);
				}else{
					entype="2";
					securityEdit.setText(security[2]);
				}
			}
			
			// A later "entype" pair overrides the port-based guess, because processGetData sets
			// the security text and entype from the map value last. Values above 2 are reset to
			// "0".
			if(key.equals("entype")){
				
				// Non-numeric entype text makes parseInt throw out of getAlarm.
				int type = Integer.parseInt(val);
				if(type>2){
					val="0";
				}
			}
			
			// A repeated key keeps its last value.
			map.put(key, val);
		}
		processGetData(map);
	}

	/**
	 * Reads the sensitivity code after "=" in the first element and shows its label: 0 close, 9
	 * good, 1 worst, anything else bad, so "k=9" shows good. A non-numeric code is caught and only
	 * printed, and the label stays unchanged.
	 */
	private void getData(String[] info) {
		try {
			Map<String, String> map = new HashMap<String, String>();
			if (info.length > 0 || info != null) {
				String mr = info[0].substring(info[0].indexOf("=") + 1,
						info[0].length());
				int sens = Integer.parseInt(mr);
				if (sens == 0) {
					map.put("sens", getResources().getString(R.string.str_colse));
				} else if (sens == 9) {
					map.put("sens", getResources().getString(R.string.good));
				} else if (sens == 1) {
					map.put("sens", getResources().getString(R.string.worst));
				} else {
					map.put("sens", getResources().getString(R.string.bad));
				}
			}
			alarmEdit.setText(map.get("sens"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Joins the pairs as key=value with a trailing semicolon, so {{"port","25"},{"flag","0"}}
	 * gives "port=25;flag=0;". A null value is written as "null", and the empty appends add
	 * nothing.
	 */
	private String processInputData(String[][] data){
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<data.length;i++){
			sb.append(data[i][0]).append("").append("=")
			.append(data[i][1]).append("")
			.append(";");
		}
		return sb.toString();
	}
	
	/**
	 * Every key read here must be present in the reply, otherwise its null value throws.
	 * Checkboxes are only ever switched on here, never off.
	 */
	private void processGetData(Map<String,String> map){
		receiveEdit.setText(map.get("reemail").toString());
		senderEdit.setText(map.get("sedemail").toString());
		serEdit.setText(map.get("smtpser").toString());
		portEdit.setText(map.get("port").toString());
		userEdit.setText(map.get("user").toString());
		pwdEdit.setText(map.get("pwd").toString());
		picEdit.setText(map.get("count").toString());
		// entype indexes security directly, so it must parse to 0, 1 or 2.
		securityEdit.setText(security[Integer.parseInt(map.get("entype").toString())]);
		entype = map.get("entype");
		
		if(map.get("ioin").equals("1")){
			ioalarmCb.setChecked(true);
		}
		if(map.get("sderror").equals("1")){
			sderrCb.setChecked(true);
		}
		// Inverted like checkInput: sdmove=0 means the motion box is checked.
		if(map.get("sdmove").equals("0")){
			moCb.setChecked(true);
		}
		

	}

	/**
	 * Looks among at most 70 running services for OnlineService. Only if it is running and a
	 * binder was received does it unbind through the application context, catching any error, and
	 * then stop the service.
	 */
	private void ExitServiceBind() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(70);
		boolean isStart = ServiceIsStart(list, OnlineService.class.getName());
		if (isStart) {
			if (Service != null) {
				if (serviceConnection != null) {
					try {
						this.getApplicationContext().unbindService(serviceConnection);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				this.getApplicationContext().stopService(new Intent(this, OnlineService.class));
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The activity's own binding is released before ExitServiceBind may stop the service.
		unbindService(serviceConnection);
		ExitServiceBind();
		super.onDestroy();
	}

	/**
	 * Compares fully qualified class names.
	 */
	private boolean ServiceIsStart(List<ActivityManager.RunningServiceInfo> list,String name) {
		for (int i = 0; i < list.size(); i++) {
			if (name.equals(list.get(i).service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * On connect it requests the stored settings, registers the callback that receives them, and
	 * then fetches item 205 for devid. If that text splits on ";" into fewer than two parts, the
	 * activity closes with a failure toast. Otherwise getData shows the sensitivity.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder iBinder) {
			try {
				Service = (IServiceCall) iBinder;
				if(isOnline){
					Service.GetWanMailAlarm(devid);
				}else{
					Service.GetLocalMailAlarm(HKID);
				}
				Service.registerCallback(LanServiceCallback);
				String cardInfo = Service.GetLanInfo(205, devid);
				String[] list = cardInfo.split(";");
				if (list.length > 1) {
					getData(list);
				} else {
					ConfigMailAlarm.this.finish();
					Toast.makeText(ConfigMailAlarm.this,R.string.str_get_fail, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				// Any failure clears Service, so later presses of save or test show the failure
				// toast.
				Service = null;
				if ("RemoteException".equals(e.getClass().getName())) {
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

	/**
	 * Only GetAlarmMail does anything: it hands the reply to getAlarm, which fills the views. The
	 * other callbacks are empty.
	 */
	private ILanServiceCallback LanServiceCallback = new ILanServiceCallback.Stub() {
		@Override
		public void GetAlarmMail(String value) throws RemoteException {
			getAlarm(value);
		}

		@Override
		public void GetNasParam(String param) {
		}

		@Override
		public void GetWifiInfo(String info) throws android.os.RemoteException {
		}

		@Override
		public void GetDeviceListCallBack(int type, int index,
				String GWIP, String devip, String id, String name)
				throws RemoteException {
		}

		@Override
		public void GetMenCiStatus(int value) {
		}

		@Override
		public void GetMenCiValue(int value) {
		}

		@Override
		public void GetTelephoneInfo(String info) {
		}
	};

	/**
	 * Shows the SMTP presets in a popup below the menu icon. The list is securityText's width less
	 * 200, and x is chosen so the list's right edge lines up with the icon's. Example: with
	 * securityText 600 wide, the list is 400 wide and starts 400 left of the icon's right edge.
	 */
	private void buildSmtpContextMenu() {
		LayoutInflater mLayoutInflater = (LayoutInflater) this
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View menuView = mLayoutInflater.inflate(R.layout.rightdown_menu, null);
		final PopupWindow menuWindow = new PopupWindow(menuView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		ListView listView = (ListView) menuView.findViewById(R.id.list_menu);
		xRightMenuAdapter adapter = new xRightMenuAdapter(
				ConfigMailAlarm.this, getRightMenuList(smtpServers));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemSmtpClickListenerImpl(menuWindow));
		listView.getLayoutParams().width = (securityText.getWidth()) - 200;

		int[] location = new int[2];
		smtpMenu.getLocationOnScreen(location);
		int x = location[0] + smtpMenu.getWidth() - securityText.getWidth()+200 ;
		int y = location[1] + smtpMenu.getHeight();
		// Being outside-touchable and focusable, with a background drawable set, lets a tap
		// outside or Back close the popup.
		menuWindow.setOutsideTouchable(true);
		menuWindow.setFocusable(true);
		menuWindow.setBackgroundDrawable(new BitmapDrawable());
		menuWindow.showAtLocation((View) findViewById(R.id.mailsettingview),
				-2, x, y);

	}

	private class OnItemSmtpClickListenerImpl implements
			AdapterView.OnItemClickListener {
		private PopupWindow mPopupWindow;

		public OnItemSmtpClickListenerImpl(PopupWindow popupWindow) {
			this.mPopupWindow = popupWindow;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			changeSmtp(position, this.mPopupWindow);
		}
	}

	/**
	 * Fills server, port and security from the chosen preset by substring match, checked in this
	 * order: gmail gets 587 with entype "2", both yahoo entries get 465 with "1", live gets 25
	 * with "1", and every other server gets 25 with "0".
	 */
	private void changeSmtp(int position, PopupWindow popw) {

		serEdit.setText(smtpServers[position]);
		if(smtpServers[position].contains("gmail")){
			portEdit.setText("587");
			entype="2";
			securityEdit.setText(security[2]);
		}else if(smtpServers[position].contains("yahoo")){
			portEdit.setText("465");
			entype="1";
			securityEdit.setText(security[1]);
		}else if(smtpServers[position].contains("live")){
			portEdit.setText("25");
			entype="1";
			securityEdit.setText(security[1]);
		}else{
			portEdit.setText("25");
			entype="0";
			securityEdit.setText(security[0]);
		}
		
		popw.dismiss();
	}

	/**
	 * Same popup as the SMTP menu, listing the security labels instead.
	 */
	private void buildSecContextMenu() {
		LayoutInflater mLayoutInflater = (LayoutInflater) this
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View menuView = mLayoutInflater.inflate(R.layout.rightdown_menu, null);
		final PopupWindow menuWindow = new PopupWindow(menuView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		ListView listView = (ListView) menuView.findViewById(R.id.list_menu);
		xRightMenuAdapter adapter = new xRightMenuAdapter(ConfigMailAlarm.this,
				getRightMenuList(security));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemSecClickListenerImpl(menuWindow));
		listView.getLayoutParams().width = (securityText.getWidth()) - 200;

		System.out.println(securityText.getWidth());
		int[] location = new int[2];
		secMenu.getLocationOnScreen(location);
		int x = location[0] + secMenu.getWidth() - securityText.getWidth() + 200;
		int y = location[1] + secMenu.getHeight();
		menuWindow.setOutsideTouchable(true);
		menuWindow.setFocusable(true);
		menuWindow.setBackgroundDrawable(new BitmapDrawable());
		menuWindow.showAtLocation((View) findViewById(R.id.mailsettingview),
				-2, x, y);

	}

	private class OnItemSecClickListenerImpl implements
			AdapterView.OnItemClickListener {
		private PopupWindow mPopupWindow;

		public OnItemSecClickListenerImpl(PopupWindow popupWindow) {
			this.mPopupWindow = popupWindow;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			changeSec(position, this.mPopupWindow);
		}
	}

	/**
	 * Position i sets entype to "i" for the three labels, so it stays a valid index into security.
	 */
	private void changeSec(int position, PopupWindow popw) {
		securityEdit.setText(""+security[position]);
		switch (position) {
		case 0:
			entype="0";
			break;
		case 1:
			entype="1";
			break;
		case 2:
			entype="2";
			break;
		default:
				break;
		}
		popw.dismiss();
	}

	/**
	 * Sensitivity popup: width and offset are based on alarmText with 100 instead of 200, and it
	 * is anchored to view0.
	 */
	private void buildAlarmContextMenu() {
		LayoutInflater mLayoutInflater = (LayoutInflater) this
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View menuView = mLayoutInflater.inflate(R.layout.rightdown_menu, null);
		final PopupWindow menuWindow = new PopupWindow(menuView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		ListView listView = (ListView) menuView.findViewById(R.id.list_menu);
		xRightMenuAdapter adapter = new xRightMenuAdapter(ConfigMailAlarm.this,
				getRightMenuList(alarm));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemAlarmClickListenerImpl(menuWindow));
		listView.getLayoutParams().width = (alarmText.getWidth()) - 100;
		int[] location = new int[2];
		alarmMenu.getLocationOnScreen(location);
		int x = location[0] + alarmMenu.getWidth() - alarmText.getWidth() + 100;
		int y = location[1] + alarmMenu.getHeight();
		menuWindow.setOutsideTouchable(true);
		menuWindow.setFocusable(true);
		menuWindow.setBackgroundDrawable(new BitmapDrawable());
		menuWindow.showAtLocation((View) findViewById(R.id.view0),
				-2, x, y);

	}

	private class OnItemAlarmClickListenerImpl implements
			AdapterView.OnItemClickListener {
		private PopupWindow mPopupWindow;

		public OnItemAlarmClickListenerImpl(PopupWindow popupWindow) {
			this.mPopupWindow = popupWindow;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			changeAlarm(position, this.mPopupWindow, alarm);
		}
	}

	/**
	 * The label comes from the passed array, which is always alarm here.
	 */
	private void changeAlarm(int position, PopupWindow popw, String[] adapter) {
		alarmEdit.setText(adapter[position]);
		this.alarmValue = position;
		popw.dismiss();
	}

	/**
	 * Adds up the height of each item measured with unspecified size (0 for both specs), giving
	 * the list's full unscrolled height.
	 */
	private int getListViewHight(ListView listView) {
		ListAdapter mAdapter = listView.getAdapter();

		int ToalHight = 0;
		int itemCount = mAdapter.getCount();
		for (int i = 0; i < itemCount; i++) {
			View listItem = mAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			ToalHight += listItem.getMeasuredHeight();
		}
		return ToalHight;
	}

	/**
	 * Copies the array into a new list stored in the list field, replacing the previous one. A
	 * null array throws.
	 */
	private List getRightMenuList(String[] array) {
		list = new ArrayList<String>();
		for (int i = 0; i < array.length; i++) {
			list.add(array[i]);
		}
		return list;
	}

	/**
	 * Preset data for the three popups. smtpServers feeds the substring checks in changeSmtp, and
	 * the order of security, 0 to 2, is what entype indexes.
	 */
	private void buildRightList() {

		smtpServers = new String[] { "smtp.sina.com", "smtp.sohu.com", "smtp.126.com",
				"smtp.139.com", "smtp.163.com", "smtp.qq.com",
				"smtp.mail.yahoo.com", "smtp.mail.yahoo.com.cn",
				"smtp.live.com", "smtp.gmail.com","smtp.foxmail.com","smtp.21cn.com","smtp.china.com","smtp.tom.com"};
		alarm = new String[] { getResources().getString(R.string.str_colse),
				getResources().getString(R.string.good),
				getResources().getString(R.string.bad),
				getResources().getString(R.string.worst) };
		security = new String[]{"No","SSL","TSL" };
	}
}
