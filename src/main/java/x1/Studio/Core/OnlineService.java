/*
 * Bridges native camera libraries, loaded in the static block, to an Android bound service and its
 * client callbacks. Calls come in through ServiceBinder, which onBind returns; it checks
 * arguments, keeps the call state (CallType, the call ids, IsSay, the audio codec names) and calls
 * native methods. Most public CallbackFun* methods pack their arguments into a Message and post it
 * to a MessageHandler on the calling thread's looper, or on the main looper when that thread has
 * none. MessageHandler.handleMessage turns each tag into toasts, cache updates and broadcasts to
 * seven RemoteCallbackLists, one per callback kind. Two worker threads carry audio: one plays
 * frames queued in AudioQueue, the other records the microphone for the native AudioData, and each
 * runs while its flag stays true.
 */
package x1.Studio.Core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.Vibrator;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import x.Studio.Kernel.SubThreadUncaughtExceptionHandler;
import x.quintezz.cam.R;

import x1.Studio.Ali.Global;
import x1.Studio.Ali.VideoConfig.SdFileInfo;
import x1.Studio.Ali.VideoConfig.WifiInfo;
import x1.oem.UI.xToast;

@SuppressWarnings("deprecation")
public class OnlineService extends Service implements IServiceCall {
	/**
	 * Loop flag of the encoder thread. It is static, so every instance of the service shares it.
	 * InitializedToSayAudio sets it, and StopSayAudio and CloseAudioSayLan clear it. The Client
	 * handler case starts a new encoder only while it is false.
	 */
	public static boolean AudioIsEncode;
	public static boolean IsShowLogin_Error;
	/**
	 * Message.what tags. The CallbackFun* methods and some binder methods post messages with these
	 * values, and MessageHandler.handleMessage switches on them. The values must stay distinct,
	 * because one switch dispatches them all and onDestroy removes messages by tag.
	 */
	public static final int TagOfCommonDataCallBack = 10;
	public static final int TagOfCommonDataCallBackForAddDevice = 15;
	public static final int TagOfCommonDataCallBackForAddMyDevice = 16;
	public static final int TagOfCommonDataCallBackForClient = 14;
	public static final int TagOfCommonDataCallBackForDeleteDev = 18;
	public static final int TagOfCommonDataCallBackForGetPushInfo = 27;
	public static final int TagOfCommonDataCallBackForLanGetAlarmMail = 26;
	public static final int TagOfCommonDataCallBackForLanGetSdFile = 24;
	public static final int TagOfCommonDataCallBackForLanGetWifiInfo = 20;
	public static final int TagOfCommonDataCallBackForMenCi = 28;
	public static final int TagOfCommonDataCallBackForMenCiStatus = 29;
	public static final int TagOfCommonDataCallBackForNASParam = 30;
	public static final int TagOfCommonDataCallBackForOffline = 12;
	public static final int TagOfCommonDataCallBackForOnline = 11;
	public static final int TagOfCommonDataCallBackForSer = 13;
	public static final int TagOfCommonDataCallBackForSetAccessPwrd = 17;
	public static final int TagOfCommonDataCallBackForTelephone = 31;
	public static final int TagOfCommonDataCallBackForUpdataName = 19;
	public static final int TagOfCommonDataCallBackForWanGetSdFile = 25;
	public static final int TagOfCommonDataCallBackForWanTelephone = 32;
	public static final int TagOfGetAudioDataCallBack = 61;
	public static final int TagOfGetDataCallBack = 6;
	public static final int TagOfGetDataCallBackForAudio = 8;
	public static final int TagOfGetDeviceListCallBack = 3;
	public static final int TagOfGetLanDateCallBack = 7;
	public static final int TagOfGetSdDataCallBack = 62;
	public static final int TagOfRegionMonServerCallBack = 2;
	private static final String tag = "Service";
	static {
		// Loads the three native libraries when the class is initialized, so the native methods
		// below are bound before the first instance exists. A failure that surfaces as an
		// Exception is only logged.
		try {
			System.loadLibrary("chinalink");
			System.loadLibrary("system");
			System.loadLibrary("captetown1");
		} catch (Exception error) {
			Log.v(tag, "Can't Load SO");
		}
	}

	/**
	 * The field initializers run before this body, so the value from Tool.IsDebug replaces the
	 * default true of IsDebug.
	 */
	public OnlineService() {
		IsDebug = new Tool().IsDebug(this);
	}

