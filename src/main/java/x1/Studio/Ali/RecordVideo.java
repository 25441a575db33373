/*
 * Plays back a recorded video file fetched from a device, either online or on the LAN, in a
 * full-screen Activity. onCreate binds to OnlineService and starts CallAsyncTask, which asks the
 * service for the file. The registered IVideoServiceCallback receives data in GetSdDataCallback,
 * pushes each buffer onto VideoQueue and, on the first buffer, calls InitPlayer. InitPlayer
 * creates the H264Decode decoder and starts a thread running run(), which polls the queue and
 * decodes and draws frames until VideoStoped is set. A one-second countdown closes the screen if
 * no data arrives in time, and onDestroy closes the call and unbinds the service.
 */
package x1.Studio.Ali;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bellario.displaymodule.DisplayManagerView;
import com.bellario.sccodec.H264Decode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.nio.ByteBuffer;

import x.Studio.Kernel.SubThreadUncaughtExceptionHandler;
import x.quintezz.cam.R;

import x1.Studio.Core.IServiceCall;
import x1.Studio.Core.IVideoServiceCallback;
import x1.Studio.Core.OnlineService;
import x1.Studio.Core.QueueOfVideo;
import x1.Studio.Core.Terminal;
import x1.Studio.Core.TerminalLan;
import x1.Studio.Core.Thumbnail;
import x1.Studio.Core.VideoDataBuf;
import x1.oem.UI.xToast;

/**
 * Implements Runnable so that PlayVideo can start the decode loop in run() on its own thread, with
 * this Activity's fields shared between that thread, the service callbacks and the UI thread.
 */
public class RecordVideo extends Activity implements Runnable {

	private final String tag = "Video";

	private Terminal TerminalFromList = null;

	private TerminalLan TerminalLanFromList = null;

	private String DevId = null;

	private String DevAudioType = null;

	/**
	 * Name of the recording, read from the "filename" extra and passed to CallSdVideo or
	 * CallLanSdVideo.
	 */
	private String fileName = null;

	private String VFileName = null;

	private int Channel = 0;

	/**
	 * Taken from the LAN terminal and passed to CallLanSdVideo in place of a device id.
	 */
	private int HKID = 0;

	/**
	 * Returned by CallSdVideo or CallLanSdVideo and handed back to CloseVideo or CloseVideoLan in
	 * onDestroy; stays null if no call was made.
	 */
	private String CallId;

	private String Info;

	private ProgressDialog progressDialog = null;

	private boolean showRate = true;

	private int MyTop = 10;

	private int MyLeft = 0;

	private int Top;

	private int Left;

	private final String HintInfo = "无数据.缓冲中...";

	private GestureDetector VideoGestureDetector;

	public boolean Display = true;

	private ByteBuffer buffer;

	private byte[] mPixel;

	private int mPixelSize;

	private boolean isFirst = true;

	private boolean isFirstZoom = false;

	private long DecodedTime = 0;
	
	
	/**
	 * Codes passed to H264Decode.initDecoder; InitPlayer picks one from the stream type.
	 */
	public final static int ENCODE_H264 = 10;

	public final static int ENCODE_MP4 = 1002;
	

//********************************************************
	private long LastPacketTime = 0;

	/**
	 * Ticks left before the timeout handler closes the screen; with one tick per second, 20 gives
	 * about twenty seconds.
	 */
	int timeOutCount = 20;

	private Bitmap VideoBit;

	private int VideoFrameWidth = -1, VideoFrameHeight = -1;

	private Paint HintPaint = null;

	private Thread showRateThread;

	private int rateSize;

	private TextView rateView;

	private SharedPreferences streamFlag = null;

	private Thread CaptureThumbnailThread;

	private Animation ConbarAnimation = null;

	private Animation InfoBarAnimation = null;

	private boolean haveAudio;

	private boolean havePT;

	private float _x1;

	private float _y1;

