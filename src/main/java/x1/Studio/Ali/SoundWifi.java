/*
 * Sends the Wi-Fi name and password as audio tones. setWifi checks the input, then handler message
 * 0 shows the sending view and schedules message 1, which stops sending after 90 s. A separate
 * thread runs PlaySSIDVoice, which loops while bSendVocie is 1, alternating between a low and a
 * high frequency set. stopSendSound, goBack and the back key clear the flag and stop the player.
 * The flag is volatile because the UI thread writes it while the playback thread reads it.
 */
package x1.Studio.Ali;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import voice.decoder.VoiceRecognizer;
import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;

import x.quintezz.cam.R;

import x1.oem.UI.xToast;

public class SoundWifi extends Activity {
	
	static {
		// Loaded once when the class initialises, before any activity instance exists.
		System.loadLibrary("voiceRecog");
	}
	
	private EditText ssidEdit;
	private EditText pwdEdit;
	
	private String ssid;
	private WifiManager wifiManager;
	private MediaPlayer tipPlayer;
	private AnimationDrawable frameAnimation;
	private VoicePlayer player;
	
	private ImageView sendImg;
	private ImageView rotateImg;
	
	private LinearLayout inputLayout;
	private LinearLayout imgLayout;
	
	private VoiceRecognizer recognizer;
	
