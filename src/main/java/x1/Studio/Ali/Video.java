/*
 * Plays one camera's video, live or replayed, in an activity and adds audio listen and talk,
 * pan-tilt control, preset positions, snapshots, recording and picture settings. Intent extras
 * pick the device and whether it is reached over WAN or LAN, and IsOnline then routes each action
 * to the service's WAN or LAN call. After the service is bound, CallAsyncTask places the video
 * call. Service callbacks push frames into VideoQueue, and the first queued frame makes InitPlayer
 * build the decoder and start run() on its own thread to decode and draw. The callbacks also add
 * up byte counts that the rate display and saveFlow read.
 */
package x1.Studio.Ali;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bellario.displaymodule.DisplayManagerView;
import com.bellario.displaymodule.DisplayView;
import com.bellario.sccodec.H264Decode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import x.Studio.Kernel.Gesture.Direction;
import x.Studio.Kernel.SubThreadUncaughtExceptionHandler;
import x.quintezz.cam.R;

import x1.Studio.Core.CruiseControlType;
import x1.Studio.Core.Flow;
import x1.Studio.Core.FlowInfo;
import x1.Studio.Core.IServiceCall;
import x1.Studio.Core.ISetAccessCallback;
import x1.Studio.Core.IVideoServiceCallback;
import x1.Studio.Core.OnlineService;
import x1.Studio.Core.QueueOfVideo;
import x1.Studio.Core.QueueOfVideoByte;
import x1.Studio.Core.ReversalType;
import x1.Studio.Core.Terminal;
import x1.Studio.Core.TerminalLan;
import x1.Studio.Core.Thumbnail;
import x1.Studio.Core.Tool;
import x1.Studio.Core.VideoDataBuf;
import x1.oem.UI.ViewFlow.DiffAdapter;
import x1.oem.UI.ViewFlow.ViewFlow;
import x1.oem.UI.xToast;

/**
 * Both the activity and its decode loop: run() is the thread body started by PlayVideo, and the
 * display listener methods react to swipes and touches on the video pane.
 */
public class Video extends Activity implements Runnable,DisplayManagerView.OnDisplayManagerViewListener{
	/**
	 * Codec codes passed to H264Decode.initDecoder; InitPlayer picks one from the device type
	 * reported with the first frame.
	 */
	public static final int ENCODE_H264 = 1;
	public static final int ENCODE_MP4  = 3;

	private final String tag = "Video";
	
	/**
	 * Device record from the intent. initView sets the one that matches IsOnline, and later code
	 * uses whichever is non-null to pick names, audio paths and call paths.
	 */
	private Terminal TerminalFromList = null;
	private TerminalLan TerminalLanFromList = null;
	private boolean isFirstDev = true;
	
	private int sleepTime;
	private ImageView recerdFlag;
	
	/**
	 * Pane container set up in findById with a single display; run() draws each decoded frame into
	 * its current display.
	 */
	public       DisplayManagerView _displayManager;
	                              
	/**
	 * Per-device preference keyed by DevId: true, which is also the default, asks for stream type
	 * 0 on H264 devices and false asks for type 1.
	 */
	private SharedPreferences streamFlag;
	/**
	 * Holds the "voice" setting copied into isCaptureVoice; when it is on, snapshots and preset
	 * captures first call Somatosensory(1) on the service.
	 */
	private SharedPreferences voiceSwichFlag;	
	
	/**
	 * Set by InitPlayer; while it is false, each frame that reaches the queue calls InitPlayer, so
	 * the decoder and decode thread are made on the first such frame.
	 */
	private boolean           VideoInited;
	
	private int               lastFrameTime;

	private int			      devCount = 0;

	private Thread            RecordVideoThread;
	private QueueOfVideoByte  RecordVideoQueue = new QueueOfVideoByte();
	private boolean           IsRecordVideo = false;
	private SubThreadUncaughtExceptionHandler uncaughtExceptionHandler = null;
	
	/**
	 * Null until InitPlayer runs on the first frame; StartRecord checks for this, and the capture
	 * paths read its size and current picture.
	 */
	private H264Decode        h264Decoder;
	
	private int               FrameWidth;
	private int               FrameHeight;	
	private ByteBuffer []     Pixel;
	/**
	 * Frame grabbed by the thumbnail thread. run() starts a grab while it is null, and
	 * CapturePostionAsyncTask copies it to save preset pictures.
	 */
	private Bitmap            VideoBit;

	/**
	 * Binder to OnlineService, set in onServiceConnected and set back to null on disconnect or
	 * when registering the callbacks fails.
	 */
	private IServiceCall      ServiceCall;
	private boolean           isCaptureVoice;

	private GestureDetector   VideoGestureDetector;
	private int               Left;
	private int               Top;
	private int               Resolution;
	int                       beforeResolution;
	BufferedInputStream       bis;
	BufferedOutputStream      bos;
	private Thread            showRateThread;
	private int               isQuality = MIDDLE;
	
	/**
	 * Started once in onCreate; each pass posts message 1 to showRateHandler, which turns the
	 * bytes counted since the last pass into a rate.
	 */
	class RateTicker implements Runnable{
		public void run(){
			// Posts a refresh every 5 seconds until showRate is cleared in UnexpectedlyStop or onDestroy.
			while (showRate) {
				Message message = new Message();
				message.what = 1;
				showRateHandler.sendMessage(message); 
				
				try {
					Thread.sleep(5000L);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}	
			}
		}		
	}
	