	int beforeResolution;

	
	/**
	 * Created in InitPlayer on the callback thread and then used only by the decode loop in run().
	 */
	private H264Decode h264;// h264的解析
	public byte[] yuvbuf;
	private int decoderType;// 解析视频的类型
	// 显示
	public DisplayManagerView _displayManager;

	/**
	 * Null until onServiceConnected, and reset to null on disconnect or failed registration, so
	 * callers check it first.
	 */
	private IServiceCall ServiceCall;// 定义服务接口引用
	
	BufferedInputStream bis;
	BufferedOutputStream bos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 屏幕常亮
		window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.record_fx);
		streamFlag = getSharedPreferences("streamFlag", MODE_PRIVATE); // SharedPreferences

		// Must run before initView starts anything, because the decode loop draws through
		// _displayManager.currentDisplay().
		findById();
		initView();
		// The countdown starts before the call is placed, so the time spent connecting counts
		// toward the timeout.
		new Thread(new timeOutThread()).start();
		callTask = new CallAsyncTask();
		// Runs with no parameters, so doInBackground skips its close-and-reopen branch and goes
		// straight to the first call.
		callTask.execute();
		setVolumeControlStream(AudioManager.STREAM_SYSTEM);
	}


	/**
	 * Reads the Intent, wires the two buttons, picks the terminal and its id, channel and audio
	 * type, and starts the service binding.
	 */
	private void initView() {
		IsReplay = getIntent().getBooleanExtra("isReplay", false);// 是否是录像回放
		fileName = getIntent().getStringExtra("filename");// 录像名称

		ImageButton CtlScreenChange = (ImageButton) findViewById(R.id.BtnScreenChange);
		// The button's tag holds the current state: no tag or 1 switches to landscape and stores
		// 2, while 2 switches back to portrait and stores 1. Integer tags are compared with equals
		// against autoboxed values.
		CtlScreenChange.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v != null) {
					Object o = v.getTag();
					if (o != null) {
						if (o.equals(1)) {
							v.setTag(2);
							IsLandScape = true;
							RecordVideo.this
									.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						} else {
							if (o.equals(2)) {
								v.setTag(1);
								IsLandScape = false;
								RecordVideo.this
										.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							}
						}
					} else {
						v.setTag(2);
						IsLandScape = true;
						RecordVideo.this
								.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				}
			}
		});

		ImageButton backButton = (ImageButton) findViewById(R.id.BtnReturn);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ShowCloseDialog(); // 弹出关闭窗口提示
			}
		});

		// Drops any terminal left from an earlier call so that only the one from this Intent is
		// used.
		if (TerminalFromList != null) { // 1.在线终端
			TerminalFromList = null;
		} else {
			if (TerminalLanFromList != null) { // 2.局域网终端
				TerminalLanFromList = null;
			}
		}

		try {
			IsOnline = this.getIntent().getBooleanExtra("NetType", true); // 获取网络类型，是外网还是内网
			if (IsOnline) {
				// Both terminal types travel under the same extra key; NetType alone decides which
				// class the value is cast to.
				TerminalFromList = (Terminal) this.getIntent()
						.getSerializableExtra("device@example.com"); // 获取终端对象
			} else {
				TerminalLanFromList = (TerminalLan) this
						.getIntent()
						.getSerializableExtra("device@example.com"); // 获取局域网终端对象
			}
			TextView text = (TextView) findViewById(R.id.tvName); // 终端名称
			if (text != null) {
				if (TerminalFromList != null) {
					text.setText(TerminalFromList.getName()); // 在线终端
				} else if (TerminalLanFromList != null) {
					text.setText(TerminalLanFromList.Id); // 局域网终端
				}
			}
		} catch (Exception e) {
			// A missing extra or a failed cast leaves both terminals null, so no id is set,
			// doInBackground makes no call and the timeout eventually closes the screen.
			TerminalFromList = null;
			TerminalLanFromList = null;
		}

		if (IsOnline) { // 在线模式IP
			if (TerminalFromList != null) { // 在线
				DevId = TerminalFromList.getDevId(); // 终端号码
				Channel = TerminalFromList.getChannel(); // 通道
				DevAudioType = TerminalFromList.getAudioType(); // 音频
			}
		} else { // 局域网模式
			if (TerminalLanFromList != null) {
				DevId = null;
				Channel = TerminalLanFromList.getChannel(); // 通道
				HKID = TerminalLanFromList.HKID;
				DevId = TerminalLanFromList.Id; // 终端号码
				DevAudioType = TerminalLanFromList.getAudioType(); // 音频
			}

			// The connecting dialog is shown only in LAN mode. TerminalFromList is null in this
			// branch, so the text comes from str_Video_Calling2.
			if (progressDialog == null) { // 初始化连接的图标

				// 显示正在连接条
				progressDialog = ProgressDialog
						.show(this,
								"",
								TerminalFromList != null ? String
										.format(getResources().getString(
												R.string.str_Video_Calling),
												TerminalFromList.getName())
										: getResources().getString(
												R.string.str_Video_Calling2));
				// The listener returns true for every key, so back opens the close prompt instead
				// of dismissing the progress dialog, and other keys are swallowed.
				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							ShowCloseDialog(); // 显示正在连接条被关闭提示窗口
						}
						return true;
					}
				});
			}
		}
		// Binding completes asynchronously; ServiceCall is filled in later by onServiceConnected.
		bindService(new Intent(this, OnlineService.class), serviceConnection,
				Context.BIND_AUTO_CREATE);

		DisplayMetrics dm = new DisplayMetrics();
		RecordVideo.this.getWindowManager().getDefaultDisplay()
				.getMetrics(dm); // 获取屏幕信息
		Width = dm.widthPixels; // 宽度
		Height = dm.heightPixels; // 高度
	}

	// 绑定Service
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				// The binder is cast directly, so the service object itself must implement
				// IServiceCall. A failed cast or registration leaves ServiceCall null.
				ServiceCall = (IServiceCall) service;
				ServiceCall.registerCallback(CallbackForVideo);
			} catch (Exception e) {
				ServiceCall = null;
				if (e.getClass().getName().equals("RemoteException")) {
					Log.i(tag, "Service can't registerCallback");
				} else {
					Log.i(tag, "Service can't connected");
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i(tag, "Service Disconnected");
			ServiceCall = null;
		}
	};

	private int Width;

	private int Height;

	private CallAsyncTask callTask;

	private boolean IsOnline = false;

	private boolean IsListen = false;

	private boolean IsSay = false;

	/**
	 * Sets up the display view with one exclusive display area at index 1.
	 */
	private void findById() {
		rateView = (TextView) findViewById(R.id.rateView);
		_displayManager = (DisplayManagerView) findViewById(R.id.displayManagerView);
		_displayManager.setLayout(4);
		_displayManager.setDisplayNum(1); // 当前显示区域索引号       
		_displayManager.setExclusive(true); // 是否独占
	}

	// 线程异步调用任务
	private class CallAsyncTask extends AsyncTask<Integer, Integer, String> {
		public boolean IsDone = false;

		@Override
		protected String doInBackground(Integer... params) {
			String result = "";
			try {
				if (params != null && params.length > 0) {
					if (params[0] == 1) {
						if (IsOnline){
							ServiceCall.CloseVideo(
									TerminalFromList.getDevId(), CallId);
						} else{
							ServiceCall.CloseVideoLan(CallId);
						}
					}
					ClearScreenForCall();
					Thread.sleep(3000);
				}
				Thread.sleep(800);
				ClearScreenForCall();
				if (IsOnline) {// 格式化类型
					if (TerminalFromList != null) {
						TerminalFromList.getTypeStringForCall();
						if (TerminalFromList.IsSupportAudio()){//是否支持音频
							result = "1";
						}
						if (ServiceCall != null) {
							ServiceCall.ReSdDataServer();// 启动在线Service，并监听视频流回调
							Log.i(tag, "Call:" + DevId + "," + fileName + "," + 0);
							CallId = ServiceCall.CallSdVideo(DevId, fileName, 0); // 在线下载视频文件
							// Online calls block here, polling every 200 ms, until
							// GetDoInviteCallback sets IsDone. The LAN branch does not wait.
							while (!IsDone) {
								Thread.sleep(200);
							}
						}
					}
				} else {
					if (TerminalLanFromList != null) {
						if (TerminalLanFromList.IsSupportAudio()) {
							result = "1";
						}
						if (ServiceCall != null) {
							ServiceCall.ReSdDataServer();// 启动局域网Service，并监听视频流回调
							CallId = ServiceCall.CallLanSdVideo(HKID, fileName, // 获得回调ID
									0);
						}
					}
				}
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			handled = super.onKeyDown(keyCode, event);
			if (ServiceCall != null) {
				ServiceCall.VolumeChanged();
			}
		} else {
			if (keyCode == KeyEvent.KEYCODE_SEARCH
					|| keyCode == KeyEvent.KEYCODE_HOME) {
				Log.e(tag, "Home key down");
			} else {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					ShowCloseDialog();
				} else {
					return super.onKeyDown(keyCode, event);
				}
			}
			handled = true;
		}
		return handled;
	}

	private void ShowCloseDialog() {
		// The dialog is built once and reused. Confirming finishes the Activity, and cancelling
		// only dismisses it.
		if (CloseDialog == null) {
			CloseDialog = new AlertDialog.Builder(this)
					.setMessage(R.string.str_Close_Dialog_Back)
					.setPositiveButton(R.string.str_Sure,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).setNegativeButton(R.string.str_Cancel, null)
					.create();
		}
		if (!CloseDialog.isShowing()) {
			CloseDialog.show();
		}
	}

	/**
	 * 定时截屏
	 */
	private void CaptureThumbnail() {
		// Starts the thread only once. Every 5 s it copies VideoBit and stores the copy as the
		// device's thumbnail, and it stops when VideoStoped is set or the thread is interrupted.
		if (CaptureThumbnailThread == null) {
			CaptureThumbnailThread = new Thread() {
				@Override
				public void run() {
					try {
						while (true) {
							if (VideoStoped) {
								break;
							}
							Thread.sleep(5000);
							if (VideoBit != null) {
								// Works on a copy so that the copy can be recycled here without
								// touching the bitmap the player may still use.
								Bitmap copy = Bitmap.createBitmap(VideoBit);
								CaptureThumbnail(copy);
								if (copy != null && !copy.isRecycled()) {
									copy.recycle();
								}
							}
							if (isInterrupted()) {
								break;
							}
						}
					} catch (InterruptedException e) {
						Log.e(tag, "CaptureThumbnail Thread Is Error");
					} finally {
						System.gc();
					}
				}
			};
			CaptureThumbnailThread
					.setUncaughtExceptionHandler(new SubThreadUncaughtExceptionHandler());
			CaptureThumbnailThread.start();
		}
	}

	/**
	 * Online mode uses DevId and LAN mode uses the LAN terminal's Id. Nothing is stored when the
	 * id or bitmap is null, and the extra copy is recycled even if Thumbnail.Set throws.
	 */
	private void CaptureThumbnail(Bitmap VideoBit) {
		String id;
		if (IsOnline) {
			id = DevId;
		} else {
			id = TerminalLanFromList.Id;
		}
		if (VideoBit != null && id != null) {
			Bitmap copy = Bitmap.createBitmap(VideoBit);
			Thumbnail thumbnail = new Thumbnail(this);
			try {
				thumbnail.Set(id, copy);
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

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics dm = new DisplayMetrics();
		// Width, Height and IsLandScape are refreshed so they match the new orientation.
		getWindowManager().getDefaultDisplay().getMetrics(dm); // 获取屏幕信息
		Width = dm.widthPixels; // 宽度
		Height = dm.heightPixels; // 高度
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i(tag, "当前屏幕为横屏");
			IsLandScape = true;
		} else {
			Log.i(tag, "当前屏幕为竖屏");
			IsLandScape = false;
		}
	}

	/**
	 * Call it when display video
	 */
	private void InitPlayer(int type, int width, int height) {
		Log.i(tag, "InitPlayer");

		// Starts the rate display and sets isTimOut, which ends the timeout loop now that data has
		// arrived.
		new Thread(new RateTicker()).start();
		isTimOut = true; // 当接收到视频帧时，将值改变，超时线程退出

		// Maps the stream type to a decoder code. For example, type 1 gives ENCODE_MP4 (1002),
		// types 4 and 5 give ENCODE_H264 (10), and any unknown type also falls back to H264.
		if (type == 5 || type == 4) {
			decoderType = 2;
			Encode=ENCODE_H264;
		} else if (type == 1) {
			decoderType = 3;
			Encode = ENCODE_MP4;
		} else if (type == 2) {
			decoderType = 4;
			Encode = ENCODE_MP4;
		} else {
			decoderType = 2;
			Encode = ENCODE_H264;
		}

		Log.i(tag, decoderType + "..." + VideoFrameWidth + " "
				+ VideoFrameHeight);

		// 移出进度滚动条
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}

		h264 = new H264Decode();
		h264.initDecoder(this,Encode);
		if (yuvbuf == null) {
			// Allocated only once, at 960 * 540 * 6 = 3,110,400 bytes; the decode loop later
			// replaces the reference with the decoder's own output array.
			yuvbuf = new byte[960 * 540 * 6];
		}
		// Set before the decode thread starts, so that later buffers in GetSdDataCallback only
		// queue data and do not start a second player.
		VideoInited = true;

		PlayVideo(); // 启动视频播放线程
	}

	/**
	 * It used to create play Thread
	 */
	private void PlayVideo() {
		Thread thread = new Thread(RecordVideo.this);
		thread.setUncaughtExceptionHandler(new SubThreadUncaughtExceptionHandler());
		thread.start();
	}

	/**
	 * It used to release resource
	 */
	private void StopVideo() {
		// Runs in run()'s finally block, so the bitmap is freed and the queue emptied however the
		// decode loop ends. VideoStoped also stops the thumbnail thread.
		VideoStoped = true;
		mPixel = null;
		buffer = null;
		if (VideoBit != null) {
			if (!VideoBit.isRecycled()) {
				VideoBit.recycle();
			}
			VideoBit = null;
		}
		VideoQueue.clear();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// This path also calls finish(), so saving state ends this screen.
		UnexpectedlyStop();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public void onStop() {
		super.onStop();
		// The stop from onStop leaves the Activity alive; only the state-saving path finishes it.
		UnexpectedlyStop(true);
	}

	private void UnexpectedlyStop() {
		UnexpectedlyStop(false);
	}

	/**
	 * Setting VideoStoped, showRate and isTimOut ends the decode loop, the rate ticker and the
	 * timeout loop. The pending call task and open dialogs are cleared only while ServiceCall is
	 * non-null.
	 */
	private void UnexpectedlyStop(boolean fromOnStop) {
		VideoStoped = true; // 视频停止
		showRate = false;
		isTimOut = true;
		if (ServiceCall != null) {
			// 取消线程
			if (callTask != null && !callTask.IsDone && !callTask.isCancelled()) {
				callTask.cancel(true);
			}
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = null;
			}
			if (CloseDialog != null && CloseDialog.isShowing()) {
				CloseDialog.dismiss();
				CloseDialog = null;
			}
		}
		// 非onStop中调用
		if (!fromOnStop) {
			try {
				finish();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the call with the CallId from doInBackground; online calls also pass the device
		// id.
		if (ServiceCall != null) {
			if (!IsOnline) {
				ServiceCall.CloseVideoLan(CallId); // 关闭局域网视频回调
			} else {
				// 关闭在线视频回调
				ServiceCall.CloseVideo(DevId, CallId);

			}
		}
		// Unregisters and unbinds only if the service is still connected; after a disconnect
		// ServiceCall is null and both steps are skipped.
		if (ServiceCall != null) {
			// 退出注册回调事件
			ServiceCall.unregisterCallback(CallbackForVideo);
			if (serviceConnection != null) {
				unbindService(serviceConnection); // 释放Service
			}
		}
		super.onDestroy();
		System.gc();
	}

	/**
	 * This runnable is used to receive and then decode picture.
	 */
	public void run() {
		try {
			while (!VideoStoped) { // 如果视频播放没有停止
				if (Display) { // 是否显示视频

					// Buffers are taken in arrival order. Each one is decoded, and a return of -1
					// skips drawing that buffer. Otherwise the decoder's YUV output is drawn with
					// the width and height it reports.
					if (!VideoQueue.isEmpty()) { // 如果视频缓冲区不为空

						VideoDataBuf buf = VideoQueue.poll();
						
						byte[] data = buf.buf;
						boolean key = false;
						// A buffer counts as a key frame only when isKeyFrame is 2, which is the
						// Iframe value stored by GetSdDataCallback.
						if (buf.isKeyFrame == 2)
							key = true;

						if (data != null && data.length > 0) {
							
							if(h264.decode(key, data)==-1){
								Log.i(tag, "失败");
							}
							else{
								yuvbuf = h264.getYUVData();
								int width = h264.getWidth();
								int height = h264.getHeight();
								_displayManager.currentDisplay().displayVideo(yuvbuf,width,height,0);
							}
							
							holeRate();

						}

					} else {
						if (LastPacketTime != 0
								&& System.currentTimeMillis() - LastPacketTime > 1500) {

						}
					}
				} else {
					// While Display is false nothing is taken from the queue, and the thread
					// checks again every 100 ms.
					Thread.sleep(100);
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StopVideo();
		}
	}

	/**
	 * Keeps the zoom rate between 1 and 4 and keeps oldRate matched. For example, 5.2 becomes 4
	 * and 0.5 becomes 1.
	 */
	private void holeRate() {
		if (rate > 4) {
			rate = 4;
			oldRate = 4;
		} else if (rate < 1) {
			rate = 1;
			oldRate = 1;
		}
	}

	/**
	 * 将当前屏幕内存清空
	 */
	private void ClearScreenForCall() {
		// Empties the queue so that buffers from a previous call are not decoded after a new one
		// starts.
		LastPacketTime = 0;
		VideoQueue.clear();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key release is consumed here, so none reaches the default handling.
		return true;
	}

	class timeOutThread implements Runnable {
		/**
		 * Posts one tick per second to timeOutHandler until isTimOut is set by InitPlayer,
		 * UnexpectedlyStop or the handler itself.
		 */
		public void run() {
			while (!isTimOut) { // 超时判断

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

	boolean isTimOut = false;

	private Handler timeOutHandler = new Handler() { // 延时计算
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// From 20, twenty ticks bring the count to 0 and the twenty-first finishes the
				// Activity and shows the network error toast.
				if (timeOutCount > 0) { // 尚未超时，继续倒数
					timeOutCount--;
				} else {
					isTimOut = true;
					finish();
					xToast.makeText(RecordVideo.this,
							R.string.str_Net_Error).show();
				}
			}
			super.handleMessage(msg);
		}
	};

	private boolean IsChannelChange = false;

	private Dialog CloseDialog = null;

	/**
	 * 视频缓冲区
	 */
	private QueueOfVideo VideoQueue = new QueueOfVideo();

	private boolean IsLostForVideoQueue = false;

	/**
	 * 上层是否已发送视频初始化
	 */
	private boolean VideoInited = false;

	private boolean VideoStoped = false;

	private final long errorSleepNumber = 200;

	private boolean isRecord = false;

	private int Encode = -1;

	private int TurnType = -1;

	private boolean IsHideUIOfUpdateUIOfControlBar = false;

	private boolean IsHideBar = false;

	private boolean IsPresetCall = true;

	private boolean IsReplay = false;

	private boolean IsLandScape = false;

	private boolean IsChangeResolution = false;// 是否是切换码流流程

	/*********** 触摸判断 *******/
	private float rate = 1;

	private float newLineDistance;

	private float oldLineDistance;

	private float oldRate = 1;

	private Point point = new Point();

	private int offsetX = 0;
	private int offsetY = 0;

	private boolean canDrag = false, doDrag = false;

	/********************* end **********************/
	private IVideoServiceCallback CallbackForVideo = new IVideoServiceCallback.Stub() {
		@Override
		public void GetDataCallback(String devId, int length, byte[] data,
				int type, int width, int Iframe, int height, int time)
				throws RemoteException {

		}

		@Override
		public void GetDoInviteCallback(int channel, boolean sucess,
				String callid, int error) throws RemoteException {
			// Any invite answer, success or failure, releases the wait loop in doInBackground.
			// Success starts the online video data listener, and failure closes the screen.
			Log.i(tag, "GetDoInviteCallback:" + sucess);
			if (callTask != null) {
				callTask.IsDone = true;
			}
			if (sucess) {
				if (IsChannelChange) { // 通道是否已经切换
					IsChannelChange = false;
				}
				// 在线监听视频流回调
				ServiceCall.RegionVideoDataServer();
			} else {
				finish();
			}
		}

		@Override
		public void GetSdDataCallback(int DataSize, byte[] data, int type, int width, int Iframe, int height)
				throws RemoteException { 
			// 接收视频流回调
			if (Iframe == 2) {
				// 开启IFrame
				mIfream = 1;
			}

			if (mIfream != 1) { // 如果不接收视频流
				return;
			}

			if (Iframe == 2) { // 开启IFrame
				gIfream = 1;
			}

			if (VideoInited) { // 如果视频已经初始化

				if (gIfream != 1) {
				}
			}

			if (data != null) {
				VideoDataBuf buf = new VideoDataBuf();
				buf.buf = data;
				buf.isKeyFrame = Iframe;
				VideoQueue.add(buf);
				// The first accepted buffer starts the player with its type, width and height.
				if (!VideoInited) {
					InitPlayer(type, width, height);// 初始化视频播放
				}
			}
		}

		@Override
		public void TerminalOfflineCallBack(String DevId) {
			// Closes only in online mode and only when the offline device is the one being played.
			if (IsOnline
					&& TerminalFromList.getDevId().equals(DevId)) {
				finish();
			}
		}

		@Override
		public void Disconnection() throws RemoteException {
			finish();
		}

		@Override
		public void LoggedInElsewhere() throws RemoteException {
			finish();
		}

		@Override
		public void GetDoAudioInviteCallback(boolean sucess, String error)
				throws RemoteException {
			// On success, registers the audio data listener and logs what the registration
			// returned.
			if (sucess) {
				// 说话权回调注册部分
				Log.i(tag,
						"语音回调注册:"
								+ ServiceCall.RegionAudioDataServer());
			}
		}

		@Override
		public void AudioSayCallback(boolean sucess, String error)
				throws RemoteException {
			Log.i(tag, error + ",Say," + sucess);
		}
	};

	/**
	 * Both flags latch to 1 on the first key frame seen by GetSdDataCallback.
	 */
	int gIfream = 0;
	int mIfream = 0;

	Handler showRateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The ticker fires every 3 s, so the byte count is divided by 3 and then by 1024
				// to give KB per second. For example, 3,145,728 bytes gives 1024 KBps. Integer
				// division drops any fraction, and the count is reset after each tick.
				rateView.setText((rateSize / 3) / 1024 + "KBps/"
						+ VideoFrameWidth + "X" + VideoFrameHeight);
				rateSize = 0;
			}
			super.handleMessage(msg);
		}
	};

	class RateTicker implements Runnable {
	
		public void run() {
			// Started from InitPlayer; it keeps posting every 3000 ms until UnexpectedlyStop
			// clears showRate.
			while (showRate) {
				Message message = new Message();
				message.what = 1;
				showRateHandler.sendMessage(message);
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	class showshowPtzArrowThread extends Thread {

		public void run() {
		}
	}
}
