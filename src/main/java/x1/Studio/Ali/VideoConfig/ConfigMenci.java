/*
 * An Activity that manages the learned codes of one device's sensor and its alarm switch. Every
 * command goes through the bound OnlineService with type 110 and a string sub-code.
 * SetWanDevInfo(devid) is used when isOnline, otherwise SetSysInfo(hkid). Replies come back
 * through the registered LanServiceCallback. Learning sends "204", then polls "208" on a Timer
 * until a positive code value arrives or ten polls pass. Named codes are saved through StudyCode
 * and mirrored, code value to alias, into the "code" preferences, while studyCodeList and the
 * adapter are kept in step in place.
 */
package x1.Studio.Ali.VideoConfig;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import x.quintezz.cam.R;

import x1.Studio.Ali.xMenciListAdapter;
import x1.Studio.Core.ILanServiceCallback;
import x1.Studio.Core.IOnlineServiceCallback;
import x1.Studio.Core.IServiceCall;
import x1.Studio.Core.OnlineService;
import x1.Studio.Core.StudyCode;
import x1.Studio.Core.StudyCodeInfo;
import x1.oem.UI.xToast;

/**
 * 门磁配置
 */
public class ConfigMenci extends Activity {
	private Button codeingBtn;
	private Button oadBtn;
	private Button testBtn;
	private ListView codeListView;
	private int hkid;
	private String devid;
	/**
	 * Last value from GetMenCiValue as a decimal string; insertData and doSaveData use it for a
	 * newly learned code (position < 0).
	 */
	private String mCodeValue;
	/**
	 * Chooses the command path for every request: WAN by devid when true, local by hkid when
	 * false.
	 */
	private boolean isOnline;
	private MyTimerTask mTimerTask;
	private ProgressDialog progressDialog = null;
	private ProgressDialog progressStatusDialog = null;
	private xMenciListAdapter xma;
	private SharedPreferences codeFlag = null;
	private StudyCode studyCode;
	private Dialog DelDialog = null;
	/**
	 * Null until onServiceConnected runs and set back to null on disconnect or failed
	 * registration.
	 */
	private IServiceCall Service;
	/**
	 * One list instance shared with the adapter and changed in place by insert, update and delete.
	 */
	private List<StudyCodeInfo> studyCodeList;
	private ImageView returnBtn;
	private Timer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.menci);
		// Maps each code value to its alias; written on insert and rename.
		codeFlag = getSharedPreferences("code", Context.MODE_PRIVATE);
		hkid = this.getIntent().getIntExtra("hkid", 0);
		devid = this.getIntent().getStringExtra("devid");	
		isOnline = this.getIntent().getBooleanExtra("isOnline", false);
		studyCode = new StudyCode(this);
		// Loaded once per devid at creation; later changes are applied to this same list rather
		// than reloaded.
		studyCodeList = studyCode.GetCodeList(devid);
		initView();
		// Binding triggers onServiceConnected, which registers the callback and sends the "209"
		// status query whose reply closes the dialog opened in initView.
		Intent intent = new Intent(this, OnlineService.class);		
		this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);		
	}
	
	@Override
	protected void onDestroy() {
		this.unbindService(serviceConnection);
		// Besides the unbind above, this unregisters the callback and stops the service if it is
		// among the running services found.
		ExitServiceBind();
		super.onDestroy();		
	}
	
	private void initView(){
		// The status query dialog is shown before the service is even bound; a GetMenCiStatus
		// reply or cleanTime dismisses it.
		showProgress(2);
		oadBtn = (Button)findViewById(R.id.oad_btn);
		// Starts out sending "205"; setMenciStatus swaps this listener each time the alarm state
		// changes.
		oadBtn.setOnClickListener(new onOabBtnListener());	
		
		codeingBtn = (Button)findViewById(R.id.codeing_btn);
		codeingBtn.setOnClickListener(new onCodeingBtnListener());
		
		testBtn = (Button)findViewById(R.id.test_btn);
		testBtn.setOnClickListener(new onTestBtnListener());
		
		codeListView = (ListView)findViewById(R.id.menci_list);
		// The icon listener reads the row position from the view's tag, so the adapter must store
		// that position there.
		xma = new xMenciListAdapter(this, studyCodeList, IconOnClickListener);
		codeListView.setAdapter(xma);			
		codeListView.setOnItemLongClickListener(new onCodeListViewLongClick());
		codeListView.setOnItemClickListener(new onCodeListViewOnClick());
		
		returnBtn = (ImageView)findViewById(R.id.btn_return);
		returnBtn.setOnClickListener(new onBackBtnClick());	
	}
	
	private View.OnClickListener IconOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A tag of "3", for example, opens the rename dialog for row 3.
			int position = Integer.parseInt(v.getTag().toString());
			showEditAlias(position);
		}
	};
	
	//控件绑定事件
	class onCodeingBtnListener implements View.OnClickListener {
		public void onClick(View v) {
			if(isOnline) Service.SetWanDevInfo(110, devid, "204", 0);
			else Service.SetSysInfo(hkid, 110, "204", 0);
			// Polls start after 1 s and repeat every 3 s on a daemon timer, so the tenth poll
			// falls at 1 + 9 × 3 = 28 s, where MyTimerTask stops it.
			mTimerTask = new MyTimerTask();
	        timer = new Timer(true);
	        timer.schedule(mTimerTask, 1000, 3000);
	        showProgress(1);
		}
	}
	
	class onCabBtnListener implements View.OnClickListener {
		public void onClick(View v) {
			// Sends "206", then setMenciStatus(1) puts back the "alarm" label and the "205"
			// listener, so the button toggles between the two commands.
			if(isOnline) Service.SetWanDevInfo(110, devid, "206", 0);
			else Service.SetSysInfo(hkid, 110, "206", 0);
			setMenciStatus(1);
		}
	}
	
	class onOabBtnListener implements View.OnClickListener {
		public void onClick(View v) {
			if(isOnline) Service.SetWanDevInfo(110, devid, "205", 0);
			else Service.SetSysInfo(hkid, 110, "205", 0);
			setMenciStatus(2);
		}
	}
	
	class onTestBtnListener implements View.OnClickListener {
		public void onClick(View v) {
			// Does nothing with an empty list; otherwise it sends "207" with the selected row's
			// code value, parsed as an int.
			if(studyCodeList.size()>0){
				int position = xma.getSelectPosition();
				if(isOnline) Service.SetWanDevInfo(110, devid, "207", Integer.parseInt(studyCodeList.get(position).getCodeValue()));
				else Service.SetSysInfo(hkid, 110, "207", Integer.parseInt(studyCodeList.get(position).getCodeValue()));
			}
		}
	}
	
	class onBackBtnClick implements View.OnClickListener {
		public void onClick(View v) {
			goBack();
		}
	}
	
	class onCodeListViewLongClick implements AdapterView.OnItemLongClickListener{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Returning false leaves the long press unconsumed.
			ShowDelDialog(position);
			return false;
		}	
	}
	class onCodeListViewOnClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The adapter's selected position is what the test button sends.
			xma.setSelectPosition(position);
			xma.notifyDataSetChanged();
		}	
	}
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				// The binder is cast directly, so the object returned by the service must itself
				// implement IServiceCall.
				Service = (IServiceCall)service;
				Service.registerCallback(LanServiceCallback);
				if(isOnline) Service.SetWanDevInfo(110, devid, "209", 0);
				else Service.SetSysInfo(hkid, 110, "209", 0);
			} catch (Exception ex) {
				Service = null;
				if(ex.getClass().getName().equals("RemoteException"))
					Log.d("Data","Service can't registerCallback");
				else
					Log.d("Data","Service can't connected");
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			Service = null;
		}
	};
	
	//释放 Service 绑定
	private void ExitServiceBind(){
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    // Only the first ten running services are checked for OnlineService.
	    List<ActivityManager.RunningServiceInfo> info = am.getRunningServices(10); 
		if (ServiceIsStart(info, OnlineService.class.getName()))
		{
			// Without a connected Service, nothing is unregistered, unbound or stopped here.
			if(Service!=null)
			{		
				Service.unregisterCallback(LanServiceCallback);
				if (serviceConnection != null) {
					try{
						getApplicationContext().unbindService(serviceConnection);
					}
					catch(Exception e){e.printStackTrace();}
				}

				getApplicationContext().stopService(new Intent(this,OnlineService.class));
			}
		}
	}
	
	//判断 Service 是否启动
	private boolean ServiceIsStart(List<ActivityManager.RunningServiceInfo> list,String ServiceName) {
		// Linear scan comparing full class names; an empty list gives false.
		for (int i =0; i<list.size();i++)
		{
			if (ServiceName.equals(list.get(i).service.getClassName()))
				return true;
		}
		return false;
	}
	
	//mode, 1 设置为: 报警
	//mode, 2 设置为: 取消所有报警
	private void setMenciStatus(int mode) 
	{
		// Status values other than 1 and 2 leave the button's label and listener unchanged.
		switch (mode)
		{
		case 1:
			oadBtn.setText(R.string.DoorContactConfig_alarm);
			oadBtn.setOnClickListener(new onOabBtnListener());
			break;
		case 2:
			oadBtn.setText(R.string.DoorContactConfig_removeAlarm);
			oadBtn.setOnClickListener(new onCabBtnListener());
			break;
		}
		
	}
	
	
	/**
	 * 显示进度条
	 * @param type 类型，1表示学习进度，2表示查询进度
	 */
	private void showProgress(int type){
		// Each dialog is created once and reused. The learning dialog (type 1) comes from the
		// three-argument show, which makes it non-cancelable, while the status dialog is made
		// cancelable.
		switch(type){
		case 1:
			if(progressDialog == null){
				String wait_message = getResources().getString(R.string.DoorContactConfig_studing);
		        progressDialog = ProgressDialog.show(this, "", wait_message);
			}else if(!progressDialog.isShowing()){
				progressDialog.show();
			}
			break;
		case 2:
			if(progressStatusDialog == null){
				String queryMessage = getResources().getString(R.string.DoorContactConfig_gettingDoorContactState);
				progressStatusDialog = ProgressDialog.show(this, "", queryMessage);
				progressStatusDialog.setCancelable(true);
			}else if(!progressStatusDialog.isShowing()){
				progressStatusDialog.show();
			}
			break;
		}
	}
	
	/**
	 * 显示修改别名对话框
	 * @param position 下标，小于0表示新学习的门磁
	 */
	private void showEditAlias(final int position) {
		LayoutInflater factory = getLayoutInflater();
		View alias = factory.inflate(R.layout.menci_dialog,(ViewGroup) findViewById(R.id.dialog));
		final EditText editText = (EditText) alias.findViewById(R.id.etname);
		String message = "";
		// A negative position means a freshly learned code: the success title is shown with an
		// empty field. Otherwise the row's current alias is pre-filled for renaming.
		if(position < 0){
			message = getResources().getString(R.string.DoorContactConfig_studySuccessMessage);
		}else{
			message = getResources().getString(R.string.DoorContactConfig_renameMessage);
			editText.setText(studyCodeList.get(position).getAlias());
		}
		try {
			new AlertDialog.Builder(this).setTitle(message)
					.setView(alias)
					.setPositiveButton(R.string.str_Sure,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									// Flag 1 means confirmed and flag 0 means cancelled;
									// doSaveData decides from that flag and the position whether
									// to insert, update or do nothing.
									doSaveData(editText, position, 1);
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.str_Cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									doSaveData(editText, position, 0);
									dialog.dismiss();
								}
							}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 关闭页面并提示未获取到门磁设备
	 */
	private void ShowCloseDialog() {
		// The activity finishes first, then a toast reports that no device was found.
		goBack();
		xToast.makeText(this, R.string.DoorContactConfig_doorContactStateNoDevice).show();
	}
	
	private void goBack(){
		this.finish();
	}
	
	/**
	 * 显示删除对话框
	 * @param position 下标
	 */
	private void ShowDelDialog(final int position){
		String message = getResources().getString(R.string.DoorContactConfig_deleteMessage);
		DelDialog = new AlertDialog.Builder(this)
		.setMessage(message)
		.setPositiveButton(R.string.str_Sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The record is deleted from the store by code value first; the list row
						// is removed only if that succeeds. The preferences entry is left in
						// place.
						if(studyCode.Del(studyCodeList.get(position).getCodeValue())){
							studyCodeList.remove(position);
							xma.DataSource = studyCodeList;
							xma.notifyDataSetChanged();
						}
					}
				})
				.setNegativeButton(R.string.str_Cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {//取消
	
							}
						}).create();
		if (!DelDialog.isShowing()) {
			DelDialog.show();
		}
	}
	
	private void doSaveData(EditText editText, int position, int flag){
		String alias = editText.getText().toString();
		// Cancelling the rename of an existing row leaves it as it was.
		if(position >= 0 && flag==0){
			return;
		}
		// If the field is empty or the dialog was cancelled, the alias defaults to the code value
		// itself (the row's own when renaming), so a cancelled new code is still saved.
		if(alias.equals("") || flag==0){
			// For example, learning value "1234" and pressing OK with an empty field inserts alias
			// "1234".
			alias = position < 0 ? mCodeValue : studyCodeList.get(position).getCodeValue();
		}
		
		if(position < 0){
			insertData(alias);
		}else{
			updateData(alias, position);
		}
	}
	
	/**
	 * 插入记录
	 * @param alias 别名
	 */
	private void insertData(String alias){
		// The list, the adapter and the preferences are updated only when the store insert
		// succeeds.
		if (studyCode.insert(devid, mCodeValue, alias)) {
			StudyCodeInfo studyCodeInfo = new StudyCodeInfo();
			System.out.println(devid + "....." + alias + "...." + mCodeValue);
			studyCodeInfo.setAlias(alias);
			studyCodeInfo.setCodeValue(mCodeValue);
			studyCodeList.add(studyCodeInfo);
			xma.DataSource = studyCodeList;
			xma.notifyDataSetChanged();
			codeFlag.edit().putString(mCodeValue, alias).commit();
		}
	}
	
	/**
	 * 更新别名
	 * @param alias 别名
	 * @param position 下标
	 */
	private void updateData(String alias, int position){
		String codeValue = studyCodeList.get(position).getCodeValue();
		// The row's alias changes in memory only after the store accepts the update, keyed by its
		// code value.
		if(studyCode.Update(codeValue, alias)){
			studyCodeList.get(position).setAlias(alias);
			xma.DataSource = studyCodeList;
			xma.notifyDataSetChanged();
			codeFlag.edit().putString(codeValue, alias).commit();
		}
	}
	
	/**
	 * Runs on the Timer's thread. Each run sends one "208" poll, and the tenth run cleans up,
	 * ending learning with no result.
	 */
	class MyTimerTask extends TimerTask {
		int count = 0;
		@Override
		public void run() {			
			count++;
			if(isOnline) Service.SetWanDevInfo(110, devid, "208", 0);
			else Service.SetSysInfo(hkid, 110, "208", 0);
			if(count == 10){
				cleanTime();
			}
		}
	};
	
	/**
	 * Dismisses both dialogs and cancels and nulls the task and timer, so the next learning press
	 * builds fresh ones; a second call finds them null and skips that part.
	 */
	private void cleanTime(){
		closeProgressDialog();
		if(mTimerTask!=null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if(timer!=null){
			timer.cancel();
	        timer.purge();
	        timer = null;
	    }
        
	}
	
	private void closeProgressDialog(){
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		if(progressStatusDialog != null && progressStatusDialog.isShowing()){
			progressStatusDialog.dismiss();
		}
	}
	
	
	private IOnlineServiceCallback OnlineServiceCallback = new IOnlineServiceCallback.Stub() 
	{		
		@Override
		public void LoginCallBack(int status) throws RemoteException {}
		@Override
		public void GetDeviceListCallBack() throws RemoteException {}
		@Override
		public void GetPushInfo(String value) throws RemoteException {}
		@Override
		public void RegionMonServerCallBack(int nRet) throws RemoteException {}
		
		@Override
		public void GetMenCiStatus(int status) throws RemoteException {
			// A status of 0 or below closes the page; a positive status is passed to
			// setMenciStatus.
			closeProgressDialog();
			if (status <= 0){
				ShowCloseDialog();
			}else{
				setMenciStatus(status);
			}
		}
		@Override
		public void GetMenCiValue(int value) throws RemoteException {
			// Stored even when not positive, but only a positive value ends polling and can start
			// naming.
			mCodeValue = value+"";
			System.out.println(mCodeValue +"...");
			if(value>0){
				cleanTime();
				// A value already in the list only raises a toast, so a code is never stored twice
				// from learning.
				for (int i = 0; i < studyCodeList.size(); i++) {
					if(mCodeValue.equals(studyCodeList.get(i).getCodeValue())){
						xToast.makeText(ConfigMenci.this, R.string.DoorContactConfig_studyFailedMessage_exist).show();
						return;
					}
				}
				// The naming dialog is reached by posting through mHandler rather than opened
				// directly in this callback.
				MyThread myThread = new MyThread();
				new Thread(myThread).start();
			}
		}		
	};
	
	/**
	 * The callback object registered in onServiceConnected and unregistered in ExitServiceBind;
	 * only its status and value methods act.
	 */
	private ILanServiceCallback LanServiceCallback = new ILanServiceCallback.Stub() 
	{	
		@Override
		public void GetWifiInfo(String info) throws RemoteException {}
		@Override
		public void GetTelephoneInfo(String info) throws RemoteException {}
		@Override
		public void GetNasParam(String Info) throws RemoteException {}
		@Override
		public void GetAlarmMail(String Mail) throws RemoteException {}
		
		@Override
		public void GetDeviceListCallBack(int count, int index, String ip,
				String port, String name, String mac) throws RemoteException {
		}
		
		@Override
		public void GetMenCiStatus(int status) throws RemoteException {
			closeProgressDialog();
			if (status <= 0){
				ShowCloseDialog();
			}else{
				setMenciStatus(status);
			}
		}
		@Override
		public void GetMenCiValue(int value) throws RemoteException {
			// Each positive value stops polling. A value already in the list raises a toast; any
			// other value leads to the naming dialog through mHandler.
			mCodeValue = value+"";
			System.out.println(mCodeValue +"...");
			if(value>0){
				cleanTime();
				for (int i = 0; i < studyCodeList.size(); i++) {
					if(mCodeValue.equals(studyCodeList.get(i).getCodeValue())){
						xToast.makeText(ConfigMenci.this, R.string.DoorContactConfig_studyFailedMessage_exist).show();
						return;
					}
				}
				MyThread myThread = new MyThread();
				new Thread(myThread).start();
			}
		}		
	};
	
	/**
	 * Sends only a what = 1 message, which mHandler turns into the new-code naming dialog.
	 */
	class MyThread implements Runnable{
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			mHandler.sendMessage(message);
		}
	};
	
	/**
	 * Created during field initialisation with the no-argument constructor, so it handles messages
	 * on the looper of the thread that constructed the activity.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://学习成功，给个命名弹框
				showEditAlias(-1);
				break;
			default:
				break;
			}
		}
	};
}
