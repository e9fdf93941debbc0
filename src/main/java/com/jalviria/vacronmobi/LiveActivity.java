/*
 * Shows one camera channel's live video in a SurfaceView and lets the user switch channels, go
 * full screen by rotating, and record. onResume calls playVideo for the current channel. Its
 * worker thread finds the device address when Util asks for that, then swaps in a new
 * GetVideoThread_HW run on a one-shot Timer. onPause calls stop, which ends any recording and
 * tears the stream down. The playVideo worker and stop share getVideoThread, m_videoTimer,
 * bIsRunning and CurrCH, and both change them under the activity's lock. Recording goes through
 * the stream object, and stopRecord converts 1080N recordings off the UI thread, reporting to the
 * UI through handler messages 3, 4 and 5.
 */
package com.jalviria.vacronmobi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalviria.vacronmobi.util.Util;
import com.jalviria.vacronmobi.util.ch_res_h264ToMP4;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LiveActivity extends Activity {
	private static final int CH1 = 0;
	private static final int CH2 = 1;

	private static boolean oriChanged = false;

	private LinearLayout ll_video1 = null; // 視訊Layout
	private LinearLayout ll_video2 = null; // 視訊Layout
	private LinearLayout llCH = null; // 頻道Layout
	private ImageButton btn_CH1; // 頻道1按鈕ImageButton
	private ImageButton btn_CH2; // 頻道2按鈕ImageButton
	private SurfaceView sfv_Video = null; // 即時視訊SurfaceView
	/**
	 * Orientation last handled by configurationChanged; repeated events for the same orientation
	 * change nothing.
	 */
	private boolean isPort = true;
	boolean isLandscapeMode = false;

	private GetVideoThread_HW getVideoThread = null; // 背景取得視訊

	private Timer m_videoTimer = null; // 計畫取得視訊時間

	/**
	 * Set true by playVideo and false by stop; a pending playVideo worker reads it under the lock
	 * and starts no stream once it is false.
	 */
	private boolean bIsRunning = false; // 是否顯示視訊
	Display display;
	private String sDeviceIP = ""; // IP
	/**
	 * Index of the selected channel, CH1 (0) or CH2 (1); a playVideo worker whose channel no
	 * longer matches it gives up.
	 */
	private int CurrCH = 0; // 目前頻道
	private TimerTask mShowRecTextTask = null;
	private Timer mShowRecTextTimer = null;
	private RelativeLayout rl_video = null;
	private TextView tvRec = null; // 錄影Layout
	private ProgressBar progBar = null; // 取得視訊時顯示的ProgressBar
	private boolean isRecode = false; // 是否錄影

	private ImageButton ibtn_Recode;
	private ImageButton ibtn_Lock;
	ImageView iv_video_live = null;

	int mScreenHeight;
	int mScreenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are looked up before setListener and init, because both use the buttons and the
		// SurfaceView.
		setContentView(R.layout.activity_live); // 設定layout

		ll_video1 = (LinearLayout) findViewById(R.id.ll_video1);
		ll_video2 = (LinearLayout) findViewById(R.id.ll_video2);
		llCH = (LinearLayout) findViewById(R.id.ll_ch);

		btn_CH1 = (ImageButton) findViewById(R.id.ibtn_ch1);
		btn_CH2 = (ImageButton) findViewById(R.id.ibtn_ch2);

		sfv_Video = (SurfaceView) findViewById(R.id.sfv_video_live);

		rl_video = (RelativeLayout) findViewById(R.id.rl_video);
		tvRec = (TextView) findViewById(R.id.tvRec);
		progBar = (ProgressBar) findViewById(R.id.progressBar);

		ibtn_Recode = (ImageButton) findViewById(R.id.ibtn_record);
		ibtn_Lock = (ImageButton) findViewById(R.id.ibtn_lock);
		iv_video_live = (ImageView) findViewById(R.id.iv_video_live);

		setListener();

		// No stream starts here; onResume, which follows onCreate, calls playVideo for the channel
		// init selected.
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The placeholder background and visibility are restored because onPause's stop(true) hid
		// the surface; message 1 later removes the background.
		sfv_Video
				.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.video_background));
		sfv_Video.setVisibility(View.VISIBLE);

		playVideo(CurrCH);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Passing true hides the surface, and the progress bar is hidden because no stream will
		// report a first frame.
		stop(true);
		progBar.setVisibility(View.GONE);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		// Selects channel 0 and highlights its button.
		setCH(0);
	}

	// 設定頻道
	private void setCH(int int_ch) {
		// Only the index is stored; the caller starts the stream, and any value other than 0
		// highlights the second button.
		CurrCH = int_ch;
		if (int_ch == 0) {
			btn_CH1.setBackgroundColor(Color.parseColor("#00CED1"));
			btn_CH2.setBackgroundColor(Color.parseColor("#00000000"));
		} else {
			btn_CH1.setBackgroundColor(Color.parseColor("#00000000"));
			btn_CH2.setBackgroundColor(Color.parseColor("#00CED1"));
		}
	}

	// 播放視訊
	private void playVideo(final int iCH) {
		try {
			// 顯示進度
			progBar.setVisibility(View.VISIBLE);
			bIsRunning = true;

			new Thread(new Runnable() {
				@Override
				public void run() {

					// Device discovery runs on this worker because each probe can block for up to
					// its 2000 ms timeout.
					if (Util.ISREGET_DEVICE_IP) {
						// 取得手機wifi連接的hotspot IP
						ArrayList<String> wifiList = Util
								.ConnectedToWiFiHotSpotList();
						// 取得目前網路Gateway IP
						String gatewayIP = Util.getGatewayIP(LiveActivity.this);
						if (gatewayIP != null && !gatewayIP.equals("")
								&& !gatewayIP.equals("0.0.0.0")) {
							// The gateway goes first, so it is probed before the hotspot list.
							wifiList.add(0, gatewayIP);
						}
						// 取得設備IP
						sDeviceIP = "";
						// The port recorded depends on which probe succeeded. A reply containing
						// "OK" on 3351 records 3318. A reply on 80, or a non-empty product name
						// from port 80, records 80. If no address answers, an empty address is
						// recorded with port 80, or with 3351 when the list is empty.
						int port = 3351;
						for (int i = 0; i < wifiList.size(); i++) {
							String tmpIP = wifiList.get(i);
							String devType = "";
							// 以設備連接port 3351 來辨識IP
							devType = Util.GetInfo_DeviceType(tmpIP, 2000, 3351);
							if (devType != null && devType.indexOf("OK") >= 0) {
								// 是設備
								sDeviceIP = tmpIP;
								port = 3318;
								break;
							} else {
								// 以設備連接port 80 來辨識IP
								port = 80;
								devType = Util.GetInfo_DeviceType(tmpIP, 2000,
										port);
								if (devType != null
										&& devType.indexOf("OK") >= 0) {
									sDeviceIP = tmpIP;
									break;
								} else {
									// 以port 80 來取得產品名稱
									devType = Util.GetInfo_DeviceType_2(tmpIP,
											port);
									if (devType != null
											&& !devType.equals("")) {
										sDeviceIP = tmpIP;
										break;
									}
								}
							}
						}
						// 記錄IP
						Util.setDeviceIp(sDeviceIP, port);
						Log.d("TAG20201028", "LiveActivity get ip");
					} else {
						Log.d("TAG20201028", "LiveActivity no get ip");
					}
					// The stream uses the address and live port held by Util, not the local probe
					// result.
					sDeviceIP = Util.DEVICE_IP;
					int iPort = Util.DEVICE_PORT_LIVE;

					// Once the screen pauses or another channel is asked for, this play starts no
					// stream; the lock keeps stop() and other plays out while the stream is swapped.
					synchronized (LiveActivity.this) {
						if (!bIsRunning || iCH != CurrCH)
							return;
						if (getVideoThread != null) {
							try {
								// The old stream is told to stop, given 100 ms to finish its
								// current loop, then cancelled, so two streams never draw on the
								// same surface.
								getVideoThread.SetRunning(false);
								Thread.sleep(100);
								getVideoThread.cancel();
								getVideoThread = null;
							} catch (Exception e) {
							}
						}

						if (m_videoTimer != null) {
							m_videoTimer.cancel();
							m_videoTimer = null;
						}

						String user = Util.D_ACC;
						String password = Util.D_PWD;
						// Builds the Base64 "user:password" credential; NO_WRAP keeps it on one
						// line with no trailing newline.
						String authorization = user + ":" + password;
						authorization = new String(Base64.encode(
								authorization.getBytes(), Base64.NO_WRAP));

						// When the app has gone to the background no stream is started, and the
						// flag makes the next play probe for the device address again.
						if (!Util.isBackground(LiveActivity.this)) {
							Log.i("TAG", "GetVideoThread_HW call");
							getVideoThread = new GetVideoThread_HW(LiveActivity.this, iCH, sDeviceIP, iPort, Util.D_ACC, Util.D_PWD, authorization, sfv_Video, handler);
							m_videoTimer = new Timer("videoTimer");
							// The stream object runs once on the timer after a 100 ms delay.
							m_videoTimer.schedule(getVideoThread, 100);
						} else {
							Util.ISREGET_DEVICE_IP = true;
							Log.d("TAG20201028", "LiveActivity 背景");
						}
					}

					Log.d("TAG", "");
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 停止顯示視訊
	public synchronized void stop(boolean bReset) {
		bIsRunning = false;
		if (getVideoThread != null) {
			try {
				// Called while getVideoThread is still set, because stopRecord reads the stream to
				// finish the recording.
				stopRecord();
				getVideoThread.SetRunning(false);
				Thread.sleep(50);
				getVideoThread.cancel();
				getVideoThread = null;
				// Only a reset hides the surface; onResume makes it visible again.
				if (bReset)
					sfv_Video.setVisibility(View.INVISIBLE);
			} catch (Exception e) {
			}
		}

		if (m_videoTimer != null) {
			m_videoTimer.cancel();
			m_videoTimer = null;
		}

	}

	// 切換螢幕直向 or 橫向
	@SuppressWarnings("static-access")
	public void configurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		if (newConfig.orientation == newConfig.ORIENTATION_PORTRAIT) {

			if (!isPort) {
				isPort = true;
				oriChanged = true;
				isLandscapeMode = false;
				mScreenWidth = getWidth(display);
				ll_video1.setVisibility(View.VISIBLE);
				ll_video2.setVisibility(View.VISIBLE);
				llCH.setVisibility(View.VISIBLE);
				Table_Flow.ll_tabbtn.setVisibility(View.VISIBLE);
				Table_Flow.ll_title.setVisibility(View.VISIBLE);
			}
		} else if (newConfig.orientation == newConfig.ORIENTATION_LANDSCAPE) {

			if (isPort) {
				isPort = false;
				oriChanged = true;
				isLandscapeMode = true;
				mScreenWidth = getWidth(display);
				ll_video1.setVisibility(View.GONE);
				ll_video2.setVisibility(View.GONE);
				llCH.setVisibility(View.GONE);
				Table_Flow.ll_tabbtn.setVisibility(View.GONE);
				Table_Flow.ll_title.setVisibility(View.GONE);
				Log.i("2MobileView", "PORT -> LAND");
			}
		}

	}

	/**
	 * Reads the width from the window manager's default display each time; the argument isn't
	 * used.
	 */
	private int getWidth(Display display) {
		@SuppressWarnings("deprecation")
		int iWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();
		return iWidth;
	}

	// 設定事件
	private void setListener() {
		// The tags tell the shared click and touch listeners which channel a button stands for.
		btn_CH1.setTag(CH1);
		btn_CH2.setTag(CH2);

		btn_CH1.setOnClickListener(iBtn_CHOnClickListener);
		btn_CH2.setOnClickListener(iBtn_CHOnClickListener);

		btn_CH1.setOnTouchListener(iBtnTouchListenerfocolor_CH);
		btn_CH2.setOnTouchListener(iBtnTouchListenerfocolor_CH);
		sfv_Video.setLongClickable(true);

		// Long-clickable is set so the slide listener keeps receiving the full gesture on the
		// video.
		sfv_Video.setOnTouchListener(new MySlideOnTouchListener(this));

		ibtn_Recode.setOnClickListener(iBtn_RecordOnClickListener);
		ibtn_Recode.setOnTouchListener(iBtnTouchListenerfocolor_Recode);

		ibtn_Lock.setOnClickListener(iBtn_LockOnClickListener);
		ibtn_Lock.setOnTouchListener(iBtnTouchListenerfocolor_Lock);
	}

	// 頻道點選事件
	private View.OnClickListener iBtn_CHOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// A tap on the channel already shown does nothing. Otherwise recording stops, the
			// channel is selected, and its stream is started.
			if ((Integer) view.getTag() == CH1 && CurrCH != CH1) {
				stopRecord();

				setCH(CH1);

				playVideo(CH1);

				sfv_Video
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.video_background));

			} else if ((Integer) view.getTag() == CH2 && CurrCH != CH2) {

				stopRecord();

				setCH(CH2);

				playVideo(CH2);

				sfv_Video
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.video_background));
			}
		}
	};

	// 頻道點選標示Touch事件
	private View.OnTouchListener iBtnTouchListenerfocolor_CH = new View.OnTouchListener() {

		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) {
			// Only a button that isn't the current channel flashes on touch; the current one keeps
			// the highlight set by setCH. Returning false lets the click listener still fire.
			if ((Integer) v.getTag() != CurrCH) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(Color.parseColor("#00CED1"));
					Log.i("log", "action_down");
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Log.i("log", "action_up");
					v.setBackgroundColor(Color.parseColor("#00000000"));
				}
			}
			return false;
		}
	};

	// 錄影點選事件
	private View.OnClickListener iBtn_RecordOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int currApiVersion = Build.VERSION.SDK_INT;
			// From API 23 storage permission is checked at run time. If it is missing, it is
			// requested with code 102 and this tap doesn't toggle recording.
			if (currApiVersion >= 23) {
				if (ContextCompat.checkSelfPermission(
						Table_Flow.table_Flow,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(Table_Flow.table_Flow,
							new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 102);
				} else {
					setRecode();
				}
			} else {
				setRecode();
			}
		}

	};

	// 錄影點選標示Touch事件
	private View.OnTouchListener iBtnTouchListenerfocolor_Recode = new View.OnTouchListener() {

		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundColor(Color.parseColor("#00CED1"));
				Log.i("log", "action_down");
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				Log.i("log", "action_up");
				v.setBackgroundColor(Color.parseColor("#00000000"));
			}
			return false;
		}
	};

	// 鎖定點選事件
	private View.OnClickListener iBtn_LockOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		}

	};

	// 鎖定點選標示Touch事件
	private View.OnTouchListener iBtnTouchListenerfocolor_Lock = new View.OnTouchListener() {

		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundColor(Color.parseColor("#00CED1"));
				Log.i("log", "action_down");
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				Log.i("log", "action_up");
				v.setBackgroundColor(Color.parseColor("#00000000"));
			}
			return false;
		}
	};

	/**
	 * Runs on the UI thread. 1 means the first picture arrived, 3 hides the REC text, 4 shows
	 * MSG001 before conversion and 5 shows MSG002 after it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1: { // 顯示圖片
				sfv_Video.setBackgroundDrawable(null); // 移除背景圖
				progBar.setVisibility(View.GONE); // 隱藏進度
				break;
			}
			case 3:
				if (tvRec != null) {
					tvRec.setVisibility(View.GONE);
				}
				break;
			case 4: {
				Toast.makeText(LiveActivity.this,
						getResources().getString(R.string.MSG001),
						Toast.LENGTH_LONG).show();
				break;
			}
			case 5: {
				Toast.makeText(LiveActivity.this,
						getResources().getString(R.string.MSG002),
						Toast.LENGTH_LONG).show();
				break;
			}

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	// 設置SurfaceView的Callback
	public void setSurfaceViewCallBack() {
		sfv_Video.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {

			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});
	}

	// 切換錄影
	private void setRecode() {
		// The icon is switched before startRecord, which sets it back when no storage is mounted.
		if (isRecode) {
			ibtn_Recode.setImageResource(R.drawable.live_record);
			stopRecord();
		} else {
			ibtn_Recode.setImageResource(R.drawable.live_record_recording);
			startRecord();
		}
	}

	// 開始錄影
	public void startRecord() {
		try {
			// 檢查是否有SD卡
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				ibtn_Recode.setImageResource(R.drawable.live_record);
				Toast.makeText(LiveActivity.this,
						getResources().getString(R.string.insert_sd),
						Toast.LENGTH_LONG).show();
				return;
			}
			// Set even when no stream is running, in which case no file is started.
			isRecode = true;

			if (getVideoThread != null && !getVideoThread.isRecording()) {
				getVideoThread.startRecordingToFile();
			}

			// The timer is created once per recording; the null check keeps repeated starts from
			// stacking blink timers.
			if (mShowRecTextTimer == null) {
				mShowRecTextTask = new TimerTask() {
					@Override
					public void run() {
						if (tvRec != null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Ticks every 1000 ms from now. A shown label is hidden, and a
									// hidden one is shown only while the stream records, so the
									// text blinks one second on and one second off.
									if (tvRec.isShown()) {
										tvRec.setVisibility(View.INVISIBLE);
									} else {
										if (getVideoThread != null
												&& getVideoThread.isRecording()) {
											tvRec.setVisibility(View.VISIBLE);
										}
									}
								}
							});
						}
					}
				};
				mShowRecTextTimer = new Timer("ShowRecTextTimer");
				mShowRecTextTimer.schedule(mShowRecTextTask, 0, 1000);
			}
		} catch (Exception e) {
			Log.d("TAG", "startRecord err");
		}
	}

	// 結束錄影
	void stopRecord() {
		try {
			ibtn_Recode.setImageResource(R.drawable.live_record);
			// The record icons here and in Table_Flow are reset before the worker starts, so the
			// UI shows not-recording at once.
			isRecode = false;
			Table_Flow.btn_Record.setImageResource(R.drawable.btn_record);
			// The cleanup and the file conversion run on a worker thread because the H.264-to-MP4
			// step can be slow. UI changes go back through the handler. The stream is taken here,
			// because stop() clears getVideoThread right after calling this method.
			final GetVideoThread_HW stream = getVideoThread;
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (mShowRecTextTask != null) {
						mShowRecTextTask.cancel();
						mShowRecTextTask = null;
					}
					if (mShowRecTextTimer != null) {
						mShowRecTextTimer.cancel();
						mShowRecTextTimer = null;
					}
					Message msg = new Message();
					msg.what = 3;
					// Sent after the blink timer is cancelled, so no later tick shows the text
					// again.
					handler.sendMessage(msg);

					if (stream != null
							&& stream.isRecording()) {
						// Read before stopRecordingToFile, since the stream is asked for its state
						// while still recording.
						boolean is1080 = stream.is1080N();

						String[] recordResult = stream
								.stopRecordingToFile(); // 結束錄影

						// Only 1080N recordings are converted. The result array holds the frame
						// rate, the raw .h264 path and the final path. Output goes first to
						// "<final>.h264"; only when frames were converted is the raw file deleted
						// and the temp file renamed to the final name.
						if (is1080 && recordResult != null) {
							Message msg2 = new Message();
							msg2.what = 4;
							handler.sendMessage(msg2);

							// recordResult[0] must be a decimal number, or valueOf throws and the
							// worker thread ends.
							int fps = Integer.valueOf(recordResult[0]);
							String h264FileName = recordResult[1];
							String encodeFileNew = recordResult[2];
							String encodeFileTemp = recordResult[2] + ".h264";
							Log.i("TAG", "stopRecordingToFile 001 :"
									+ is1080 + "," + h264FileName);
							Log.i("TAG", "stopRecordingToFile 002 :"
									+ is1080 + "," + encodeFileNew);
							if (ch_res_h264ToMP4
									.ffmpegFrameGrabberConvertToMp4(
											h264FileName, encodeFileTemp,
											fps, false, 1920, 1080, "") > 0) {
								File file2 = new File(h264FileName);
								file2.delete();

								file2 = new File(encodeFileTemp);
								file2.renameTo(new File(encodeFileNew));
							}
							Log.i("TAG", "stopRecordingToFile 003");

							Message msg3 = new Message();
							msg3.what = 5;
							handler.sendMessage(msg3);

						}
					}
				}
			}).start();
		} catch (Exception e) {
			Log.d("TAG", "stopRecord err");
		}
	}

	// 往左滑動
	void slideToLeft() {
		try {

			Log.d("TAG", "slideToLeft");
		} catch (Exception e) {
			Log.d("TAG", "slideToLeft err");
		}
	}

	// 往右滑動
	void slideToRight() {
		try {
			Log.d("TAG", "slideToRight");
		} catch (Exception e) {
			Log.d("TAG", "slideToRight err");
		}
	}

	// 切換頻道
	void changeCH() {
		// Shows the placeholder, then switches to the other channel: any channel other than CH2
		// goes to CH2, and CH2 goes to CH1.
		try {
			sfv_Video
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.video_background));
			if (CurrCH != CH2) {
				// ch2
				setCH(CH2);
				playVideo(CH2);
			} else {
				setCH(CH1);
				playVideo(CH1);
			}
		} catch (Exception e) {
			Log.d("TAG", "changeCH err");
		}
	}
}