	/**
	 * Turns on the verbose log lines in the audio and handler code.
	 */
	private boolean IsDebug = true;
	/**
	 * Track of the current decoder thread. That thread creates and releases it, while
	 * VolumeChanged may set its volume from another thread.
	 */
	private AudioTrack audioTrack;
	/**
	 * STREAM_SYSTEM volume index, read in onCreate and in VolumeChanged. Each new track starts
	 * with it as both channel gains.
	 */
	private int AudioVolume;
	/**
	 * Starts the decoder thread, which plays AudioQueue through an AudioTrack at 8000 Hz, mono,
	 * 16-bit. Callers set AudioDecodeType before calling. With "G711" each queued piece is decoded
	 * first, with "PCM" it is written as it is, and with any other value the thread only logs and
	 * ends. Playback stops when AudioIsDecode turns false, which StopPlayAudio and CloseAudioLan
	 * do.
	 */
	private void InitializedToPlayAudio() {
		if (IsDebug) {
			Log.v(tag, "InitializedToPlayAudio...!");
		}
		// Waits for an earlier decoder thread to finish, so it is no longer writing to or
		// releasing audioTrack when the new thread replaces the field.
		if (AudioDecoderThread != null) {
			if (AudioDecoderThread.isAlive()) {
				try {
					AudioDecoderThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Drops audio queued for an earlier call, so the new stream starts with fresh frames.
		if (!AudioQueue.isEmpty()) {
			AudioQueue.clear();
		}
		// Set before start, so the new thread's loop condition holds on its first check.
		AudioIsDecode = true;
		AudioDecoderThread = new Thread(new Runnable() {

			// Pause in milliseconds after an empty poll. Data that arrives during a sleep waits up
			// to a second before it is played.
			private int NoDateSleep = 1000;

			@Override
			public void run() {
				Log.v(tag, "AudioDecoderThread...." + AudioDecodeType);
				if (AudioDecodeType.equals("G711")) {

					int miniSize = 0;
					// The track buffer is twice the platform minimum for 8000 Hz mono 16-bit,
					// which runs at 16000 bytes per second. For example, a minimum of 640 bytes
					// gives a 1280-byte buffer, or 80 ms.
					miniSize = AudioTrack.getMinBufferSize(8000,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT);

					// Plays on STREAM_SYSTEM, the same stream whose volume VolumeChanged reads and
					// applies.
					audioTrack = new AudioTrack(AudioManager.STREAM_SYSTEM,
							8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT, miniSize * 2,
							AudioTrack.MODE_STREAM);

					audioTrack.setStereoVolume(AudioVolume, AudioVolume);
					audioTrack.play();

					try {
						while (AudioIsDecode) {
							// A fresh 2048-byte output buffer for each piece. At two bytes per
							// 16-bit sample it holds 1024 samples. A 320-byte G.711 piece, one
							// byte per sample, fills 640 bytes of it.
							byte[] out = new byte[2048];
							byte[] in = AudioQueue.poll();
							if (in != null) {
								// The decoder's return value is used as the byte count written to
								// the track.
								int outsize = G711XDecode(in, in.length, out, 0);
								audioTrack.write(out, 0, outsize);
							} else {
								// On an empty queue the G711 loop sleeps 1000 ms only while the
								// track is playing.
								if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
									Thread.sleep(NoDateSleep);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Stops and releases the track however the loop ends, whether by the flag
						// or by an exception such as an interrupted sleep.
						audioTrack.stop();
						audioTrack.release();
						Log.v(tag, "AudioDecoderThread, finally...");
					}
				} else if (AudioDecodeType.equals("PCM")) {
					int miniSize = 0;
					miniSize = AudioTrack.getMinBufferSize(8000,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT);
					Log.v(tag, "AudioTrack, min buffer size: " + miniSize);
					audioTrack = new AudioTrack(AudioManager.STREAM_SYSTEM,
							8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT, miniSize * 2,
							AudioTrack.MODE_STREAM);
					audioTrack.setStereoVolume(AudioVolume, AudioVolume);
					audioTrack.play();
					try {
						while (AudioIsDecode) {
							// Queued bytes go to the track unchanged, so they must already be in
							// the track's 8000 Hz mono 16-bit format.
							byte[] in = AudioQueue.poll();
							if (in != null) {
								// The PCM loop resumes a paused track as soon as data arrives
								// again.
								if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
									audioTrack.play();
								}
								audioTrack.write(in, 0, in.length);
							} else {
								// While no data comes, the track is paused and the thread polls
								// once every 1000 ms. Data that arrives later resumes the track
								// through the branch above.
								if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
									audioTrack.pause();
								}
								Thread.sleep(NoDateSleep);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						audioTrack.stop();
						audioTrack.release();
						Log.v(tag, "AudioDecoderThread, finally...");
					}

				} else {
					// No track is created for this codec name; the thread just logs and returns.
					Log.v(tag, "init audio decoder fail...audiotype is undefined");
				}
			}
		});
		AudioDecoderThread
				.setUncaughtExceptionHandler(new SubThreadUncaughtExceptionHandler());
		AudioDecoderThread.start();
	}

	/**
	 * Ends playback. Clearing the flag lets the decoder loop exit at its next check, which can be
	 * a full one-second sleep away. join then waits for the finally block that stops and releases
	 * the track. The queue is cleared afterwards, so leftover frames are not played by the next
	 * thread. The calling thread blocks during the join.
	 */
	private void StopPlayAudio() {
		AudioIsDecode = false;
		if (AudioDecoderThread != null) {
			if (AudioDecoderThread.isAlive()) {
				try {
					AudioDecoderThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		if (!AudioQueue.isEmpty()) {
			AudioQueue.clear();
		}
	}

	/**
	 * Rereads the system stream volume and applies it to the live track, if there is one.
	 * AudioVolume also becomes the starting volume of the next track. ServiceBinder.VolumeChanged
	 * forwards here.
	 */
	@Override
	public void VolumeChanged() {
		AudioManager mAudioManager = (AudioManager) this
				.getSystemService(Service.AUDIO_SERVICE);
		if (mAudioManager != null) {
			AudioVolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_SYSTEM);
			if (IsDebug) {
				Log.i(tag, "Volume Changed:" + AudioVolume);
			}
			if (audioTrack != null) {
				audioTrack.setStereoVolume(AudioVolume, AudioVolume);
			}

		}
	}

	/**
	 * Loop flag of the decoder thread. InitializedToPlayAudio sets it, and StopPlayAudio and
	 * CloseAudioLan clear it.
	 */
	private boolean AudioIsDecode = false;
	private Thread AudioDecoderThread;
	private Thread AudioEncoderThread;
	/**
	 * While true, every incoming audio frame is also passed to sccAviRecordAudio before it is
	 * queued for playback. ServiceBinder.setAviRecord sets it.
	 */
	public boolean AviIsRecord = false;
	/**
	 * Frames waiting for the decoder thread. The handler's audio case adds to it on the looper
	 * thread, and the decoder thread polls it, so two threads touch it.
	 */
	private QueueOfAudioByte AudioQueue = new QueueOfAudioByte();

	/**
	 * Starts the thread that records the microphone at 8000 Hz mono 16-bit and hands each buffer,
	 * with its codec name, to the native AudioData. AudioEncodeType picks the path: "G711" encodes
	 * each read to A-law first, "PCM" sends the raw samples, and any other value only logs. The
	 * loop runs while the static AudioIsEncode stays true.
	 */
	private void InitializedToSayAudio() {
		Log.v(tag, "InitializedToSayAudio...!" + AudioEncodeType);
		// Waits for an earlier encoder thread to end, so its recorder is released before a new one
		// opens.
		if (AudioEncoderThread != null) {
			if (AudioEncoderThread.isAlive()) {
				try {
					AudioEncoderThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
		AudioIsEncode = true;
		AudioEncoderThread = new Thread(new Runnable() {

			public void run() {
				if (AudioEncodeType.equals("G711")) {
					int bufferSize = AudioRecord.getMinBufferSize(8000,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT);
					Log.v(tag, "AudioRecord, min buffer size: " + bufferSize);

					// The recorder's internal buffer is ten times the minimum, while each read
					// asks for only one minimum-sized chunk. This leaves room when reads fall
					// behind the microphone.
					AudioRecord ar = new AudioRecord(
							MediaRecorder.AudioSource.MIC, 8000,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT, bufferSize * 10);

					ar.startRecording();

					try {
						while (AudioIsEncode) {
							byte[] buffer = new byte[bufferSize];
							// read blocks until bufferSize bytes arrive or an error occurs. A
							// negative error code makes the allocation below throw, which ends the
							// loop through the catch.
							int readCount = ar.read(buffer, 0, bufferSize);
							// The G711 output array is sized to the number of bytes read; A-law makes
							// one byte of each 16-bit sample, and PCM2G711a returns that count.
							byte[] encoderbyte = new byte[readCount];
							int encoded = PCM2G711a(buffer, readCount, encoderbyte, 1, 0);
							// AudioData gets the encoded length, not the read length. A 640-byte
							// read of 16-bit samples becomes 320 encoded bytes.
							AudioData(encoderbyte, encoded, 0, "G711");
						}

						ar.stop();
						ar.release();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Only a recorder the loop's end has not released yet.
						if (ar.getState() == AudioRecord.STATE_INITIALIZED) {
							ar.stop();
							ar.release();
						}
					}
				} else if (AudioEncodeType.equals("PCM")) {

					int bufferSize = AudioRecord.getMinBufferSize(8000,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT);
					Log.v(tag, "AudioRecord, min buffer size: " + bufferSize);

					AudioRecord ar = new AudioRecord(
							MediaRecorder.AudioSource.MIC, 8000,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT, bufferSize * 10);

					ar.startRecording();

					try {

						// The PCM path reuses one buffer. AudioData gets readCount, so a short
						// read sends only the bytes it filled.
						byte[] buffer = new byte[bufferSize];
						while (AudioIsEncode) {
							int  readCount = ar.read(buffer, 0, bufferSize);
								// A read of zero, or a negative error code, sends nothing; the
								// thread waits 500 ms and tries again.
								if (readCount > 0) {
									AudioData(buffer, readCount, 0, "PCM");
								} else {

									Thread.sleep(500);
								}

						}
						Log.v(tag, "AudioEncoderThread, finally...");

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Unlike the G711 path, both exits release the recorder here, including
						// the normal exit through the flag.
						ar.stop();
						ar.release();
					}
				} else {
					Log.v(tag, "init audio encode fail...audiotype is undefined");
				}
			}
		});
		AudioEncoderThread
				.setUncaughtExceptionHandler(new SubThreadUncaughtExceptionHandler());
		AudioEncoderThread.start();
	}

	/**
	 * Clears the static flag and waits for the encoder thread, whose cleanup stops and releases
	 * the recorder. The join can last as long as one blocking read or one 500 ms retry sleep.
	 */
	private void StopSayAudio() {
		AudioIsEncode = false;
		if (AudioEncoderThread != null) {
			if (AudioEncoderThread.isAlive()) {
				try {
					AudioEncoderThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Turns the posted tags into toasts and callback broadcasts. A new instance is built for every
	 * post, bound to the posting thread's looper or the main looper. It keeps no state of its own,
	 * so handleMessage works on the service's fields from that looper's thread.
	 */
	private class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Tells every video callback, then every device list callback, that the connection is
		 * gone. The video broadcast catches the IllegalStateException that beginBroadcast throws
		 * while another broadcast on the same list is still open; the device list broadcast does
		 * not catch it.
		 */
		private void BroadcastToStart() {
			try {
				final int VideoN = mCallbacksForVideo.beginBroadcast();
				// Walks the broadcast from the last index to the first. A RemoteException from one
				// client is ignored, so the remaining clients are still told.
				for (int i = VideoN; i > 0;) {
					i--;
					try {
						mCallbacksForVideo.getBroadcastItem(i).Disconnection();
					} catch (RemoteException e) {
					}
				}
				mCallbacksForVideo.finishBroadcast();
			} catch (IllegalStateException e) {
				if (IsDebug) {
					Log.i(tag, "已经避免提示设备离线后，数据服务继续传递因网络延迟来的视频数据时，导致的崩溃问题");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			final int DeviceListN = mCallbacksForDeviceList.beginBroadcast();
			for (int i = DeviceListN; i > 0;) {
				i--;
				try {
					mCallbacksForDeviceList.getBroadcastItem(i).Disconnection();
				} catch (RemoteException e) {
				}
			}
			mCallbacksForDeviceList.finishBroadcast();

		}

		/**
		 * Dispatches on msg.what. arg1 carries a result or value code, obj carries a device id or
		 * a text payload, and the Bundle carries media and LAN fields. Several cases read
		 * CallType, IsSay, isLogin or isForgotPwd. The binder methods must set those before the
		 * matching reply is handled.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// An arg1 of 0 sends null to the callbacks; any other code sends obj's text. A
			// RemoteException stops this loop, so callbacks after the failing one miss this
			// result.
			case TagOfCommonDataCallBackForGetPushInfo:
			{
				String result = null;
				if (msg.arg1 != 0) {
					result = msg.obj.toString();
				}
				Log.v(tag, "CommonDataCallBackForGetPushInfo");
				int n = mCallbacks.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						mCallbacks.getBroadcastItem(i).GetPushInfo(result);
					} catch (RemoteException e) {
						break;
					}
				}
				mCallbacks.finishBroadcast();
			}
				break;
			// obj is the device id. The toast shows the cached name from GetTerminalNameFormCache,
			// or the trimmed id when no name is cached. Every device list callback is then told.
			case TagOfCommonDataCallBackForOnline:
			{
				String Name = String.format(getResources().getString(
						R.string.str_Terminal_Online),
						GetTerminalNameFormCache(msg.obj.toString()));
				xToast.makeText(getApplicationContext(), Name).show();
				try {
					final int DeviceListN = mCallbacksForDeviceList
							.beginBroadcast();
					for (int i = DeviceListN; i > 0;) {
						i--;
						try {
							mCallbacksForDeviceList.getBroadcastItem(i)
									.TerminalOnlineCallBack();
						} catch (RemoteException e) {
						}
					}
					mCallbacksForDeviceList.finishBroadcast();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			// Video callbacks get the id first, whatever the cache holds. Device list callbacks
			// are told only when RemoveOfflineTerminal finds the id and marks it offline. An id
			// missing from the cache therefore reaches only the video screens.
			case TagOfCommonDataCallBackForOffline:
			{
				String Name = String.format(
						getString(R.string.str_Terminal_Offline),
						GetTerminalNameFormCache(msg.obj.toString()));
				xToast.makeText(getApplicationContext(), Name).show();
				try {
					final int VideoN = mCallbacksForVideo.beginBroadcast();
					for (int i = VideoN; i > 0;) {
						i--;
						try {
							mCallbacksForVideo.getBroadcastItem(i)
									.TerminalOfflineCallBack(
											msg.obj.toString());
						} catch (RemoteException e) {
						}
					}
					mCallbacksForVideo.finishBroadcast();
				} catch (IllegalStateException e) {
					if (IsDebug) {
						Log.i(tag, "已经避免提示设备离线后，数据服务继续传递因网络延迟来的视频数据时，导致的崩溃问题");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (RemoveOfflineTerminal(msg.obj.toString())) {
					final int n = mCallbacksForDeviceList.beginBroadcast();
					for (int i = n; i > 0;) {
						i--;

						try {
							mCallbacksForDeviceList.getBroadcastItem(i)
									.TerminalOfflineCallBack();

						} catch (RemoteException e) {
						}
					}
					mCallbacksForDeviceList.finishBroadcast();
				}

			}
				break;
			case TagOfRegionMonServerCallBack:
				try {
					final int N = mCallbacks.beginBroadcast();
					// only the first registered callback is notified
					if (N > 0) {
						try {
							mCallbacks.getBroadcastItem(0)
									.RegionMonServerCallBack(msg.arg1);

						} catch (RemoteException e) {
						}
					}
					mCallbacks.finishBroadcast();
				} catch (IllegalStateException e) {
					if (IsDebug) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// The meaning of arg1 depends on what is pending. While isLogin is false (set by
			// addUser), 9 and 0 are registration replies: each shows a toast and ends that state,
			// and other codes keep it pending. While isForgotPwd is set, 0 and 1 are
			// password-change replies. Otherwise the code is a login or session event: 0 and 1 go
			// to the first online callback, 2 means signed in elsewhere, 4 and 5 are config
			// results, 13 and 14 show toasts, and 3 and unknown codes do nothing.
			case TagOfCommonDataCallBack:
				System.out
						.println("TagOfCommonDataCallBack.........");
				try {
					if (!isLogin) {
						if (msg.arg1 == 9) {
							xToast.makeText(getApplicationContext(),
									R.string.str_User_exist).show();
							isLogin = true;
						} else if (msg.arg1 == 0) {
							xToast.makeText(getApplicationContext(),
									R.string.str_User_regSuccess).show();
							isLogin = true;
						}

					} else {

						if (isForgotPwd) {
							if (msg.arg1 == 0) {
								xToast.makeText(getApplicationContext(),
										R.string.str_forgot_success).show();
								isForgotPwd = false;
							} else if (msg.arg1 == 1) {
								xToast.makeText(getApplicationContext(),
										R.string.str_forgot_fail).show();
								isForgotPwd = false;
							}
						} else {
							if (msg.arg1 == 0 || msg.arg1 == 1) {

								mCallbacks.beginBroadcast();
								// only the first registered callback receives the login result
								try {
									mCallbacks.getBroadcastItem(0)
											.LoginCallBack(msg.arg1);

								} catch (RemoteException e) {
								}
								mCallbacks.finishBroadcast();

								// Code 1 also shows the login error toast after the callback has
								// heard it.
								if (msg.arg1 == 1) {
									xToast.makeText(getApplicationContext(),
											R.string.str_Login_Error).show();
								}

							} else if (msg.arg1 == 2) {
								// Code 2 tells every video callback and then every device list
								// callback through LoggedInElsewhere.
								xToast.makeText(
										getApplicationContext(),
										R.string.str_User_LoggedInElsewhere)
										.show();
								try {
									final int VideoN = mCallbacksForVideo
											.beginBroadcast();
									for (int i = VideoN; i > 0;) {
										i--;
										try {
											mCallbacksForVideo
													.getBroadcastItem(i)
													.LoggedInElsewhere();
										} catch (RemoteException e) {
										}
									}
									mCallbacksForVideo.finishBroadcast();
								} catch (IllegalStateException e) {
									if (IsDebug) {
										Log.i(tag, "已经避免提示设备离线后，数据服务继续传递因网络延迟来的视频数据时，导致的崩溃问题");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								final int DeviceListN = mCallbacksForDeviceList
										.beginBroadcast();
								for (int i = DeviceListN; i > 0;) {
									i--;
									try {
										mCallbacksForDeviceList
												.getBroadcastItem(i)
												.LoggedInElsewhere();
									} catch (RemoteException e) {
									}
								}
								mCallbacksForDeviceList.finishBroadcast();
							} else if (msg.arg1 == 3) {
							} else if (msg.arg1 == 4 || msg.arg1 == 5) {
								if (msg.arg1 == 4) {
									xToast.makeText(getApplicationContext(),
											R.string.str_config_success).show();
								} else {
									xToast.makeText(getApplicationContext(),
											R.string.str_video_failure).show();
								}

							} else if (msg.arg1 == 13) {
								xToast.makeText(getApplicationContext(),
										R.string.str_User_Unregistered).show();
							} else if (msg.arg1 == 14) {
								xToast.makeText(
										getApplicationContext(),
										R.string.str_Network_DisconnectError)
										.show();
								// Code 14 also tells the video and device list screens, through
								// BroadcastToStart.
								BroadcastToStart();
							} else {
								Log.i(tag, "This Is UnProcessed Msg");
							}
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// An arg1 of 1 means success: the online callbacks are asked to reload through
			// GetDeviceListCallBack, and CallbackFunForComData has already started GetDeviceList
			// for the same result. Any other code shows the failure toast.
			case TagOfCommonDataCallBackForDeleteDev:
				if (msg.arg1 == 1) {
					xToast.makeText(getApplicationContext(),
							R.string.str_del_success).show();
					final int n = mCallbacks.beginBroadcast();
					for (int i = n; i > 0;) {
						i--;
						try {
							mCallbacks.getBroadcastItem(i).GetDeviceListCallBack();
						} catch (RemoteException e) {
						}
					}
					mCallbacks.finishBroadcast();
				} else {
					xToast.makeText(getApplicationContext(),
							R.string.str_del_fail).show();
				}
				break;
			// Only 1 and 0 show a toast; other codes pass without feedback.
			case TagOfCommonDataCallBackForUpdataName:
				if (msg.arg1 == 1) {
					xToast.makeText(getApplicationContext(),
							R.string.str_config_success).show();
				}
				if (msg.arg1 == 0) {
					xToast.makeText(getApplicationContext(),
							R.string.str_video_failure).show();
				}
				break;
			// Codes 1, 2, 0 and 5 each show their own toast; other codes show nothing. A code of 1
			// has already started GetDeviceList in CallbackFunForComData.
			case TagOfCommonDataCallBackForAddDevice:
				if (msg.arg1 == 1) {
					xToast.makeText(getApplicationContext(),
							R.string.str_add_success).show();
				}
				if (msg.arg1 == 2) {
					xToast.makeText(getApplicationContext(),
							R.string.str_add_notexist).show();
				}
				if (msg.arg1 == 0) {
					xToast.makeText(getApplicationContext(),
							R.string.str_add_exist).show();
				}
				if (msg.arg1 == 5) {
					xToast.makeText(getApplicationContext(),
							R.string.str_add_fail).show();
				}
				break;
			// Only code 0 is reported here. Code 1 started a device list reload in
			// CallbackFunForComData.
			case TagOfCommonDataCallBackForAddMyDevice:
				if (msg.arg1 == 0) {
					xToast.makeText(getApplicationContext(),
							R.string.str_add_fail).show();
				}
				break;
			// Forwards one LAN device to every LAN callback. Message.getData creates an empty
			// Bundle when none was set, so the null check always passes. Messages posted without
			// data, from RefreshLan or from a removed LAN entry, reach each callback with hkid 0,
			// ChannelCount 0 and null strings. For a hkdvr channel, ChannelCount carries the
			// channel number.
			case TagOfGetLanDateCallBack:
				try {
					final int N = mCallbacksForLan.beginBroadcast();
					for (int i = N; i > 0;) {
						i--;
						Bundle bundle = msg.getData();
						if (bundle != null) {
							String devid = bundle.getString("devid");
							int hkid = bundle.getInt("hkid");
							int ChannelCount = bundle.getInt("ChannelCount");
							String DevType = bundle.getString("DevType");
							String AudioType = bundle.getString("AudioType");
							String Name = bundle.getString("Name");
							mCallbacksForLan.getBroadcastItem(i)
									.GetDeviceListCallBack(hkid, ChannelCount,
											devid, DevType, AudioType, Name);

						}
					}
					mCallbacksForLan.finishBroadcast();

				} catch (IllegalStateException e1) {
					mCallbacksForLan.finishBroadcast();
					if (IsDebug) {
						Log.i(tag, "已经避免提示设备离线后，数据服务继续传递因网络延迟来的视频数据时，导致的崩溃问题");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Video frame from CallbackFunForDataServer. Its copied bytes and fields go to every
			// video callback, and a RemoteException is skipped client by client.
			case TagOfGetDataCallBack:
			{
				Bundle bundle = msg.getData();
				if (bundle != null) {
					byte[] CallbackParameterForGetData = bundle
							.getByteArray("CallbackParameterForGetData");
					String CallId = bundle.getString("CallId");
					int Size = bundle.getInt("Size");
					int Encode = bundle.getInt("Encode");
					int Resolution = bundle.getInt("Resolution");
					int IFrame = bundle.getInt("IFrame");
					int TurnType = bundle.getInt("TurnType");
					int Time = bundle.getInt("Time");

					try {
						final int N = mCallbacksForVideo.beginBroadcast();
						for (int i = N; i > 0;) {
							i--;

							try {
								mCallbacksForVideo.getBroadcastItem(i)
										.GetDataCallback(CallId, Size,
												CallbackParameterForGetData,
												Encode, Resolution, IFrame,
												TurnType, Time);

							} catch (RemoteException e) {
							}
						}
						mCallbacksForVideo.finishBroadcast();

					} catch (IllegalStateException e) {
						if (IsDebug) {
							Log.i(tag, "已经避免提示设备离线后，数据服务继续传递因网络延迟来的视频数据时，导致的崩溃问题");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
				break;
			// SD playback frame from CallbackFunForSdData, sent to the video callbacks in index
			// order. A RemoteException from any client ends the loop through the outer catch.
			case TagOfGetSdDataCallBack:
				try {

					Bundle bundle = msg.getData();
					if (bundle != null) {
						final int N = mCallbacksForVideo.beginBroadcast();
						byte[] CallbackParameterForGetData = bundle
								.getByteArray("CallbackParameterForGetData");
						int Size = bundle.getInt("Size");
						int Encode = bundle.getInt("Encode");
						int Resolution = bundle.getInt("Resolution");
						int IFrame = bundle.getInt("IFrame");
						int TurnType = bundle.getInt("TurnType");
						for (int i = 0; i < N;) {
							mCallbacksForVideo.getBroadcastItem(i)
									.GetSdDataCallback(Size,
											CallbackParameterForGetData,
											Encode, Resolution, IFrame,
											TurnType);
							i++;
						}
						mCallbacksForVideo.finishBroadcast();

					}

				} catch (RemoteException e) {

				} catch (IllegalStateException e1) {
					Log.i(tag, "已经避免提示设备离线后，数据服务继续传递因网络延迟来的视频数据时，导致的崩溃问题");
				}
				break;

			// Splits incoming audio into queue pieces. Sizes 80 and 320 are queued whole. A
			// multiple of 320 is cut into 320-byte pieces, so 960 bytes become three pieces at
			// offsets 0, 320 and 640. Any other size is queued whole only when AudioDecodeType is
			// "PCM" and is dropped otherwise. A size of 0 passes the multiple test and queues
			// nothing. Frames are queued even when no decoder runs; the next
			// InitializedToPlayAudio clears them.
			case TagOfGetAudioDataCallBack: {
				try {
					Bundle bundle = msg.getData();
					if (bundle != null) {
						byte[] data = bundle.getByteArray("Data");
						int size = bundle.getInt("Size");
						if (size != 80 && size != 320) {
							if (size % 320 == 0) {
								for (int i = 0; i < size / 320; i++) {
									byte[] piece = new byte[320];
									System.arraycopy(data, i * 320, piece, 0,
											320);
									AudioQueue.add(piece);
								}
							} else {
								if (AudioDecodeType != null) {
									if (AudioDecodeType.equals("PCM")) {
										AudioQueue.add(data);
									}
								}
							}
						} else {
							AudioQueue.add(data);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			// arg1 1 is the first list after login (see CallbackFunForGetItem), which the login
			// callbacks get. Every list refreshes the device list callbacks, so a screen already
			// open sees the list of a new login too.
			case TagOfGetDeviceListCallBack:
				if (msg.arg1 == 1) {
					try {
						final int N = mCallbacks.beginBroadcast();
						for (int i = N; i > 0;) {
							i--;
							try {
								mCallbacks.getBroadcastItem(i)
										.GetDeviceListCallBack();
							} catch (RemoteException e) {
							}
						}
						mCallbacks.finishBroadcast();

					} catch (IllegalStateException e) {
						if (IsDebug) {
							Log.i(tag, "已经避免提示设备离线后，数据服务继续传递因网络延迟来的视频数据时，导致的崩溃问题");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				{ // every list, the first one too
					try {
						final int DeviceListN = mCallbacksForDeviceList
								.beginBroadcast();
						for (int i = DeviceListN; i > 0;) {
							i--;

							try {
								mCallbacksForDeviceList.getBroadcastItem(i)
										.GetDeviceListCallBack();

							} catch (RemoteException e) {
							}
						}
						mCallbacksForDeviceList.finishBroadcast();

					} catch (IllegalStateException e) {
						if (IsDebug) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				break;
			// arg1 goes unchanged to every set-access callback. A RemoteException ends the loop
			// through the outer catch.
			case TagOfCommonDataCallBackForSetAccessPwrd:
				try {

					final int n = mCallbacksForSetAccess.beginBroadcast();
					for (int i = n; i > 0;) {
						i--;
						mCallbacksForSetAccess.getBroadcastItem(i)
								.GetAccessResultCallBack(msg.arg1);
					}
					mCallbacksForSetAccess.finishBroadcast();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Setup result: arg1 1 is success and 0 is failure. CallbackFunForComData type 106 and
			// the LAN call methods post it. While IsSay is false, only failures of video or listen
			// calls are reported, by toast. While IsSay is true, success starts the encoder unless
			// one is already running. Any other code clears AudioSayId, AudioEncodeType and IsSay,
			// with a toast only for 0.
			case TagOfCommonDataCallBackForClient:
				if (CallType == NetCallType.Video && !IsSay) {
					if (msg.arg1 == 1) {

					} else if (msg.arg1 == 0) {
						xToast.makeText(getApplicationContext(),
								R.string.str_Call_ConnectionVideoFail)
								.show();
					}
				} else if (CallType == NetCallType.VideoAudioIn && !IsSay) {
					if (msg.arg1 == 1) {

					} else if (msg.arg1 == 0) {

						xToast.makeText(getApplicationContext(),
								R.string.str_Call_ConnectionAudioFail)
								.show();
					}
				} else if (IsSay) {
					boolean AudioInviteState = false;
					if (msg.arg1 == 1) {
						AudioInviteState = true;
					} else if (msg.arg1 == 0) {
						xToast.makeText(getApplicationContext(),
								R.string.str_Call_ConnectionAudioFail)
								.show();
						AudioInviteState = false;
					}
					if (!AudioInviteState) {
						AudioSayId = null;
						AudioEncodeType = null;
						IsSay = false;
					} else {
						if (!AudioIsEncode) {
							InitializedToSayAudio();
						}
					}
				}
				break;
			// Server reply to an invite; obj is the call id. For a video call without talk, 2 and
			// 6 mean success and all other codes failure, with toasts for 4 and 5. A failure
			// clears VideioCallId and returns CallType to None after the callbacks hear it. For a
			// listen call only 2 is success, and a failure changes no state here. During talk only
			// 2 is success, and a failure ends the talk state.
			case TagOfCommonDataCallBackForSer:
				try {
					String callId = msg.obj.toString();
					if (CallType == NetCallType.Video && !IsSay) {
						boolean InviteState = true;
						if (msg.arg1 != 2 && msg.arg1 != 6) {
							if (msg.arg1 == 4) {
								xToast.makeText(getApplicationContext(),
										R.string.str_Call_ConnectionFail).show();
							} else if (msg.arg1 == 5) {
								xToast.makeText(getApplicationContext(),
										R.string.str_Call_FailForNoMobileAccess)
										.show();
							}
							InviteState = false;
						}
						try {
							final int VideoN = mCallbacksForVideo.beginBroadcast();
							for (int i = VideoN; i > 0;) {
								i--;
								try {
									mCallbacksForVideo.getBroadcastItem(i)
											.GetDoInviteCallback(0, InviteState,
													callId, msg.arg1);
								} catch (RemoteException e) {
								}
							}
							mCallbacksForVideo.finishBroadcast();
						} catch (IllegalStateException e) {
							if (IsDebug) {
								Log.i(tag, "已经避免提示设备离线后，数据服务继续传递因网络延迟来的视频数据时，导致的崩溃问题");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (!InviteState) {
							VideioCallId = null;
							CallType = NetCallType.None;
						}
					} else if (CallType == NetCallType.VideoAudioIn && !IsSay) {
						boolean AudioInviteState = false;
						if (msg.arg1 == 2) {
							AudioInviteState = true;
						} else if (msg.arg1 == 4) {
							xToast.makeText(getApplicationContext(),
									R.string.str_Call_Aduio_ConnectionFail)
									.show();
						}
						try {
							final int VideoN = mCallbacksForVideo.beginBroadcast();
							for (int i = VideoN; i > 0;) {
								i--;
								try {
									mCallbacksForVideo.getBroadcastItem(i)
											.GetDoAudioInviteCallback(
													AudioInviteState, callId);
								} catch (RemoteException e) {
								}
							}
							mCallbacksForVideo.finishBroadcast();
						} catch (IllegalStateException e) {
							if (IsDebug) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (IsSay) {
						boolean AudioSayState = true;
						if (msg.arg1 != 2) {
							if (msg.arg1 == 4) {
								xToast.makeText(getApplicationContext(),
										R.string.str_Call_Aduio_ConnectionFail)
										.show();
							}
							AudioSayState = false;
						}
						try {
							final int VideoN = mCallbacksForVideo.beginBroadcast();
							for (int i = VideoN; i > 0;) {
								i--;
								try {
									mCallbacksForVideo.getBroadcastItem(i)
											.AudioSayCallback(AudioSayState,
													callId);
								} catch (RemoteException e) {
								}
							}
							mCallbacksForVideo.finishBroadcast();
						} catch (IllegalStateException e) {
							if (IsDebug) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (!AudioSayState) {
							AudioSayId = null;
							AudioEncodeType = null;
							IsSay = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Collects the file list in parts. Each message appends obj and "&" to fileInfo, and
			// arg1 1 sends the joined text to the SD file callbacks and empties the buffer. Zero
			// results are never posted. So parts "a", "b", "c" with codes 2, 2, 1 are delivered as
			// "a&b&c&". The LAN case below appends to the same fileInfo.
			case TagOfCommonDataCallBackForWanGetSdFile:
				fileInfo += msg.obj.toString() + "&";
				if (msg.arg1 == 1) {
					final int N = mCallbacksForSdCardFile.beginBroadcast();
					for (int i = 0; i < N; i++) {
						try {
							mCallbacksForSdCardFile.getBroadcastItem(i)
									.GetWanSdFileListCallBack(fileInfo);

						} catch (RemoteException e) {
							break;
						}
					}
					mCallbacksForSdCardFile.finishBroadcast();
					fileInfo = "";
				}
				break;
			// obj's text is printed, then sent to every LAN callback as the Wi-Fi list. A
			// RemoteException stops the loop.
			case TagOfCommonDataCallBackForLanGetWifiInfo: {
				try {
					System.out.println(msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				String list = msg.obj.toString();
				Log.v(tag, "TagOfCommonDataCallBackForLanGetWifiInfo");
				int n = mCallbacksForLan.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						System.out.println("......TagOfCommonDataCallBackForLanGetWifiInfo");
						mCallbacksForLan.getBroadcastItem(i).GetWifiInfo(list);
					} catch (RemoteException e) {
						break;
					}
				}
				mCallbacksForLan.finishBroadcast();
			}
				break;
			// Same collection as the WAN case, but here arg1 is the hkId that
			// CallbackFunForLanDate passed for id "304". The list is sent when that value is 1.
			case TagOfCommonDataCallBackForLanGetSdFile:
				fileInfo += msg.obj.toString() + "&";
				if (msg.arg1 == 1) {
					Log.v(tag, "TagOfCommonDataCallBackForLanGetSdFile");
					int n = mCallbacksForSdCardFile.beginBroadcast();
					for (int i = 0; i < n; i++) {
						try {
							mCallbacksForSdCardFile.getBroadcastItem(i)
									.GetLanSdFileListCallBack(fileInfo);

						} catch (RemoteException e) {
							break;
						}
					}
					mCallbacksForSdCardFile.finishBroadcast();
					fileInfo = "";
				}
				break;
			// obj arrives by two routes: CallbackFunForComData type 120 passes its obj, and
			// CallbackFunForLanDate id "305" passes its audioType argument.
			case TagOfCommonDataCallBackForLanGetAlarmMail: {
				String email = msg.obj.toString();
				Log.v(tag, "TagOfCommonDataCallBackForLanGetAlarmMail");
				int n = mCallbacksForLan.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						mCallbacksForLan.getBroadcastItem(i).GetAlarmMail(
								email);
					} catch (RemoteException e) {
						break;
					}
				}
				mCallbacksForLan.finishBroadcast();
			}
				break;
			// arg1 holds the value argument of type 307, or the hkId argument of LAN id "307".
			// Every LAN callback gets it.
			case TagOfCommonDataCallBackForMenCi: {
				int value = msg.arg1;
				int n = mCallbacksForLan.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						mCallbacksForLan.getBroadcastItem(i).GetMenCiValue(
								value);
					} catch (RemoteException e) {
						break;
					}
				}
				mCallbacksForLan.finishBroadcast();
			}
				break;
			// Same for 308: either the value argument or the hkId of LAN id "308".
			case TagOfCommonDataCallBackForMenCiStatus: {
				int status = msg.arg1;
				int n = mCallbacksForLan.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						mCallbacksForLan.getBroadcastItem(i).GetMenCiStatus(
								status);
					} catch (RemoteException e) {
						break;
					}
				}
				mCallbacksForLan.finishBroadcast();
			}
				break;

			// obj is the semicolon-joined record that CallbackFunForLanDate builds for id "210":
			// id, obj, hkId, ChannelCount, packetcount and audioType.
			case TagOfCommonDataCallBackForNASParam: {
				try {
					System.out.println(msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				String nas = msg.obj.toString();
				Log.v(tag, "TagOfCommonDataCallBackForNASParam");
				int n = mCallbacksForLan.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						mCallbacksForLan.getBroadcastItem(i).GetNasParam(nas);
					} catch (RemoteException e) {
						break;
					}
				}
				mCallbacksForLan.finishBroadcast();
			}
				break;

			// LAN telephone list from id "310", sent as text to every telephone callback.
			case TagOfCommonDataCallBackForTelephone: {
				try {
					System.out.println(msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				String telephones = msg.obj.toString();
				Log.v(tag, "TagOfCommonDataCallBackForTelephone");
				int n = mCallbacksForTelephones.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						mCallbacksForTelephones.getBroadcastItem(i)
								.GetLanTelephonesCallBack(telephones);
					} catch (RemoteException e) {
						break;
					}
				}
				mCallbacksForTelephones.finishBroadcast();
			}
				break;

			// Posted by CallbackFunForComData type 310. The cast needs obj to be a String or null.
			case TagOfCommonDataCallBackForWanTelephone: {
				String string = (String) msg.obj;

				final int N = mCallbacksForTelephones.beginBroadcast();
				for (int i = 0; i < N; i++) {
					try {
						System.out.println("TagOfCommonDataCallBackForWanTelephone........."
								+ string);
						mCallbacksForTelephones.getBroadcastItem(i)
								.GetWanTelephonesCallBack(string);
					} catch (RemoteException e) {
						break;
					}
				}
				mCallbacksForTelephones.finishBroadcast();

			}
			}

		}
	};

	/**
	 * Device id of the current listen or talk call. The WAN close methods pass it to
	 * DoMonCloseDialog together with the call id.
	 */
	private String DevidWithAudio = null;
	String DevId = null;
	/**
	 * Call id from the last video invite. A failing WAN invite reply resets it to null.
	 */
	String VideioCallId = null;
	/**
	 * Id of the listen call; null or empty means there is none, and the close methods check for
	 * that before closing.
	 */
	String AudioCallId = null;
	/**
	 * Id of the talk call, with the same null-or-empty rule.
	 */
	String AudioSayId = null;
	/**
	 * Codec name the decoder thread reads once at start. "G711" and "PCM" are the handled values.
	 */
	String AudioDecodeType = null;
	/**
	 * Codec name the encoder thread reads once at start, with the same two handled values.
	 */
	String AudioEncodeType = null;
	/**
	 * Call state read by the result handlers. It is None, Video after a video invite, or
	 * VideoAudioIn while listening on top of video. Listening can only begin from Video.
	 */
	private NetCallType CallType = NetCallType.None;
	/**
	 * False until the first device list after a login arrives. Login and Quit reset it, and
	 * CallbackFunForGetItem sets it when it tags that first list.
	 */
	private boolean IsLogined = false;
	/**
	 * True from a talk invite until the talk fails or closes. While true, Ser and Client results
	 * are read as talk results, whatever CallType is.
	 */
	private boolean IsSay = false;
	/**
	 * False only between addUser and a registration reply of 9 or 0. While false, CommonData
	 * results are read as registration results.
	 */
	private boolean isLogin = true;
	/**
	 * True from ForgotPwd until its reply of 0 or 1 arrives.
	 */
	private boolean isForgotPwd = false;
	/**
	 * LAN devices found since the last RefreshLan or LAN unregister. CallbackFunForLanDate appends
	 * to it and checks Id to skip devices already listed. ServiceBinder.GetLanTerminalCache
	 * returns this list object itself.
	 */
	public List<TerminalLan> devList = new ArrayList<TerminalLan>();
	String Devid;
	int hkid;
	int ChannelCount;
	String DevType;
	String AudioType;
	String info;
	/**
	 * Passed as the phone type to DoRegistrationPushPhone.
	 */
	private int PhoneType = 6;

	public boolean GetLoginState() {
		return false;
	}

	@Override
	public int RegionOnlineServer() {
		return -1;
	}

	/**
	 * Posts the registration result in arg1; the handler passes it to the first online callback
	 * only. Handler(Looper) needs a looper, so a thread without one posts to the main looper
	 * instead.
	 */
	public void CallbackFunForRegionMonServer(int result) {
		System.out.println("CallbackFunForRegionMonServer................");
		Message msg = new Message();
		msg.what = TagOfRegionMonServerCallBack;
		msg.arg1 = result;
		if (Looper.myLooper() == null) {
			new MessageHandler(Looper.getMainLooper())
					.sendMessage(msg);
		} else {
			new MessageHandler(Looper.myLooper()).sendMessage(msg);
		}
	}

	/**
	 * Maps a native result type to a message tag: 0 for login and account replies, 101 and 102 for
	 * online and offline with the id in obj, 105 and 106 for invite replies, 112 rename, 113
	 * delete, 103 and 114 device adds, 115 access password, 120 alarm mail, 304 WAN SD file parts,
	 * 116 push info, 310 WAN telephones, and 307 and 308 with value in arg1. Unknown types post
	 * nothing and are logged.
	 */
	public void CallbackFunForComData(int type, int result, int value,
			String obj) {
		if (IsDebug) {
			Log.i(tag, "CallbackFunForComData," + type + "," + result);
		}
		Message msg = null;
		if (type == 0) {
			msg = new Message();
			msg.what = TagOfCommonDataCallBack;
			msg.arg1 = result;
		} else if (type == 101) {
			msg = new Message();
			msg.what = TagOfCommonDataCallBackForOnline;
			msg.obj = obj;
		} else if (type == 102) {
			msg = new Message();
			msg.what = TagOfCommonDataCallBackForOffline;
			msg.obj = obj;
		} else if (type == 105) {
			msg = new Message();
			msg.what = TagOfCommonDataCallBackForSer;
			msg.arg1 = result;
			msg.obj = obj;
		} else if (type == 106) {
			msg = new Message();
			msg.what = TagOfCommonDataCallBackForClient;
			msg.arg1 = result;
			msg.obj = obj;
		} else if (type == 107) {
			// Type 107 is handled directly and builds no message, so it also reaches the "tMsg is
			// null" log.
			MyReceiver.getInstance().startPush(getApplicationContext(), obj,
					"" + result);
		} else if (type == 112) {
			msg = new Message();
			msg.what = TagOfCommonDataCallBackForUpdataName;
			msg.arg1 = result;
			msg.obj = obj;
		} else if (type == 113) {
			Log.v(tag, "删除设备");
			msg = new Message();
			msg.what = TagOfCommonDataCallBackForDeleteDev;
			msg.arg1 = result;
			if (result == 1) {
				// A successful delete starts a fresh device list load before the message is
				// posted. The list itself comes back through CallbackFunForGetItem.
				GetDeviceList();
			}
		} else if (type == 114) {
			msg = new Message();
			msg.what = TagOfCommonDataCallBackForAddMyDevice;
			msg.arg1 = result;
			// A successful manager add (result 1) refreshes the device list, as a plain add does.
			if (result == 1) {
				GetDeviceList();
			}
		} else if (type == 115) {
			msg = new Message();
			msg.what = TagOfCommonDataCallBackForSetAccessPwrd;
			msg.arg1 = result;
		} else if (type == 120) {
			msg = new Message();
			msg.what = TagOfCommonDataCallBackForLanGetAlarmMail;
			msg.arg1 = result;
			msg.obj = obj;
		} else if (type == 103) {
			Log.v(tag, "添加设备");
			msg = new Message();
			msg.what = TagOfCommonDataCallBackForAddDevice;
			msg.arg1 = result;
			msg.obj = obj;
			if (result == 1) {
				GetDeviceList();
			}
		} else if (type == 304) {
			// A zero result is dropped, so the WAN file list case never sees arg1 0.
			if (result != 0) {
				msg = new Message();
				msg.what = TagOfCommonDataCallBackForWanGetSdFile;
				msg.arg1 = result;
				msg.obj = obj;
			}
		} else if (type == 116) {
			msg = new Message();
			msg.what = TagOfCommonDataCallBackForGetPushInfo;
			msg.arg1 = result;
			msg.obj = obj;
		} else if (type == 310) {
			msg = new Message();
			msg.what = TagOfCommonDataCallBackForWanTelephone;
			msg.obj = obj;
		} else if (type == 307) {
			msg = new Message();
			msg.what = TagOfCommonDataCallBackForMenCi;
			msg.arg1 = value;
		} else if (type == 308) {
			msg = new Message();
			msg.what = TagOfCommonDataCallBackForMenCiStatus;
			msg.arg1 = value;
		}
		if (msg != null) {
			if (Looper.myLooper() == null) {
				new MessageHandler(Looper.getMainLooper()).sendMessage(msg);
			} else {
				new MessageHandler(Looper.myLooper()).sendMessage(msg);
			}
		} else {
			Log.i(tag, "tMsg is null");
		}
	}

	/**
	 * Stores the reported address in the private "ipFlag" preferences under "ip". commit writes
	 * synchronously on the calling thread.
	 */
	public void CallbackFunForIPRateData(String ip, int arg1, int arg2) {
		getSharedPreferences("ipFlag", Context.MODE_PRIVATE).edit().putString("ip", ip).commit();
		System.out.println("IP=" + ip);
	}

	/**
	 * Copies an SD playback frame and posts it for the video callbacks. A size of 0 or less posts
	 * nothing, and a frame of exactly 334 bytes is dropped. Only the first size bytes of data are
	 * copied, so data must hold at least that many.
	 */
	public void CallbackFunForSdData(byte[] data, int size, int encode,
			int resolution, int iFrame, int turnType) {
		if (size > 0) {
			byte[] copy = new byte[size];
			if (size == 334) {
				return;
			}
			System.arraycopy(data, 0, copy, 0, size);
			System.gc();
			Message msg = new Message();
			msg.what = TagOfGetSdDataCallBack;
			Bundle bundle = new Bundle();
			bundle.putByteArray("CallbackParameterForGetData", copy);
			bundle.putInt("Size", size);
			bundle.putInt("Encode", encode);
			bundle.putInt("Resolution", resolution);
			bundle.putInt("IFrame", iFrame);
			bundle.putInt("TurnType", turnType);
			msg.setData(bundle);
			if (Looper.myLooper() == null) {
				new MessageHandler(Looper.getMainLooper()).sendMessage(msg);
			} else {
				new MessageHandler(Looper.myLooper()).sendMessage(msg);
			}
		}
	}

	/**
	 * Audio frames also go to the AVI recorder while AviIsRecord is true. Other frames are posted
	 * only with non-null data and a positive size. Both paths copy size bytes, so the posted
	 * message owns its array and does not share the caller's buffer.
	 */
	public void CallbackFunForDataServer(String callId, byte[] data, int size,
			int encode, int resolution, int iFrame, int turnType, int time) {
		// a resolution of 0 marks an audio frame
		if (resolution == 0) {
			if (AviIsRecord) {
				sccAviRecordAudio(data, size);
			}
			byte[] copy = new byte[size];
			System.arraycopy(data, 0, copy, 0, size);
			Message msg = new Message();
			msg.what = TagOfGetAudioDataCallBack;
			Bundle bundle = new Bundle();
			bundle.putByteArray("Data", copy);
			bundle.putInt("Size", size);
			msg.setData(bundle);
			if (Looper.myLooper() == null) {
				new MessageHandler(Looper.getMainLooper()).sendMessage(msg);
			} else {
				new MessageHandler(Looper.myLooper()).sendMessage(msg);
			}
		} else if (size > 0 && data != null) {
			byte[] copy = new byte[size];
			System.arraycopy(data, 0, copy, 0, size);
			Message msg = new Message();
			msg.what = TagOfGetDataCallBack;
			Bundle bundle = new Bundle();
			bundle.putString("CallId", callId);
			bundle.putByteArray("CallbackParameterForGetData", copy);
			bundle.putInt("Size", size);
			bundle.putInt("Encode", encode);
			bundle.putInt("Resolution", resolution);
			bundle.putInt("IFrame", iFrame);
			bundle.putInt("TurnType", turnType);
			bundle.putInt("Time", time);
			msg.setData(bundle);
			if (Looper.myLooper() == null) {
				new MessageHandler(Looper.getMainLooper()).sendMessage(msg);
			} else {
				new MessageHandler(Looper.myLooper()).sendMessage(msg);
			}
		}
	}

	/**
	 * Audio from the separate audio path, handled like the resolution-0 branch of
	 * CallbackFunForDataServer. A null data array posts nothing.
	 */
	public void CallbackFunForAudioData(byte[] data, int size, int type) {
		if (data != null) {
			if (AviIsRecord) {
				sccAviRecordAudio(data, size);
			}
			byte[] copy = new byte[size];
			System.arraycopy(data, 0, copy, 0, size);
			Message msg = new Message();
			msg.what = TagOfGetAudioDataCallBack;
			Bundle bundle = new Bundle();
			bundle.putByteArray("Data", copy);
			bundle.putInt("Size", size);
			msg.setData(bundle);
			if (Looper.myLooper() == null) {
				new MessageHandler(Looper.getMainLooper()).sendMessage(msg);
			} else {
				new MessageHandler(Looper.myLooper()).sendMessage(msg);
			}
		}
	}

	public native int RegionMonServer();

	public static native String sccDecodeBuf(String encode);

	/**
	 * Slots for the device list items, indexed by item index. GetDeviceList allocates a fresh
	 * 100-slot array before each load, so valid indexes are 0 to 99. The field is null until the
	 * first GetDeviceList, and items that arrive while it is null are ignored.
	 */
	private String[] CacheCallbackFunForGetItem = null;
	private int CacheCallbackFunForGetItemIndex = -1;
	/**
	 * Parsed device tree of the last list: group entries with children, or single terminals. Each
	 * list replaces it, Quit clears it, and RemoveOfflineTerminal and GetTerminalNameFormCache
	 * search it.
	 */
	private List<TerminalGroup> OnlineTerminalCache = new ArrayList<TerminalGroup>();
	/**
	 * LAN entries that CallbackFunForLanDate removes by hkid when packetcount is 10. QuitLanNow
	 * clears it.
	 */
	private List<TerminalLan> LanTerminalCache = new ArrayList<TerminalLan>();
	WifiInfo wi = new WifiInfo();
	List<WifiInfo> list = new ArrayList<WifiInfo>();
	private List<SdFileInfo> sdFileInfoList = new ArrayList<SdFileInfo>();
	/**
	 * -1. It is the default result of binder methods whose checks fail, and the lower bound for
	 * item indexes.
	 */
	private final int noValue = -1;

	/**
	 * Buffer for SD file list parts, shared by the WAN and LAN file list cases.
	 */
	private String fileInfo = "";

	/**
	 * Stores one item of a device list load. Each item is decoded with the charset name from
	 * Global.getLocal; null, empty or undecodable data gives an empty string. Index 0 is the
	 * trigger: the whole array, filled or not, is parsed into OnlineTerminalCache and the list
	 * message is posted. Items with other indexes must arrive before index 0 to be part of that
	 * parse. Negative indexes are ignored.
	 */
	public void CallbackFunForGetItem(byte[] dataBuf, int index) {
		if (CacheCallbackFunForGetItem != null && index > noValue) {
			CacheCallbackFunForGetItemIndex += 1;
			if (dataBuf != null) {
				if (dataBuf.length > 0) {
					try {
						CacheCallbackFunForGetItem[index] = new String(dataBuf,
								Global.getLocal(this));
					} catch (Exception e) {
						e.printStackTrace();
						CacheCallbackFunForGetItem[index] = "";
					}
				} else {
					CacheCallbackFunForGetItem[index] = "";
				}
			} else {
				CacheCallbackFunForGetItem[index] = "";
			}
			if (index == 0) {
				OnlineTerminalCache = new TerminalResolveData()
						.Doing(CacheCallbackFunForGetItem);
				Message msg = new Message();
				msg.what = TagOfGetDeviceListCallBack;
				// Only the first list after a login gets arg1 = 1, which the handler also sends to
				// the online callbacks. Every list goes to the device list callbacks.
				if (!IsLogined) {
					msg.arg1 = 1;
					IsLogined = true;
				}
				if (Looper.myLooper() == null) {
					new MessageHandler(Looper.getMainLooper())
							.sendMessage(msg);
				} else {
					new MessageHandler(Looper.myLooper()).sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Routes LAN replies by id: "301" Wi-Fi info, "302" push notice, "310" telephones, "210" NAS
	 * record, "307" and "308" values in hkId, "304" SD file parts, and "305" alarm mail carried in
	 * audioType. Any other id is a device announcement for devList. When id or obj is null, only
	 * packetcount 10 has an effect.
	 */
	public void CallbackFunForLanDate(String id, String obj, int hkId,
			int ChannelCount, int packetcount, String audioType) {

		if (id != null && obj != null) {
			if (id.equals("301")) {
				if (obj != null) {
					Message msg = new Message();
					msg.what = TagOfCommonDataCallBackForLanGetWifiInfo;
					msg.obj = obj;
					if (Looper.myLooper() == null) {
						new MessageHandler(Looper.getMainLooper())
								.sendMessage(msg);
					} else {
						new MessageHandler(Looper.myLooper()).sendMessage(msg);
					}
				}
				return;
			}
			if (id.equals("302")) {

				// The push notice gets audioType as its text and hkId as its second argument, in
				// text form.
				MyReceiver.getInstance().startPush(getApplicationContext(),
						audioType, "" + hkId);
				return;
			}

			if (id.equals("310")) {

				Message msg = new Message();
				msg.what = TagOfCommonDataCallBackForTelephone;
				msg.obj = obj;
				if (Looper.myLooper() == null) {
					new MessageHandler(Looper.getMainLooper())
							.sendMessage(msg);
				} else {
					new MessageHandler(Looper.myLooper()).sendMessage(msg);
				}
				return;
			}
			if (id.equals("210")) {
				Message msg = new Message();
				msg.what = TagOfCommonDataCallBackForNASParam;
				msg.arg1 = hkId;
				// For example, id "210", obj "x", hkId 3, ChannelCount 1, packetcount 0 and
				// audioType "PCM" give obj "210;x;3;1;0;PCM".
				msg.obj = id + ";" + obj + ";" + hkId + ";" + ChannelCount
						+ ";" + packetcount + ";" + audioType;
				if (Looper.myLooper() == null) {
					new MessageHandler(Looper.getMainLooper())
							.sendMessage(msg);
				} else {
					new MessageHandler(Looper.myLooper()).sendMessage(msg);
				}
				return;
			}
			if (id.equals("307")) {
				Message msg = new Message();
				msg.what = TagOfCommonDataCallBackForMenCi;
				msg.arg1 = hkId;
				if (Looper.myLooper() == null) {
					new MessageHandler(Looper.getMainLooper())
							.sendMessage(msg);
				} else {
					new MessageHandler(Looper.myLooper()).sendMessage(msg);
				}
				return;
			}
			if (id.equals("308")) {
				Message msg = new Message();
				msg.what = TagOfCommonDataCallBackForMenCiStatus;
				msg.arg1 = hkId;
				if (Looper.myLooper() == null) {
					new MessageHandler(Looper.getMainLooper())
							.sendMessage(msg);
				} else {
					new MessageHandler(Looper.myLooper()).sendMessage(msg);
				}
				return;
			}

			if (id.equals("304")) {
				// hkId also serves as the part code here: 0 posts nothing, and 1 marks the part
				// the handler sends on. sdFileInfoList is reset for every part posted.
				if (hkId != 0) {
					Message msg = new Message();
					msg.what = TagOfCommonDataCallBackForLanGetSdFile;
					msg.arg1 = hkId;
					msg.obj = obj;
					if (Looper.myLooper() == null) {
						new MessageHandler(Looper.getMainLooper())
								.sendMessage(msg);
					} else {
						new MessageHandler(Looper.myLooper()).sendMessage(msg);
					}
					sdFileInfoList = new ArrayList<SdFileInfo>();
				}

			} else if (id.equals("305")) {
				Message msg = new Message();
				msg.what = TagOfCommonDataCallBackForLanGetAlarmMail;
				msg.obj = audioType;
				if (Looper.myLooper() == null) {
					new MessageHandler(Looper.getMainLooper())
							.sendMessage(msg);
				} else {
					new MessageHandler(Looper.myLooper()).sendMessage(msg);
				}

			} else {
				// A device id already in devList adds nothing. A "hkdvr" device becomes one entry
				// per channel from 1 to ChannelCount, named id-channel, and each is posted at
				// once. Id "D7" with ChannelCount 3 adds D7-1, D7-2 and D7-3 and returns after the
				// third. A ChannelCount of 0 or less adds nothing. Any other type becomes one
				// entry named id, with ChannelCount as its channel, posted once through IsAdd.
				boolean ResolveRlt = false;
				boolean IsAdd = false;
				for (int index = 0; index < devList.size(); index++) {
					if (devList.get(index).Id.equals(id)) {
						ResolveRlt = true;
						break;
					}
				}
				if (!ResolveRlt) {
					if (obj.equals("hkdvr")) {
						for (int i = 1; i <= ChannelCount; i++) {
							TerminalLan tl = new TerminalLan();
							tl.HKID = hkId;
							tl.Id = id;
							tl.videoType = obj;
							tl.setAudioType(audioType);
							tl.setChannel(i);
							tl.Name = id + "-" + i;
							devList.add(tl);
							Message msg = new Message();
							msg.what = TagOfGetLanDateCallBack;
							Bundle bundle = new Bundle();
							bundle.putString("devid", id);
							bundle.putString("Name", id + "-" + i);
							bundle.putInt("hkid", hkId);
							bundle.putInt("ChannelCount", i);
							bundle.putString("DevType", obj);
							bundle.putString("AudioType", audioType);
							msg.setData(bundle);
							if (Looper.myLooper() == null) {
								new MessageHandler(Looper.getMainLooper())
										.sendMessage(msg);
							} else {
								new MessageHandler(Looper.myLooper())
										.sendMessage(msg);
							}
							if (i == ChannelCount) {
								return;
							}

						}
					} else {
						TerminalLan tl = new TerminalLan();
						tl.HKID = hkId;
						tl.Id = id;
						tl.videoType = obj;
						tl.setAudioType(audioType);
						tl.setChannel(ChannelCount);
						tl.Name = id;
						devList.add(tl);
						IsAdd = true;
					}
				}
				if (IsAdd) {
					Message msg = new Message();
					msg.what = TagOfGetLanDateCallBack;
					System.out.println("CallbackFunForLanDate:" + id);
					Bundle bundle = new Bundle();
					bundle.putString("devid", id);
					bundle.putInt("hkid", hkId);
					bundle.putInt("ChannelCount", ChannelCount);
					bundle.putString("DevType", obj);
					bundle.putString("AudioType", audioType);
					bundle.putString("Name", id);
					msg.setData(bundle);
					if (Looper.myLooper() == null) {
						new MessageHandler(Looper.getMainLooper())
								.sendMessage(msg);
					} else {
						new MessageHandler(Looper.myLooper()).sendMessage(msg);
					}

				}

			}
		} else {
			if (packetcount == 10) {
				// Needs a positive hkId and a non-empty cache. The loop removes the matching entry
				// and breaks at once, so it never goes on over the shifted list. The posted LAN
				// message has no Bundle data.
				if (hkId > 0 && LanTerminalCache.size() > 0) {
					for (int index = 0; index < LanTerminalCache.size(); index++) {
						TerminalLan lt = LanTerminalCache.get(index);
						if (lt.HKID == hkId) {
							LanTerminalCache.remove(lt);
							Message msg = new Message();
							msg.what = TagOfGetLanDateCallBack;
							msg.obj = info;
							if (Looper.myLooper() == null) {
								new MessageHandler(Looper.getMainLooper())
										.sendMessage(msg);
							} else {
								new MessageHandler(Looper.myLooper())
										.sendMessage(msg);
							}
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Finds the trimmed device id in OnlineTerminalCache and marks that terminal offline; the
	 * entry stays in the cache. A group entry is searched through its children, skipping children
	 * of type None or Group. A non-group entry is compared itself unless its type is None. The
	 * first match ends both loops and returns true. A null id or an empty cache gives false.
	 */
	public Boolean RemoveOfflineTerminal(String DevidValue) {
		Boolean DevRlt = false;
		if (DevidValue != null) {
			DevidValue = DevidValue.trim();
			if (OnlineTerminalCache != null) {
				int GroupLen = OnlineTerminalCache.size();
				if (GroupLen > 0) {
					Terminal child;
					Terminal groupTerminal;
					TerminalGroup terminalGroup;
					for (int groupIndex = 0; groupIndex < GroupLen && !DevRlt; groupIndex++) {
						terminalGroup = OnlineTerminalCache.get(groupIndex);
						if (terminalGroup != null) {
							groupTerminal = terminalGroup.getGroup();
							if (groupTerminal.Type == Terminal.TerminalType.Group) {
								List<Terminal> children = terminalGroup.getChild();
								if (children != null) {
									int TLen = children.size();
									for (int childIndex = 0; childIndex < TLen; childIndex++) {
										child = children.get(childIndex);
										if (child.Type != Terminal.TerminalType.None
												&& child.Type != Terminal.TerminalType.Group) {
											if (child.getDevId().equals(DevidValue)) {
												child.setOnlineState(false);
												DevRlt = true;
												break;
											}
										}
									}
								}
							} else {
								if (groupTerminal.Type != Terminal.TerminalType.None) {

									if (groupTerminal.getDevId().equals(DevidValue)) {
										groupTerminal.setOnlineState(false);
										DevRlt = true;
										break;
									}
								}
							}
						}
					}
				}
			}
		}
		Log.i(tag, "RemoveFromCache:" + DevRlt);
		return DevRlt;
	}

	@Override
	public List<TerminalLan> GetLanTerminalCache() {
		return null;
	}

	@Override
	public List<TerminalGroup> GetOnlineTerminalCache() {
		return null;
	}

	/**
	 * Returns the trimmed name of the cached terminal with this id, found the same way as in
	 * RemoveOfflineTerminal. With no match, or a match whose name is null, the trimmed id comes
	 * back: " 42 " not in the cache returns "42". A null id returns null.
	 */
	public String GetTerminalNameFormCache(String DevidValue) {
		if (DevidValue != null) {
			DevidValue = DevidValue.trim();
			if (OnlineTerminalCache != null) {
				int GroupLen = OnlineTerminalCache.size();
				if (GroupLen > 0) {
					Terminal child;
					Terminal groupTerminal;
					TerminalGroup terminalGroup;
					boolean DevRlt = false;
					for (int groupIndex = 0; groupIndex < GroupLen && !DevRlt; groupIndex++) {
						terminalGroup = OnlineTerminalCache.get(groupIndex);
						if (terminalGroup != null) {
							groupTerminal = terminalGroup.getGroup();
							if (groupTerminal.Type == Terminal.TerminalType.Group) {
								List<Terminal> children = terminalGroup.getChild();
								if (children != null) {
									int TLen = children.size();
									for (int childIndex = 0; childIndex < TLen; childIndex++) {
										child = children.get(childIndex);
										if (child.Type != Terminal.TerminalType.None
												&& child.Type != Terminal.TerminalType.Group) {
											if (child.getDevId().equals(DevidValue)) {
												if (child.getName() != null) {
													DevidValue = child.getName()
															.trim();
												}
												DevRlt = true;
												break;
											}
										}
									}
								}
							} else {
								if (groupTerminal.Type != Terminal.TerminalType.None) {

									if (groupTerminal.getDevId().equals(DevidValue)) {
										if (groupTerminal.getName() != null) {
											DevidValue = groupTerminal.getName().trim();
										}
										DevRlt = true;
										break;
									}
								}
							}
						}
					}
				}
			}
		}
		return DevidValue;
	}

	/**
	 * Starts a device list load. The fresh 100-slot array and the counter reset come first, so
	 * items for this load fill an empty array. Returns the result of GetItem(0).
	 */
	@Override
	public int GetDeviceList() {
		CacheCallbackFunForGetItem = new String[100];
		CacheCallbackFunForGetItemIndex = -1;
		return GetItem(0);
	}

	/**
	 * The service's own registration methods do nothing. Clients register through ServiceBinder,
	 * which fills the RemoteCallbackLists.
	 */
	@Override
	public void registerCallback(IOnlineServiceCallback cb) {
	}

	@Override
	public void unregisterCallback(IOnlineServiceCallback cb) {
	}

	@Override
	public void registerCallback(ILanServiceCallback cb) {
	}

	@Override
	public void unregisterCallback(ILanServiceCallback cb) {
	}

	@Override
	public void registerCallback(IVideoServiceCallback cb) {
	}

	@Override
	public void unregisterCallback(IVideoServiceCallback cb) {
	}

	@Override
	public void registerCallback(IDeviceListServiceCallback cb) {
	}

	@Override
	public void unregisterCallback(IDeviceListServiceCallback cb) {
	}

	@Override
	public void registerCallback(ITelephonesCallback cb) {
	}

	@Override
	public void registerCallback(ISdFileCallback cb) {
	}

	@Override
	public void unregisterCallback(ISdFileCallback cb) {
	}

	@Override
	public void unregisterCallback(ITelephonesCallback cb) {
	}

	@Override
	public void registerCallback(ISetAccessCallback cb) {
	}

	@Override
	public void unregisterCallback(ISetAccessCallback cb) {
	}

	/**
	 * The binder that onBind hands out, and the interface clients actually call. Each method
	 * checks its arguments, keeps the service's call state fields in step, and calls the outer
	 * instance's native method. Results that arrive later go through the CallbackFun* methods and
	 * MessageHandler. Invalid arguments mostly return noValue or an empty string without a native
	 * call.
	 */
	public class ServiceBinder extends Binder implements IServiceCall {
		private String UpdateURL = null;

		public void registerCallback(ILanServiceCallback cb) {
			if (cb != null)
				mCallbacksForLan.register(cb);
		}

		/**
		 * Clears devList before unregistering, even for a null callback, so the next LAN discovery
		 * lists every device again.
		 */
		public void unregisterCallback(ILanServiceCallback cb) {
			devList.clear();
			if (cb != null)
				mCallbacksForLan.unregister(cb);
		}

		@Override
		public void registerCallback(IOnlineServiceCallback cb) {
			if (cb != null)
				mCallbacks.register(cb);
		}

		@Override
		public void unregisterCallback(IOnlineServiceCallback cb) {
			if (cb != null) {
				mCallbacks.unregister(cb);
				Log.i(tag, "互联网模式,unregisterCallback");
			}

		}

		@Override
		public void registerCallback(IDeviceListServiceCallback cb) {
			if (cb != null)
				mCallbacksForDeviceList.register(cb);

		}

		@Override
		public void unregisterCallback(IDeviceListServiceCallback cb) {
			if (cb != null)
				mCallbacksForDeviceList.unregister(cb);
		}

		@Override
		public void registerCallback(IVideoServiceCallback cb) {
			if (cb != null)
				mCallbacksForVideo.register(cb);
		}

		@Override
		public void unregisterCallback(IVideoServiceCallback cb) {
			if (cb != null) {
				mCallbacksForVideo.unregister(cb);
			}
		}

		@Override
		public void registerCallback(ITelephonesCallback cb) {
			if (cb != null)
				mCallbacksForTelephones.register(cb);
		}

		public void registerCallback(ISdFileCallback cb) {
			if (cb != null)
				mCallbacksForSdCardFile.register(cb);
		}

		public void unregisterCallback(ISdFileCallback cb) {
			if (cb != null)
				mCallbacksForSdCardFile.unregister(cb);
		}

		@Override
		public void unregisterCallback(ITelephonesCallback cb) {
			if (cb != null)
				mCallbacksForTelephones.unregister(cb);
		}

		@Override
		public void registerCallback(ISetAccessCallback cb) {
			if (cb != null)
				mCallbacksForSetAccess.register(cb);
		}

		@Override
		public void unregisterCallback(ISetAccessCallback cb) {
			if (cb != null)
				mCallbacksForSetAccess.unregister(cb);
		}

		/**
		 * Resets IsShowLogin_Error and starts the login. It then clears IsLogined, so the next
		 * device list is tagged as the first one after this login. The login outcome arrives later
		 * as a CommonData message.
		 */
		public int Login(String Account, String Password, String Server) {
			IsShowLogin_Error = false;
			int result = StartLogin(Account, Password, Server);
			IsLogined = false;
			return result;
		}

		@Override
		public int RegionOnlineServer() {

			return OnlineService.this.RegionMonServer();
		}

		/**
		 * Sets up a rate check: initialize, register each test server host, then start the check
		 * with an empty group name. CheckIPTask runs this on an AsyncTask worker thread rather
		 * than on the caller's thread.
		 */
		private void checkIPAdd() {
			sccInitIPRate();
			String[] ips = { "node1.relay.example", "node2.relay.example",
					"node3.relay.example", "node4.relay.example", "node5.relay.example",
					"node6.relay.example", "node7.relay.example", "node8.relay.example" };
			for (int i = 0; i < ips.length; i++) {
				sccAddTestSrvIP(ips[i]);
			}
			sccStartCheckRate("");

		}

		class CheckIPTask extends AsyncTask<Void, Void, Void> {

			@Override
			protected Void doInBackground(Void... params) {
				checkIPAdd();
				return null;
			}

		}

		/**
		 * Same steps as the service's own GetDeviceList: a fresh array, a reset counter, then
		 * GetItem(0).
		 */
		@Override
		public int GetDeviceList() {
			System.out.println("GetItem..............");
			CacheCallbackFunForGetItem = new String[100];
			CacheCallbackFunForGetItemIndex = -1;
			return GetItem(0);
		}

		/**
		 * Logs out natively, empties the online device cache and clears IsLogined. Returns the
		 * result of QuitSysm.
		 */
		public int Quit() {
			int result = noValue;
			result = QuitSysm();
			Log.d(tag, "Quit," + String.valueOf(result));
			if (OnlineTerminalCache != null)
				OnlineTerminalCache.clear();
			IsLogined = false;
			return result;
		}

		/**
		 * Invites a WAN video stream. A blank device id or password, or a negative channel,
		 * returns "" without a native call. In every case VideioCallId takes the result and
		 * CallType becomes Video before the server replies. A failing reply in the Ser case sets
		 * them back to null and None.
		 */
		@Override
		public String CallVideo(String DevID, String password,
				int intChannelNo, int ResolveRate) {
			String result = "";
			if (intChannelNo > -1 && DevID != null && password != null
					&& DevID.trim().length() > 0
					&& password.trim().length() > 0) {
				result = OnlineService.this.DoInvite(DevID, password,
						intChannelNo, ResolveRate);
			} else {
				result = "";
			}

			VideioCallId = result;
			CallType = NetCallType.Video;
			return result;
		}

		/**
		 * Same checks and state as CallVideo, but asks for SD card playback through
		 * DoMonDowSdData.
		 */
		@Override
		public String CallSdVideo(String DevID, String password,
				int intChannelNo) {
			String result = "";
			if (intChannelNo > -1 && DevID != null && password != null
					&& DevID.trim().length() > 0
					&& password.trim().length() > 0) {
				result = OnlineService.this.DoMonDowSdData(DevID, password,
						intChannelNo);
			} else {
				result = "";
			}
			VideioCallId = result;
			CallType = NetCallType.Video;
			return result;
		}

		/**
		 * Closes talk, then listening, then the video dialog, so the audio calls are closed first.
		 * Returns 0 for any non-blank DevID, whatever the close calls return. A null password
		 * skips the video close itself.
		 */
		public int CloseVideo(String DevID, String password) {
			int result = noValue;
			if (DevID != null && DevID.trim().length() > 0) {
				CloseAudioSay();
				CloseAudio();
				CloseVideoNow(DevID, password);
				result = 0;
			}
			return result;
		}

		/**
		 * Closes the WAN dialog when both strings are non-empty. CallType returns to None whenever
		 * both are non-null, even when one is blank and no close was sent.
		 */
		private int CloseVideoNow(String DevID, String password) {
			int result = noValue;
			if (DevID != null && password != null) {
				if (DevID.trim().length() > 0 && password.length() > 0) {
					OnlineService.this.DoMonCloseDialog(DevID, password);
					result = 0;
				}
				CallType = NetCallType.None;
			}
			return result;
		}

		/**
		 * Starts listening on a WAN video call, which is only possible while CallType is Video. A
		 * null invite result restores Video and clears the codec. A non-empty result becomes the
		 * listen call with the given codec and starts the decoder thread. An empty result sets
		 * AudioCallId to "" and CallType to VideoAudioIn but starts no playback. A failed
		 * precondition changes nothing.
		 */
		@Override
		public void CallAudioListen(String DevID, String AudioType) {
			String result = "";
			if (DevID != null && CallType == NetCallType.Video
					&& DevID.trim().length() > 0) {
				result = OnlineService.this.DoWanAudioInvite(DevID, "", 0, 0);
				AudioCallId = result;
				if (AudioCallId != null) {
					CallType = NetCallType.VideoAudioIn;
					AudioDecodeType = AudioType;
					DevidWithAudio = DevID;
				}
			}
			if (result == null) {
				AudioCallId = null;
				CallType = NetCallType.Video;
				AudioDecodeType = null;
			} else if (result.length() > 0) {
				InitializedToPlayAudio();
			}
		}

		/**
		 * Closes the WAN listen call. Only a 0 result from DoMonCloseDialog clears the listen
		 * state, returns CallType to Video and stops playback. With no listen call it returns
		 * noValue and changes nothing.
		 */
		public int CloseAudio() {
			int result = noValue;
			if (AudioCallId != null && DevidWithAudio != null
					&& DevidWithAudio.length() > 0 && AudioCallId.length() > 0) {
				result = OnlineService.this.DoMonCloseDialog(DevidWithAudio,
						AudioCallId);
			}
			if (result == 0) {
				AudioCallId = null;
				CallType = NetCallType.Video;
				AudioDecodeType = null;
				DevidWithAudio = null;
				StopPlayAudio();
			}
			return result;
		}

		/**
		 * Sends a WAN talk invite and sets IsSay before the reply arrives, so the Ser and Client
		 * results are read as talk results. Recording does not start here: the Client case starts
		 * the encoder on code 1. A failure in the Client or Ser case clears the talk state.
		 */
		@Override
		public void CallAudioSay(String DevID, String AudioType) {

			if (DevID != null && AudioType != null
					&& DevID.trim().length() > 0) {
				IsSay = true;
				AudioEncodeType = AudioType;
				AudioSayId = OnlineService.this.DoWanAudioSayInvite(DevID, "",
						0, 0);
				DevidWithAudio = DevID;
			}
		}

		/**
		 * Closes the WAN talk call. On a 0 result the talk state is cleared and the encoder thread
		 * is stopped and joined. Any other result leaves IsSay set and the encoder running.
		 */
		public int CloseAudioSay() {
			int result = -1;
			if (DevidWithAudio != null && AudioSayId != null) {
				if (DevidWithAudio.trim().length() > 0 && AudioSayId.length() > 0) {
					result = OnlineService.this.DoMonCloseDialog(DevidWithAudio,
							AudioSayId);
				}
			}
			if (result == 0) {
				AudioSayId = null;
				AudioEncodeType = null;
				IsSay = false;
				StopSayAudio();
			}
			return result;
		}

		@Override
		public int RegionVideoDataServer() {
			return OnlineService.this.RegionDataServer();
		}

		@Override
		public List<TerminalGroup> GetOnlineTerminalCache() {
			return OnlineTerminalCache;
		}

		/**
		 * Calls SetPTZ only with a non-blank id and a direction and Param of 0 or more; anything
		 * else returns noValue.
		 */
		@Override
		public int ControlPTZA(String DevId, int direction, int Param) {
			int result = noValue;
			if (DevId != null && DevId.trim().length() > 0 && direction > -1
					&& Param > -1) {
				result = SetPTZ(DevId, direction, Param);
			}
			return result;
		}

		/**
		 * Only Focal 0 or 1 is sent, with a non-blank id and a Param of 0 or more. Anything else
		 * returns noValue.
		 */
		public int Focal(String DevId, int Focal, int Param) {
			int result = noValue;
			if (DevId != null && DevId.trim().length() > 0 && Param > -1) {
				if ((Focal == 1) || (Focal == 0)) {
					result = SetFU(DevId, Focal, Param);
				}
			}
			return result;
		}

		/**
		 * Maps the cruise type to a native mode: Stop 0, Horizontally 1, Vertically 2, Full 3. A
		 * null or other type leaves Mode at -1, which the range check rejects, so noValue comes
		 * back.
		 */
		@Override
		public int CruiseControl(String DevId, int Param, CruiseControlType type) {

			int result = noValue;
			if (DevId != null && DevId.trim().length() > 0 && Param > -1) {
				int Mode = -1;
				if (type == CruiseControlType.Horizontally) {
					Mode = 1;
				} else if (type == CruiseControlType.Vertically) {
					Mode = 2;
				} else if (type == CruiseControlType.Full) {
					Mode = 3;
				} else if (type == CruiseControlType.Stop) {
					Mode = 0;
				}
				if (Mode > -1 && Mode < 4) {
					result = OnlineService.this.AutoControl(DevId, Mode, Param);
				}
			}
			return result;
		}

		/**
		 * Presets are numbered 1 to 16. IsTrueOrFalse true sends switch 2 and false sends 1, so
		 * Preposition(id, 5, true) calls Preset(id, 2, 5).
		 */
		public int Preposition(String DevId, int Preposition,
				boolean IsTrueOrFalse) {
			int result = noValue;
			if (DevId != null && DevId.trim().length() > 0 && Preposition > 0
					&& Preposition < 17) {
				result = OnlineService.this.Preset(DevId,
						IsTrueOrFalse ? 2 : 1, Preposition);
			}
			return result;
		}

		/**
		 * Same rules as Focal; the call goes to Aperture.
		 */
		public int Diaphragm(String DevId, int Diaphragm, int Param) {
			int result = noValue;
			if (DevId != null && DevId.trim().length() > 0 && Param > -1) {
				if ((Diaphragm == 1) || (Diaphragm == 0)) {
					result = OnlineService.this.Aperture(DevId, Diaphragm,
							Param);
				}
			}
			return result;
		}

		@Override
		public int RegionLanServer() {
			return LanInit();
		}

		@Override
		public List<TerminalLan> GetLanTerminalCache() {
			return devList;
		}

		/**
		 * Empties devList and starts a LAN search. On a 0 result it posts a LAN message without
		 * data, which the handler passes to each LAN callback as an empty entry.
		 */
		@Override
		public int RefreshLan() {
			if (devList != null) {
				devList.clear();
			}
			int result = LanPresent();
			if (result == 0) {
				Message msg = new Message();
				msg.what = TagOfGetLanDateCallBack;
				if (Looper.myLooper() == null) {
					new MessageHandler(Looper.getMainLooper())
							.sendMessage(msg);
				} else {
					new MessageHandler(Looper.myLooper()).sendMessage(msg);
				}
			}
			return result;
		}

		/**
		 * Invites a LAN video stream and posts the outcome as a Client message. arg1 is 0 for a
		 * null result and 1 otherwise, and obj is "hkid->channel", for example "5->0" for hkid 5
		 * and channel 0. hkid must be positive, the channel 0 or more and devid non-blank.
		 * Otherwise "" is returned, no message is posted and CallType is untouched, though
		 * VideioCallId still becomes "".
		 */
		@Override
		public String CallLanVideo(int hkid, String devid, int ChannelNo,
				int ResolveRate) {
			String result = "";
			if (ChannelNo > -1 && hkid > 0 && devid != null
					&& devid.trim().length() > 0) {
				result = (OnlineService.this.DoLanInvite(hkid, devid,
						ChannelNo, ResolveRate));
				Message msg = new Message();
				if (result == null) {
					msg.arg1 = 0;
				} else {
					msg.arg1 = 1;
				}
				VideioCallId = result;
				CallType = NetCallType.Video;
				msg.what = TagOfCommonDataCallBackForClient;
				msg.obj = String.valueOf(hkid) + "->" + String.valueOf(ChannelNo);
				if (Looper.myLooper() == null) {
					new MessageHandler(Looper.getMainLooper()).sendMessage(msg);
				} else {
					new MessageHandler(Looper.myLooper()).sendMessage(msg);
				}
			}
			VideioCallId = result;
			return result;
		}

		/**
		 * Like CallLanVideo but for SD playback. CallType is not changed, and the Client message
		 * has no obj.
		 */
		@Override
		public String CallLanSdVideo(int hkid, String devid, int ChannelNo) {
			String result = "";
			if (ChannelNo > -1 && hkid > 0 && devid != null
					&& devid.trim().length() > 0) {
				result = (DoLanDowSdData(hkid, devid, ChannelNo));
				Message msg = new Message();
				if (result == null) {
					msg.arg1 = 0;
				} else {
					msg.arg1 = 1;
				}
				VideioCallId = result;
				msg.what = TagOfCommonDataCallBackForClient;
				if (Looper.myLooper() == null) {
					new MessageHandler(Looper.getMainLooper()).sendMessage(msg);
				} else {
					new MessageHandler(Looper.myLooper()).sendMessage(msg);
				}
			}
			VideioCallId = result;
			return result;
		}

		/**
		 * Stops playback first, then closes the listen and talk calls, then the video call.
		 * Returns the result of DoLanClose, or noValue when the call id is missing.
		 */
		@Override
		public int CloseVideoLan(String callID) {
			StopPlayAudio();
			CloseAudioLan();
			CloseAudioSayLan();
			int result = noValue;
			if (callID != null && callID.length() > 0) {
				result = DoLanClose(callID);
			}
			return result;
		}

		@Override
		public int getLanReadSdData(int hkid, int filecount, int year, int time) {
			return DoLanReadSdData(hkid, filecount, year, time);
		}

		@Override
		public int getWanReadSdData(String devDomain, int devId, int year,
				int time) {
			return DoMonSDReadData(devDomain, devId, year, time);
		}

		@Override
		public int ReSdDataServer() {
			return RegionSdDataServer();
		}

		@Override
		public int RegionAudioDataServer() {
			return RegionAudioServer();
		}

		@Override
		public int LocalMonUpdateResolution(String callID, int hkid,
				int resolution, int time, int msPerCallBack) {
			return OnlineService.this.DoLocalMonUpdateResolution(callID, hkid, 
					resolution, time, msPerCallBack);
		}

		@Override
		public int MonUpdateResolution(String devDomain, int res, int resTime,
				int mspercallback) {
			return OnlineService.this.DoMonUpdateResolution(devDomain, res,
					resTime, mspercallback);
		}

		/**
		 * LAN listening needs a positive hkid and a CallType of Video. Unlike the WAN version,
		 * success starts the decoder right away. The outcome is also posted as a Client message
		 * with the hkid as obj. A failure leaves CallType at Video.
		 */
		@Override
		public void CallAudioListenLan(int hkid, String AudioType) {
			if (hkid > 0 && CallType == NetCallType.Video) {
				String result = OnlineService.this.DoLanAudioInvite(hkid, "", 0, 0);
				Message msg = new Message();
				if (result == null) {
					msg.arg1 = 0;
					AudioCallId = null;
					CallType = NetCallType.Video;
					AudioDecodeType = null;
				} else {
					msg.arg1 = 1;
					AudioCallId = result;
					AudioDecodeType = AudioType;
					CallType = NetCallType.VideoAudioIn;
					InitializedToPlayAudio();
				}
				msg.what = TagOfCommonDataCallBackForClient;
				msg.obj = String.valueOf(hkid);
				if (Looper.myLooper() == null) {
					new MessageHandler(Looper.getMainLooper()).sendMessage(msg);
				} else {
					new MessageHandler(Looper.myLooper()).sendMessage(msg);
				}
			}
		}

		/**
		 * Clears the decoder flag before anything else, so the playback loop ends even when the
		 * close fails. Only a 0 result from DoLanClose joins the thread, empties the queue and
		 * resets the listen state. Otherwise AudioCallId and CallType stay as they were.
		 */
		@Override
		public int CloseAudioLan() {
			int result = noValue;
			AudioIsDecode = false;
			if (AudioCallId != null && AudioCallId.length() > 0) {

				result = DoLanClose(AudioCallId);
				Log.i(tag, "CloseAudioLan..........." + AudioCallId + ".." + result);
				if (result == 0) {
					StopPlayAudio();
					AudioCallId = null;
					CallType = NetCallType.Video;
					AudioDecodeType = null;
				}
			}
			return result;
		}

		/**
		 * Sets the talk state, sends the LAN talk invite and posts the outcome as a Client
		 * message. Code 1 makes the handler start the encoder; code 0 makes it clear the talk
		 * state.
		 */
		@Override
		public void CallAudioSayLan(int hkid, String AudioType) {
			if (hkid > 0 && AudioType != null) {
				IsSay = true;
				AudioEncodeType = AudioType;
				String result = OnlineService.this.DoLanAudioSayInvite(hkid, "", 0, 0);
				Message msg = new Message();
				if (result == null) {
					msg.arg1 = 0;
					AudioSayId = null;
				} else {
					msg.arg1 = 1;
					AudioSayId = result;
					System.out.println("CallAudioSayLan.........." + AudioSayId
							+ "...." + hkid);
				}
				msg.what = TagOfCommonDataCallBackForClient;
				msg.obj = String.valueOf(hkid);
				if (Looper.myLooper() == null) {
					new MessageHandler(Looper.getMainLooper()).sendMessage(msg);
				} else {
					new MessageHandler(Looper.myLooper()).sendMessage(msg);
				}
			}
		}

		/**
		 * Clears the encoder flag first, so recording stops after its current read whatever the
		 * close returns. There is no join, so the thread may still be releasing the recorder when
		 * this method returns. The talk state is cleared only on a 0 result.
		 */
		@Override
		public int CloseAudioSayLan() {
			int result = noValue;
			AudioIsEncode = false;
			if (AudioSayId != null && AudioSayId.length() > 0) {
				result = DoLanClose(AudioSayId);
				Log.i(tag, "CloseAudioSayLan..........." + result + "......" + AudioSayId);
				if (result == 0) {
					AudioSayId = null;
					AudioEncodeType = null;
					IsSay = false;
				}
			}
			return result;
		}

		/**
		 * Requires a positive hkid and a direction and Param of 0 or more.
		 */
		@Override
		public int ControlPTZALan(int hkid, int direction, int Param) {
			int result = noValue;
			if (hkid > 0 && direction > -1 && Param > -1) {
				result = LanSetPTZ(hkid, direction, Param);
			}
			return result;
		}

		@Override
		public int FocalLan(int hkid, int Focal, int Param) {
			int result = noValue;
			if (hkid > 0 && Param > -1) {
				if ((Focal == 1) || (Focal == 0)) {
					result = LanSetFU(hkid, Focal, Param);
				}
			}
			return result;
		}

		/**
		 * Same mode mapping as CruiseControl. Here an hkid of 0 passes the check, as it does in
		 * PrepositionLan.
		 */
		@Override
		public int CruiseControlLan(int hkid, int Param,
				CruiseControlType enumCruiseControl) {
			int result = noValue;
			if (hkid > -1 && Param > -1) {
				int Mode = -1;

				if (enumCruiseControl == CruiseControlType.Horizontally) {
					Mode = 1;
				} else if (enumCruiseControl == CruiseControlType.Vertically) {
					Mode = 2;
				} else if (enumCruiseControl == CruiseControlType.Full) {
					Mode = 3;
				} else if (enumCruiseControl == CruiseControlType.Stop) {
					Mode = 0;
				}
				if (Mode > -1 && Mode < 4) {
					result = LanAutoControl(hkid, Mode, Param);
				}
			}
			return result;
		}

		/**
		 * Presets 1 to 16; true sends switch 2 and false sends 1, as in Preposition.
		 */
		@Override
		public int PrepositionLan(int hkid, int Preposition,
				boolean IsTrueOrFalse) {
			int result = noValue;
			if (hkid > -1 && Preposition > 0 && Preposition < 17) {
				result = LanPreset(hkid, IsTrueOrFalse ? 2 : 1, Preposition);
			}
			return result;
		}

		@Override
		public int DiaphragmLan(int hkid, int Diaphragm, int Param) {
			int result = noValue;
			if (hkid > 0 && Param > -1 && (Diaphragm == 1 || Diaphragm == 0)) {
				result = LanAperture(hkid, Diaphragm, Param);
			}
			return result;
		}

		/**
		 * Leaves LAN mode natively and clears LanTerminalCache; devList is left unchanged.
		 */
		@Override
		public int QuitLanNow() {
			int result = QuitLan();
			if (LanTerminalCache != null)
				LanTerminalCache.clear();
			return result;
		}

		/**
		 * Returns 1 when the context reports an active, available network, and -1 otherwise,
		 * including for a null context.
		 */
		@Override
		public int Check(Context context) {
			int result = -1;
			if (context != null) {
				ConnectivityManager manage = ((ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE));
				NetworkInfo activeNetwork = manage.getActiveNetworkInfo();
				if (activeNetwork != null && activeNetwork.isAvailable()) {
					result = 1;
				}
			}
			return result;
		}

		@Override
		public String GetUpdateURL() {
			return UpdateURL;
		}

		/**
		 * TypeID 0 plays the system sound if MuteType.Get allows it and the sound is not already
		 * playing. It also vibrates for 200 ms if ShakeType.Get allows it. Both need the sound
		 * player from onCreate. Any other TypeID plays the camera sound.
		 */
		public void Somatosensory(int TypeID) {
			Context context = getBaseContext();
			if (context != null) {
				if (TypeID == 0) {
					if (music != null) {
						MuteType muteType = new MuteType();
						if (muteType.Get(context)
								&& !music.isPlaying()) {
							music.start();
						}
						ShakeType shakeType = new ShakeType();
						if (shakeType.Get(context)) {
							Virbate(context);
						}
					}
				} else {
					if (camear != null) {
						System.out.println("camear Play");
						camear.start();
					}
				}
			}
		}

		private void Virbate(Context context) {
			if (context != null) {
				Vibrator vibrator = (Vibrator) context
						.getSystemService(Service.VIBRATOR_SERVICE);
				vibrator.vibrate(200);
			}
		}

		/**
		 * The add result arrives later as type 103, where code 1 reloads the device list.
		 */
		public int AddWanDev(String devid, String name, String password,
				int DevType) {

			return OnlineService.this.DoWanAddDev(devid, name, password,
					DevType);
		}

		/**
		 * The result arrives later as type 114, where code 0 shows the failure toast.
		 */
		@Override
		public int AddWanManagerDev(String devid, int DevType) {
			return OnlineService.this.DoWanAddMyDev(devid, DevType);
		}

		/**
		 * Returns the text from GetLanSysInfo for a positive hkid and a non-blank command.
		 * Otherwise, or when the call throws, it returns "".
		 */
		@Override
		public String GetLanInfo(int hkid, String command) {
			String result = "";
			if (hkid > 0 && command != null) {
				try {
					if ((command.trim()).length() > 0) {
						result = OnlineService.this.GetLanSysInfo(hkid, command);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		public int LocalAlarmSensitivity(String devid, int LocalAlarmType,
				int LocalAlarmSensitivity) {
			return DoLocalAlarmSensitivity(devid, LocalAlarmType,
					LocalAlarmSensitivity, 0);
		}

		@Override
		public int WanAlarmSensitivity(String devid, int WanAlarmType) {
			return DoMonAlarmSensitivity(devid, WanAlarmType, 0);
		}

		@Override
		public int SetLanIp(int hkid, int ipType, String IP) {
			return SetLanDevIP(hkid, ipType, IP);
		}

		@Override
		public int GetWifiSsid(int hkid, String devid, int ChannelCount) {
			return DoLanGetWifiSid(hkid, devid, ChannelCount);
		}

		@Override
		public int SetWifiIp(int hkid, int IpConfig, int ChannelCout,
				String IpSsid) {
			return SetLanWifi(hkid, IpConfig, ChannelCout, IpSsid);
		}

		@Override
		public int GetLanDevInfo(int hkid, String devid, int ChannelCout) {

			return GetLanSysDevInfo(hkid, devid, ChannelCout);
		}

		@Override
		public int SetSysInfo(int hkid, int type, String command,
				int ChannelCout) {
			return SetLanSysInfo(hkid, type, command, ChannelCout);
		}

		/**
		 * The rename result arrives later as type 112.
		 */
		@Override
		public int updataDevName(String devid, byte[] dname, int Width,
				int high) {
			return DoWanUpdateDev(devid, dname, Width, high);
		}

		/**
		 * The delete result arrives as type 113, where 1 reloads the device list.
		 */
		@Override
		public int DeleteDev(String devid, int DeleteDevType) {
			return DoWanDeleteDev(devid, DeleteDevType);
		}

		@Override
		public int GetWanDevInfo(String devid, int type) {

			return GetWanSysDevInfo(devid, type);
		}

		@Override
		public int SetWanDevInfo(int type, String devid, String command,
				int ChannelCount) {
			return SetWanSysInfo(type, devid, command, ChannelCount);
		}

		@Override
		public int SetLanSdcard(int hkid, String command) {

			return SetLanSdParam(hkid, command);
		}

		/**
		 * The result arrives as type 115 and goes to the set-access callbacks.
		 */
		@Override
		public int SetAccessPwd(String devId, String oldPwd, int pwdType,
				int time) {

			return DoSetAccessPswd(devId, oldPwd, pwdType, time);
		}

		@Override
		public int SetAccessPwdEX(String devId, String oldPwd, String newPwd,
				int pwdType, int time) {
			return DoSetAccessPswdEX(devId, oldPwd, newPwd, pwdType, time);
		}

		/**
		 * Clears isLogin first, so the registration reply, a CommonData message, is read as a
		 * registration result and not as a login.
		 */
		@Override
		public int addUser(String userAccount, String userPwd, String email,
				String phoneNum) {
			isLogin = false;
			return DoRegistrationUser(userAccount, userPwd, email, phoneNum);
		}

		/**
		 * Horizontally sends type 2 and Vertically type 1. A blank id or any other value returns
		 * -1 without a call.
		 */
		@Override
		public int SetOnlineForVideoReversal(ReversalType enumVideo,
				String DevidOrHKID) {
			if (DevidOrHKID != null && DevidOrHKID.trim().length() > 0) {
				if (enumVideo == ReversalType.Horizontally) {
					return OnlineService.this.DoWanVideoReversal(DevidOrHKID,
							(short) 2, 0);
				} else if (enumVideo == ReversalType.Vertically) {
					return OnlineService.this.DoWanVideoReversal(DevidOrHKID,
							(short) 1, 0);
				}
			}
			return -1;
		}

		/**
		 * Same mapping for LAN; the hkid must be positive.
		 */
		@Override
		public int SetLanForVideoReversal(ReversalType enumVideo, int DevidOrHKID) {
			if (DevidOrHKID > 0) {
				if (enumVideo == ReversalType.Horizontally) {
					return OnlineService.this.DoLocalVideoReversal(DevidOrHKID,
							(short) 2, 0);
				} else if (enumVideo == ReversalType.Vertically) {
					return OnlineService.this.DoLocalVideoReversal(DevidOrHKID,
							(short) 1, 0);
				}
			}
			return -1;
		}

		@Override
		public int SetLocalMailAlarm(int hkid, String email) {
			return DoLocalMonSetAlarmEmail(hkid, email, 0);
		}

		@Override
		public int SetWanMailAlarm(String devId, String email) {
			return DoMonSetAlarmEmail(devId, email, 0);
		}

		@Override
		public int GetLocalMailAlarm(int hkid) {
			return DoLocalMonGetAlarmEmail(hkid, 0);
		}

		@Override
		public int GetWanMailAlarm(String devId) {
			return DoMonGetAlarmEmail(devId, 0);
		}

		@Override
		public int LocalFromatSdCard(int hkid) {
			return DoLocalMonFormatSD(hkid, 0);
		}

		/**
		 * The answer comes back as type 116, where code 0 gives the callbacks null.
		 */
		@Override
		public int GetPushInfo(String deviceId) {
			return DoGetPushPhoneInfo(deviceId);
		}

		/**
		 * Adds the fixed PhoneType to the push registration.
		 */
		@Override
		public int SetOrRegisterPushInfo(String deviceId, String appId,
				int isOpen, int openType, int topType) {
			return DoRegistrationPushPhone(deviceId, appId, PhoneType, isOpen,
					openType, topType);
		}

		@Override
		public int LocalDeleteSdFile(int hkid, int count, String fileName) {
			return DoLocalMonDeletePhoto(hkid, count, fileName);
		}

		@Override
		public int DeleteSdFile(String devDomain, int devOrfile, String fileName) {
			return DoMonDeletePhoto(devDomain, devOrfile, fileName);
		}

		/**
		 * Marks a pending password change and returns 0 at once. The outcome arrives later as a
		 * CommonData message: 0 for success, 1 for failure.
		 */
		@Override
		public int ForgotPwd(String curAccount, String curPwd, String newPwd) {

			isForgotPwd = true;
			DoSetUserPassword(curAccount, curPwd, newPwd);
			return 0;
		}

		@Override
		public int SetLanIoAlarm() {

			return DoLocalMonDevIoAram(0, 0, 0);
		}

		@Override
		public int SetWanIoAlarm() {
			return DoMonDevIoAram(0, 0, 0);
		}

		@Override
		public int Capture(byte[] in, byte[] out, int width, int height) {
			return sccYuv2Rgb(in, out, width, height);
		}

		@Override
		public int SetPlayBg(String callId, byte[] bg, int col, int row) {
			return sccRgb2YUV(callId, bg, col, row);
		}

		@Override
		public int SetLanVideoLevel(int hkid, String callId,
				 int updateType, int res, int msPerCallBack) {
			return DoLanMonSetLevel(hkid, callId, updateType, res, msPerCallBack);
		}

		@Override
		public int SetWanVideoLevel(int ID, String callId, int Resolution,
				int IFrame) {
			return DoMonSetLevel(ID, callId, Resolution, IFrame);
		}

		/**
		 * Sets up the AVI writer. Audio reaches it through the callbacks while AviIsRecord is
		 * true, and video through pushAviRecordVideo.
		 */
		@Override
		public int initAviRecord(int type, int handle, int samplerate,
				int channelcount, int audiobit, String path, String filterAudio) {
			return InitAviInfo(type, handle, samplerate, channelcount,
					audiobit, path, filterAudio);
		}

		@Override
		public int pushAviRecordVideo(byte[] data, int size) {
			return sccAviRecordVideo(data, size);
		}

		@Override
		public int getFTPInfo(String host, int port, int stspCMMType,
				int waitingTime, int timeout) {
			return sccGetLANInfo(host, port, stspCMMType, waitingTime, timeout);
		}

		@Override
		public int setFTPInfo(String host, int port, int waitingTime,
				String userName, int type, int param) {
			return sccSetLANInfo(host, port, waitingTime, userName, type, param);
		}

		@Override
		public int initIpRate() {
			return sccInitIPRate();
		}

		@Override
		public int AddTestSrvIP(String ip) {
			return sccAddTestSrvIP(ip);
		}

		@Override
		public int StartCheckRate(String groupName) {
			return sccStartCheckRate(groupName);
		}

		@Override
		public int GetNasParam(int hkid, int serverType, String strBuf) {
			return sccGetNasParam(hkid, serverType, strBuf);
		}

		@Override
		public int SetNasParam(int hkid, int type, int serverType,
				int syncTime, String strBuf) {
			return sccSetNasParam(hkid, type, serverType, syncTime, strBuf);
		}

		@Override
		public int getLanAlarmPhone(int hkid, int mark) {
			return sccDoGetLanAlarmPhone(hkid, mark);
		}

		@Override
		public int setLanAlarmPhone(int hkid, String phone, int sp) {
			return sccDoSetLanAlarmPhone(hkid, phone, sp);
		}

		@Override
		public int getWanAlarmPhone(String devId, int spNumber) {
			return sccDoGetWanAlarmPhone(devId, spNumber);
		}

		@Override
		public int setWanAlarmPhone(String devId, String phone, int spNumber) {
			return sccDoSetWanAlarmPhone(devId, phone, spNumber);
		}

		/**
		 * Closes the writer through sccRecordClose. AviIsRecord is cleared separately, through
		 * setAviRecord.
		 */
		@Override
		public int closeAviRecordAudio() {
			return sccRecordClose();
		}

		@Override
		public int doLanSendDevInvite(int hkId, String Id, int Channel,
				int VideoQuality) {
			return OnlineService.this.DoLanSendDevInvite(hkId, Id, Channel, VideoQuality);
		}

		@Override
		public int sendDevData(byte[] data, int len, int devId) {
			return SendDevData(data, len, devId);
		}

		/**
		 * Turns the copying of later audio frames into the AVI writer on or off.
		 */
		@Override
		public void setAviRecord(boolean type) {
			AviIsRecord = type;
		}

		@Override
		public boolean isAviRecord() {
			return AviIsRecord;
		}

		@Override
		public int updataPwd(String pwd) {
			return SysUpdatePasswd(pwd);
		}

		@Override
		public void VolumeChanged() {
			OnlineService.this.VolumeChanged();
		}

		@Override
		public int LocalDevUpdate(int hkId, int updatetype, String url,
				int updateVersion) {
			return 0;
		}

		@Override
		public int MonDevUpdate(int hkId, String devId, String url,
				int updateVersion) {
			return 0;
		}
	}

	/**
	 * Native entry points implemented in the libraries the static block loads. The ServiceBinder
	 * wrappers above add the argument checks and state changes around most of them.
	 */
	public static native int sccDoGetLanAlarmPhone(int hkid, int mark);

	public static native int sccDoGetWanAlarmPhone(String devId, int spNumber);

	public static native int sccDoSetLanAlarmPhone(int hkid, String phone, int sp);

	public static native int sccDoSetWanAlarmPhone(String devId, String phone,
			int spNumber);

	public static native int sccGetNasParam(int hkid, int serverType,
			String strBuf);

	public static native int sccSetNasParam(int hkid, int type, int serverType,
			int syncTime, String strBuf);

	public static native int sccYuv2Rgb(byte[] in, byte[] out, int width,
			int height);

	public native String DoInvite(String DevID, String password,
			int intChannelNo, int ResolveRate);

	public native int DoLocalMonUpdateResolution(String callID, int id,
			int type, int res, int time);

	public native int DoMonUpdateResolution(String callID, int uid, int res,
			int time);

	public native String DoLanInvite(int uid, String id, int channlCount,
			int resolve);

	public native int DoLanClose(String callId);

	public native String DoWanAudioInvite(String id, String pass, int vType,
			int resolve);

	public native int DoMonCloseDialog(String id, String callId);

	public native String DoLanAudioInvite(int uid, String id, int vType,
			int resolve);

	public native String DoMonDowSdData(String id, String pass, int channel);

	public native String DoLanAudioSayInvite(int uid, String id, int vType,
			int resolve);

	public native String DoWanAudioSayInvite(String id, String pass, int vType,
			int resolve);

	public native String DoLanDowSdData(int uid, String id, int channel);

	public native int Preset(String DevId, int Switch, int Preposition);

	public native int SetPTZ(String DevId, int PDirection, int ID);

	public native int SetFU(String DevId, int Focal, int Param);

	public native int LanPreset(int hkid, int Switch, int Preposition);

	public native int LanSetFU(int hkid, int Focal, int Num);

	public native int LanSetPTZ(int hkid, int PDirection, int Num);

	public native int Aperture(String DevId, int Focal, int aperture);

	public native int LanAperture(int hkid, int Focal, int Num);

	public native int LanInit();

	public native int LanPresent();

	public native int QuitLan();

	public native int LanAutoControl(int hkid, int PDirection, int Num);

	public native int AutoControl(String DevId, int PDirection, int ID);

	public native int DoGetPushPhoneInfo(String deviceId);

	public native int DoLanGetWifiSid(int hkid, String devid, int channelCount);

	public native int DoLanMonSetLevel(int hkid, String callId,
			int updateType, int res, int msPerCallBack);

	public native int DoLanReadSdData(int hkid, int filecount, int year,
			int time);

	public native int DoLanSendDevInvite(int hkId, String id, int channel,
			int videoQuality);

	public native int DoLocalAlarmSensitivity(String devid, int alarmType,
			int sensitivity, int param);

	public native int DoLocalMonDeletePhoto(int hkid, int count,
			String fileName);

	public native int DoLocalMonDevIoAram(int hkid, int type, int param);

	public native int DoLocalMonFormatSD(int hkid, int param);

	public native int DoLocalMonGetAlarmEmail(int hkid, int param);

	public native int DoLocalMonSetAlarmEmail(int hkid, String email, int param);

	public native int DoLocalVideoReversal(int hkid, short type, int param);

	public native int DoMonAlarmSensitivity(String devid, int alarmType,
			int param);

	public native int DoMonDeletePhoto(String devDomain, int devOrfile,
			String fileName);

	public native int DoMonDevIoAram(int id, int type, int param);

	public native int DoMonGetAlarmEmail(String devId, int param);

	public native int DoMonPenetrateData(String devId, String data, int param);

	public native int DoMonSDReadData(String devDomain, int devId, int year,
			int time);

	public native int DoMonSetAlarmEmail(String devId, String email, int param);

	public native int DoMonSetLevel(int id, String callId, int resolution,
			int iFrame);

	public native int DoRegistrationPushPhone(String deviceId, String appId,
			int phoneType, int isOpen, int openType, int topType);

	public native int DoRegistrationUser(String userAccount, String userPwd,
			String email, String phoneNum);

	public native int DoSetAccessPswd(String devId, String oldPwd, int pwdType,
			int time);

	public native int DoSetAccessPswdEX(String devId, String oldPwd,
			String newPwd, int pwdType, int time);

	public native int DoSetUserPassword(String curAccount, String curPwd,
			String newPwd);

	public native int DoWanAddDev(String devid, String name, String password,
			int devType);

	public native int DoWanAddMyDev(String devid, int devType);

	public native int DoWanDeleteDev(String devid, int deleteDevType);

	public native int DoWanUpdateDev(String devid, byte[] dname, int width,
			int high);

	public native int DoWanVideoReversal(String devid, short type, int param);

	public native int GetItem(int index);

	public native int GetLanSysDevInfo(int hkid, String devid, int channelCount);

	public native String GetLanSysInfo(int hkid, String command);

	public native int GetWanSysDevInfo(String devId, int mark);

	public native String GetWanSysInfo(int mark, String devId);

	public native int InitAviInfo(int type, int handle, int samplerate,
			int channelcount, int audiobit, String path, String filterAudio);

	public native int QuitSysm();

	public native int RegionAudioServer();

	public native int RegionDataServer();

	public native int RegionSdDataServer();

	public native int SetLanDevIP(int hkid, int ipType, String ip);

	public native int SetLanSdParam(int hkid, String command);

	public native int SetLanSysInfo(int hkid, int type, String command,
			int channelCount);

	public native int SetLanWifi(int hkid, int ipConfig, int channelCount,
			String ipSsid);

	public native int SetWanSysInfo(int mark, String devId, String strBuf,
			int operatType);

	public native int StartLogin(String account, String password, String server);

	public native int SysUpdatePasswd(String pwd);

	public native int sccAddTestSrvIP(String ip);

	public native int sccAviRecordAudio(byte[] data, int size);

	public native int sccAviRecordVideo(byte[] data, int size);

	public native int sccGetLANInfo(String host, int port, int stspCMMType,
			int waitingTime, int timeout);

	public native int sccInitIPRate();

	public native int sccRecordClose();

	public native int sccRgb2YUV(String callId, byte[] bg, int col, int row);

	public native int sccSetLANInfo(String host, int port, int waitingTime,
			String userName, int type, int param);

	public native int sccStartCheckRate(String groupName);

	public native int AudioData(byte[] audiodata, int size, int data3,
			String type);

	public native int G711XDecode(byte[] data, int size, byte[] out,
			int data3);

	public native int PCM2G711a(byte[] data, int size, byte[] out,
			int data3, int data4);

	public native int SendDevData(byte[] buf, int len, int devId);

	/**
	 * The service's own IServiceCall methods from here down return fixed values or do nothing.
	 * Clients that bind get ServiceBinder from onBind, and its methods do the work.
	 */
	@Override
	public int AddTestSrvIP(String ip) {
		return -1;
	}

	@Override
	public int AddWanDev(String devid, String name, String password, int devType) {
		return -1;
	}

	@Override
	public int AddWanManagerDev(String devid, int devType) {
		return -1;
	}

	@Override
	public void CallAudioListen(String DevID, String AudioType) {
	}

	@Override
	public void CallAudioListenLan(int hkid, String AudioType) {
	}

	@Override
	public void CallAudioSay(String DevID, String AudioType) {
	}

	@Override
	public void CallAudioSayLan(int hkid, String AudioType) {
	}

	@Override
	public String CallLanSdVideo(int hkid, String devid, int ChannelNo) {
		return "";
	}

	@Override
	public String CallLanVideo(int hkid, String devid, int ChannelNo,
			int ResolveRate) {
		return "";
	}

	@Override
	public String CallSdVideo(String DevID, String password, int intChannelNo) {
		return "";
	}

	@Override
	public String CallVideo(String DevID, String password, int intChannelNo,
			int ResolveRate) {
		return null;
	}

	@Override
	public int Capture(byte[] in, byte[] out, int width, int height) {
		return -1;
	}

	@Override
	public int Check(Context context) {
		return -1;
	}

	@Override
	public int CloseAudio() {
		return -1;
	}

	@Override
	public int CloseAudioLan() {
		return -1;
	}

	@Override
	public int CloseAudioSay() {
		return -1;
	}

	@Override
	public int CloseAudioSayLan() {
		return -1;
	}

	@Override
	public int CloseVideo(String DevID, String password) {
		return -1;
	}

	@Override
	public int CloseVideoLan(String callID) {
		return -1;
	}

	public int CloseVideoNow(String DevID) {
		return -1;
	}

	@Override
	public int ControlPTZA(String DevId, int direction, int Param) {
		return -1;
	}

	@Override
	public int ControlPTZALan(int hkid, int direction, int Param) {
		return -1;
	}

	@Override
	public int CruiseControl(String DevId, int Param, CruiseControlType type) {
		return -1;
	}

	@Override
	public int CruiseControlLan(int hkid, int Param, CruiseControlType type) {
		return -1;
	}

	@Override
	public int DeleteDev(String devid, int DeleteDevType) {
		return -1;
	}

	@Override
	public int DeleteSdFile(String devDomain, int devOrfile, String fileName) {
		return -1;
	}

	@Override
	public int Diaphragm(String DevId, int Diaphragm, int Param) {
		return -1;
	}

	@Override
	public int DiaphragmLan(int hkid, int Diaphragm, int Param) {
		return -1;
	}

	@Override
	public int Focal(String DevId, int Focal, int Param) {
		return -1;
	}

	@Override
	public int FocalLan(int hkid, int Focal, int Param) {
		return -1;
	}

	@Override
	public int ForgotPwd(String curAccount, String curPwd, String newPwd) {
		return -1;
	}

	@Override
	public int GetLanDevInfo(int hkid, String devid, int ChannelCout) {
		return -1;
	}

	@Override
	public String GetLanInfo(int hkid, String command) {
		return "";
	}

	@Override
	public int GetLocalMailAlarm(int hkid) {
		return -1;
	}

	@Override
	public int GetNasParam(int hkid, int serverType, String strBuf) {
		return -1;
	}

	@Override
	public int GetPushInfo(String deviceId) {
		return -1;
	}

	@Override
	public String GetUpdateURL() {
		return "";
	}

	@Override
	public int GetWanDevInfo(String devid, int type) {
		return -1;
	}

	@Override
	public int GetWanMailAlarm(String devId) {
		return -1;
	}

	@Override
	public int GetWifiSsid(int hkid, String devid, int ChannelCount) {
		return -1;
	}

	@Override
	public int LocalAlarmSensitivity(String devid, int LocalAlarmType,
			int LocalAlarmSensitivity) {
		return -1;
	}

	@Override
	public int LocalDeleteSdFile(int hkid, int count, String fileName) {
		return -1;
	}

	@Override
	public int LocalFromatSdCard(int hkid) {
		return -1;
	}

	@Override
	public int LocalMonUpdateResolution(String callID, int hkid,
			int resolution, int time, int msPerCallBack) {
		return -1;
	}

	@Override
	public int Login(String Account, String Password, String Server) {
		return -1;
	}

	@Override
	public int MonUpdateResolution(String devDomain, int res, int resTime,
			int mspercallback) {
		return -1;
	}

	@Override
	public int Preposition(String DevId, int Preposition, boolean IsTrueOrFalse) {
		return -1;
	}

	@Override
	public int PrepositionLan(int hkid, int Preposition, boolean IsTrueOrFalse) {
		return -1;
	}

	@Override
	public int Quit() {
		return -1;
	}

	@Override
	public int QuitLanNow() {
		return -1;
	}

	@Override
	public int ReSdDataServer() {
		return -1;
	}

	@Override
	public int RefreshLan() {
		return -1;
	}

	@Override
	public int RegionAudioDataServer() {
		return -1;
	}

	@Override
	public int RegionLanServer() {
		return -1;
	}

	@Override
	public int RegionVideoDataServer() {
		return -1;
	}

	@Override
	public int SetAccessPwd(String devId, String oldPwd, int pwdType, int time) {
		return -1;
	}

	@Override
	public int SetAccessPwdEX(String devId, String oldPwd, String newPwd,
			int pwdType, int time) {
		return -1;
	}

	@Override
	public int SetLanForVideoReversal(ReversalType enumVideo, int DevidOrHKID) {
		return -1;
	}

	@Override
	public int SetLanIoAlarm() {
		return -1;
	}

	@Override
	public int SetLanIp(int hkid, int ipType, String IP) {
		return -1;
	}

	@Override
	public int SetLanSdcard(int hkid, String command) {
		return -1;
	}

	@Override
	public int SetLanVideoLevel(int hkid, String callId, int updateType,
			int res, int msPerCallBack) {
		return -1;
	}

	@Override
	public int SetLocalMailAlarm(int hkid, String email) {
		return -1;
	}

	@Override
	public int SetNasParam(int hkid, int type, int serverType, int syncTime,
			String strBuf) {
		return -1;
	}

	@Override
	public int SetOnlineForVideoReversal(ReversalType enumVideo,
			String DevidOrHKID) {
		return -1;
	}

	@Override
	public int SetOrRegisterPushInfo(String deviceId, String appId, int isOpen,
			int openType, int topType) {
		return -1;
	}

	@Override
	public int SetPlayBg(String callId, byte[] bg, int col, int row) {
		return -1;
	}

	@Override
	public int SetSysInfo(int hkid, int type, String command, int ChannelCout) {
		return -1;
	}

	@Override
	public int SetWanDevInfo(int type, String devid, String command,
			int ChannelCount) {
		return -1;
	}

	@Override
	public int SetWanIoAlarm() {
		return -1;
	}

	@Override
	public int SetWanMailAlarm(String devId, String email) {
		return -1;
	}

	@Override
	public int SetWanVideoLevel(int ID, String callId, int Resolution,
			int IFrame) {
		return -1;
	}

	@Override
	public int SetWifiIp(int hkid, int IpConfig, int ChannelCout, String IpSsid) {
		return -1;
	}

	@Override
	public void Somatosensory(int TypeID) {
	}

	@Override
	public int StartCheckRate(String groupName) {
		return -1;
	}

	@Override
	public int WanAlarmSensitivity(String devid, int WanAlarmType) {
		return -1;
	}

	@Override
	public int addUser(String userAccount, String userPwd, String email,
			String phoneNum) {
		return -1;
	}

	@Override
	public int closeAviRecordAudio() {
		return -1;
	}

	@Override
	public int doLanSendDevInvite(int hkId, String Id, int Channel,
			int VideoQuality) {
		return -1;
	}

	@Override
	public int getFTPInfo(String host, int port, int stspCMMType,
			int waitingTime, int timeout) {
		return -1;
	}

	@Override
	public int getLanAlarmPhone(int hkid, int mark) {
		return -1;
	}

	@Override
	public int getLanReadSdData(int hkid, int filecount, int year, int time) {
		return -1;
	}

	@Override
	public int getWanAlarmPhone(String devId, int spNumber) {
		return -1;
	}

	@Override
	public int getWanReadSdData(String devDomain, int devId, int year, int time) {
		return -1;
	}

	@Override
	public int initAviRecord(int type, int handle, int samplerate,
			int channelcount, int audiobit, String path, String filterAudio) {
		return -1;
	}

	@Override
	public int initIpRate() {
		return -1;
	}

	@Override
	public boolean isAviRecord() {
		return false;
	}

	@Override
	public int pushAviRecordVideo(byte[] data, int size) {
		return -1;
	}

	@Override
	public int sendDevData(byte[] data, int len, int devId) {
		return -1;
	}

	@Override
	public void setAviRecord(boolean type) {
	}

	@Override
	public int setFTPInfo(String host, int port, int waitingTime,
			String userName, int type, int param) {
		return -1;
	}

	@Override
	public int setLanAlarmPhone(int hkid, String phone, int sp) {
		return -1;
	}

	@Override
	public int setWanAlarmPhone(String devId, String phone, int spNumber) {
		return -1;
	}

	@Override
	public int updataDevName(String devid, byte[] dname, int Width, int high) {
		return -1;
	}

	@Override
	public int updataPwd(String pwd) {
		return -1;
	}

	/**
	 * Sound players that onCreate creates and Somatosensory plays. They are static, so all
	 * instances share them and each onCreate replaces them.
	 */
	private static MediaPlayer music;
	private static MediaPlayer camear;
	/**
	 * The single binder that onBind returns to every client.
	 */
	private ServiceBinder mBinder = new ServiceBinder();
	/**
	 * Each RemoteCallbackList holds one kind of client callback, registered through ServiceBinder
	 * and broadcast to by MessageHandler. Only one broadcast can be open on a list at a time.
	 * beginBroadcast during another one throws IllegalStateException, which is why many handler
	 * cases catch that exception.
	 */
	private final RemoteCallbackList<IOnlineServiceCallback> mCallbacks = new RemoteCallbackList<IOnlineServiceCallback>();
	private final RemoteCallbackList<IDeviceListServiceCallback> mCallbacksForDeviceList = new RemoteCallbackList<IDeviceListServiceCallback>();
	private final RemoteCallbackList<IVideoServiceCallback> mCallbacksForVideo = new RemoteCallbackList<IVideoServiceCallback>();
	private final RemoteCallbackList<ILanServiceCallback> mCallbacksForLan = new RemoteCallbackList<ILanServiceCallback>();
	private final RemoteCallbackList<ISdFileCallback> mCallbacksForSdCardFile = new RemoteCallbackList<ISdFileCallback>();
	private final RemoteCallbackList<ITelephonesCallback> mCallbacksForTelephones = new RemoteCallbackList<ITelephonesCallback>();
	private final RemoteCallbackList<ISetAccessCallback> mCallbacksForSetAccess = new RemoteCallbackList<ISetAccessCallback>();

	/**
	 * Reads the system stream volume once, which gives AudioVolume its first value. It then
	 * creates the two non-looping sound players with that same volume index.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		AudioManager mAudioManager = (AudioManager) this
				.getSystemService(Service.AUDIO_SERVICE);
		int volume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_SYSTEM);
		AudioVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_SYSTEM);
		camear = MediaPlayer.create(getBaseContext(), R.raw.camera);
		camear.setVolume(volume, volume);
		camear.setLooping(false);
		music = MediaPlayer.create(getBaseContext(), R.raw.system);
		music.setVolume(volume, volume);
		music.setLooping(false);

	}

	/**
	 * Every bind gets the same ServiceBinder, so all clients share one call state.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Builds a handler on the same looper choice the callbacks use and calls removeMessages on it
	 * for each listed tag.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		MessageHandler handler = null;
		if (Looper.myLooper() == null) {
			handler = new MessageHandler(Looper.getMainLooper());
		} else {
			handler = new MessageHandler(Looper.myLooper());
		}
		if (handler != null) {
			handler.removeMessages(TagOfRegionMonServerCallBack);
			handler.removeMessages(TagOfGetDeviceListCallBack);
			handler.removeMessages(TagOfGetLanDateCallBack);
			handler.removeMessages(TagOfCommonDataCallBack);
			handler.removeMessages(TagOfCommonDataCallBackForOnline);
			handler.removeMessages(TagOfCommonDataCallBackForOffline);
			handler.removeMessages(TagOfCommonDataCallBackForSer);
			handler.removeMessages(TagOfCommonDataCallBackForClient);
			handler.removeMessages(TagOfCommonDataCallBackForAddDevice);
			handler.removeMessages(TagOfCommonDataCallBackForAddMyDevice);
			handler.removeMessages(TagOfCommonDataCallBackForSetAccessPwrd);
			handler.removeMessages(TagOfCommonDataCallBackForDeleteDev);
			handler.removeMessages(TagOfCommonDataCallBackForUpdataName);
			handler.removeMessages(TagOfCommonDataCallBackForLanGetSdFile);
			handler.removeMessages(TagOfCommonDataCallBackForWanGetSdFile);
			handler.removeMessages(TagOfGetSdDataCallBack);
			handler.removeMessages(TagOfCommonDataCallBackForLanGetAlarmMail);
			handler.removeMessages(TagOfCommonDataCallBackForLanGetWifiInfo);
			handler.removeMessages(TagOfCommonDataCallBackForGetPushInfo);
		}
	}

	@Override
	public int LocalDevUpdate(int hkId, int updatetype, String url,
			int updateVersion) {
		return -1;
	}

	@Override
	public int MonDevUpdate(int hkId, String devId, String url,
			int updateVersion) {
		return -1;
	}

}
