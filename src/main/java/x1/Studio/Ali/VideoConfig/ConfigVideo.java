/*
 * A screen that reads a camera device's video settings from a bound OnlineService, shows them as
 * encoder, frame rate, bitrate and quality presets, and writes edited values back. onCreate reads
 * the device extras and binds the service. onServiceConnected fetches a semicolon list of
 * key=value pairs, and getData parses it into rawData and fills the views. The popup menus and
 * preset handlers change the views and the "enc" entry of rawData. setData then turns the views
 * into a "key=value;" string and sends it through the WAN or LAN service call. The main/sub stream
 * choice is stored per device id in the "streamFlag" preferences.
 */
package x1.Studio.Ali.VideoConfig;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import x.quintezz.cam.R;

import x1.Studio.Ali.xRightMenuAdapter;
import x1.Studio.Core.IServiceCall;
import x1.Studio.Core.OnlineService;

/**
 * Activity for the video settings; the service, the views and rawData are shared state across its
 * callbacks.
 */
public class ConfigVideo extends Activity{
	TextView rateView;
	TextView qualityView;
	TextView encView;
	TextView rateText;
	TextView qualityText;
	TextView encText;
	TextView setVideoBtn;
	TextView returnVideoBtn;
	TextView streamEdit;
	ImageView encMenu;
	ImageView qualityMenu;
	ImageView rateMenu;
	SeekBar streamSeekBar=null;
	RadioGroup strearmSwich=null;
	RadioButton mainStream=null;
	RadioButton subStream=null;
	/**
	 * Preferences file "streamFlag", keyed by device id; true means the sub stream is chosen.
	 */
	SharedPreferences streamFlag=null;
	/**
	 * Read from streamFlag in onCreate, defaulting to true when the device has no stored choice.
	 */
	boolean isSubStream=false;
	/**
	 * Menu labels filled by buildRightList; they must exist before getData or the menus run, since
	 * both index into them.
	 */
	String[] enc=null;
	String[] quality=null;
	String[] rate=null;
	private List list;	
	/**
	 * Parsed key=value pairs from the service; setData reads back only "enc", which the preset and
	 * encoder handlers overwrite with codes such as "3", "5" or "9".
	 */
	private Map<String, Object> rawData;
	/**
	 * Created by setData before any linkData call, and cleared afterwards by
	 * removeDataStringBuffer.
	 */
	private StringBuffer dataStringBuffer;
	private IServiceCall Service;
	private String devid;
	/**
	 * Starts as the intent's "sysInfo" extra, but linkData replaces it with the assembled settings
	 * string before it is sent.
	 */
	private String sysInfo;
	/**
	 * Picks the setData path: WAN call by devid when true (the default), LAN call by hkid when
	 * false.
	 */
	private boolean isOnline = false;
	String devType;
	LinearLayout settingView=null;
	private int hkid;
	/**
	 * The views and menu arrays are set up before the extras are read, and devid is read before
	 * bindService, because onServiceConnected passes devid to the service. The
	 * subStream.setChecked calls here run before onClickListener registers the radio listener, so
	 * they do not write to the preferences. Any exception, including a missing devType extra, is
	 * printed, and the screen stays as far as it got.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.video_config);
		try {
			initView();
			buildRightList();	
			devid = this.getIntent().getStringExtra("devid");
			hkid = this.getIntent().getIntExtra("hkid", 0);
			devType = this.getIntent().getStringExtra("devType");
			
			streamFlag=getSharedPreferences("streamFlag", Context.MODE_PRIVATE);
			isSubStream=streamFlag.getBoolean(devid, true);
			System.out.println("devType=" + devType);
			// Only "H264_2" devices may choose the main stream; others are forced to the sub
			// stream, and MJPEG devices also have the bitrate bar disabled.
			if (!devType.equals("H264_2")) {
				if (devType.equals("MJPEG")) {
					subStream.setChecked(true);
					streamSeekBar.setEnabled(false);
					mainStream.setEnabled(false);
					mainStream.setTextColor(getResources().getColor(R.color.font_hint_color));
				} else{
					subStream.setChecked(true);
					mainStream.setEnabled(false);
					mainStream.setTextColor(getResources().getColor(R.color.font_hint_color));
				}	
			}
			bindService(new Intent(ConfigVideo.this, OnlineService.class),serviceConnection,Context.BIND_AUTO_CREATE);
			sysInfo = this.getIntent().getStringExtra("sysInfo");
			isOnline =  this.getIntent().getBooleanExtra("isOnline", true);
			onClickListener();
		} catch (Exception e) {
			e.printStackTrace();
		}  

	}
	
	private void initView(){
		rateView=(TextView)super.findViewById(R.id.rate);
		qualityView=(TextView)super.findViewById(R.id.quality_spinner);
		encView=(TextView)super.findViewById(R.id.enc_spinner);
		rateText=(TextView)super.findViewById(R.id.rate_text);
		qualityText=(TextView)super.findViewById(R.id.quality_text);
		encText=(TextView)super.findViewById(R.id.enc_text);
		streamEdit=(TextView)super.findViewById(R.id.streamEdit);
		setVideoBtn=(TextView)super.findViewById(R.id.btn_setVideo);
		returnVideoBtn=(TextView)super.findViewById(R.id.btn_returnVideo);		
		qualityMenu=(ImageView)super.findViewById(R.id.quality_menu);
		rateMenu=(ImageView)super.findViewById(R.id.rate_menu);
		encMenu=(ImageView)super.findViewById(R.id.enc_menu);
		streamSeekBar=(SeekBar)super.findViewById(R.id.streamSeekBar);
		strearmSwich=(RadioGroup)super.findViewById(R.id.stream_switch);
		mainStream=(RadioButton)super.findViewById(R.id.main_stream);
		subStream=(RadioButton)super.findViewById(R.id.sub_stream);
		settingView=(LinearLayout)super.findViewById(R.id.settingView);
	}
	
	/**
	 * The text label and the arrow icon of each row open the same popup, so both stay wired to one
	 * builder.
	 */
	private void onClickListener(){
	
		qualityText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				buildQualityContextMenu();
			}
		});

		qualityMenu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				buildQualityContextMenu();
			}
		});
		
		encText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				buildEncContextMenu();
			}
		});
		
		encMenu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				buildEncContextMenu();
			}
		});
		
		rateText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				buildRateContextMenu();
			}
		});


		rateMenu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				buildRateContextMenu();
			}
		});
		
		streamSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Also fires for setProgress calls made in code, so streamEdit follows the preset
				// and customStream updates too.
				streamEdit.setText(""+progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
			}
			
		});
		
		strearmSwich.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				streamFlag=getSharedPreferences("streamFlag", Context.MODE_PRIVATE);
				// Writes the choice at once with commit, under the current devid; a later
				// setChecked in getData also passes through here and stores the same value again.
				if(subStream.getId()==checkedId){
					streamFlag.edit().putBoolean(devid, true).commit();
				}else if(mainStream.getId()==checkedId){
					streamFlag.edit().putBoolean(devid, false).commit();
				}
				
			}});
		
		returnVideoBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//回退
				finish();
				
			}});
		
		setVideoBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setData();			
				}});
	}
	
	@Override
	protected void onDestroy() {
		unbindService(serviceConnection);
		ExitServiceBind();
		super.onDestroy();
	}
	
	/**
	 * unbind the service if it is still running.
	 */
	private void ExitServiceBind(){
		// Looks through at most 70 running services for OnlineService by class name, and unbinds
		// only if it is found and a binder was received.
		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE); 
		List running = am.getRunningServices(70);
		
		if(ServiceIsStart(running, OnlineService.class.getName())){
			if(Service != null && serviceConnection != null){
				try {
					this.getApplicationContext().unbindService(serviceConnection);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * get the service state
	 */
	private boolean ServiceIsStart(List running,String service){
		// Linear search; returns false for an empty list.
		boolean flag = false;
		for(int i = 0; i < running.size(); i ++){
			if(service.equals(((RunningServiceInfo)running.get(i)).service.getClassName())){
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * link the service.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {  
		
	    @Override 
	    public void onServiceConnected(ComponentName name, IBinder iservice) {
	    	try{
	    		Service = (IServiceCall) iservice;
	    		//连接成功则获取数据
	    		String tempStr = Service.GetLanInfo(203, devid);
	    		String[] temp = tempStr.split(";");
	    		if(temp.length>1){
	    			getData(temp);
	    		}else{
	    			ConfigVideo.this.finish();
	    			Toast.makeText(ConfigVideo.this, R.string.str_get_fail,Toast.LENGTH_LONG).show();
	    		}
	    	}catch(Exception e){
	    		// Clearing Service makes ExitServiceBind skip its unbind, and any later setData
	    		// call fails inside its catch.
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
	
	@SuppressWarnings("unchecked")
	private void getData(String[] temp){//get and put the data to the textViews. 
		try {
			
			if(temp.length>0||temp!=null){
			
				rawData=new HashMap<String, Object>();
				for(int i=0;i<temp.length;i++){
	    		int equalflag=0;
	    		equalflag=temp[i].indexOf("=");
	    		String Keys=temp[i].substring(0, equalflag);
	    		String Values=temp[i].substring(equalflag+1, temp[i].length());
	    		rawData.put(Keys, Values);
	    		}
				rateView.setText(rawData.get("rate").toString());
				// Missing "rate", "stream" or "enc" keys make toString throw, handled by the catch
				// below.
				int streamInt=Integer.parseInt(rawData.get("stream").toString());
				isCustom();
				qualityView.setText(R.string.custom);
				streamEdit.setText(""+streamInt);
				streamSeekBar.setProgress(streamInt);
				int encInt=Integer.parseInt(rawData.get("enc").toString());
				// An enc code up to 3, or any code other than 9, shows enc[0]; 9 shows enc[1].
				// rawData keeps the raw code, so it is sent back unchanged unless a menu changes
				// it.
				if(encInt<=3){
					encView.setText(enc[0]);
				}else if(encInt==9){
					encView.setText(enc[1]);
				}else{
					encView.setText(enc[0]);
				}
				// Takes the value back from streamEdit, so preset codes 1–5 are widened to
				// bitrates before the bar is set.
				customStream(Integer.parseInt(streamEdit.getText().toString()));				
				if(isSubStream){
					subStream.setChecked(true);
				}else{
					mainStream.setChecked(true);
				}
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns a stream preset code into its bitrate: 1 and 2 become 64, 3 becomes 120, 4 becomes
	 * 150, 5 becomes 200. Any other number counts as a custom bitrate and sets the bar directly;
	 * for example 3 sets the text and bar to 120.
	 */
	private void customStream(int streamInt){
		switch(streamInt){
		case 1:streamInt=64;streamEdit.setText(""+streamInt);break;
		case 2:streamInt=64;streamEdit.setText(""+streamInt);break;
		case 3:streamInt=120;streamEdit.setText(""+streamInt);break;
		case 4:streamInt=150;streamEdit.setText(""+streamInt);break;
		case 5:streamInt=200;streamEdit.setText(""+streamInt);break;
		}
		streamSeekBar.setProgress(streamInt);
	}
	
	/**
	 * Appends "name=value;" and copies the whole buffer into sysInfo, so sysInfo always holds
	 * every pair added so far. A null name or value adds nothing. If the buffer is null, the call
	 * only creates it and this pair is not added.
	 */
	private void linkData(String name,String value){		
		if(name!=null&&value!=null){
			
			if(dataStringBuffer==null){
				dataStringBuffer=new StringBuffer();
			}else{
				dataStringBuffer.append(name);
				dataStringBuffer.append("=");
				dataStringBuffer.append(value);
				dataStringBuffer.append(";");
				sysInfo=dataStringBuffer.toString();
			}			
		}
	}

	public void removeDataStringBuffer(){//清空dataStringBuffer.
		dataStringBuffer=null;
	}
	
	/**
	 * Fills a fixed set of default settings: custom quality, rate 12, bitrate 100, and enc code
	 * "3" in rawData.
	 */
	private void defalutData(){
		try {
			
			rawData=new HashMap<String, Object>();
			rawData.put("enc","3");
			qualityView.setText(R.string.custom);
			rateView.setText("12");
			encView.setText(enc[1]);
			streamEdit.setText("100");
			streamSeekBar.setProgress(100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Custom mode: encoder, rate and bitrate are editable. noCustom locks them for a preset, and
	 * the quality menu stays clickable in both modes so custom can be chosen again.
	 */
	public void isCustom(){
		encMenu.setVisibility(View.VISIBLE);
		rateMenu.setVisibility(View.VISIBLE);
		streamSeekBar.setVisibility(View.VISIBLE);
		rateText.setClickable(true);
		encText.setClickable(true);
	}
	
	public void noCustom(){
		encMenu.setVisibility(View.INVISIBLE);
		rateMenu.setVisibility(View.INVISIBLE);
		streamSeekBar.setVisibility(View.INVISIBLE);
		rateText.setClickable(false);
		encText.setClickable(false);
	}
	
	private void buildQualityContextMenu() {

			LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
			View root = inflater.inflate(R.layout.rightdown_menu, null);
			PopupWindow menu = new PopupWindow(root, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ListView top_menu = (ListView) root.findViewById(R.id.list_menu);
			// Rows of the quality popup follow the order of the quality array, which is the order
			// changeQuality's positions expect.
			top_menu.setAdapter(new xRightMenuAdapter(this,getRightMenuList(quality)));			
			top_menu.setOnItemClickListener(new OnItemQualityClickListenerImpl(menu));			
			top_menu.getLayoutParams().width=qualityText.getWidth()-100;
		
			int[] pos = new int[2];
			qualityText.getLocationOnScreen(pos);
			// The width terms cancel, so x is the label's screen left plus 100, matching the popup
			// width of the label width minus 100.
			int x = pos[0] + qualityText.getWidth()-qualityText.getWidth()+100;
			int y = pos[1] + qualityText.getHeight();
		
			menu.setOutsideTouchable(true);
			menu.setFocusable(true);
			menu.setBackgroundDrawable(new BitmapDrawable());
		
			menu.showAtLocation((View) ConfigVideo.this.findViewById(R.id.quality_text),
			-2, x, y);
		}
	
	private class OnItemQualityClickListenerImpl implements
	OnItemClickListener {
		private PopupWindow mPopupWindow;

		public OnItemQualityClickListenerImpl(PopupWindow popupwindow) {
			mPopupWindow = popupwindow;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			changeQuality(position, mPopupWindow);
		}
	}
	
	/**
	 * Position 0 only restores custom mode. Positions 1–5 apply fixed presets: for example
	 * position 3 sets rate 12, bitrate 120 and enc code "5", and setData later sends stream code 3
	 * for it. Only position 1 uses enc code "3". The popup is dismissed in every case.
	 */
	private void changeQuality(int position,PopupWindow menu){
		switch (position) {
		case 0:qualityView.setText(R.string.custom);isCustom();break;
		case 1:qualityView.setText(R.string.worst);
		encView.setText(enc[0]);
		rawData.put("enc", "3");
		rateView.setText("6");
		streamEdit.setText("64");
		streamSeekBar.setProgress(64);
		noCustom();break;
		case 2:encView.setText(enc[0]);
		rawData.put("enc", "5");
		rateView.setText("6");
		streamEdit.setText("64");
		streamSeekBar.setProgress(64);
		qualityView.setText(R.string.bad);
		noCustom();break;
		case 3:encView.setText(enc[0]);
		rawData.put("enc", "5");
		rateView.setText("12");
		streamEdit.setText("120");
		streamSeekBar.setProgress(120);
		qualityView.setText(R.string.medium);
		noCustom();break;
		case 4:encView.setText(enc[0]);
		rawData.put("enc", "5");
		rateView.setText("15");
		streamEdit.setText("150");
		streamSeekBar.setProgress(150);
		qualityView.setText(R.string.good);
		noCustom();break;
		case 5:encView.setText(enc[0]);
		rawData.put("enc", "5");
		rateView.setText("15");
		streamEdit.setText("200");
		streamSeekBar.setProgress(200);
		qualityView.setText(R.string.best);
		noCustom();break;
		
		default:break;
		}
		menu.dismiss();
	}
	
	private void buildEncContextMenu() {

		LayoutInflater inflater = (LayoutInflater) ConfigVideo.this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.rightdown_menu, null);
		PopupWindow menu = new PopupWindow(root, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		ListView top_menu = (ListView) root.findViewById(R.id.list_menu);
		top_menu.setAdapter(new xRightMenuAdapter(this,getRightMenuList(enc)));
		top_menu.setOnItemClickListener(new OnItemEncClickListenerImpl(menu));			
		top_menu.getLayoutParams().width=encText.getWidth()-100;		
		
		int[] pos = new int[2];
		encMenu.getLocationOnScreen(pos);
		int x = pos[0] + encMenu.getWidth()-encText.getWidth()+100;
		int y = pos[1] + encMenu.getHeight();
		
		menu.setOutsideTouchable(true);
		menu.setFocusable(true);
		menu.setBackgroundDrawable(new BitmapDrawable());
			
		menu.showAtLocation((View) ConfigVideo.this.findViewById(R.id.settingView),
		-1, x, y);
		}
	
	private class OnItemEncClickListenerImpl implements
	OnItemClickListener {
		private PopupWindow mPopupWindow;

		public OnItemEncClickListenerImpl(PopupWindow popupwindow) {
			mPopupWindow = popupwindow;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			changeEnc(position, mPopupWindow);
		}
	}	
	
	/**
	 * Position 0 stores enc code "5" and position 1 stores "9", the same codes getData maps back
	 * to the two labels.
	 */
	private void changeEnc(int position,PopupWindow menu){
		switch(position){
		case 0:encView.setText(enc[0]);rawData.put("enc", "5");break;
		case 1:encView.setText(enc[1]);rawData.put("enc", "9");break;
		}
		menu.dismiss();
	}
	
	private void buildRateContextMenu() {

			LayoutInflater inflater = (LayoutInflater) ConfigVideo.this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View root = inflater.inflate(R.layout.rightdown_menu, null);
			PopupWindow menu = new PopupWindow(root, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			ListView top_menu = (ListView) root.findViewById(R.id.list_menu);
			top_menu.setAdapter(new xRightMenuAdapter(this,getRightMenuList(rate)));
			top_menu.setOnItemClickListener(new OnItemRateClickListenerImpl(menu));			
			top_menu.getLayoutParams().width=rateText.getWidth()-100;		
			
			int[] pos = new int[2];
			rateMenu.getLocationOnScreen(pos);
			int x = pos[0] + qualityMenu.getWidth()-rateText.getWidth()+100;
			int y = pos[1] + qualityMenu.getHeight();
			
			menu.setOutsideTouchable(true);
			menu.setFocusable(true);
			menu.setBackgroundDrawable(new BitmapDrawable());
				
			menu.showAtLocation((View) ConfigVideo.this.findViewById(R.id.settingView),
			-2, x, y);
		}
	
	private class OnItemRateClickListenerImpl implements
	OnItemClickListener {
		private PopupWindow mPopupWindow;

		public OnItemRateClickListenerImpl(PopupWindow popupwindow) {
			mPopupWindow = popupwindow;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			changeRate(position, mPopupWindow);
		}
	}
	
	/**
	 * The rate menu lists "11" to "30" in order, so the position plus 11 is the chosen rate; for
	 * example position 4 gives "15".
	 */
	private void changeRate(int position,PopupWindow menu){
		rateView.setText(""+(position+11));
		menu.dismiss();
	}
	
	/**
	 * A preset label sends its code 1–5; custom sends the bitrate text itself. For example, medium
	 * quality with rate 12 and enc 5 sends "stream=3;devid=D;enc=5;rate=12;" for device D. A
	 * result of 0 counts as success, and the screen closes one second later through a main-thread
	 * Handler so the toast can show.
	 */
	private void setData(){//获取并设置数据 
		try {
			
			dataStringBuffer=new StringBuffer();
			String tempString=qualityView.getText().toString();
			
			if(tempString.equals(getResources().getString(R.string.worst))){
				linkData("stream", "1");
			}else if(tempString.equals(getResources().getString(R.string.bad))){
				linkData("stream", "2");
			}else if(tempString.equals(getResources().getString(R.string.medium))){
				linkData("stream", "3");
			}else if(tempString.equals(getResources().getString(R.string.good))){
				linkData("stream", "4");
			}else if(tempString.equals(getResources().getString(R.string.best))){
				linkData("stream", "5");
			}else{
				linkData("stream", streamEdit.getText().toString());
			}
			 
			linkData("devid", devid);
			linkData("enc", rawData.get("enc").toString());
			linkData("rate", rateView.getText().toString());
			
			int hresult;
			if(isOnline){
				hresult = Service.SetWanDevInfo(0, devid, sysInfo,0);			
			}else{
				hresult = Service.SetSysInfo(hkid, 0, sysInfo, 0);
			}
			
			if(hresult == 0){
				Toast.makeText(getApplicationContext(), R.string.str_config_success, Toast.LENGTH_SHORT).show();
				Handler handlerReturn = new Handler();
				Runnable runnableReturn = new Runnable() {
					public void run() {
						ConfigVideo.this.finish();
					};
				};
				handlerReturn.postDelayed(runnableReturn, 1000);
			}else{
				Toast.makeText(getApplicationContext(), R.string.str_video_failure, Toast.LENGTH_SHORT).show();
			}
			removeDataStringBuffer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the labels in order into a new list, which replaces the list field on each call.
	 */
	private List getRightMenuList(String[] menu){
		list=new ArrayList();
		for(int i=0;i<menu.length;i++)
			list.add(menu[i]);
		return list;
	}
	
	/**
	 * Builds the adapter's first row and measures it with unspecified size, returning its natural
	 * width; an empty adapter would fail at getView.
	 */
	private int getListViewWidth(ListView listview) {
		View listItem = listview.getAdapter().getView(
				0, null, listview);
		listItem.measure(0, 0);
		return listItem.getMeasuredWidth();
	}
	
	/**
	 * The order of each array sets the menu positions that changeQuality, changeEnc and changeRate
	 * depend on, and the rate array has to start at "11" to match the +11 in changeRate.
	 */
	private void buildRightList(){
		enc = new String[] {"VGA(640*480)","HD(1280*720)"};
		quality= new String[] {
				getResources().getString(R.string.custom),
				getResources().getString(R.string.worst),
				getResources().getString(R.string.bad),
				getResources().getString(R.string.medium),
				getResources().getString(R.string.good),
				getResources().getString(R.string.best) };
		rate = new String[] {"11","12","13","14","15","16","17","18","19","20",
				"21","22","23","24","25","26","27","28","29","30"};
	}
}