	/**
	 * Runs on the main thread. Bytes gathered over one 5-second tick become KB per second: 512000
	 * bytes give 512000/5/1024 = 100, shown as "100KBps".
	 */
	Handler showRateHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
      	  switch (msg.what)
            {
                  case 1:
                	  // While mDevInfo is null nothing is shown and rateSize is not reset, so
                	  // bytes keep adding up until a device is known.
                	  if(mDevInfo!=null){
                		  
                		  // Device ids starting with KA in either case get a fixed resolution
                		  // label after the rate.
                		  if((mDevInfo.getDevId().startsWith("KA"))||(mDevInfo.getDevId().startsWith("ka"))){
		            		  rateView.setText(rateSize/5/1024 + "KBps/1280*720");
                		  }else{
		            		  rateView.setText(rateSize/5/1024 + "KBps");   
                		  }
	            		  // Resetting after each display makes every tick show only the bytes of
	            		  // the last interval.
	            		  rateSize = 0;
                	  }
                      break;
              	
      		}
          super.handleMessage(msg);  
        }
         
    };
    
    /**
     * Volatile because RateTicker reads it on its own thread; UnexpectedlyStop and onDestroy clear
     * it to end that loop.
     */
    private volatile boolean showRate = true;
    private TextView rateView;
    /**
     * Bytes received since the last rate tick; flowSize below keeps the running total for the
     * whole session.
     */
    private int rateSize;
    /**
     * Sets a preset button's picture on the main thread: msg.obj carries the Bitmap and msg.arg1
     * the button's view id, so background tasks can post images without touching views.
     */
    Handler capturePostionHandler = new Handler(){

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bitmap bt = (Bitmap) msg.obj;
			ImageView postionView = (ImageView) findViewById(msg.arg1);
			postionView.setImageBitmap(bt);
		}
	};
	/**
	 * Each task field keeps the latest instance so UnexpectedlyStop, Capture and
	 * PresetClickListener can cancel one that is still pending or running before starting another.
	 */
	private CapturePostionAsyncTask CapturePostionAsyncTask;
	private PtzArrowAsyncTask ptzArrowTask;
	private CallAsyncTask callTask;
	private CallControlAsyncTask controlTask;
	private CallAudioAsyncTask audioTask;
	private CallAudioSayAsyncTask audioSayTask;
	private CallPresetAsyncTask presetTask;
	private CaptureAsyncTask CaptureAsyncTask;
	/**
	 * LAN handle of the device, copied from TerminalLanFromList; it stays 0 for WAN devices.
	 */
	private int HKID = 0;
	
	private String DevAudioType = null;
	/**
	 * Ids returned by the live and replay calls; onDestroy passes CallId when it closes the video.
	 */
	private String CallId,replayCallId;
	private int Channel = 0;
	private boolean IsReplay = false;
	private String fileName = null;

	/**
	 * One slot per display index 0 to 3; CaptureThumbnail starts at most one grab thread per slot
	 * at a time.
	 */
	private Thread[] CaptureThumbnailThread = new Thread[4];
	/*连接超时*/
	boolean isTimOut = false;
	/*超时计数器*/
	static int timeOutCount = 60;
	/*ControlBar动画*/
	private Animation ConbarAnimation = null;
	private Animation InfoBarAnimation = null;
	private Animation DevListAnimation = null;
	private LinearLayout SubPanelOfQuality;

	/**
	 * Checked before swipes, arrow presses, cruise and flip commands; when false those show a
	 * permission toast instead.
	 */
	boolean isPermission = true;

	private SeekBar brightnessSeekBar;
	private SeekBar satSeekBar;
	private SeekBar conSeekBar;
	
	/**
	 * Sized in InitPlayer for a 1920x1080 YUV 4:2:0 frame, 1920*1080*3/2 = 3110400 bytes; run()
	 * then replaces it with the decoder's output array after each decoded frame.
	 */
	public byte[] yuvbuf;
	private int recordIndex;
	
	/**
	 * Set in InitPlayer from the device type: 3 for type 1, 4 for type 2, and 2 for types 4, 5 and
	 * any other.
	 */
	private int  decoderType;  
	
    /**
     * Total bytes received this session; saveFlow adds it to the stored traffic figures when the
     * activity stops without Wi-Fi.
     */
    private int flowSize;
    private RelativeLayout InfoBarLayout;
    /**
     * Counts timeOutCount down by one per message; on reaching zero it sets isTimOut, which ends
     * timeOutThread's loop, puts the count back to 60 and shows a network error.
     */
    private Handler timeOutHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
      	  	switch (msg.what)
            {
      	  		case 1:
      	  				if(timeOutCount>0){
      	  					timeOutCount--;
      	  					System.out.println("...."+timeOutCount);
      	  				}else{
      	  					isTimOut = true;
      	  					timeOutCount = 60;
      	  					xToast.makeText(Video.this, R.string.str_Net_Error).show();
      	  				}
      	  				break;
      		}
          super.handleMessage(msg);
        }
         
    };
    private FrameLayout ControlBarLayout;
    private LinearLayout ControlBarLayout_;
    private RelativeLayout ControlBarMiddle;
    private LinearLayout SubPanelOfAudio;
    private RelativeLayout SubPanelOfPTZ;
    private LinearLayout SubPanelOfPresetposition;
    private RelativeLayout SubPanelOfConfig;
    
    private TextView tvName;

    private ImageButton BtnHeadsetOfAudio,BtnMicOfAudio;
    private ImageButton ReturnBtn;
    
	/**
	 * Destroyed in onDestroy only when they have been set.
	 */
	private x.Studio.UI.xSlide xSlideForChannel;
	private x.Studio.UI.xSlide xSlideForPosition;
    
	/**
	 * Order matters: findById must run before initView and the bind methods, which use the views
	 * it looks up, and initView must set IsOnline, DevId and havePT before bindPTZEvent and the
	 * service connection read them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);			
		
		setContentView(R.layout.fx_2d);
		
		streamFlag = getSharedPreferences("streamFlag", MODE_PRIVATE);		
		
		voiceSwichFlag = getSharedPreferences("voiceFlag", MODE_PRIVATE);	
		// Defaults to true when no voice setting has been saved.
		isCaptureVoice = voiceSwichFlag.getBoolean("voice", true);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The width also sizes the square layout parameters built in findById, so it is read
		// before findById runs.
		Width = dm.widthPixels;
		Height = dm.heightPixels;

		this.findById();
				
		this.initView();

		this.bindTouchEvent();
		
		this.bindButtonEvent();
		
		this.bindPTZEvent();
		
		// Binding completes later; ServiceCall stays null until onServiceConnected has run.
		this.bindService(new Intent(Video.this,OnlineService.class), serviceConnection
				, Service.BIND_AUTO_CREATE);
		
		// The call task may start before the binding is done; it pauses 800 ms before it uses
		// ServiceCall, and any exception in it is caught and printed.
		callTask = new CallAsyncTask();
		callTask.execute();
		
		// The ticker thread keeps posting until showRate is cleared.
		new Thread(new RateTicker()).start();		
		
		/*音量键调节系统音量*/
		Video.this.setVolumeControlStream(AudioManager.STREAM_SYSTEM);
	}
	
	private void bindButtonEvent(){
		ImageButton BtnControlAudio = (ImageButton) findViewById(R.id.BtnControlAudio);
		// Headset toggles listening. A null or true tag means off: listening starts and the tag
		// becomes false, and if talking is on it is closed first so only one of the two runs. A
		// false tag closes listening and sets the tag back to true.
		BtnHeadsetOfAudio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (v != null && mDevInfo != null) {
					Object tag = v.getTag();
					System.out.println(tag+".......");
					if (tag == null || tag.equals(true)) {
						if(mDevInfo!=null){
							if(IsSay){
								BtnMicOfAudio.setBackgroundResource(R.drawable.hs_player_control_mic);
								CloseAudioSayNow();
							}
							try {
								v.setBackgroundResource(R.drawable.hs_player_control_listen_);
								CallAudioNow();            					
								v.setTag(false);
								IsListen = true;
							} catch (Exception e) {

							}
						}
						
					} else if (tag.equals(false)) {
						v.setBackgroundResource(R.drawable.hs_player_control_listen);
						CloseAudioNow(mDevInfo.getDevId());
						v.setTag(true);
						IsListen = false;
					}
				}
			}
		});
		// Mirror of the headset handler for talking: it closes listening first when IsListen is
		// set, then calls CallAudioSayNow and flips the tag.
		BtnMicOfAudio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (v != null && mDevInfo != null) {
					Object tag = v.getTag();
					if (tag == null || tag.equals(true)) {
						if(mDevInfo!=null){
							if(IsListen){
								BtnHeadsetOfAudio.setBackgroundResource(R.drawable.hs_player_control_listen);
            					CloseAudioNow(mDevInfo.getDevId());
							}
							try {
								v.setBackgroundResource(R.drawable.hs_player_control_mic_);
								CallAudioSayNow();            					
								v.setTag(false);
								IsSay = true;
							} catch (Exception e) {

							}
						}
						
					} else if (tag.equals(false)) {
						v.setTag(true);
						v.setBackgroundResource(R.drawable.hs_player_control_mic);
						CloseAudioSayNow();
						IsSay = false;
					}
				}
			}
		});
		ImageButton   ReturnBtn = (ImageButton) findViewById(R.id.BtnReturn);
		ReturnBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ShowCloseDialog();
			}
		});
		
		// The tag cycles between 1, which is also the untagged start, for portrait and 2 for
		// landscape; onConfigurationChanged sets IsLandScape again once the rotation has happened.
		ImageButton BtnScreenChange = (ImageButton) findViewById(R.id.BtnScreenChange);
		BtnScreenChange.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				if(v!=null){
					Object tag = v.getTag();
					if (tag == null || tag.equals(1)) {
						v.setTag(2);
						IsLandScape = true;						
            			Video.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
					} else if (tag.equals(2)) {
						v.setTag(1);
						IsLandScape = false;
            			Video.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
					}
				}
			}
		});
		/*设置条拖动监听器*/
	       brightnessSeekBar.setOnSeekBarChangeListener(new SeekBarListener(1)); //设置条监听器
	       satSeekBar.setOnSeekBarChangeListener(new SeekBarListener(2)); //设置条监听器
	       conSeekBar.setOnSeekBarChangeListener(new SeekBarListener(3)); //设置条监听器

	}
	
	 /**
	  * bar names the slider this listener serves: 1 brightness, 2 saturation, 3 contrast; values
	  * go to the device only when a drag ends.
	  */
	 class SeekBarListener implements SeekBar.OnSeekBarChangeListener
     {
         int bar ;
         public SeekBarListener(int bar)
         {
             this.bar = bar;
         }
         
         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
         {
        	 
        
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar)
         {
             
         }
         
         /**
          * All three sliders are read and each 0 is raised to 1, so a slider dragged to its left
          * end sends 1, never 0.
          */
         @Override
         public void onStopTrackingTouch(SeekBar seekBar)
         {
        		int brigSeekBar = brightnessSeekBar.getProgress();
					if(brigSeekBar==0){
						brigSeekBar = 1;		
					}
        		int satSeekBarSeekBar = satSeekBar.getProgress();
					if(satSeekBarSeekBar==0){
						satSeekBarSeekBar = 1;		
					}
        		int conSeekBarSeekBar = conSeekBar.getProgress();
					if(conSeekBarSeekBar==0){
						conSeekBarSeekBar = 1;		
					}
					// Only the bar that was released is sent; bar picks which level code goes with
					// it.
					switch (bar) {  
		            case 1: 
						setVideoLevel(50, brigSeekBar);
						break;

		            case 2:
		                setVideoLevel(53, satSeekBarSeekBar);
						break; 
		            case 3:
		                setVideoLevel(52, conSeekBarSeekBar);
						break;                 
			}
         }
     }
	
	/**
	 * Puts all three sliders back to 31 and sends 31 for each of the three level codes.
	 */
	public void restore(View view){
       brightnessSeekBar.setProgress(31);
		satSeekBar.setProgress(31);
		conSeekBar.setProgress(31);
    	setVideoLevel(50,31);
        setVideoLevel(53,31);
        setVideoLevel(52,31);
	}
	
	/**
	 * Sends one picture level over WAN or LAN; the sliders use level codes 50 for brightness, 53
	 * for saturation and 52 for contrast. Any return other than 1 makes it ask for the device info
	 * again.
	 */
	private void setVideoLevel(int levelType ,int value){
		if(IsOnline){
			if(ServiceCall.SetWanVideoLevel(levelType, DevId ,value,0)!=1){
	        	ServiceCall.GetWanDevInfo(DevId,0);
	        }						
		}else{
			if(ServiceCall.SetLanVideoLevel(levelType, DevId,HKID ,value,0)!=1){
	        	ServiceCall.GetLanDevInfo(HKID,DevId,0);
	        }
		}
	}
	
    /**
     * Swipe directions 0, 1, 2, 3 become PTZ commands 4, 3, 2, 1. Any other direction leaves 0,
     * which CallControlAsyncTask sends as a stop.
     */
    @Override
	public  void onSwipeOnDisplay(DisplayView displayView, int direction){
    	int ptzDirection = 0;
    	switch (direction) {
		case 0:
			ptzDirection = 4;
			break;
		case 1:
			ptzDirection = 3;
			break;
		case 2:
			ptzDirection = 2;
			break;
		case 3:
			ptzDirection = 1;
			break;
		}
		if(isPermission){
			Control(ptzDirection);
		}else{
            xToast.makeText(getApplicationContext(), R.string.str_video_permission).show();
		}

	}

	/**
	 * Touching the video toggles the bars only in landscape.
	 */
	@Override
	public void onTouchStart() {
		if(IsLandScape){
			UpdateUIOfControlBar();
		}
	}
	
	/**
	 * All eight preset buttons share the same click and long-click listeners; the handlers tell
	 * buttons apart by view id.
	 */
	private void bindTouchEvent(){
		
		/*预置点监听器*/
    	ImageView postionView = (ImageView) findViewById(R.id.BtnPosition1);
    	postionView.setOnClickListener( new onPostionClickListener());
    	postionView.setOnLongClickListener(new OnLongPostionClickListener());
    	
    	 postionView = (ImageView) findViewById(R.id.BtnPosition2);
    	postionView.setOnClickListener( new onPostionClickListener());
    	postionView.setOnLongClickListener(new OnLongPostionClickListener());
    	
    	 postionView = (ImageView) findViewById(R.id.BtnPosition3);
    	postionView.setOnClickListener( new onPostionClickListener());
    	postionView.setOnLongClickListener(new OnLongPostionClickListener());
    	
    	 postionView = (ImageView) findViewById(R.id.BtnPosition4);
    	postionView.setOnClickListener( new onPostionClickListener());
    	postionView.setOnLongClickListener(new OnLongPostionClickListener());
    	
    	 postionView = (ImageView) findViewById(R.id.BtnPosition5);
    	postionView.setOnClickListener( new onPostionClickListener());
    	postionView.setOnLongClickListener(new OnLongPostionClickListener());
    	
    	 postionView = (ImageView) findViewById(R.id.BtnPosition6);
    	postionView.setOnClickListener( new onPostionClickListener());
    	postionView.setOnLongClickListener(new OnLongPostionClickListener());
    	
    	 postionView = (ImageView) findViewById(R.id.BtnPosition7);
    	postionView.setOnClickListener( new onPostionClickListener());
    	postionView.setOnLongClickListener(new OnLongPostionClickListener());
    	
    	 postionView = (ImageView) findViewById(R.id.BtnPosition8);
    	postionView.setOnClickListener( new onPostionClickListener());
    	postionView.setOnLongClickListener(new OnLongPostionClickListener());
    	
		/*添加加载框*/
		if (progressDialog == null) {
			// The device name appears only when a WAN record is set; otherwise the generic text is
			// used. The dialog stays until InitPlayer or the first accepted data packet dismisses
			// it.
			String msg = TerminalFromList!=null?String.format(getResources().getString(R.string.str_Video_Calling),TerminalFromList.getName()):
				getResources().getString(R.string.str_Video_Calling2);
			progressDialog = ProgressDialog
					.show(this,
							"", msg);
			// Back on the dialog opens the close confirmation, and every key is consumed, so the
			// dialog cannot be dismissed by keys.
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK)
						ShowCloseDialog();

					return true;
				}
			});
		}
	}
    class onPostionClickListener implements OnClickListener{

		@Override
		public void onClick(View postionView) {
			PresetClickListener(postionView);	
		}
	}
	

    /**
     * Builds the delete/replace/cancel list once, then binds a fresh item listener to the pressed
     * button on each long press so the chosen action applies to that preset.
     */
    private class OnLongPostionClickListener implements View.OnLongClickListener{
		@Override
		public boolean onLongClick(View postionView) {
		      if(postionMenuListView==null){
		    	postionMenuListView = (ListView) findViewById(R.id.list_postion);
		    	postopnItemListApadter = new xRightMenuAdapter(Video.this, getPostionMenuItem());
		    	postionMenuListView.setAdapter(postopnItemListApadter);
		      }
		      postionMenuListView.setOnItemClickListener(new OnItemPostionClickListenerImpl(postionView));
		      
		  	  postionMenuListView.setVisibility(View.VISIBLE);
		      
			return true;
		}
    }
    private class OnItemPostionClickListenerImpl implements AdapterView.OnItemClickListener{
    	
    	View postionView ;
    	

    	public OnItemPostionClickListenerImpl(View postionView){
    		
    		this.postionView = postionView;
    	}
		/**
		 * Position 0 deletes the preset and 1 replaces it; position 2, Cancel, only hides the
		 * list.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			postionMenuListView.setVisibility(View.GONE);
			switch (position) {
			case 0: deletePostion(postionView); break;
			case 1:replacePostion(postionView); break; 

			}	
		}
    }
    /** 预置点LongClick . */
    private ListView postionMenuListView;
    private xRightMenuAdapter postopnItemListApadter;
    /**
     * Item order must match onItemClick: delete at 0, replace at 1, cancel at 2.
     */
    private List<String> getPostionMenuItem() {
		List<String> items = new ArrayList<String>();
		items.add(String.format(getString(R.string.str_Del),""));
		items.add(getResources().getString(R.string.str_replace));
		items.add(getResources().getString(R.string.str_Cancel));
		return items;
	}
    /**
     * One-shot flags that PresetClickListener reads and clears, turning its next run into a
     * replace or a delete.
     */
    private boolean IsReplacePostion = false;
    private boolean IsDeletePostion = false;
    private  void replacePostion(View view){
    	IsReplacePostion = true;
    	PresetClickListener(view);
    }
    
    private  void deletePostion(View view){
    	IsDeletePostion = true;
    	PresetClickListener(view);
    }    
    /**
     * Reads the device and mode from the intent into mDevInfo, DevId, HKID, Channel and
     * DevAudioType. If reading the extras throws, both device records end up null and DevId stays
     * null.
     */
    private void initView() {
		UpdateUIOfControlBar();
		System.out.println("devCount ="+devCount);
	    
		findViewById(R.id.BtnControlLayout).setVisibility(View.GONE);
		
		// Replay mode plays the file named by the "filename" extra and hides the control bar.
		IsReplay = getIntent().getBooleanExtra("isReplay", false);
		fileName = getIntent().getStringExtra("filename");
		
		// At most one record is cleared here; the block below sets the one for the current mode.
		if(TerminalFromList!=null){
			TerminalFromList = null;
		}else if(TerminalLanFromList!=null){
			TerminalLanFromList = null;
		}
		
		try {
			// NetType defaults to true, so an intent without it is treated as a WAN device.
			IsOnline = getIntent().getBooleanExtra("NetType",true);
			if (IsOnline) {
				TerminalFromList = (Terminal) getIntent().getSerializableExtra(
	        	"user@mail.example");
				mDevInfo = new DevInfo(0,TerminalFromList.getDevId(),TerminalFromList.getChannel(),TerminalFromList.getAudioType(),
						TerminalFromList.getName(),TerminalFromList.getTypeStringForCall());
			}else{
				TerminalLanFromList = (TerminalLan) getIntent().getSerializableExtra(
			        	"user@mail.example");
				mDevInfo = new DevInfo(TerminalLanFromList.HKID,TerminalLanFromList.Id,TerminalLanFromList.getChannel(),TerminalLanFromList.getAudioType()
						,TerminalLanFromList.Name,TerminalLanFromList.getTypeStringForCall());
			}		
			
			/*更新设备名称*/
			tvName = (TextView) findViewById(R.id.tvName);
			if (tvName != null){

				if(TerminalFromList!=null)
					tvName.setText(TerminalFromList.getName());
				else if(TerminalLanFromList!=null)
					tvName.setText(TerminalLanFromList.Name);
			}

		} catch (Exception e) {
			
			TerminalFromList = null;
			TerminalLanFromList = null;
		}

		if (IsOnline) {
			if(TerminalFromList!=null){
				DevId = TerminalFromList.getDevId();
				Channel = TerminalFromList.getChannel();
				DevAudioType = TerminalFromList.getAudioType();
			}
	
		} else {
			if(TerminalLanFromList!=null){
				DevId = null;
				Channel = TerminalLanFromList.getChannel();
				HKID = TerminalLanFromList.HKID;
				DevId = TerminalLanFromList.Id;
				DevAudioType = TerminalLanFromList.getAudioType();
			}

		}
		/*根据设备ID初始化设备类型*/
		havePT = Tool.supportsFeature(1, DevId);
		haveAudio = Tool.supportsFeature(2, DevId);
		if(IsReplay)
			hideReplayControlbar();
	}

	
	private void hideReplayControlbar() {
		ControlBarLayout.setVisibility(View.GONE);
	}

	/**
	 * Looks up every view the activity keeps. The display manager uses layout 4 with one exclusive
	 * display, giving a single video pane whose swipes and touches come back to this activity.
	 */
	private void findById(){
		/*根据屏幕大小，初始化界面*/
        RelativeLayout.LayoutParams _lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        _lp.height = Width;
        _lp.width = Width;
        
        _lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        
		_displayManager = (DisplayManagerView) findViewById(R.id.displayManagerView);
		_displayManager.setLayout(4);
		_displayManager.setDisplayNum(1);
		_displayManager.setOnDisplayManagerViewListener(this);
		_displayManager.setExclusive(true);
		
		ControlBarLayout = (FrameLayout) findViewById(R.id.ControlBar);
		ControlBarLayout_ = (LinearLayout) findViewById(R.id.ControlBar_);
		InfoBarLayout = (RelativeLayout) findViewById(R.id.InfoBar);
		ControlBarMiddle = (RelativeLayout) findViewById(R.id.MiddleControlBar);
		SubPanelOfAudio = (LinearLayout) findViewById(R.id.SubPanelOfAudio);
		SubPanelOfPTZ = (RelativeLayout) findViewById(R.id.SubPanelOfPTZ);
		SubPanelOfPresetposition = (LinearLayout) findViewById(R.id.SubPanelOfPresetposition);
		rateView = (TextView) findViewById(R.id.rateView);
		recerdFlag = (ImageView) findViewById(R.id.SubPanelPlayrecord); 
		
		BtnHeadsetOfAudio = (ImageButton) findViewById(R.id.BtnHeadsetOfAudio);
		BtnMicOfAudio = (ImageButton) findViewById(R.id.BtnMicOfAudio);
		
		ReturnBtn = (ImageButton) findViewById(R.id.BtnReturn);

		brightnessSeekBar = (SeekBar) findViewById(R.id.brightnessSeekBar); //绑定设置条
		satSeekBar = (SeekBar) findViewById(R.id.satSeekBar); //绑定设置条
		conSeekBar = (SeekBar) findViewById(R.id.conSeekBar); //绑定设置条
		SubPanelOfConfig = (RelativeLayout) findViewById(R.id.SubPanelOfConfig);
		SubPanelOfQuality = (LinearLayout) findViewById(R.id.SubPanelOfQuality);

        viewFlow = (ViewFlow) findViewById(R.id.viewflow);
        DiffAdapter Adapter = new DiffAdapter(this);
        viewFlow.setAdapter(Adapter);
    
	}
	private ViewFlow viewFlow;
	private ProgressDialog progressDialog = null;

	/**
	 * Besides updating the screen size, the rate text is hidden in landscape and shown in
	 * portrait.
	 */
	@Override		//屏幕旋转时更新屏幕尺寸与网速显示
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Width = dm.widthPixels;
		Height = dm.heightPixels;
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 当前为横屏
			Log.i(tag, "当前屏幕为横屏");
			IsLandScape = true;
			rateView.setVisibility(View.GONE);
		} else { // 当前为竖屏
			Log.i(tag, "当前屏幕为竖屏");
			rateView.setVisibility(View.VISIBLE);
			IsLandScape = false;
		}
	}

	/**
	 * Volatile because run() polls it on the decode thread; onDestroy sets it to end the loop.
	 */
	private volatile boolean VideoStoped = false;
	private int Encode = -1;
	private int Width, Height;
	private int VideoFrameWidth = -1, VideoFrameHeight = -1;
	private int TurnType = -1;
	/**
	 * Frames passed from the service callbacks to run(); ClearScreenForCall empties it before each
	 * call.
	 */
	private QueueOfVideo VideoQueue = new QueueOfVideo();
	private boolean IsLostForVideoQueue;

	/**
	 * Picks decoder codes from the device type, closes the calling dialog, builds the H264Decode
	 * and starts the decode thread. Example: type 1 gives decoderType 3 with ENCODE_MP4, and type
	 * 4 gives 2 with ENCODE_H264.
	 */
	private void InitPlayer(int DeviceType, int Freme, int PFreme) {
    		switch (DeviceType) {
    		case 4:
    		case 5:
    			decoderType = 2;
    			Encode = ENCODE_H264;
    			break;
    		case 1:
    			decoderType = 3;
    			Encode = ENCODE_MP4;
    			break;
    		case 2:
    			decoderType = 4;
    			Encode = ENCODE_MP4;
    			break;
    		default:
    			decoderType = 2;
    			Encode = ENCODE_H264;
    			break;
    		}
    		
    		Log.i(tag, decoderType+"..." + VideoFrameWidth + " " + VideoFrameHeight);
        	if (progressDialog != null) {
    			if (progressDialog.isShowing())
    				progressDialog.dismiss();
    			progressDialog = null;
    		}
        	
        	h264Decoder = new H264Decode();
    		h264Decoder.initDecoder(Video.this,Encode);
    		
    		if(yuvbuf ==null)
    			yuvbuf = new byte[1920*1080*3/2];
    		// Set after the decoder is built, so frames arriving later queue up without starting a
    		// second decoder.
    		VideoInited = true;
    	
    		PlayVideo();
    		Log.i(tag, "InitPlayer");
	}

	/**
	 * The activity's own run() becomes the decode loop on a new thread with the sub-thread
	 * exception handler.
	 */
	private void PlayVideo() {

		Thread PlayVideoThread = new Thread(this);
		PlayVideoThread
		.setUncaughtExceptionHandler(new SubThreadUncaughtExceptionHandler());
		PlayVideoThread.start();
	}

	/**
	 * When the system saves state, the session is stopped and the activity finished; nothing is
	 * written to the bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		UnexpectedlyStop();
	}
    
    private  void UnexpectedlyStop() {
		UnexpectedlyStop(false);
	}
    
	/**
	 * Traffic is stored only while no Wi-Fi network is connected; CloseVideoTask then resets the
	 * return button on the main thread.
	 */
	@Override
	public void onStop() {
		super.onStop();
		System.out.println("OnStop.....");
		if(!isWiFiActive()){
			saveFlow();
		}
		
		/*关闭视频*/
		new CloseVideoTask().execute();		
		
	}
	
	/**
	 * Scans every network for one whose type name is WIFI and that is connected; returns false
	 * when the connectivity service or its list is missing.
	 */
	public boolean isWiFiActive() {    
	    ConnectivityManager connectivity = (ConnectivityManager) 
	            getSystemService(Context.CONNECTIVITY_SERVICE);    
	    if (connectivity != null) {    
	        NetworkInfo[] networkInfos = connectivity.getAllNetworkInfo();   
	        if (networkInfos != null) {    
	            for (NetworkInfo iNetworkInfo : networkInfos) {    
	            	if (iNetworkInfo.getTypeName().equals("WIFI") && iNetworkInfo.isConnected()) {
	                    return true;    
	            	}
	            }    
	        }    
	    }    
	    return false;    
	}     
	
	/**
	 * Copies total and month from the first stored flow record; an empty list throws, which
	 * saveFlow catches.
	 */
	private FlowInfo getFlow() {
        Flow flow = new Flow(Video.this);
        List<FlowInfo> lflowInfo = flow.GetFlow();
        
        FlowInfo fi = new FlowInfo();
        fi.setTotal(lflowInfo.get(0).getTotal());
        fi.setMonth(lflowInfo.get(0).getMonth());
		return fi;
	}
	    
	/**
	 * Adds this session's bytes to the month figure, using the Calendar month that starts at 0 for
	 * January. Example: flowSize 2000 with a stored month of 5000 builds a Flow with 2000 and
	 * 7000. If the stored record cannot be read, flowSize alone becomes the month figure. The
	 * "total" preference is then set to 1.
	 */
	private void saveFlow() {
		SharedPreferences lpSP = getSharedPreferences("flowFlag", MODE_PRIVATE);
		int i = lpSP.getInt("total", 0);
		Calendar c = Calendar.getInstance();
		int month = c.get(Calendar.MONTH);
		try {
			long lastMonth = getFlow().getMonth();
			new Flow(Video.this,flowSize,flowSize+lastMonth,month).updateTotal(i);
		} catch (Exception e) {
			new Flow(Video.this,flowSize,flowSize,month).updateTotal(i);
		}
		i=1;
		lpSP.edit().putInt("total", i).commit();   
	}	
	
    /**
     * Stops the rate ticker, marks the connection as timed out, and cancels any capture, PTZ and
     * audio task that is still pending or running; with keepOpen false it then finishes the
     * activity.
     */
    private  void UnexpectedlyStop(boolean keepOpen) {
		showRate = false;
		isTimOut = true;
		timeOutCount = 60;
		
		if(CaptureAsyncTask!=null&&(CaptureAsyncTask.getStatus() == AsyncTask.Status.RUNNING||
				CaptureAsyncTask.getStatus() == AsyncTask.Status.PENDING)){
			CaptureAsyncTask.cancel(true);
		} 
		if(controlTask!=null&&(controlTask.getStatus() == AsyncTask.Status.RUNNING||
				controlTask.getStatus() == AsyncTask.Status.PENDING)){
			controlTask.cancel(true);
		}
		if(audioTask!=null&&(audioTask.getStatus() == AsyncTask.Status.RUNNING||
				audioTask.getStatus() == AsyncTask.Status.PENDING)){
			audioTask.cancel(true);
		}
		if(audioSayTask!=null&&(audioSayTask.getStatus() == AsyncTask.Status.RUNNING||
				audioSayTask.getStatus() == AsyncTask.Status.PENDING)){
			audioSayTask.cancel(true);
		}
	        
    	if (ServiceCall != null) {
    		// The call task is cancelled only while no invite answer has set IsDone; the dialog is
    		// closed here only while the service is bound.
    		if(callTask!=null&&!callTask.IsDone&&!callTask.isCancelled()){
    			callTask.cancel(true);
    		}
        	if (progressDialog != null) {
    			if (progressDialog.isShowing())
    				progressDialog.dismiss();
    			progressDialog = null;
    		}
        }
		
		// With keepOpen false the activity is finished; the one-argument form leaves it open.
		if(!keepOpen)
		try {
			finish();
		} catch (Exception e) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	private DevInfo     mDevInfo;
	private String      DevId = null;
	/**
	 * On connect, registers the video and access callbacks and asks for device info over WAN or
	 * LAN; any exception sets ServiceCall back to null.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				ServiceCall = (IServiceCall) service;
				ServiceCall.registerCallback(CallbackForVideo);
				ServiceCall.registerCallback(SetAccessCallback);
				if (IsOnline) {
					ServiceCall.GetWanDevInfo(DevId, 0);
				}else{
					ServiceCall.GetLanDevInfo(HKID,DevId,0);
				}
					
			} catch (Exception e) {				
				ServiceCall = null;
				
				if(e.getClass().getName().equals("RemoteException"))
				Log.i(tag, "Service can't registerCallback");
				else
					Log.i(tag, "Service can't connected");
				
			}
		}
		public void onServiceDisconnected(ComponentName className) {
			Log.i(tag, "Service Disconnected");
			ServiceCall = null;
		}
	};
	private String VFileName = null;
	private boolean isSubStream;
	private boolean haveAudio;
	private boolean havePT;
	/**
	 * Becomes 1 at the first key frame after recording starts, so the AVI file begins with a key
	 * frame; StartRecord sets it back to 0 when it stops recording.
	 */
	int gIfream = 0;
    /**
     * Places the video call in the background. Returns "1" when the chosen device record reports
     * audio support, otherwise an empty string.
     */
    private class CallAsyncTask extends AsyncTask<Integer, Integer, String> {
    	
    	public boolean IsDone = false;
		/**
		 * The queue is emptied before calling so frames from an earlier call are not decoded.
		 * Replay calls ask for the SD file named in the intent; live calls use the device's type
		 * and channel.
		 */
		@Override
		protected String doInBackground(Integer... params) {
			String isHaveAudio = "";
			try {
				Thread.sleep(800L);
				ClearScreenForCall();
				if (IsOnline) {
					isVideoCall = true;
					    if(IsReplay){
					    	ServiceCall.ReSdDataServer();
					    	Log.i(tag,"Call:" + DevId+","+fileName+",0");
					    	replayCallId = ServiceCall.CallSdVideo(DevId,
									fileName, 0);
						}else if(TerminalFromList!=null){
							String type = TerminalFromList.getTypeStringForCall();
					    	String name = TerminalFromList.getName();
					    	if (TerminalFromList.IsSupportAudio())
					    		isHaveAudio = "1";
						if (ServiceCall != null) {
							// H264 and H264_2 devices get stream 0 when the stored flag is true,
							// which is the default, and 1 when it is false; other types get 0.
							isSubStream = streamFlag.getBoolean(DevId, true);
							if(type.equals("H264")||type.equals("H264_2"))	
								streamType = isSubStream ? 0:1;				
							else
								streamType = 0;
							Log.i(tag,"Call:" + DevId+","+type+","+streamType);
							CallId = ServiceCall.CallVideo(DevId, type, Channel,
									streamType);
						}
						
						// Only the live WAN path waits here, in 200 ms steps, until
						// GetDoInviteCallback sets IsDone; cancelling with interruption breaks the
						// sleep and the exception is caught.
						while(!IsDone){
							Thread.sleep(200);
						}
					}
				} else {
					isVideoCall = true;
					    if(IsReplay){
					    	ServiceCall.ReSdDataServer();
					    	replayCallId = ServiceCall.CallLanSdVideo(HKID,
									fileName, 0);
						}else if(TerminalLanFromList!=null){
							String type = TerminalLanFromList.videoType;
					    	if (TerminalLanFromList.IsSupportAudio())
					    		isHaveAudio = "1";
						if (ServiceCall != null){
							// LAN live calls first register the video data server and place the
							// call only if that returns 0. MPEG4 devices always get stream 1
							// there.
							if(ServiceCall.RegionVideoDataServer()==0){
								isSubStream = streamFlag.getBoolean(DevId, true);
								if(type.equals("H264")||type.equals("H264_2"))	
									streamType = isSubStream ? 0:1;				
								else if(type.equals("MPEG4"))	
									streamType = 1;								
								else
									streamType = 0;
								CallId = ServiceCall.CallLanVideo(HKID, type, Channel,streamType);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
			return isHaveAudio;
		}
		@Override
		protected void onPostExecute(String result) {
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();		
		}

	}
	

	private ISetAccessCallback  SetAccessCallback = new ISetAccessCallback.Stub() {
		@Override
		public void GetAccessResultCallBack(int result) throws RemoteException {
			System.out.println("....GetAccessResultCallBack..........");
			// Each access result starts a new call task, so a password change made in the dialog
			// starts the call again; it is kept in callTask, which the invite answer releases.
			callTask = new CallAsyncTask();
			callTask.execute();			
		}
	};
	
	/** 视频 Callback . */
	private boolean IsChannelChange = false;
	private boolean IsOnline = false;
	private boolean isVideoCall = false;
	private boolean IsListen = false;
	private boolean IsSay = false;
	private Dialog  CloseDialog = null;
	/**
	 * Receives the service's events for this call: invite answers, video and replay data, audio
	 * answers and being logged in elsewhere.
	 */
	private IVideoServiceCallback CallbackForVideo = new IVideoServiceCallback.Stub() {

		public void Disconnection() throws RemoteException {
			
		}

		public void GetDoInviteCallback(int iType,boolean isUse, String cid,int res) throws RemoteException {
			Log.i(tag, "GetDoInviteCallback:"+isUse+"  iType: "+iType);
        	// The data server is registered before the result is checked, and callTask.IsDone is set
        	// either way, which releases the wait loop in CallAsyncTask.
        	ServiceCall.RegionVideoDataServer();
        	if(callTask!=null){
        		callTask.IsDone = true;
        	}
			// A refused invite with res 3 asks the user for the device's access password; every
			// refusal also runs CloseVideoTask.
			if (isUse) {
				if (IsChannelChange) {
					IsChannelChange = false;
				}
			} else {
				if(res==3){
					showUpdatePwdTipDialog();
				}
				new CloseVideoTask().execute(1);
			}
		}

		// Every packet, even those before the first key frame, counts toward the rate and flow
		// totals; any exception in here is caught and the packet is dropped.
		public void GetDataCallback(String cid, int DataSize,
				byte[] buf, int type, int width, int Iframe
				, int height,int time) {
        	try {
	        	// sleepTime is the gap between this frame's time stamp and the previous one;
	        	// lastFrameTime keeps the previous stamp for the next call.
	        	sleepTime = time - lastFrameTime;
	    		lastFrameTime = time;
	    		rateSize = rateSize + DataSize;
	        	flowSize = flowSize +DataSize;
	        	/* 等待首个关键帧 */
	            if(Iframe==2)
	            	mIfream = 1;
	            // Frames are queued only after a key frame, Iframe 2, has been seen; mIfream is
	            // never set back to 0 in this class, so later gaps do not wait again.
	            if(mIfream!=1)
	            	return;
	            
				// While recording, packets go to the AVI file only from the first key frame after
				// recording began and only when they hold more than 20 bytes.
				if(ServiceCall.isAviRecord()){
					if(Iframe==2)
						gIfream = 1;
					if(gIfream==1 && DataSize>20){
						ServiceCall.pushAviRecordVideo(buf, DataSize);
					}
				}
            		
            			// The first accepted packet closes the calling dialog if it is still up.
            			if (progressDialog != null) {
							if (progressDialog.isShowing())
								progressDialog.dismiss();
							progressDialog = null;
						}
            			
	                	if (buf != null) {

	            			VideoDataBuf frame = new VideoDataBuf();
	        		        frame.buf = buf;
	        		        frame.isKeyFrame = Iframe;
	        		        VideoQueue.add(frame);    			
	            			
	            			// The type, width and height of the first queued packet go to
	            			// InitPlayer, which picks the decoder from the type.
	            			if (!VideoInited) {
	            				
        					    InitPlayer(type, width, height);
	            			}
            			}
		
        	} catch (Exception e) {
        	}
		}

		// Replay data. Unlike the live path, every packet goes to the recorder before the
		// key-frame wait, and while IsChannelChange is set the queue is emptied instead of filled.
		public void GetSdDataCallback(int DataSize, byte[] buf, int type,
				int width, int Iframe,int height) throws RemoteException {
    		rateSize = rateSize + DataSize;
    		flowSize = flowSize +DataSize;
			if(ServiceCall.isAviRecord()){
				ServiceCall.pushAviRecordVideo(buf, DataSize);
			}
            if(Iframe==2)
            	mIfream = 1;
            if(mIfream!=1)
            	return;
			if(!IsChannelChange){
			      // IsLostForVideoQueue holds the last result of adjust; while it is true, adjust
			      // is called again only when a key frame arrives, otherwise on every packet.
			      if (IsLostForVideoQueue) {       /*队列调整 */
			          if(Iframe==2)                /* 等待关键帧 */
			            IsLostForVideoQueue = VideoQueue.adjust();   /*队列调整 */
			      } else {
			           IsLostForVideoQueue = VideoQueue.adjust();   /*队列调整 */
			      }
					
	        	if (buf != null) {
	    			VideoDataBuf frame = new VideoDataBuf();
	    			frame.buf = buf;
					
					frame.isKeyFrame = Iframe;
					VideoQueue.add(frame);
	    			
		 			if (!VideoInited) {
		    		    InitPlayer(type, width, height);
	                 }
	            }
			}else{
				VideoQueue.clear();
			}
			
		}

		public void TerminalOfflineCallBack(String DevId) {
		}
		// Finishing leads to onDestroy, which closes the video and unbinds the service.
		@Override
		public void LoggedInElsewhere() throws RemoteException {
			Video.this.finish();
			
		}
		// An accepted audio invite registers the audio data server; the return code is only
		// logged.
		@Override
		public void GetDoAudioInviteCallback(boolean isUse, String cid)
				throws RemoteException {
			if(isUse){
				int ret = ServiceCall.RegionAudioDataServer();
				Log.i(tag, "语音回调注册:"+ret);
			}
		}
		// A refused talk request sets the mic tag to false and shows the pressed image.
		@Override
		public void AudioSayCallback(boolean isUse, String message)
				throws RemoteException {
			Log.i(tag, message+",Say,"+isUse);
			if(BtnMicOfAudio!=null&&!isUse){
				BtnMicOfAudio.setTag(false);
				BtnMicOfAudio.setBackgroundResource(R.drawable.hs_player_control_mic_);
			}
		}

		
	};

    /**
     * Does nothing in the background; its only effect is onPostExecute on the main thread, which
     * restores the back image and the handler that opens the close dialog.
     */
    private class CloseVideoTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {				
				ReturnBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
				ReturnBtn.setOnClickListener(new OnClickListener() {
        			public void onClick(View v) {
        				ShowCloseDialog();
        			}
        		});
		}

	}
    
	public void closeVideo(DisplayView curDv) {
		DevInfo devInfo = (DevInfo) curDv.userData();
	}
	
	/**
	 * Acts only once a call has been started (isVideoCall); before that, Back and the return
	 * button do nothing. The dialog is built once and reused, and confirming finishes the
	 * activity.
	 */
	private  void ShowCloseDialog() {
		if(isVideoCall){
			if (CloseDialog == null) {
				CloseDialog = new AlertDialog.Builder(this).setMessage(
						R.string.str_Close_Dialog_Back).setPositiveButton(
								R.string.str_Sure,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										Video.this.finish();
									}
								}).setNegativeButton(R.string.str_Cancel, null).create();
			}
			if (!CloseDialog.isShowing()) {
				CloseDialog.show();
			}
		}
		
		
	}
	 
	  /**
	   * Argument 1 first closes the current listen session and waits one second before calling
	   * again. WAN listening uses the device id; LAN listening uses HKID and starts only if the
	   * audio data server registers with 0.
	   */
	  private class CallAudioAsyncTask extends AsyncTask<Integer, Integer, String> {
			@Override
			protected String doInBackground(Integer... params) {
				try {
					if(params!=null&&params.length>0){
						if(params[0]==1){
							if (IsOnline) {
								ServiceCall.CloseAudio();
							} else {
								ServiceCall.CloseAudioLan();
							}
							Thread.sleep(1000L);
						}
					}
					if (IsOnline) {
						if(mDevInfo!=null&&ServiceCall!=null){
							System.out.println("Call Audio "+mDevInfo.getDevId()+"##########");
							ServiceCall.CallAudioListen(mDevInfo.getDevId(), mDevInfo.getAudioType());
						}
				
					} else {
						if(mDevInfo!=null&&ServiceCall!=null)
							if(ServiceCall.RegionAudioDataServer() == 0){
								ServiceCall.CallAudioListenLan(mDevInfo.getHkid(), mDevInfo.getAudioType());
							}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return "";
			}
			@Override
			protected void onPostExecute(String result) {
	        	if (progressDialog != null) {
					if (progressDialog.isShowing())
						progressDialog.dismiss();
					progressDialog = null;
				}
			}
			@Override
			protected void onCancelled() {
				super.onCancelled();		
			}

	  }
		/**
		 * Refuses with a toast when the device has no audio type. The first use starts the task
		 * with no argument; later uses pass 1, so the old session is closed first.
		 */
		private void CallAudioNow() {
			if(DevAudioType==null||DevAudioType.trim().length()==0){			
				xToast.makeText(getApplicationContext(), R.string.str_Audio_Calling5).show();
				return ;
			}
			String msg = TerminalFromList!=null?String.format(getResources().getString(R.string.str_Audio_Calling),mDevInfo.getName()):
				(TerminalLanFromList!=null?String.format(getResources().getString(R.string.str_Audio_Calling),mDevInfo.getName())
						:getResources().getString(R.string.str_Audio_Calling2));
            xToast.makeText(getApplicationContext(), msg).show();
			if(audioTask==null){
				audioTask = new CallAudioAsyncTask();
				audioTask.execute();				
			}else{
				audioTask = new CallAudioAsyncTask();
				audioTask.execute(1);	
			}
			
		}
		 /**
		  * Same close-then-call pattern as listening, for talking. WAN talk uses DevId and
		  * DevAudioType, LAN talk uses HKID and audio type from mDevInfo.
		  */
		 private class CallAudioSayAsyncTask extends AsyncTask<Integer, Integer, String>   {
				@Override
				protected String doInBackground(Integer... params) {
					try {
						if(params!=null&&params.length>0){
							if(params[0]==1){
								if (IsOnline) {
									ServiceCall.CloseAudioSay();
								} else {
									ServiceCall.CloseAudioSayLan();
								}
								Thread.sleep(1000L);
							}
						}
						if (IsOnline) {
							if(TerminalFromList!=null&&ServiceCall!=null)
								ServiceCall.CallAudioSay(DevId, DevAudioType);
						} else {
							if(mDevInfo!=null)
								ServiceCall.CallAudioSayLan(mDevInfo.getHkid(), mDevInfo.getAudioType());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return "";
				}
				@Override
				protected void onCancelled() {
					super.onCancelled();		
				}
				@Override
				protected void onPostExecute(String result) {
					
				}

		  }
			/**
			 * Same guard and first-use rule as CallAudioNow, for the talk task.
			 */
			private void CallAudioSayNow() {
				if(DevAudioType==null||DevAudioType.trim().length()==0){			
					xToast.makeText(getApplicationContext(), R.string.str_Audio_Calling5).show();
					return ;
				}
				String msg = TerminalFromList!=null?String.format(getResources().getString(R.string.str_Audio_Calling),mDevInfo.getName()):
					(TerminalLanFromList!=null?String.format(getResources().getString(R.string.str_Audio_Calling),mDevInfo.getName())
							:getResources().getString(R.string.str_Audio_Calling2));
                xToast.makeText(getApplicationContext(), msg).show();
				if(audioSayTask==null){
					audioSayTask = new CallAudioSayAsyncTask();
					audioSayTask.execute();				
				}else{
					audioSayTask = new CallAudioSayAsyncTask();
					audioSayTask.execute(1);	
				}
			}
	  /**
	   * Closes listening on the WAN or LAN path picked by IsOnline; devId is not passed on.
	   */
	  private void CloseAudioNow(String devId) {
			if (IsOnline) {
				ServiceCall.CloseAudio();
			} else {
				ServiceCall.CloseAudioLan();
			}
	  }  
	  private void CloseAudioSayNow() {
			if (IsOnline) {
				ServiceCall.CloseAudioSay();
			} else {
				ServiceCall.CloseAudioSayLan();
			}
	  }

	private void ClearScreenForCall() {
		VideoQueue.clear();
	}		
	  
	/**
	 * Toggles recording: if the service is recording it stops and resets gIfream, otherwise it
	 * sets up an AVI file and switches recording on. Returns the state after the toggle, so true
	 * means recording is now on.
	 */
	private boolean StartRecord() {
		// Before the first frame there is no decoder and nothing to record.
		if(h264Decoder==null){
			xToast.makeText(Video.this, R.string.str_video_failure).show();
			return false;
		}
		String audioType = mDevInfo.getAudioType();
		String type = mDevInfo.getType();
		int w = h264Decoder.getWidth();
		int h = h264Decoder.getHeight();
		recordIndex = mDevInfo.getIndex();
		DevId = mDevInfo.getDevId();
		
		if(ServiceCall.isAviRecord()){
			gIfream = 0;
			ServiceCall.closeAviRecordAudio();
			ServiceCall.setAviRecord(false);
			Log.v(tag, "Stop Record Video");
		} else{						
			try {
				Log.v(tag, "Start Record Video");
				
				Global.CheckDir(Global.GetRecordVideoFilePath());
				// This local DevId hides the field: 1 for MJPEG devices, 0 otherwise; the audio
				// codec id is 4 for G711 and 3 for any other type.
				int DevId = type.equals("MJPEG")?1:0;
				int AvCodecId = audioType.equals("G711")?4:3;
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				// Files go in one folder per day and are named device id, then time as HH.mm.ss,
				// then .avi; device AB12 at 14:05:09 gives AB12.14.05.09.avi.
				String path = Global.GetRecordVideoFilePath()+df.format(new Date());
				x.Studio.Kernel.Global.CheckDir(path);
				df = new SimpleDateFormat("HH.mm.ss");
				String name = this.DevId+"."+df.format(new Date())+".avi";
				System.out.println(DevId+" "+AvCodecId+" "+w+" "+h);
				// The frame rate is fixed at 15 and the size comes from the decoder.
				System.out.println(ServiceCall.initAviRecord(DevId, 15, w, h, AvCodecId,path, name));				
			} catch (Exception e) {
				e.printStackTrace();
			}
			ServiceCall.setAviRecord(true);
		}
		return ServiceCall.isAviRecord();
	}

	/**
	 * Toggles both bars: IsHideBar true means hidden, so the call plays enter animations and shows
	 * them, otherwise exit animations and hides them. Portrait uses ControlBarLayout and landscape
	 * ControlBarLayout_.
	 */
	private  void HideControlBar() {
		if(IsHideBar){
			IsHideBar = false; 
			IsHideUIOfUpdateUIOfControlBar = true;
			ConbarAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.video_controlbar_enter);
			InfoBarAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.video_infobar_enter);
			if(!IsLandScape){
				ControlBarLayout.startAnimation(ConbarAnimation);
				ControlBarLayout.setVisibility(View.VISIBLE);
			}else{
				ControlBarLayout_.startAnimation(ConbarAnimation);
				ControlBarLayout_.setVisibility(View.VISIBLE);
			}
			
			InfoBarLayout.startAnimation(InfoBarAnimation);
		}else{
			IsHideBar = true; 
			IsHideUIOfUpdateUIOfControlBar = true;
			ConbarAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.video_controlbar_exit);
			InfoBarAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.video_infobar_exit);
			if(!IsLandScape){
				ControlBarLayout.startAnimation(ConbarAnimation);
				ControlBarLayout.setVisibility(View.INVISIBLE);
			}else{
				ControlBarLayout_.startAnimation(ConbarAnimation);
				ControlBarLayout_.setVisibility(View.INVISIBLE);
			}
			
			InfoBarLayout.startAnimation(InfoBarAnimation);
		}
	}

	/**
	 * In landscape it also toggles the bars and the info bar. In any orientation it closes the
	 * audio, preset and config panels when they are open.
	 */
	private  void UpdateUIOfControlBar() {
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			if(ControlBarLayout!=null)
				HideControlBar();
			if(InfoBarLayout!=null){
				if(InfoBarLayout.getVisibility() == View.INVISIBLE)
					InfoBarLayout.setVisibility(View.VISIBLE);
				else
					InfoBarLayout.setVisibility(View.INVISIBLE);
			}	
			
		}
			if(SubPanelOfAudio.getVisibility() == View.VISIBLE)
				SubPanelOfAudio.setVisibility(View.GONE);
			
			if(SubPanelOfPresetposition.getVisibility() == View.VISIBLE)
				SubPanelOfPresetposition.setVisibility(View.GONE);
			
            if(SubPanelOfConfig.getVisibility() == View.VISIBLE)
				SubPanelOfConfig.setVisibility(View.GONE);

			}

	private void UpdateUIOfHidenAllControlBar() {
		SubPanelOfAudio.setVisibility(View.GONE);
		SubPanelOfPTZ.setVisibility(View.GONE);
		SubPanelOfPresetposition.setVisibility(View.GONE);
		SubPanelOfConfig.setVisibility(View.GONE);
		SubPanelOfQuality.setVisibility(View.GONE);
	}
	
    /**
     * Panel toggles share one pattern: close the other sub-panels, then show or hide this one
     * together with ControlBarMiddle. Opening config first reloads the slider values from the
     * device.
     */
    public  void UpdateUIOfConfig(View view) {
		SubPanelOfAudio.setVisibility(View.GONE);
		SubPanelOfPresetposition.setVisibility(View.GONE);
		SubPanelOfPTZ.setVisibility(View.GONE);
		SubPanelOfQuality.setVisibility(View.GONE);

		if(SubPanelOfConfig.getVisibility() == View.GONE){
			getConfigParameter();
	    	ControlBarMiddle.setVisibility(View.VISIBLE);
			SubPanelOfConfig.setVisibility(View.VISIBLE);

		}else{
			ControlBarMiddle.setVisibility(View.GONE);
	    	SubPanelOfConfig.setVisibility(View.GONE);            
		}
	}

	/* 返回格式为 key=value;key=value */
	private void getConfigParameter() {
		// Settings come back as key=value pairs, and each pair is expected to hold an '='.
		// Example: "bri=40;stream=500" sets brightness to 40, and 500 lies between 350 and 800, so
		// the smooth button is highlighted. A reply of "0" changes nothing.
		String video = ServiceCall.GetLanInfo(203, DevId);
		String []pairs = video.split(";");
		if(pairs.length==0||video.equals("0")){
			return;
		}
			for (int i = 0; i < pairs.length; i++) {
				String cmd = pairs[i].substring(0, pairs[i].indexOf("="));
				String value = pairs[i].substring(pairs[i].indexOf("=")+1,pairs[i].length());
				if(cmd.equals("bri")){
					brightnessSeekBar.setProgress(Integer.parseInt(value));
				}
				if(cmd.equals("sat")){
					satSeekBar.setProgress(Integer.parseInt(value));
				}
				if(cmd.equals("con")){
					conSeekBar.setProgress(Integer.parseInt(value));
				}
				if(cmd.equals("stream")){
					// A stream value of at most 350 highlights speed, at least 800 highlights
					// high, and anything between highlights smooth.
					if(Integer.parseInt(value)<=350){
						updataQualityUI(R.id.qualitySpeed);
					}
					else if(Integer.parseInt(value)>=800){
						updataQualityUI(R.id.qualityHigh);
					}
					else{
						updataQualityUI(R.id.qualitySmooth);
					}
				}
				
			}
	}
	
	/** 流畅度切换 */
	public  void setQuality(View view) {
		// Highlights the tapped button and sends the matching level: high is HIGH, smooth is
		// MIDDLE, speed is LOW.
		updataQualityUI(view.getId());
		   switch (view.getId()) {
	        case R.id.qualityHigh:
	            ChenageQuality(HIGH);
	            break;
	        case R.id.qualitySmooth:
	        	ChenageQuality(MIDDLE);
	            break;
	        case R.id.qualitySpeed:
	        	ChenageQuality(LOW);
	            break;
	        }
	}
	/**
	 * Bit rates for LOW, MIDDLE, HIGH: H264_2 devices use 150, 240, 500 and others 300, 700, 1000.
	 * LOW uses frame rate 12 and the others 15, so MIDDLE on H264_2 sends rate 240 at 15. The
	 * stored Resolution is sent unchanged.
	 */
	private void ChenageQuality(int quality) {
		if(mDevInfo!=null){
			String type = mDevInfo.getType();
			int rate;
			int FrameRate;
			int []b_Rate = new int[3];
			int []FRate = {12,15};
			int resolution = Resolution;
			if(type.equals("H264_2")){
				b_Rate[0] = 150;
				b_Rate[1] = 240;
				b_Rate[2] = 500;
				}
			else{
				b_Rate[0] = 300;
				b_Rate[1] = 700;
				b_Rate[2] = 1000;
			}
			if(quality==LOW){
				rate = b_Rate[0];
				FrameRate = FRate[0];
			}else if(quality==MIDDLE){
				rate = b_Rate[1];
				FrameRate = FRate[1];
			}else{
				rate = b_Rate[2];
				FrameRate = FRate[1];
			}
			if(IsOnline){
				ServiceCall.MonUpdateResolution(DevId, resolution, rate,FrameRate);
			}else{
				ServiceCall.LocalMonUpdateResolution(DevId,HKID, resolution, rate,FrameRate);
			}
			
		}
	}
	

	/**
	 * Gives the chosen button the selected background and resets the other two.
	 */
	private void updataQualityUI(int highLight) {
		findViewById(highLight).setBackgroundResource(R.drawable.fs_play_quality_s);
		switch (highLight) {
		case R.id.qualityHigh:
			findViewById(R.id.qualitySmooth).setBackgroundResource(R.drawable.hs_player_control_quality_item);
			findViewById(R.id.qualitySpeed).setBackgroundResource(R.drawable.hs_player_control_quality_item);
			break;
		case R.id.qualitySmooth:
			findViewById(R.id.qualityHigh).setBackgroundResource(R.drawable.hs_player_control_quality_item);
			findViewById(R.id.qualitySpeed).setBackgroundResource(R.drawable.hs_player_control_quality_item);
			break;
		case R.id.qualitySpeed:
			findViewById(R.id.qualitySmooth).setBackgroundResource(R.drawable.hs_player_control_quality_item);
			findViewById(R.id.qualityHigh).setBackgroundResource(R.drawable.hs_player_control_quality_item);
			break;
		}
		
	}
	
    /**
     * Same toggle pattern as UpdateUIOfConfig, for the audio panel.
     */
    public void UpdateUIOfAudio(View view) {
    	SubPanelOfPTZ.setVisibility(View.GONE);
		SubPanelOfPresetposition.setVisibility(View.GONE);
		SubPanelOfConfig.setVisibility(View.GONE);
		SubPanelOfQuality.setVisibility(View.GONE);
		if(SubPanelOfAudio.getVisibility() == View.GONE){
	    	ControlBarMiddle.setVisibility(View.VISIBLE);
	    	SubPanelOfAudio.setVisibility(View.VISIBLE);            
	    }else{
	    	ControlBarMiddle.setVisibility(View.GONE);
	    	SubPanelOfAudio.setVisibility(View.GONE);   
	    }
	}
	/**
	 * Opening the quality panel reloads settings so the highlight matches the device's current
	 * stream value.
	 */
	public void UpdateUIOfQuality(View view) {
		SubPanelOfPTZ.setVisibility(View.GONE);
		SubPanelOfPresetposition.setVisibility(View.GONE);
		SubPanelOfConfig.setVisibility(View.GONE);
		SubPanelOfAudio.setVisibility(View.GONE);
		if(SubPanelOfQuality.getVisibility() == View.GONE){
			ControlBarMiddle.setVisibility(View.VISIBLE);
			SubPanelOfQuality.setVisibility(View.VISIBLE);
			getConfigParameter();
	    }else{
	    	ControlBarMiddle.setVisibility(View.GONE);
	    	SubPanelOfQuality.setVisibility(View.GONE);   
	    }
	}

	/** 云台控制UI - PTZ */
	public  void UpdateUIOfPTZ(View view) {
    	SubPanelOfAudio.setVisibility(View.GONE);
		SubPanelOfPresetposition.setVisibility(View.GONE);
		SubPanelOfConfig.setVisibility(View.GONE);
		SubPanelOfQuality.setVisibility(View.GONE);
		if(SubPanelOfPTZ.getVisibility() == View.GONE){
	    	ControlBarMiddle.setVisibility(View.VISIBLE);
	    	SubPanelOfPTZ.setVisibility(View.VISIBLE);            
	    }else{
	    	ControlBarMiddle.setVisibility(View.GONE);
	    	SubPanelOfPTZ.setVisibility(View.GONE);            
	    }

	}

	/**
	 * Preset pictures are reloaded only when the panel is about to open.
	 */
	public void UpdateUIOfPresetposition(View view) {
		if(SubPanelOfPresetposition.getVisibility() == View.GONE){
			getPostionPoint();
		}
		SubPanelOfAudio.setVisibility(View.GONE);
		SubPanelOfPTZ.setVisibility(View.GONE);
		SubPanelOfConfig.setVisibility(View.GONE);
		SubPanelOfQuality.setVisibility(View.GONE);
		if(SubPanelOfPresetposition.getVisibility() == View.GONE){
	    	ControlBarMiddle.setVisibility(View.VISIBLE);
	    	SubPanelOfPresetposition.setVisibility(View.VISIBLE);            
	    }else{
	    	ControlBarMiddle.setVisibility(View.GONE);
	    	SubPanelOfPresetposition.setVisibility(View.GONE);            
	    }
	}

	/**
	 * A null or true tag means idle: StartRecord toggles, and the tag becomes false only if
	 * recording actually started. A false tag means recording, so StartRecord toggles it off and
	 * the tag goes back to true.
	 */
	public void recordClickListener(View view) {
		if(view!=null){
			Object tag = view.getTag();
			if (tag == null || tag.equals(true)) {
				boolean isRecording = StartRecord();
				if(isRecording){
					view.setBackgroundResource(R.drawable.hs_player_control_video_);
					recerdFlag.setVisibility(View.VISIBLE);
				}else{
					recerdFlag.setVisibility(View.GONE);
					view.setBackgroundResource(R.drawable.hs_player_control_video);
				}
				view.setTag(!isRecording);
			} else if (tag.equals(false)) {
				recerdFlag.setVisibility(View.GONE);
				view.setBackgroundResource(R.drawable.hs_player_control_video);
				StartRecord();
				view.setTag(true);
			}
		}
	}

	/**
	 * Maps the button to index 1 to 8 and a picture file named DevId, underscore, index. Delete
	 * removes the file, posts the default image and returns. Otherwise an existing picture with no
	 * replace request means go to the preset (IsPresetCall true), and a missing picture or a
	 * replace captures a new picture and stores the preset (false).
	 */
	public void PresetClickListener(View view) {
		int id = view.getId();
		int index;
		switch (id) {
		case R.id.BtnPosition1: index = 1; break;
		case R.id.BtnPosition2: index = 2; break;
		case R.id.BtnPosition3: index = 3; break;
		case R.id.BtnPosition4: index = 4; break;
		case R.id.BtnPosition5: index = 5; break;
		case R.id.BtnPosition6: index = 6; break;
		case R.id.BtnPosition7: index = 7; break;
		case R.id.BtnPosition8: index = 8; break;
		default: index = 0; break;
		}
		String postionFileName = DevId + "_" + index;
		Global.CheckDir(Global.GetPostionFilePath());
		File postionFile = new File(Global.GetPostionFilePath(), postionFileName);
		if(IsDeletePostion){
			if (postionFile.exists()) {
				postionFile.delete();
			}
			IsDeletePostion = false;
			Message msg = Message.obtain();
			msg.obj = BitmapFactory.decodeResource(getResources(), R.drawable.fs_player_postion);
			msg.arg1 = id;
			capturePostionHandler.sendMessage(msg);
			return;
		}
		/*已有预置点图片时调用预置点，否则抓图并设置预置点*/
		if(postionFile.exists() && !IsReplacePostion){
			IsPresetCall = true;
		}else if(mDevInfo!=null){
			IsReplacePostion = false;
			CapturePostionAsyncTask = new CapturePostionAsyncTask(mDevInfo, (ImageView) view, postionFile);
			CapturePostionAsyncTask.execute();
			if(isCaptureVoice){
				ServiceCall.Somatosensory(1);
			}
			IsPresetCall = false;
		}
		// A pending or running preset task is cancelled before the new one starts; the 1 to 16
		// range matches the check inside CallPresetAsyncTask.
		if(index > 0 && index < 17){
			try {
				if(presetTask!=null&&(presetTask.getStatus() == AsyncTask.Status.RUNNING||
						presetTask.getStatus() == AsyncTask.Status.PENDING)){
					presetTask.cancel(true);
				}
				presetTask = new CallPresetAsyncTask(mDevInfo);
				presetTask.execute(index);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * For each of the eight presets, loads a 320x240 thumbnail when its file exists, otherwise the
	 * default image, and posts each one through capturePostionHandler.
	 */
	private void getPostionPoint() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inJustDecodeBounds = false;
		for (int i = 1; i < 9; i++) {
			int postionId = getPostionId(i);
			File postionFile = new File(Global.GetPostionFilePath() + DevId + "_" + i);
			setPostionImg(postionId, postionFile.exists() ? getImageThumbnail("" + postionFile, 320, 240, options)
					: BitmapFactory.decodeResource(getResources(), R.drawable.fs_player_postion));
		}
	}

	/**
	 * The first decode fills outWidth and outHeight; the smaller of the two scale ratios, at least
	 * 1, becomes inSampleSize. Example: a 1280x720 picture for 320x240 gives 4 and 3, so 3, and
	 * the result is cropped to exactly 320x240.
	 */
	private Bitmap getImageThumbnail(String imagePath, int width, int height, BitmapFactory.Options options) {
		BitmapFactory.decodeFile(imagePath, options);
		int h = options.outHeight;
		int beWidth = options.outWidth / width;
		int beHeight = h / height;
		int be = beHeight;
		if (beWidth < beHeight) {
			be = beWidth;
		}
		options.inSampleSize = be <= 0 ? 1 : be;
		return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(imagePath, options), width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	private void setPostionImg(int postionId, Bitmap bitmap) {
		Message msg = Message.obtain();
		msg.obj = bitmap;
		msg.arg1 = postionId;
		capturePostionHandler.sendMessage(msg);
	}

	private int getPostionId(int index) {
		int postionId;
		switch (index) {
		case 1: postionId = R.id.BtnPosition1; break;
		case 2: postionId = R.id.BtnPosition2; break;
		case 3: postionId = R.id.BtnPosition3; break;
		case 4: postionId = R.id.BtnPosition4; break;
		case 5: postionId = R.id.BtnPosition5; break;
		case 6: postionId = R.id.BtnPosition6; break;
		case 7: postionId = R.id.BtnPosition7; break;
		case 8: postionId = R.id.BtnPosition8; break;
		default: postionId = 0; break;
		}
		return postionId;
	}

	View.OnTouchListener OnTouchListenerOfPTZ;
	/**
	 * Without PT support only the touch listener is skipped: the arrows get a null listener, auto
	 * cruise and the two flip buttons are still wired, and the horizontal and vertical cruise
	 * buttons are wired only with PT.
	 */
	private void bindPTZEvent() {
		if (SubPanelOfPTZ != null) {
			if(!havePT){
				disabledPTZ();
			}else
			OnTouchListenerOfPTZ = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// A press starts continuous movement in the button's tagged direction and
					// swaps its image; release swaps the image back and sends stop.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						Object tag = v.getTag();
						if (tag != null) {
							int id = v.getId();
							if(id==R.id.BtnPTZ_Up){
								v.setBackgroundResource(R.drawable.ptz_up);
							}else if(id==R.id.BtnPTZ_Down){
								v.setBackgroundResource(R.drawable.ptz_down);
							}else if(id==R.id.BtnPTZ_Left){
								v.setBackgroundResource(R.drawable.ptz_left);
							}else if(id==R.id.BtnPTZ_Right){
								v.setBackgroundResource(R.drawable.ptz_right);
							}
							ControlContinued((Direction) tag);
							return true;
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						int id = v.getId();
						if(id==R.id.BtnPTZ_Up){
							v.setBackgroundResource(R.drawable.ptz_up_highlight);
						}else if(id==R.id.BtnPTZ_Down){
							v.setBackgroundResource(R.drawable.ptz_down_highlight);
						}else if(id==R.id.BtnPTZ_Left){
							v.setBackgroundResource(R.drawable.ptz_left_highlight);
						}else if(id==R.id.BtnPTZ_Right){
							v.setBackgroundResource(R.drawable.ptz_right_highlight);
						}
							StopControlContinued();
						return true;
					}
					return false;

				}
			};
			
			View.OnClickListener cruiseControlTypeListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Object tag = v.getTag();
					if (tag != null) {
						if (isPermission) {
							Cruise((CruiseControlType)tag);
						} else {
							xToast.makeText(getApplicationContext(),
									R.string.str_video_permission).show();
						}

						}
					}
			};	
			View.OnClickListener reversalTypeListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Object tag = v.getTag();
					if (tag != null) {
						if (isPermission) {
							VideoReversal((ReversalType)tag);
						} else {
							xToast.makeText(getApplicationContext(),
									R.string.str_video_permission).show();
						}

						}
					}
			};
			ImageButton btnPTZ_Left = (ImageButton) SubPanelOfPTZ.findViewById(R.id.BtnPTZ_Left);
			btnPTZ_Left.setTag(Direction.Left);
			btnPTZ_Left.setOnTouchListener(OnTouchListenerOfPTZ);
				    
			ImageButton BtnPTZ_Right = (ImageButton) SubPanelOfPTZ
					.findViewById(R.id.BtnPTZ_Right);
			BtnPTZ_Right.setTag(Direction.Right);
			BtnPTZ_Right.setOnTouchListener(OnTouchListenerOfPTZ);
			
			ImageButton BtnPTZ_Up = (ImageButton) SubPanelOfPTZ
					.findViewById(R.id.BtnPTZ_Up);
			BtnPTZ_Up.setTag(Direction.Up);
			BtnPTZ_Up.setOnTouchListener(OnTouchListenerOfPTZ);		
			
			ImageButton BtnPTZ_Down = (ImageButton) SubPanelOfPTZ
					.findViewById(R.id.BtnPTZ_Down);
			BtnPTZ_Down.setTag(Direction.Down);
			BtnPTZ_Down.setOnTouchListener(OnTouchListenerOfPTZ);		

			ImageButton BtnPTZ_Auto = (ImageButton) SubPanelOfPTZ
					.findViewById(R.id.BtnPTZ_Auto);
			BtnPTZ_Auto.setTag(CruiseControlType.Full);
			BtnPTZ_Auto.setOnClickListener(cruiseControlTypeListener);	

			ImageButton BtnPTZ_Cycle_H = (ImageButton) SubPanelOfPTZ
					.findViewById(R.id.BtnPTZ_Cycle_H);
			if(havePT){
				BtnPTZ_Cycle_H.setTag(CruiseControlType.Horizontally);
				BtnPTZ_Cycle_H.setOnClickListener(cruiseControlTypeListener);	
			}
			ImageButton BtnPTZ_Cycle_V = (ImageButton) SubPanelOfPTZ
					.findViewById(R.id.BtnPTZ_Cycle_V);
			if(havePT){
				BtnPTZ_Cycle_V.setTag(CruiseControlType.Vertically);
				BtnPTZ_Cycle_V.setOnClickListener(cruiseControlTypeListener);	
			}
			
			ImageButton BtnPTZ_MV = (ImageButton) SubPanelOfPTZ
					.findViewById(R.id.BtnPTZ_MV);
			BtnPTZ_MV.setTag(ReversalType.Vertically);
			BtnPTZ_MV.setOnClickListener(reversalTypeListener);		

			ImageButton BtnPTZ_MH = (ImageButton) SubPanelOfPTZ
					.findViewById(R.id.BtnPTZ_MH);
			BtnPTZ_MH.setTag(ReversalType.Horizontally);
			BtnPTZ_MH.setOnClickListener(reversalTypeListener);		
		
		
		}

	}
	
	/**
	 * Gives the arrow and auto buttons their idle images when the device has no PT support.
	 */
	private void disabledPTZ() {
    	SubPanelOfPTZ.findViewById(R.id.BtnPTZ_Left).setBackgroundResource(R.drawable.ptz_left_highlight);
		SubPanelOfPTZ.findViewById(R.id.BtnPTZ_Right).setBackgroundResource(R.drawable.ptz_right_highlight);
		SubPanelOfPTZ.findViewById(R.id.BtnPTZ_Up).setBackgroundResource(R.drawable.ptz_up_highlight);
		SubPanelOfPTZ.findViewById(R.id.BtnPTZ_Down).setBackgroundResource(R.drawable.ptz_down_highlight);
		SubPanelOfPTZ.findViewById(R.id.BtnPTZ_Auto).setBackgroundResource(R.drawable.auto_scan_s);
	}
	private int LastDirection = -1;

	
	/**
	 * Ignores new swipes while a stepped move is still running, shown by LastDirection not being
	 * -1.
	 */
	private void Control(int direction) {
		if (ServiceCall == null)
			return;
		if (LastDirection != -1)
			return;
		 controlTask = new CallControlAsyncTask();
		 controlTask.execute(direction);
	}

	/**
	 * A positive direction moves the camera for about one second: if the move command returns 0,
	 * the arrow overlay is toggled, the task sleeps 1 s, toggles it again and sends command 0 to
	 * stop. LastDirection stays 0 meanwhile, so Control drops new swipes. Direction 0 sends only a
	 * WAN stop.
	 */
	private class CallControlAsyncTask extends
			AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			if(params!=null&&params.length>0){
				int direction = params[0];
				int ret = -11;
				if (mDevInfo != null) {
					if (direction > 0) {
						LastDirection = 0;
						if (IsOnline) {
							ret = ServiceCall.ControlPTZA(
									mDevInfo.getDevId(), direction,
									mDevInfo.getChannel());
							if (ret == 0)
								try {
									ptzArrowTask = new PtzArrowAsyncTask();
									ptzArrowTask.execute(direction);
									Thread.sleep(1000L);
									ptzArrowTask = new PtzArrowAsyncTask();
									ptzArrowTask.execute(direction);
									ServiceCall.ControlPTZA(
											mDevInfo.getDevId(), 0,
											mDevInfo.getChannel());
								} catch (Exception e) {
									e.printStackTrace();
								}
						} else {
							ret = ServiceCall.ControlPTZALan(
									mDevInfo.getHkid(), direction,
									mDevInfo.getChannel());
							if (ret == 0)
								try {
									ptzArrowTask = new PtzArrowAsyncTask();
									ptzArrowTask.execute(direction);
									Thread.sleep(1000L);
									ptzArrowTask = new PtzArrowAsyncTask();
									ptzArrowTask.execute(direction);
									ServiceCall.ControlPTZALan(
											mDevInfo.getHkid(), 0,
											mDevInfo.getChannel());
								} catch (Exception e) {
									e.printStackTrace();
								}
						}
						LastDirection = -1;
					} else {
						ServiceCall.ControlPTZA(
								mDevInfo.getDevId(), 0,
								mDevInfo.getChannel());
					}
				}
			}
			return null;

		}
	}

	/**
	 * Reads IsPresetCall when the task runs, not when it is made: true goes to the preset and
	 * false stores the current position. Returns -1 when nothing was sent.
	 */
	private class CallPresetAsyncTask extends AsyncTask<Integer, Integer, Integer> {
		DevInfo devInfo;

		public CallPresetAsyncTask(DevInfo devInfo) {
			this.devInfo = devInfo;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int ret = -1;
			if(params!=null&&params.length>0){
				int index = params[0];
				if(index > 0 && index < 17 && ServiceCall != null){
					if(IsOnline && devInfo != null){
						ret = ServiceCall.Preposition(devInfo.getDevId(), index, IsPresetCall);
					}else if(!IsOnline && devInfo != null){
						ret = ServiceCall.PrepositionLan(devInfo.getHkid(), index, IsPresetCall);
					}
				}
			}
			return ret;
		}
	}

	/**
	 * Sends command 0 on the path picked by IsOnline; exceptions are printed, not thrown.
	 */
	private void StopControlContinued() {
		try {		
			if (mDevInfo != null) {
					if(IsOnline){
						ServiceCall.ControlPTZA(mDevInfo.getDevId(),
								0, mDevInfo.getChannel());
					}else{
						ServiceCall.ControlPTZALan(mDevInfo.getHkid(),
								0, mDevInfo.getChannel());
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Left, Right, Up and Down become commands 1, 2, 3 and 4; the camera keeps moving until
	 * StopControlContinued sends 0.
	 */
	private void ControlContinued(Direction direction) {
		
		if(!isPermission){
            xToast.makeText(getApplicationContext(), R.string.str_video_permission).show();
			return;			
		}
            
		int cmd = 0;
		if (mDevInfo != null) {
			    if(direction == Direction.Left)
			    	cmd = 1;
			    else if(direction == Direction.Right)
			    	cmd = 2;
			    else if(direction == Direction.Up)
			    	cmd = 3;
			    else if(direction == Direction.Down)
			    	cmd = 4;
		if(cmd>0)
			if(IsOnline){
			ServiceCall.ControlPTZA(mDevInfo.getDevId(),
					cmd, mDevInfo.getChannel());
			}else{
				ServiceCall.ControlPTZALan(mDevInfo.getHkid(),
						cmd, mDevInfo.getChannel());
			}
		}
	}
	/**
	 * Cruise and flip requests go by device id over WAN and by HKID over LAN; a null type or
	 * missing device sends nothing.
	 */
	private void Cruise(CruiseControlType type) {
		if (mDevInfo != null && type != null) {
			if (IsOnline)
				ServiceCall.CruiseControl(mDevInfo.getDevId(),mDevInfo.getChannel(),type);
			else
				ServiceCall.CruiseControlLan(mDevInfo.getHkid(),mDevInfo.getChannel(),type);
				}
		
	}
	
	private void VideoReversal(ReversalType type) {
		if (mDevInfo != null && type != null) {
			if (IsOnline)
				ServiceCall.SetOnlineForVideoReversal(type,mDevInfo.getDevId());
			else
				ServiceCall.SetLanForVideoReversal(type,mDevInfo.getHkid());
				} 

	}
	
    /**
     * Toggles the overlay arrow for command 1 to 4; CallControlAsyncTask calls it twice per move,
     * so the arrow ends in the state it started in.
     */
    private void showPtzArrow(int where){
    	switch (where) {
		case PTZ_ALEFT:
			if(findViewById(R.id.BtnPTZ_Left_B).getVisibility() == View.VISIBLE)
				findViewById(R.id.BtnPTZ_Left_B).setVisibility(View.GONE);
				else
				findViewById(R.id.BtnPTZ_Left_B).setVisibility(View.VISIBLE);
			break;
 	    case PTZ_ARIGHT:
 	    	if(findViewById(R.id.BtnPTZ_Right_B).getVisibility() == View.VISIBLE)
				findViewById(R.id.BtnPTZ_Right_B).setVisibility(View.GONE);
			else
				findViewById(R.id.BtnPTZ_Right_B).setVisibility(View.VISIBLE);
		    break;
 	    case PTZ_AUP:
 	    	if(findViewById(R.id.BtnPTZ_Up_B).getVisibility() == View.VISIBLE)
				findViewById(R.id.BtnPTZ_Up_B).setVisibility(View.GONE);
			else
				findViewById(R.id.BtnPTZ_Up_B).setVisibility(View.VISIBLE);
		    break;
 	    case PTZ_ADOWN:
 	    	if(findViewById(R.id.BtnPTZ_Down_B).getVisibility() == View.VISIBLE)
				findViewById(R.id.BtnPTZ_Down_B).setVisibility(View.GONE);
			else
				findViewById(R.id.BtnPTZ_Down_B).setVisibility(View.VISIBLE);
		    break;
		}
    }

	/**
	 * Calls Somatosensory(1) first when the voice setting is on, then replaces any pending or
	 * running snapshot task with a new one.
	 */
	public void Capture(View view) {
		isSubStream = streamFlag.getBoolean(DevId, true);
		if(isCaptureVoice){
			ServiceCall.Somatosensory(1);
		}
		if(CaptureAsyncTask!=null&&(CaptureAsyncTask.getStatus() == AsyncTask.Status.RUNNING||
				CaptureAsyncTask.getStatus() == AsyncTask.Status.PENDING)){
			CaptureAsyncTask.cancel(true);
		}
		CaptureAsyncTask = new CaptureAsyncTask();
		CaptureAsyncTask.execute();
	}

	private void CaptureThumbnail(int index) {
		// Each index (display pane) runs one capture at a time; once it has ended, the next call
		// takes a new picture.
		if (CaptureThumbnailThread[index] == null || !CaptureThumbnailThread[index].isAlive()) {
			CaptureThumbnailThread[index] = new Thread() {
				public void run() {
					try {
						FrameWidth = h264Decoder.getWidth();
						FrameHeight = h264Decoder.getHeight();
						int w = FrameWidth;
						int h = FrameHeight;
						String devId = mDevInfo.getDevId();
						// The pixel buffer is filled from the decoder's current frame.
						byte[] pixel = new byte[w * h * 3];
						h264Decoder.capture(pixel);
						// The buffer holds w*h*3 bytes, more than the w*h*2 that an RGB_565 bitmap
						// copies, so copyPixelsFromBuffer has enough data.
						VideoBit = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
						VideoBit.copyPixelsFromBuffer(ByteBuffer.wrap(pixel));
						Bitmap copy = Bitmap.createBitmap(VideoBit);
						CaptureThumbnail(copy, devId);
					} catch (Exception e) {
						Log.e(tag, "CaptureThumbnail Thread Is Error");
					} finally {
						System.gc();
					}
				}
			};
			CaptureThumbnailThread[index].setUncaughtExceptionHandler(new SubThreadUncaughtExceptionHandler());
			CaptureThumbnailThread[index].start();
		}
	}

	/**
	 * Works on its own copy and recycles it afterwards, so the bitmap passed in stays usable.
	 */
	private void CaptureThumbnail(Bitmap bitmap, String devId) {
		if (bitmap != null && devId != null) {
			Bitmap copy = Bitmap.createBitmap(bitmap);
			Thumbnail thumbnail = new Thumbnail(this);
			try {
				thumbnail.Set(devId, copy);
			} catch (Exception e) {
				Log.e(tag, "CaptureThumbnail is Error");
			} finally {
				if (copy != null && !copy.isRecycled()) {
					copy.recycle();
				}
				System.gc();
			}
		}
	}
	
    /*异步抓图*/
	private class CaptureAsyncTask extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * Grabs the current decoded frame and saves it as a PNG in today's record folder, named by
		 * date and time; any exception leaves the result as CAPTURE_CAPTURE_ERROR.
		 */
		@SuppressLint("SimpleDateFormat")
		@Override
		protected Integer doInBackground(Integer... params) {
			int state = CAPTURE_CAPTURE_ERROR;
			try {
				int w = h264Decoder.getWidth();
				int h = h264Decoder.getHeight();
				// The buffer holds w*h*10 bytes, far more than the 2 bytes per pixel that RGB_565
				// reads.
				byte []pixel = new byte[w*h*10];
				h264Decoder.capture(pixel);
				Bitmap mNativeBitmap = Bitmap.createBitmap(w,h, Bitmap.Config.RGB_565);
				mNativeBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixel));
				Bitmap copy = Bitmap.createBitmap(mNativeBitmap);
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					String path = Global.GetRecordVideoFilePath()+df.format(new Date())+"/";
					x.Studio.Kernel.Global.CheckDir(path);	
					df = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
					String name = df.format(new Date());
					File catImg = new File(path + name + ".png");
					FileOutputStream capture = new FileOutputStream(catImg);
					// Quality 100 has no effect for PNG, which is lossless.
					if(copy.compress(Bitmap.CompressFormat.PNG, 100, capture)){
						capture.flush();
						capture.close();
						state = CAPTURE_CAPTURE_OK;
					}else{
						state = CAPTURE_CAPTURE_ERROR;
					}
				}else{ 
					state = CAPTURE_SDCARD_ERROR;
				}
				
				if (copy != null && !copy.isRecycled()) {
					copy.recycle();
				}
				copy = null;
			} catch (Exception e) {
			} finally {
				System.gc();
			}
			return state;
		}
		@Override
		protected void onPostExecute(Integer result) {
			if (result == CAPTURE_CAPTURE_OK) {
				xToast.makeText(Video.this, R.string.str_Player_Capture_Seccess)
						.show();
			} else if (result == CAPTURE_CAPTURE_ERROR) {
				xToast.makeText(Video.this, R.string.str_Player_Capture_Error)
						.show();
			} else if (result == CAPTURE_SDCARD_ERROR) {
				xToast.makeText(Video.this, R.string.str_No_SdCard).show();
			} else {
				xToast.makeText(Video.this, R.string.str_Player_Capture_Error)
						.show();
			}
		}
	}
	
    private int mIfream;
	private int streamType;

	/**
	 * Waits on the grab thread for this display index, then saves VideoBit as the preset PNG and
	 * posts it to the button. If a grab for that index is already running, none is started, and
	 * join waits for the running one.
	 */
	private class CapturePostionAsyncTask extends
			AsyncTask<Integer, Integer, Integer> {
		private DevInfo devInfo;
		private String FileName;
		private File postionFile; /*预置点保存文件名*/
		private ImageView postionView;

		@SuppressLint("SimpleDateFormat")
		@Override
		protected Integer doInBackground(Integer... params) {
			DevId = devInfo.getDevId();
			int state = CAPTURE_CAPTURE_ERROR;
			try {
				int index = devInfo.getIndex();
				// A picture of the current frame is taken into VideoBit first.
				CaptureThumbnail(index);
				CaptureThumbnailThread[index].join();
				byte[] pixel = new byte[FrameWidth * FrameHeight * 3];
				
				Bitmap mNativeBitmap = Bitmap.createBitmap(VideoBit);
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					System.out.println(""+postionFile);
					FileOutputStream capture = new FileOutputStream(postionFile);
					// Quality 1 has no effect for PNG, so the saved picture is still lossless.
					if(mNativeBitmap.compress(Bitmap.CompressFormat.PNG, 1, capture)){
						capture.flush();
						capture.close();
						Message msg = Message.obtain();
						msg.obj = mNativeBitmap;
						msg.arg1 = postionView.getId();
						capturePostionHandler.sendMessage(msg);
						state = CAPTURE_CAPTURE_OK;
					}else{
						state = CAPTURE_CAPTURE_ERROR;
					}
					fileName = null;
				}else{ 
					state = CAPTURE_SDCARD_ERROR;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				System.gc();
			}
			return state;
		}
		public CapturePostionAsyncTask(DevInfo devInfo,
				ImageView postionView, File postionFile) {
			this.devInfo = devInfo;
			this.postionView = postionView;
			this.postionFile = postionFile;
		}
		@Override
		protected void onPostExecute(Integer result) {
			if (result == CAPTURE_CAPTURE_ERROR) {
				xToast.makeText(Video.this, R.string.str_Player_Capture_Error)
						.show();
			} else if (result == CAPTURE_SDCARD_ERROR) {
				xToast.makeText(Video.this, R.string.str_No_SdCard).show();
			}
	
		}
	}
	/**
	 * Result codes shared by both capture tasks and read by their onPostExecute toasts.
	 */
	private final int CAPTURE_CAPTURE_OK     = 0;
	private final int CAPTURE_CAPTURE_ERROR  = 1;
	private final int CAPTURE_SDCARD_ERROR     = 2;

	private boolean IsLandScape = false;

	private boolean isRecord = false;

	private boolean IsHideBar = false;
	private boolean IsHideUIOfUpdateUIOfControlBar = false;
	private boolean IsChangeResolution = false;

	/**
	 * Quality levels passed to ChenageQuality; isQuality starts at MIDDLE.
	 */
	static int HIGH = 1,LOW = 3,MIDDLE = 2;

    /**
     * Command numbers that PTZ moves also use: 1 left, 2 right, 3 up, 4 down, matching
     * ControlContinued.
     */
    private final int PTZ_ALEFT = 1;
    private final int PTZ_ARIGHT = 2;
    private final int PTZ_AUP = 3;
    private final int PTZ_ADOWN = 4;
    
    /**
     * Passes the direction through unchanged so that showPtzArrow runs on the main thread.
     */
    class PtzArrowAsyncTask extends
 AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
		 return params[0];
		}
		@Override
		protected void onPostExecute(Integer result) {
			showPtzArrow(result);
		}
	}

	/**
	 * Sends one tick a second to timeOutHandler until isTimOut is set, which happens after 60
	 * ticks without a reset, about one minute.
	 */
	class timeOutThread implements Runnable {
		public void run() {
			while (!isTimOut) {
				Message message = new Message();
				message.what = 1;
				timeOutHandler.sendMessage(message); 
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}		
	}

	class showshowPtzArrowThread extends Thread{
		public void run(){
		}
	}

	/**
	 * run() takes frames from the queue only while this is true.
	 */
	public boolean Display = true;
	private final long errorSleepNumber = 200L;

	/**
	 * Decode loop: takes one frame, decodes it as a first frame when isKeyFrame is 2, and on a
	 * result of 0 draws the YUV data at the decoder's size; an empty queue sleeps 100 ms. Any
	 * exception ends the loop for good.
	 */
	public void run() {
		try {
			while (!VideoStoped) {

				if (Display) {				
					if (!VideoQueue.isEmpty()){ 
						
						VideoDataBuf frame = VideoQueue.poll();

				        byte[] buf= frame.buf;
						int Iframe = frame.isKeyFrame;

						boolean isFirst;
                        if(Iframe == 2)
                        	isFirst = true;
                        else 
	            			 isFirst = false;
			
	            	// Frames with no data are skipped without decoding.
	            	if(buf==null || buf.length==0) continue;
						int ret = h264Decoder.decode(isFirst, buf);
				        
						if (ret == 0) {
							yuvbuf = h264Decoder.getYUVData();
							int w = h264Decoder.getWidth();
							int h = h264Decoder.getHeight();

							_displayManager.currentDisplay().displayVideo(yuvbuf, w, h, 0);
							// The first picture shown becomes the device's thumbnail.
							if (VideoBit == null)
								CaptureThumbnail(mDevInfo.getIndex());
															
						} else {
							Log.i(tag,"失败");
						}
					}

					else
						Thread.sleep(100L);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

       /**
        * Closes recording, LAN video and, for WAN devices, WAN video, then unregisters both
        * callbacks and unbinds; all of this happens only while the service is still bound.
        */
       @Override
   	protected void onDestroy() {
    		// Ends the decode loop and the rate ticker.
    		VideoStoped = true;
    		showRate = false;
    		if (ServiceCall != null) {
    		if(ServiceCall.isAviRecord()){
    		ServiceCall.closeAviRecordAudio();
    		}
            ServiceCall.CloseVideoLan(CallId);
			if(TerminalFromList!=null)
    		ServiceCall.CloseVideo(TerminalFromList.getDevId(),CallId);    		
    		ServiceCall.unregisterCallback(CallbackForVideo);
        	ServiceCall.unregisterCallback(SetAccessCallback);
            if(serviceConnection != null) unbindService(serviceConnection);
    		}
    		if(xSlideForPosition!=null)
    			xSlideForPosition.destroy();
    		if(xSlideForChannel!=null)
    		xSlideForChannel.destroy();
    		

        super.onDestroy();

        System.gc();
    
    }

    private long DecodedTime = 0;

	private boolean IsPresetCall = true;
	/**
	 * Every key up is consumed.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {

		return true;
	}
    
	/**
	 * Home and search are logged and swallowed; volume up changes the volume and notifies the
	 * service; Back asks to close; Menu toggles the bars; any other key gets the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_SEARCH:
			Log.e(tag, "Home key down");
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			ret = super.onKeyDown(keyCode, event);
			ServiceCall.VolumeChanged();
			break;
		case KeyEvent.KEYCODE_BACK:
			ShowCloseDialog();
			break;
		case KeyEvent.KEYCODE_MENU:
			UpdateUIOfControlBar();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public void onSelectionChanged(DisplayView oldView, DisplayView newView) {
	}
	
	private Dialog updatePwdDialog;
	/**
	 * Built once at full screen width. The first button sends the new access password for DevId
	 * and restarts the timeout count, and the access result then starts a new call through
	 * SetAccessCallback. An empty password only shows a toast, and the second button closes the
	 * dialog and runs CloseVideoTask.
	 */
	private void showUpdatePwdTipDialog() {
		if (updatePwdDialog == null) {
			updatePwdDialog = new Dialog(this, R.style.dialog);
			LayoutInflater inflater = (LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.dialog_update_pwd, null);
			
			WindowManager.LayoutParams p = updatePwdDialog.getWindow().getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			p.width = dm.widthPixels;

			updatePwdDialog.setContentView(view);
			updatePwdDialog.setCanceledOnTouchOutside(true);
			updatePwdDialog.getWindow().setAttributes(p);
			final EditText pwdEdit = (EditText) updatePwdDialog.getWindow().findViewById(R.id.pwd_edit);
			Button btn = (Button) updatePwdDialog.getWindow().findViewById(R.id.updatetip_btn_1);
			btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					System.out.println(DevId);
					if(pwdEdit.getText().toString().length()==0){
						xToast.makeText(Video.this, R.string.str_accesspassword_empty).show();
					}else{
						ServiceCall.SetAccessPwd(DevId, pwdEdit.getText().toString(),3, 0);
						timeOutCount = 60;
						updatePwdDialog.dismiss();
					}
				}
			});
			btn = (Button) updatePwdDialog.getWindow().findViewById(R.id.updatetip_btn_2);
			btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					updatePwdDialog.dismiss();
						new CloseVideoTask().execute();
				}

			});
		}
		updatePwdDialog.show();
	}

}