	/**
	 * 1 while sending. The playback loop checks it only between playing and sleeping, so a stop
	 * takes effect at the next check.
	 */
	public volatile int bSendVocie = 1;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.sound_wifi);

		initView();
		init();
	}
	
	/**
	 * Runs on the playback thread. After an optional spoken tip for Chinese locales and a 5 s
	 * wait, each round plays the encoded data on the low band, waits 4 s, plays it on the high
	 * band if still sending, and waits 4 s again.
	 */
	public void PlaySSIDVoice() {
		if(Global.isZh(this)){
		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		int currentVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_SYSTEM);
		tipPlayer = MediaPlayer.create(this, R.raw.tip2);
		tipPlayer.setVolume(currentVolume, currentVolume);
		tipPlayer.setLooping(false);
		tipPlayer.start();
		}
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		while(bSendVocie == 1){	
			// Nineteen frequencies from 4000 to 7800 Hz.
			int[] freq = new int[] { 4000, 4200, 4600, 4800, 5000, 5200, 5400, 5600,
					5800, 6000, 6200, 6400, 6600, 6800, 7000, 7200, 7400, 7600, 7800 };

			player.setFreqs(freq);// 发送声纹
			// Re-encoded each round from the current password field; ssid was fixed when setWifi
			// ran.
			short[] wave = DataEncoder.encodeSSIDWiFi(ssid, pwdEdit.getText()
					.toString());
			
			player.play(wave, 1, 200);// 播放
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			if(bSendVocie == 1){
				// Nineteen frequencies from 15000 to 18600 Hz, sent with the same encoded data as
				// the low band.
				int[] freq2 = new int[] { 15000,15200,15400, 15600, 15800,16000, 16200,16400,
						16600, 16800,17000, 17200,17400, 17600, 17800,18000,18200,18400,18600};
				player.setFreqs(freq2);// 发送声纹
				short[] wave2 = DataEncoder.encodeSSIDWiFi(ssid, pwdEdit.getText().toString());
				player.play(wave2, 1, 200);// 播放
				try {
					Thread.sleep(4000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}else{
				// The flag is already 0 here; this ends the loop before the next round.
				bSendVocie = 0;
				break;
			}
		}
	}

	private void init() {

		wifiManager = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		// The platform wraps the connected SSID in quotes, so "\"Home\"" becomes Home. It only
		// prefills the field and can be edited.
		ssid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
		ssidEdit.setText(ssid);

		// Volume is raised before any tones are played.
		this.autoSetAudioVolumn();
		player = new VoicePlayer();
	}

	public void setWifi(View v) throws InterruptedException {
		// An empty SSID is rejected. The password may be empty or at least 8 characters, so a
		// 5-character password shows the limit toast.
		if(ssidEdit.getText().toString().length() == 0){
			Toast toast = xToast.makeText(this, getResources().getString(R.string.str_sound_inputssid));	
			toast.show();
		}else if((pwdEdit.getText().toString().length() != 0)
			&&(pwdEdit.getText().toString().length() < 8)){
			Toast toast = xToast.makeText(this, getResources().getString(R.string.str_sound_limit));
			toast.show();
		}else{
			Message message = new Message();
			message.what = 0;
			// Called directly rather than posted, so it runs synchronously on the clicking thread
			// and schedules the 90 s stop.
			mHandler.handleMessage(message);
			ssid = ssidEdit.getText().toString();
			// Set before the thread starts so that the loop condition holds on entry.
			bSendVocie = 1;
			VoicePalyThrad palyThread = new VoicePalyThrad();
			palyThread.start();
		}
	}

	class VoicePalyThrad extends Thread
	{
		public void run()
		{
			PlaySSIDVoice();
		}
	}
	
	public void goBack(View v) {
		bSendVocie = 0;
		player.stop();
		finish();
	}

   /**
    * what 0 shows the sending view and posts what 1 after 90000 ms (90 s); what 1 stops sending.
    */
   Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Message tMsg = obtainMessage(1);
				mHandler.sendMessageDelayed(tMsg, 90000);
				startSendSound();
				break;
			case 1:
				SoundWifi.this.stopSendSound();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void initView() {

		ssidEdit = (EditText) findViewById(R.id.ssid_edit);
		pwdEdit = (EditText) findViewById(R.id.wifi_pwd);

		ssidEdit.setFocusable(true); 
		ssidEdit.setFocusableInTouchMode(true); 
		ssidEdit.requestFocus(); 
		ssidEdit.requestFocusFromTouch(); 
		
		inputLayout = (LinearLayout) findViewById(R.id.sound_input_layout);
		imgLayout = (LinearLayout) findViewById(R.id.sound_sending_layout);

		sendImg = (ImageView) findViewById(R.id.sound_sending);
		sendImg.setBackgroundResource(R.anim.send_sound_wifi);

		rotateImg = (ImageView) findViewById(R.id.sound_inside);
		initSendSoundAnim();
	}

	private void initSendSoundAnim() {
		frameAnimation = (AnimationDrawable) sendImg.getBackground();
		// Not one-shot, so the frames repeat until stopSendSoundAnim stops them.
		frameAnimation.setOneShot(false);
	}

	private void startSendSoundAnim() {
		try {
			if (!frameAnimation.isRunning()) {
				frameAnimation.start();
			}
			Animation operatingAnim = AnimationUtils.loadAnimation(this,
					R.anim.sound_wifi_rotate);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			rotateImg.startAnimation(operatingAnim);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopSendSoundAnim() {
		try {
			frameAnimation.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void autoSetAudioVolumn() {
		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		// A multiplier of 1 means the maximum music volume; flags 0 means no volume UI is shown.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1
				* audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
				0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops sending and closes the screen. The method returns true for every key, so no
		// key reaches default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopSendSound();
			SoundWifi.this.finish();
		}
		return true;
	}

	private void startSendSound() {
		// runOnUiThread runs the block immediately when already on the UI thread, and posts it
		// otherwise.
		runOnUiThread(new Runnable() {
			public void run() {
				startSendSoundAnim();
				inputLayout.setVisibility(View.GONE);
				imgLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	private void stopSendSound() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				stopSendSoundAnim();
				inputLayout.setVisibility(View.VISIBLE);
				imgLayout.setVisibility(View.GONE);
			}
		});
		// These run on the calling thread without waiting for the posted UI update, so the
		// playback loop sees the stop as soon as it next checks.
		bSendVocie = 0;
		player.stop();
	}
}
