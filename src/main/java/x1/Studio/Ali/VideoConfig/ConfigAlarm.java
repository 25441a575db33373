/*
 * Reads a camera's alarm settings from the bound OnlineService, shows them in checkboxes and
 * pop-up menus, and writes them back when the sure button is pressed. On connection it requests
 * info type 205 as "key=value;" pairs, and the "ver" key chooses between two paths. On the
 * old-device path, sensitivity, the mail alarm (delivered later through LanServiceCallback) and
 * the SD settings (type 202) are kept apart. On the new-device path, everything lives in one map.
 * The three maps alarmSenData, mailData and sdData hold what will be sent. Checkbox and menu
 * handlers update the maps, and btnSure serialises them with linkData and sends them through
 * either WAN or local calls, depending on isOnline.
 */
package x1.Studio.Ali.VideoConfig;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import x.quintezz.cam.R;

import x1.Studio.Ali.xRightMenuAdapter;
import x1.Studio.Core.ILanServiceCallback;
import x1.Studio.Core.IServiceCall;
import x1.Studio.Core.OnlineService;

public class ConfigAlarm extends Activity {
	private TextView returnBtn;
	private CheckBox moveCb,audioCb,bodyCb,sdCardCb;
	private TextView alarmText,audioText,picText;//提示信息
	private TextView alarmEdit,audioEdit,picEdit;//设置的实际设置结果
	private ImageView alarmMenu,audioMenu,picMenu;//下拉框
	/**
	 * Starts with every pair from the type-205 reply, then is overwritten by UI choices.
	 * setNewAlarm sends all of its entries, so keys this screen never touches go back to the
	 * device unchanged.
	 */
	private Map<String, Object> alarmSenData = new HashMap<String,Object>();
	/**
	 * Filled from the GetAlarmMail callback and from getAlarmSen, and serialised by setMailAlarm
	 * for old devices.
	 */
	private Map<String, Object> mailData = new HashMap<String,Object>();
	/**
	 * Holds the type-202 reply; setSdAlarm sends it back as type 108.
	 */
	private Map<String, Object> sdData = new HashMap<String,Object>();
	/**
	 * Because it is static, a new instance of this screen sees the previous device's value until
	 * getDevVer runs for the current one.
	 */
	private static  int VER;//推断当前设备的类型
	private IServiceCall Service;
	private String devid;
	private int HKID;
	private boolean isOnline;
	/**
	 * Filled in initview. An index here is a display position, not a device code; getNewDev and
	 * OnItemClickListenerImpl translate between the two.
	 */
	String[] audio,alarm,picCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.video_alarm);
		initview();
		// onServiceConnected is delivered on the main thread after onCreate returns, so devid and
		// HKID, read below, are already set when it uses them.
		bindService(new Intent(ConfigAlarm.this, OnlineService.class),serviceConnection, BIND_AUTO_CREATE);
		devid = getIntent().getStringExtra("devid");
		HKID = getIntent().getIntExtra("hkid", 0);
		isOnline = getIntent().getBooleanExtra("isOnline", false);
		
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initview() {
		moveCb = (CheckBox) findViewById(R.id.move_Cb);
		moveCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Unchecking resets the shown level and sens to 0. Checking the box again leaves
				// sens as it was.
				if (isChecked == false) {
					alarmEdit.setText(alarm[0]);
					alarmSenData.put("sens", "0");
				}
			}
		});
		audioCb = (CheckBox) findViewById(R.id.audio_Cb);
		audioCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Checking sets audio to code 2, shown as audio[2] as in the audio menu.
				if (isChecked == true) {
					audioEdit.setText(audio[2]);
					alarmSenData.put("audio", "2");
				}
			}
		});
		bodyCb = (CheckBox) findViewById(R.id.body_Cb);
		sdCardCb = (CheckBox) findViewById(R.id.sdCard_Cb);
		alarmText = (TextView) findViewById(R.id.alarm_text);
		audioText = (TextView) findViewById(R.id.audio_alarm_text);
		picText = (TextView) findViewById(R.id.pic_alarm_text);
		alarmEdit = (TextView) findViewById(R.id.alarmEdit);
		audioEdit = (TextView) findViewById(R.id.audio_alarmEdit);
		picEdit = (TextView) findViewById(R.id.pic_alarmEdit);
		alarmMenu = (ImageView) findViewById(R.id.alarmMenu);
		picMenu = (ImageView) findViewById(R.id.pic_alarmMenu);
		audioMenu = (ImageView) findViewById(R.id.audio_alarmMenu);
		returnBtn = (TextView) findViewById(R.id.btn_return);
		
		// Each entry equals its own index, so picCount[n] is the text "n".
		picCount = new String[] { "0", "1", "2", "3" };
		alarm = new String[] { getResources().getString(R.string.str_colse),
				getResources().getString(R.string.good),
				getResources().getString(R.string.bad),
				getResources().getString(R.string.worst), };
		// Ordered high, medium, low; the device codes for these positions are 4, 3 and 2.
		audio = new String[] { "High (60dB~70dB)", "Medium (70dB~80dB)", "Low (>80dB)" };
	}
	/**
	 * 服务绑定接口
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
	    @Override
	    public void onServiceConnected(ComponentName name, IBinder service) {
	            try {
	            	Service = (IServiceCall) service;// 获取服务对象
					Service.registerCallback(lanServiceCallback);
					// The reply is expected as "k=v;k=v;...". A reply with fewer than two pairs
					// closes the screen with a failure toast.
					String lanInfo = Service.GetLanInfo(205,devid);
					String sourceStrArray[] = lanInfo.split(";"); 
					if (sourceStrArray.length > 1) {
						getDevVer(sourceStrArray);
					}else{
						finish();
						Toast.makeText(ConfigAlarm.this, R.string.str_get_fail,Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					// Parse errors from getDevVer, getOldDev or getSdInfo (a pair without '=', or
					// a non-numeric value) also land here. They leave Service null, which makes
					// btnSure refuse to send.
					e.printStackTrace();
					Service = null;
					if(e.getClass().getName().equals("RemoteException")){
						Log.d("Data", "Service can't registerCallback");
	        		}else{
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
	 * 获取设备的类型
	 */
	private void getDevVer(String[] sourceStrArray) {
		//0:老的设备  1：新设备
		int ver= 0,sens= 0,thermal = 0,audio = 0,pic = 0,sd = 0;
		for (int i = 0; i < sourceStrArray.length; i++) {
			// The key is the text before the first '=' and the value is everything after it, so
			// "a=b=c" gives key "a" and value "b=c". A pair without '=' throws, because indexOf
			// returns -1.
			String itemkey = sourceStrArray[i].substring(0,sourceStrArray[i].indexOf("="));
			String itemvalue = sourceStrArray[i].substring(sourceStrArray[i].indexOf("=") + 1,sourceStrArray[i].length());
			alarmSenData.put(itemkey, itemvalue);
			System.out.println(itemkey+"="+itemvalue);
			if (itemkey.equals("ver")) {
				ver = Integer.parseInt(itemvalue);
			}
			if (itemkey.equals("sens")) {
				sens = Integer.parseInt(itemvalue);
			}
			if (itemkey.equals("thermal")) {// 体感报警
				thermal = Integer.parseInt(itemvalue);
			}
			if (itemkey.equals("audio")) {// 声音报警
				audio = Integer.parseInt(itemvalue);
			}
			if (itemkey.equals("pic")) {// 报警上传图片数量
				pic = Integer.parseInt(itemvalue);
			}
			if (itemkey.equals("sd")) {// 上传至SD卡
				sd =Integer.parseInt(itemvalue);
			}
		}
		// A reply without a "ver" key leaves ver at 0 and is treated as an old device.
		if (ver == 0) {// 老的设备
			VER = 0;
			getOldDev(sens);
		}else{//新的设备
			VER = 1;
			getNewDev(sens,thermal,audio,pic,sd);
		}
	}
	private void getNewDev(int sens,int thermal,int audio,int pic,int sd) {
		if(sens == 0){
			moveCb.setChecked(false);
			alarmEdit.setText(alarm[0]);
		}else{
			moveCb.setChecked(true);
			// A higher code means a better level: 1 maps to alarm[3], 2 to alarm[2] and 3 to
			// alarm[1]. Any other non-zero code is shown as alarm[2].
			if(sens == 1){
				alarmEdit.setText(alarm[3]);
			}else if (sens == 2) {
				alarmEdit.setText(alarm[2]);
			}else if (sens == 3) {
				alarmEdit.setText(alarm[1]);
			}else{
				alarmEdit.setText(alarm[2]);
			}
		}
		if(thermal == 0){
			bodyCb.setChecked(false);
		}else{
			bodyCb.setChecked(true);
		}
		// Codes 0 and 1 count as off. Codes 2, 3 and 4 show audio[2], audio[1] and audio[0]. A
		// code above 4 checks the box but leaves the text as it was.
		if(audio == 0 || audio ==1){
			audioCb.setChecked(false);
			audioEdit.setText(this.audio[0]);
		}else{
			audioCb.setChecked(true);
			if(audio == 2){//low灵敏度
				audioEdit.setText(this.audio[2]);
			}
			if(audio == 3){//Medium灵敏度
				audioEdit.setText(this.audio[1]);
			}
			if(audio == 4){//high灵敏度
				audioEdit.setText(this.audio[0]);
			}
		}
		if(sd == 0){
			sdCardCb.setChecked(false);
		}else{
			sdCardCb.setChecked(true);
		}
		alarmSenData.put("audio", audio+"");
		alarmSenData.put("sens", sens+"");
		// Stored as an Integer, unlike the other values; linkData uses toString, and setNewAlarm
		// replaces it with the text of picEdit anyway.
		alarmSenData.put("pic", pic);
		picEdit.setText(pic+"");
	}
	/**
	 * 获取老设备配置信息
	 */
	private void getOldDev(int sens) {
		// Only starts the request. The answer arrives later through
		// LanServiceCallback.GetAlarmMail, which fills mailData and picEdit.
		Service.GetLocalMailAlarm(HKID);//读取电子邮箱报警
		// Type 202 returns the SD settings; an empty reply splits into one pair without '=', which
		// throws into the catch in onServiceConnected.
		String lanInfo = Service.GetLanInfo(202,devid);
		String sdInfoArray[] = lanInfo.split(";"); 
		getSdInfo(sdInfoArray);//获取sd卡设置信息
		getAlarmSen(sens);
	}
	/**
	 * 获取报警灵敏度
	 */
	private void getAlarmSen(int sens) {
		audioEdit.setText(alarm[0]);
		System.out.println("getAlarmSen="+sens);
		if (sens == 0) {// 关闭
			moveCb.setChecked(false);
			// These flags are recomputed from moveCb by setMailAlarm before anything is sent.
			mailData.put("sderror", "0");
			mailData.put("ioin", "0");
			mailData.put("sdmove", "0");
			alarmEdit.setText(alarm[0]);
		} else {// 开启
			if (sens == 1) {
				alarmEdit.setText(alarm[3]);
			} else if (sens == 2) {
				alarmEdit.setText(alarm[2]);
			} else if (sens == 3) {
				alarmEdit.setText(alarm[1]);
			} else {
				alarmEdit.setText(alarm[0]);
			}
			alarmSenData.put("sens", sens+"");
			moveCb.setChecked(true);
			mailData.put("sderror", "1");
			mailData.put("ioin", "1");
			mailData.put("sdmove", "1");
		}
	}
	//电子邮箱报警回调
		private LanServiceCallback lanServiceCallback = new LanServiceCallback();
		/**
		 * Only GetAlarmMail acts; the other callbacks are left empty.
		 */
		class LanServiceCallback extends ILanServiceCallback.Stub {
		    public LanServiceCallback() {
		    }
		    @Override
		    public void GetTelephoneInfo(String Result) throws RemoteException {
		    }
		    @Override
		    public void GetDeviceListCallBack(int HKID, int onLineType,
					String DeviceIDStr, String DeviceNamesStr,
					String StatusStr, String LineTypeStr) throws RemoteException {
			}
			@Override
			public void GetWifiInfo(String Result) throws RemoteException {
			}
			@Override
			public void GetMenCiValue(int mencivalue) throws RemoteException {
			}
			@Override
			public void GetMenCiStatus(int MenCiStatus) throws RemoteException {
			}
			@Override
			public void GetAlarmMail(String AlarmMail) throws RemoteException {
				getAlarmMail(AlarmMail);
				System.out.println(AlarmMail);
			}
			@Override
			public void GetNasParam(String NasParam) throws RemoteException {
			}
		}
	/**
	 * 获取电子邮箱报警
	 */
	private void getAlarmMail(String AlarmMail) {
		// For example, "pic=2;x=1" stores both pairs in mailData and shows "2" in picEdit. A pic
		// value outside 0..3 throws, because it indexes picCount.
		String sourceStrArray[] = AlarmMail.split(";"); 
		for (int i = 0; i < sourceStrArray.length; i++) {
			String itemkey = sourceStrArray[i].substring(0,sourceStrArray[i].indexOf("="));
			String itemvalue = sourceStrArray[i].substring(sourceStrArray[i].indexOf("=") + 1, sourceStrArray[i].length());
			System.out.println(itemkey+"..."+itemvalue);
			mailData.put(itemkey, itemvalue);
			if(itemkey.equals("pic")){
				int picCount = Integer.parseInt(itemvalue);
				picEdit.setText(""+this.picCount[picCount]);
			}
		}
	}
	/**
	 * 获取sd报警信息
	 */
	private void getSdInfo(String[] sdInfoArray) {
		// Starts checked and is cleared if either move or outmove is "0". For example,
		// "move=1;outmove=0" leaves the box unchecked.
		sdCardCb.setChecked(true);
		for (int i = 0; i < sdInfoArray.length; i++) {
			String itemkey = sdInfoArray[i].substring(0,sdInfoArray[i].indexOf("="));
			String itemvalue = sdInfoArray[i].substring(sdInfoArray[i].indexOf("=") + 1, sdInfoArray[i].length());
			if(itemkey.equals("move") || itemkey.equals("outmove")){
				if(itemvalue.equals("0")){
					sdCardCb.setChecked(false);
				}
			}
			sdData.put(itemkey, itemvalue);
		}
	}
	/**
	 * 设置摄像头报警灵敏度
	 */
	private void setAlarmSen() {
		// An unchecked box forces 0. Otherwise the value is whatever the reply or the last menu
		// choice stored.
		if(moveCb.isChecked() == false){
			alarmSenData.put("sens", "0");
		}
		int sens = Integer.parseInt(alarmSenData.get("sens").toString());
		if(isOnline){//网络摄像头
			Service.WanAlarmSensitivity(devid, sens);
		}else{//本地设备
			Service.LocalAlarmSensitivity(devid,HKID,sens);
		}
	}
	/**
	 * 设置SD卡报警设置
	 */
	private void setSdAlarm() {
		StringBuffer configinfo = new StringBuffer();
		// Both move and outmove follow the checkbox, and devid is added to the payload.
		if(sdCardCb.isChecked()){
			sdData.put("move", "1");
			sdData.put("outmove", "1");
		}else{
			sdData.put("move", "0");
			sdData.put("outmove", "0");
		}
		sdData.put("devid", devid);
		//拼接配置文件字段
		Set set = sdData.entrySet();
		Iterator it = set.iterator();
		while (it.hasNext()) {
        	Map.Entry entry = (Map.Entry) it.next();
        	linkData(entry.getKey().toString(), entry.getValue().toString(), configinfo);
        }
		if(isOnline){//网络摄像头
			// The same type 108 is sent either to the WAN device by devid or to the local device
			// by HKID.
			Service.SetWanDevInfo(108, devid, configinfo.toString(), 0);
		}else{
			Service.SetSysInfo(HKID, 108, configinfo.toString(), 0);
		}
		System.out.println("sdAlarm="+configinfo);
	}
	/**
	 * 设置电子邮箱报警
	 */
	private void setMailAlarm() {
		StringBuffer configinfo = new StringBuffer();
		if(moveCb.isChecked()){//开启
			mailData.put("sderror", "1");
			mailData.put("ioin", "1");
			mailData.put("sdmove", "0");
		}else{
			mailData.put("sderror", "0");
			mailData.put("ioin", "0");
			mailData.put("sdmove", "1");
		}
		// The pic count is taken from the shown text, which is the last menu choice or the value
		// from the callback.
		String count  = picEdit.getText().toString();
		mailData.put("pic", count);
		//拼接配置文件字段
		Set set = mailData.entrySet();
		Iterator it = set.iterator();
		while (it.hasNext()) {
        	Map.Entry entry = (Map.Entry) it.next();
        	System.out.println(".."+entry.getKey().toString()+"///"+entry.getValue().toString());
        	linkData(entry.getKey().toString(), entry.getValue().toString(), configinfo);
        }
		if(isOnline){//网络摄像头
			Service.SetWanMailAlarm(devid, configinfo.toString());
		}else{
			Service.SetLocalMailAlarm(HKID, configinfo.toString());
		}
	}
	/**
	 * 设置新报警
	 */
	private void setNewAlarm(){
		StringBuffer configinfo = new StringBuffer();
		// A checked box keeps the audio code from the reply or the menu; an unchecked box forces
		// 0.
		if(audioCb.isChecked() == false){//关闭
			alarmSenData.put("audio", "0");
		}
		if(bodyCb.isChecked()){//开启体感报警
			alarmSenData.put("thermal", "1");
		}else{
			alarmSenData.put("thermal", "0");
		}
		if(moveCb.isChecked() == false){//移动灵敏度 关闭
			alarmSenData.put("sens", "0");
		}
		if(sdCardCb.isChecked()){
			alarmSenData.put("sd", "1");
		}else{
			alarmSenData.put("sd", "0");
		}
		String count  = picEdit.getText().toString();
		alarmSenData.put("pic", count);
		alarmSenData.put("devid", devid);
		//拼接配置文件字段
		Set set = alarmSenData.entrySet();
		Iterator it = set.iterator();
		while (it.hasNext()) {
	    	Map.Entry entry = (Map.Entry) it.next();
	    	linkData(entry.getKey().toString(), entry.getValue().toString(), configinfo);
	    }
		if(isOnline){//网络摄像头
			// The whole alarmSenData map goes out in one type-205 message.
			Service.SetWanDevInfo(205, devid, configinfo.toString(), 0);
		}else{
			Service.SetSysInfo(HKID, 205, configinfo.toString(), 0);
		}
	}
	/**
	 * 数据拼接
	 */
	private String linkData(String key,String value,StringBuffer configinfo){
		if(key != null && value != null){
			configinfo.append(key);// 键
			configinfo.append("=");
			configinfo.append(value);// 值
			configinfo.append(";");
		}
		return configinfo.toString();
	}
	@Override
	protected void onDestroy() {
		unbindService(serviceConnection);
		ExitServiceBind();
		super.onDestroy();
	}
	/**
	 * 退出服务绑定
	 */
	private void ExitServiceBind() {
	    						ActivityManager mAm=(ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    						// At most 70 running services are examined.
	    						List<RunningServiceInfo> mList=mAm.getRunningServices(70);
							boolean isStart			= ServiceIsStart(mList,OnlineService.class.getName());	
							if(isStart) 
							{
								//如果有此服务，解除绑定
								if(Service!=null&&serviceConnection != null)
								{
									try 
									{
										// Attempted only while the service is running and a
										// Service reference exists. Any exception is printed and
										// ignored.
										getApplicationContext().unbindService(serviceConnection);
									} 
									catch (Exception e) 
									{
										e.printStackTrace();
									}
									
								}
							}
		}
	/**
	 * 判断服务是否正在运行
	 */
	private boolean ServiceIsStart(List<RunningServiceInfo> mList, String ServiceStr) {
			boolean isStart			= false;
	    		for(int index = 0; index < mList.size(); index++)
	    		{
	    			// Compares fully qualified class names, matching
	    			// OnlineService.class.getName().
	    			if(ServiceStr.equals(mList.get(index).service.getClassName())==true)
	    			{
	    				isStart	 	= true;
	    				break;
	    			}
	    		}
	    		return isStart;
	}
	/**
	 * Copies the array into the list that xRightMenuAdapter takes.
	 */
	private List getRightMenuList(String[] menSt) {
		List left = new ArrayList();
	    for (int i = 0; i < menSt.length; i++) {
	            left.add(menSt[i]);
	    }
	    return left;
	}
	public void menuOnClick(View v) {
		String[] menSt = null;
		int[] xyArray = new int[2];
		// The clicked view chooses the list; any view other than the pic and audio menus opens the
		// sensitivity list.
		if (v.getId() == R.id.pic_alarmMenu) {
			menSt = picCount;
			picMenu.getLocationOnScreen(xyArray);
		}else if (v.getId() == R.id.audio_alarmMenu) {
			menSt = audio;
			audioMenu.getLocationOnScreen(xyArray);
		}else{
			menSt = alarm;
			alarmMenu.getLocationOnScreen(xyArray);
		}
		LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = layoutInflater.inflate(R.layout.rightdown_menu, null);
		
		final PopupWindow mPopupWindow = new PopupWindow(menuView,	LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int RightPadding= alarmText.getWidth();
		int moveLeft	= alarmMenu.getWidth();
		ListView listView = (ListView) menuView.findViewById(R.id.list_menu);
		listView.setAdapter(new xRightMenuAdapter(ConfigAlarm.this,getRightMenuList(menSt)));
		listView.setOnItemClickListener(new OnItemClickListenerImpl(mPopupWindow,v));
		// The list is 200 px narrower than alarmText. For example, with alarmText 600 px wide,
		// alarmMenu 50 px wide and the anchor at screen (900, 300), the width is 400, xoff is
		// 900-600+50+200=550 and yoff is 350.
		listView.getLayoutParams().width = RightPadding-200;
		int xoff = xyArray[0]-RightPadding+moveLeft+200;
		int yoff = xyArray[1]+moveLeft;
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		// A background drawable is needed for outside touches to dismiss the pop-up.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAtLocation((View) findViewById(R.id.helpupdate_Root),-2, xoff,yoff);
	}
	private class OnItemClickListenerImpl implements OnItemClickListener {
		private PopupWindow mPopupWindow;
		private View anchorView;
		public OnItemClickListenerImpl(PopupWindow mPopupWindow,View anchorView) {
			this.mPopupWindow = mPopupWindow;
			this.anchorView = anchorView;
		}
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			if (anchorView.getId() == R.id.pic_alarmMenu) {
				// New devices keep the count in alarmSenData. Old devices store it in mailData
				// under "count", and setMailAlarm later also writes "pic" from picEdit.
				if (VER == 1) {
					alarmSenData.put("pic", picCount[position]);
				}else{
					mailData.put("count", picCount[position]);
				}
				picEdit.setText(picCount[position]);
			}
			if (anchorView.getId() == R.id.audio_alarmMenu) {
				audioEdit.setText(audio[position]);
				//high~medium~low
				switch (position) {
				case 0:
					alarmSenData.put("audio", "4");
					break;
				case 1:
					alarmSenData.put("audio", "3");
					break;
				case 2:
					alarmSenData.put("audio", "2");
					break;
				default:
					break;
				}
			}
			if (anchorView.getId() == R.id.alarmMenu) {
				// Position 0 is off; positions 1, 2 and 3 send codes 3, 2 and 1, the reverse of
				// the display mapping in getNewDev.
				switch (position) {
				case 0:
					alarmSenData.put("sens", "0");//关闭
					break;
				case 1:
					alarmSenData.put("sens", "3");//好
					break;
				case 2:
					alarmSenData.put("sens", "2");//差
					break;
				case 3:
					alarmSenData.put("sens", "1");//最差
					break;
				default:
					break;
				}
				alarmEdit.setText(alarm[position]);
			}
			mPopupWindow.dismiss();
		}
	}
	public void btnSure(View v) {
		if (v.getId() == R.id.btn_Sure) {
			// Without the service, or after its alarm reply could not be read, nothing is sent.
			if (Service == null) {
				Toast.makeText(getApplicationContext(), R.string.str_video_failure, Toast.LENGTH_SHORT).show();
				return;
			}
			// Old devices need three separate requests; new devices take one type-205 message.
			if (VER == 0) {
				setAlarmSen();//设置摄像头报警灵敏度
				setSdAlarm();//SD卡报警设置
				setMailAlarm();//邮箱报警
			}else{
				setNewAlarm();//新设备
			}
			Toast.makeText(getApplicationContext(), R.string.str_config_success, Toast.LENGTH_SHORT).show();
			//1秒中后关闭窗口
			Handler timer = new Handler();
			timer.postDelayed( new Runnable(){
				@Override
				public void run() {
					finish();
    			}	
	        }, 1000 );
		}
		}

}
