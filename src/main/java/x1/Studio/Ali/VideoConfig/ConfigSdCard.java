/*
 * Edits a device's SD-card recording settings and can format the card. onCreate reads devid, hkid
 * and isOnline, then binds OnlineService. onServiceConnected fetches record 202 as a "key=value;"
 * string and closes the screen if it has fewer than two entries; otherwise getData parses it into
 * rawData and fills the check boxes, the splite field and the size labels. The save button
 * rebuilds the same format through linkData into alarmInfo and sends it as command 108. It uses
 * SetWanDevInfo by devid when online, or SetSysInfo by hkid otherwise.
 */
package x1.Studio.Ali.VideoConfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import x.quintezz.cam.R;

import x1.Studio.Ali.Main;
import x1.Studio.Core.IServiceCall;
import x1.Studio.Core.OnlineService;

public class ConfigSdCard extends Activity {
	private TextView btnSetAlarm;
	private TextView btnReturn;
	private IServiceCall Service;
	private  CheckBox move,outmove,auto,audio,loopwr;
	private EditText splite;
	private   StringBuffer dataStringBuffer;
	private  String devid;
	private  String alarmInfo; 
	private   Button   formatBtn;
	private   TextView use,leftsize,size;
	private   int hkid;
	private Map <String,Object> rawData;
	private   boolean IsOnline = false;
	// 声明一个ServiceConnection对象
	private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
	 public void onServiceConnected(ComponentName name, IBinder service) {
	  try {
			Service = (IServiceCall) service;
			
			// The reply looks like "move=1;outmove=0;...". A reply without any ';' splits into one
			// element and ends the screen with the failure toast. A null reply throws, which lands
			// in the catch and leaves Service null, so a later save reports failure.
			String [] getrawDataInfo =  Service.GetLanInfo(202,devid).split(";");
		    if (getrawDataInfo.length>1){
				getData(getrawDataInfo);
			}else {
              ConfigSdCard.this.finish();
              Toast.makeText(ConfigSdCard.this, R.string.str_get_fail, Toast.LENGTH_LONG).show();
		      }
		} catch (Exception e) {
			   Service = null;
			if (e.getClass().getName().equals("RemoteException"))
				Log.d("Data", "Service can't registerCallback");
			else
				Log.d("Data", "Service can't connected");
		}
	}
	
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
          Service = null;
	}
};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.video_sdcard);
		  devid = getIntent().getStringExtra("devid");
		 hkid = getIntent().getIntExtra("hkid", 0);
		  // isOnline defaults to true, and a true value hides the format button.
		  IsOnline = getIntent().getBooleanExtra("isOnline", true);
		bindService(new Intent(this, OnlineService.class), serviceConnection,Context.BIND_AUTO_CREATE);
		move = (CheckBox) findViewById(R.id.move_cb);
		outmove = (CheckBox) findViewById(R.id.outmove_cb);
		auto = (CheckBox) findViewById(R.id.auto_cb);
		loopwr = (CheckBox) findViewById(R.id.loopwr_cb);
		audio = (CheckBox) findViewById(R.id.audio_cb);
		btnSetAlarm = (TextView) findViewById(R.id.btn_setSdcard);
		formatBtn =  (Button)findViewById(R.id.formatSdBtn);
		splite = (EditText) findViewById(R.id.splite_edit);
		use = (TextView) findViewById(R.id.use_show);
		leftsize= (TextView) findViewById(R.id.leftsize_show);
		size= (TextView) findViewById(R.id.size_show);
		if (IsOnline){formatBtn.setVisibility(View.GONE);}
		formatBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				farmatDialog();
			}
		});
		btnReturn=(TextView) super.findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ConfigSdCard.this.finish();
			}
		});
		btnSetAlarm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Service == null) {
					Toast.makeText(getApplicationContext(),
							    R.string.str_video_failure, Toast.LENGTH_SHORT).show();
					return;
				}
				// The buffer is created here, before the first linkData call, so the devid pair is
				// kept. linkData on a null buffer only creates it and drops that pair.
				dataStringBuffer = new StringBuffer();
				linkData("devid",devid);
				   if (move.isChecked()) {linkData("move", "1");}  
			    else {linkData("move", "0");}
				   if (outmove.isChecked()) {linkData("outmove", "1");}  
			    else {linkData("outmove", "0");}
				   if (auto.isChecked()) {linkData("auto", "1");}  
			    else {linkData("auto", "0");}
				// loopwr is always sent as 1, whatever its check box shows.
				linkData("loopwr", "1");
				   if (audio.isChecked()) {linkData("audio", "1");}  
			    else {linkData("audio", "0");}
				int feedBackData;
				// An empty field or exactly "0" is replaced by 30. Any other text, such as "00" or
				// "abc", is sent as typed.
				if(!(splite.getText().toString().equals("0"))&&!(splite.getText().toString().equals("")))
				linkData("splite", splite.getText().toString());
				else {linkData("splite", "30");}
				  // Example payload: devid ABC with move and audio ticked gives alarmInfo
				  // "devid=ABC;move=1;outmove=0;auto=0;loopwr=1;audio=1;splite=30;".
				  if(IsOnline){
					  feedBackData = Service.SetWanDevInfo(108,devid,alarmInfo,0);
				  }else{
			      feedBackData = Service.SetSysInfo(hkid, 108,alarmInfo,0);
				  }
				// -1 is the only failure value. On success the screen closes 1000 ms later, posted
				// through a Handler on the calling thread's looper.
				if(feedBackData == -1){
				Toast.makeText(getApplicationContext(),
						    R.string.str_video_failure, Toast.LENGTH_SHORT).show();
                }else 
                {
               Toast.makeText(getApplicationContext(),
                                R.string.str_config_success, Toast.LENGTH_SHORT).show();
		        new Handler().postDelayed(new Runnable(){
		              
			    public void run() {
			        	ConfigSdCard.this.finish();
			        	              }
		             }, 1000);
				    }
				}
		});
	}

	 @Override
	 protected void onDestroy() {
	        unbindService(serviceConnection);
	        super.onDestroy();
	 }	

	 private void getData(String[] getrawDataInfo) {
			try {
				if (getrawDataInfo.length > 0 || getrawDataInfo != null) {
					rawData = new HashMap<String, Object>();
					for (int i = 0; i < getrawDataInfo.length; i++) {
						// Each entry is split at its first '=', so a value may itself contain '='.
						// An entry with no '=' makes substring throw, and a missing key makes get
						// return null. Both are caught below, leaving the fields after that point
						// unset.
						rawData.put(getrawDataInfo[i].substring(0,getrawDataInfo[i].indexOf("=")),getrawDataInfo[i].substring(getrawDataInfo[i].indexOf("=") + 1,getrawDataInfo[i].length()));
}
					// Boxes are only ever checked here, never cleared, and they start unchecked on
					// this fresh screen.
					if (rawData.get("move").equals("1")) {move.setChecked(true);}
					if (rawData.get("outmove").equals("1")) {outmove.setChecked(true);}
					if (rawData.get("auto").equals("1")) {auto.setChecked(true);}
					if (rawData.get("loopwr").equals("1")) {loopwr.setChecked(true);}
					if (rawData.get("audio").equals("1")) {audio.setChecked(true);}
					splite.setText(rawData.get("splite").toString());
				    // Sizes are shown as received, with " MB" appended and no conversion.
				    size.setText(rawData.get("size").toString()+" MB");
				    use.setText(rawData.get("use").toString()+" MB");
                    leftsize.setText(rawData.get("leftsize").toString()+" MB");
				 	                     }
			} catch (Exception e) {
                    e.printStackTrace();
			}
	}
	 
    private void linkData(String AlarmName, String stateAlarm) {
    	// A null name or value is ignored. After each append, alarmInfo holds the whole buffer so
    	// far.
    	if (AlarmName != null && stateAlarm != null) {
			if (dataStringBuffer == null) {
				dataStringBuffer = new StringBuffer();
			} else {
				dataStringBuffer.append(AlarmName);
				dataStringBuffer.append("=");
				dataStringBuffer.append(stateAlarm);
				dataStringBuffer.append(";");
				alarmInfo = dataStringBuffer.toString();
                }
			}
	}
    /**
     * After this call, the next linkData only recreates the buffer and drops its own pair.
     */
    public void removeDataStringBuffer() {
		dataStringBuffer = null;
                        }
    
    
    protected void  farmatDialog(){
    	new AlertDialog.Builder(this)  
		.setTitle(R.string.str_format_sure)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton(R.string.str_Sure, 
		  new DialogInterface.OnClickListener() {  
		  @Override  
		  public void onClick(DialogInterface dialog, int which) {  
		           // Anything other than -1 counts as success, and the screen then returns to the
		           // device list; without the service nothing is sent and the failure is shown.
		           if (Service != null && Service.LocalFromatSdCard(hkid)!=-1){
		              Toast.makeText(ConfigSdCard.this, R.string.str_format_success, Toast.LENGTH_LONG).show();
		        	  goDeviceList();
		    }else
		    {
		     Toast.makeText(ConfigSdCard.this, R.string.str_format_fail, Toast.LENGTH_LONG).show();
		    	   }
			}  
		}) .setNegativeButton(R.string.str_Cancel,   
			  new DialogInterface.OnClickListener() {             
			  @Override  
			public void onClick(DialogInterface dialog, int which) {  
			 
			}  
			}) 
		.show();
    }
    
    //格式化成功 跳转到列表栏
    private void  goDeviceList(){
    	 // Opens Main with nowLayout 1 and isOnline false. CLEAR_TOP removes activities above an
    	 // existing Main in the task, and this screen then finishes.
    	 Intent i = new Intent();
         Bundle rt = new Bundle();
         i.setClass(ConfigSdCard.this, Main.class);
         rt.putInt("nowLayout", 1);
         rt.putBoolean("isOnline", false);
         i.putExtras(rt);
         i.setAction(Intent.ACTION_MAIN); 
         i.addCategory(Intent.CATEGORY_LAUNCHER);
         i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	 startActivity(i);
         finish();
    }
}
