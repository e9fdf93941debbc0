/*
 * Plays recorded video from a list of recordings: tapping a row reads its connection fields and
 * times, and playBack starts a GetPlayBackThread (given the decoder, the shared AAC_AudioQueue and
 * Msg01Handler) plus a GetPlayBackAudioThread that reads the same queue. The worker threads, the
 * record-blink timer and stopRecord all report back through numbered messages to Msg01Handler,
 * which updates the seek bar, time label, status text and dialogs on the UI thread. The seek bar
 * maps 0–100 onto the span between the recording's begin and end times, and currPlayTime carries
 * the position between stops and restarts. stopVideo tears down both threads and the decoder and
 * is called before every restart, so at most one pair of workers is kept referenced. A daemon
 * CountTimeThread hides the tool bar through MyHandler once touches stop resetting it.
 */
package com.jalviria.vacronmobi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jalviria.vacronmobi.util.ch_res_h264ToMP4;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

public class PlayBackVideoActivity extends Activity {
	
	/**
	 * Set only in configurationChanged, from the window manager's default display.
	 */
	Display display;
	private SurfaceView sfv_Video_pb = null;
	private ListView lv_PBData;
	private RelativeLayout rl_title;
	private LinearLayout ll_dataList;
	private LinearLayout ll_tool;
	private ImageButton ib_play;
	private SeekBar seekBar;
	private TextView tvProcessStatus;
	private TextView tvTotalTime;
	private TextView tvRec;
	
	private ArrayAdapter<String> listAdapter;
	/**
	 * Replaced in init by PlayBackActivity.playBackDataList, so the adapter, getView and the item
	 * click handler all index the same list.
	 */
	ArrayList<HashMap<String, String>> playBackDataList = new ArrayList<HashMap<String, String>>();
	MySimpleAdapter adapter = null;
	
	CountTimeThread countTimeThread;
	/**
	 * Begin and end of the selected recording; setTotalTime keeps everything from index 11, and
	 * timeToProgress reads characters 0–9 and 11–18, so the values are expected as a date, one
	 * separator character, then HH:mm:ss.
	 */
	private String playBack_StartTime = "";
	private String playBack_EndTime = "";
	/**
	 * Zero-based channel as text, one less than the row's CHANNEL value; playBack starts workers
	 * only when it parses to 0 or more.
	 */
	private String playBack_Channel = "";
	private String playBack_IPAddress = "";
	private String Stream_Port = "";
	private String Account = "";
	private String Password = "";
	/**
	 * Position to resume from; empty means playBack_StartTime. Written by seek-bar changes,
	 * message 2 and end of playback.
	 */
	private String currPlayTime = "";
	private String recID = "";

	GetPlayBackThread getPlayBackThread;
	GetPlayBackAudioThread getPlayBackAudioThread;
	private MediaDecoder mDecoder = null;

	/**
	 * "P" while playing (stop icon shown), "S" while stopped; the play button and the seek-bar
	 * release both branch on it.
	 */
	private String btnStatus = "P"; // P/S
	private String playType = "Start";
	/**
	 * Becomes true once a row with an address and start time is chosen; the play button only
	 * starts playback when it is set.
	 */
	private boolean isSetPlay = false;

	private TimerTask mShowRecTextTask = null;
	private Timer mShowRecTextTimer = null;

	/**
	 * isPort records the last orientation handled, so configurationChanged only toggles views on a
	 * real change.
	 */
	private boolean isPort = true;
	boolean isLandscapeMode = false;
	MyHandler mHandler = new MyHandler(this);
	private ProgressBar progBar = null;

	/**
	 * True only after startRecordingToFile reported success; cleared by stopRecord and by message
	 * 11, and read by setRecode to decide between start and stop.
	 */
	private boolean isRecode = false;

	private ImageButton ibtn_Recode, ibtn_Lock;
	/**
	 * Capacity of the audio queue, also passed to both worker threads along with the queue itself.
	 */
	private final int Audio_Queue_Size = 30;
	private ArrayBlockingQueue<HashMap<String, Object>> AAC_AudioQueue = new ArrayBlockingQueue<HashMap<String, Object>>(
			Audio_Queue_Size);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playback_video);
		// Full-sensor orientation lets the screen follow the device into portrait or landscape in
		// either direction.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

		this.sfv_Video_pb = (SurfaceView) this.findViewById(R.id.sfv_video_pb);
		this.lv_PBData = (ListView) this.findViewById(R.id.lv_pb_data);
		this.rl_title = (RelativeLayout) this.findViewById(R.id.rl_title);

		this.ll_dataList = (LinearLayout) this.findViewById(R.id.ll_datalist);
		this.ll_tool = (LinearLayout) this.findViewById(R.id.ll_tool);

		this.ib_play = (ImageButton) this.findViewById(R.id.ibtnAction);
		this.seekBar = (SeekBar) this.findViewById(R.id.seekBar1);
		this.tvProcessStatus = (TextView) this
				.findViewById(R.id.tvProcessStatus);
		this.tvTotalTime = (TextView) this.findViewById(R.id.tvTotalTime);
		this.tvRec = (TextView) this.findViewById(R.id.textRec);
		this.progBar = (ProgressBar) this.findViewById(R.id.progressBar);

		this.ibtn_Recode = (ImageButton) this.findViewById(R.id.ibtn_record_pb);
		this.ibtn_Lock = (ImageButton) this.findViewById(R.id.ibtn_lock_pb);

		// The countdown thread is started last; the listeners that call its reset only fire after
		// onCreate returns on the UI thread, so it exists by then.
		init();
		setListener();
		startCountTimeThread();
	}

	/**
	 * Portrait shows the title, the recording list and Table_Flow's tab bar and title; landscape
	 * hides all four so the video fills the screen, and the isPort check makes a repeated
	 * orientation a no-op.
	 */
	public void configurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (!this.isPort) {
				this.isPort = true;
				this.isLandscapeMode = false;
				this.rl_title.setVisibility(View.VISIBLE);
				this.ll_dataList.setVisibility(View.VISIBLE);
				Table_Flow.ll_tabbtn.setVisibility(View.VISIBLE);
				Table_Flow.ll_title.setVisibility(View.VISIBLE);
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (this.isPort) {
				this.isPort = false;
				this.isLandscapeMode = true;
				this.rl_title.setVisibility(View.GONE);
				this.ll_dataList.setVisibility(View.GONE);
				Table_Flow.ll_tabbtn.setVisibility(View.GONE);
				Table_Flow.ll_title.setVisibility(View.GONE);
				Log.i("2MobileView", "PORT -> LAND");
			}
		}
	}

	/**
	 * Starts in the stopped state with the play icon, and isSetPlay false so the play button does
	 * nothing until a row is picked.
	 */
	private void init() {
		this.playBackDataList = PlayBackActivity.playBackDataList;
		this.sfv_Video_pb.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.video_background));

		// These keys feed SimpleAdapter's default binding, but MySimpleAdapter.getView inflates
		// its own rows and sets only the text.
		String[] strfield = new String[] { "sData", "iv_image" };
		this.adapter = new MySimpleAdapter(getBaseContext(), playBackDataList,
				R.layout.device_list_child, strfield, new int[] {
						R.id.tv_data, R.id.iv_icon });
		this.lv_PBData.setAdapter(this.adapter);
		this.isSetPlay = false;
		this.btnStatus = "S";
		this.ib_play.setImageDrawable(getResources().getDrawable(
				R.drawable.playback_play));// 按鈕播放圖示

	}

	private void setListener() {
		this.lv_PBData
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						// Stops any current playback and restores the placeholder background
						// before the new row's fields replace the old ones.
						stopVideo(true);
						final HashMap<String, String> map = playBackDataList
								.get(position);
						// CHANNEL "1" becomes "0"; a missing or non-numeric value makes
						// Integer.valueOf throw NumberFormatException here.
						int Channel = Integer.valueOf(
								map.get("CHANNEL")).intValue();
						Channel -= 1;

						playBack_Channel = String.valueOf(Channel);
						playBack_StartTime = map.get("BeginTime");
						playBack_EndTime = map.get("EndTime");
						playBack_IPAddress = map.get("IPADDRESS");
						Stream_Port = map.get("STREAMPORT");
						Account = map.get("ACCOUNT");
						Password = map.get("PASSWORD");
						recID = map.get("ID");

						// Without an address and start time nothing starts: the play icon is shown
						// and isSetPlay keeps its earlier value.
						if (playBack_IPAddress != null
								&& !playBack_IPAddress.equals("")
								&& playBack_StartTime != null
								&& !playBack_StartTime.equals("")) {

							setTotalTime(playBack_StartTime, playBack_EndTime);
							currPlayTime = playBack_StartTime;
							// currPlayTime equals the start here, so the computed progress is 0.
							seekBar.setProgress(timeToProgress(playBack_StartTime, playBack_EndTime, currPlayTime));
							setProcessStatus("1");
							playBack();
							ib_play.setImageDrawable(getResources().getDrawable(
									R.drawable.playback_stop));
							btnStatus = "P";
							isSetPlay = true;
						} else {
							ib_play.setImageDrawable(getResources().getDrawable(
									R.drawable.playback_play));
							btnStatus = "S";
						}
						Log.d("TAG", "position = " + position);

					}

				});

		// Any touch restarts the hide countdown, and ACTION_DOWN brings the tool bar back;
		// returning true consumes the event.
		this.sfv_Video_pb.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				countTimeThread.reset();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					boolean visible = ll_tool.getVisibility() == View.VISIBLE;
					if (!visible)
						ll_tool.setVisibility(View.VISIBLE);
				}
				return true;
			}
		});

		this.ib_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Pausing keeps currPlayTime, so a later press resumes from the same point. A
					// resume with a thread still referenced stops it and waits 100 ms before
					// starting again; any exception is swallowed.
					if (btnStatus.equals("P")) {
						btnStatus = "S";
						ib_play.setImageDrawable(getResources().getDrawable(
								R.drawable.playback_play));// 按鈕播放圖示
						setProcessStatus("4");
						stopVideo(false);
					} else if (isSetPlay) {
						btnStatus = "P";
						// resumeTime only drives the label; playBack itself picks currPlayTime or
						// the start time again.
						String resumeTime = ((currPlayTime.equals("")) ? playBack_StartTime
								: currPlayTime);
						setTotalTime(resumeTime, playBack_EndTime);
						seekBar.setProgress(timeToProgress(playBack_StartTime, playBack_EndTime, currPlayTime));
						if (getPlayBackThread == null) {
							playBack();
						} else {
							stopVideo(false);
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							playBack();
						}
						ib_play.setImageDrawable(getResources().getDrawable(
								R.drawable.playback_stop));
					}
				} catch (Exception e) {
				}
			}
		});

		// Also fires for programmatic setProgress calls, so the label follows both drags and
		// playback updates. Example: begin 10:00:00, end 10:10:00, progress 50 gives 300 s and
		// currPlayTime 10:05:00.
		this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
						countTimeThread.reset();
						currPlayTime = progressToTime(playBack_StartTime,
								playBack_EndTime, progress);
						setTotalTime(currPlayTime, playBack_EndTime);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// Dragging tears down the workers and decoder; release restarts from the
						// dragged time after a 300 ms pause, but only if the button was in the
						// play state.
						stopVideo(false);						
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if (btnStatus.equals("P")) {
							try {
								Thread.sleep(300);
								playBack();
							} catch (Exception e) {
							}
						}

					}
				});

		ibtn_Recode.setOnClickListener(iBtn_RecordOnClickListener);
		ibtn_Lock.setOnClickListener(iBtn_LockOnClickListener);
		ibtn_Lock.setOnTouchListener(iBtnTouchListenerfocolor_Lock);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the threads and decoder and restores the background; onResume restarts nothing,
		// so playback resumes only when the user presses play.
		stopVideo(true);
		this.progBar.setVisibility(View.GONE);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The interrupt makes the thread's sleep throw, which ends its loop.
		countTimeThread.interrupt();
	}

	/**
	 * Steps run in order: show the spinner, stop anything running, wait 200 ms on the calling
	 * thread, create a decoder sized to the surface, then start both workers. An empty account
	 * becomes "admin" and a null password "". Only InterruptedException is caught here, so a
	 * non-numeric channel throws out of this method.
	 */
	public void playBack() {
		try {
			this.progBar.setVisibility(View.VISIBLE);
			stopVideo(false);		
			Thread.sleep(200L);
			// stopVideo just nulled mDecoder, so this normally builds a fresh decoder for every
			// start.
			if (this.mDecoder == null)
				this.mDecoder = new MediaDecoder(this.sfv_Video_pb.getHolder(),
						this, this.sfv_Video_pb.getWidth(),
						this.sfv_Video_pb.getHeight());
			if (this.getPlayBackThread == null
					&& Integer.valueOf(this.playBack_Channel).intValue() >= 0) {
				// startTimeS repeats the start-time choice that is passed inline below.
				String startTimeS = ((this.currPlayTime.equals("")) ? this.playBack_StartTime
						: this.currPlayTime);
				this.getPlayBackThread = new GetPlayBackThread(
						this,
						this.playBack_IPAddress,
						this.Stream_Port,
						(this.Account != null && !this.Account.equals("")) ? this.Account
								: "admin",
						(this.Password == null) ? "" : this.Password,
						this.playBack_Channel,
						(this.currPlayTime.equals("")) ? this.playBack_StartTime
								: this.currPlayTime, this.playBack_EndTime,
						this.Msg01Handler, this.playBack_StartTime,
						this.mDecoder, this.recID, this.AAC_AudioQueue,
						this.Audio_Queue_Size);
				this.getPlayBackThread.start();
				// The audio thread reads AAC_AudioQueue, which the playback thread receives
				// alongside it.
				this.getPlayBackAudioThread = new GetPlayBackAudioThread(this,
						this.AAC_AudioQueue, this.Audio_Queue_Size);
				this.getPlayBackAudioThread.start();
			}
		} catch (InterruptedException e) {
			stopVideo(true);
			Log.d("TAG", "playBack err");
		}

	}

	/**
	 * Callable with nothing running. Recording is stopped first, then each worker is flagged to
	 * stop, given 100 ms, interrupted and dropped, so this can block the UI thread for about 200
	 * ms; the decoder is released last. All exceptions are swallowed.
	 */
	public void stopVideo(boolean isRefreshBG) {
		try {
			if (isRefreshBG)
				this.sfv_Video_pb.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.video_background));
			if (getPlayBackThread != null) {
				stopRecord();
				this.getPlayBackThread.setRunning(false);
				try {
					Thread.sleep(100);
					getPlayBackThread.interrupt();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				this.getPlayBackThread = null;
			}
			if (this.getPlayBackAudioThread != null) {
				this.getPlayBackAudioThread.setRunning(false);
				try {
					Thread.sleep(100L);
					this.getPlayBackAudioThread.interrupt();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				this.getPlayBackAudioThread = null;
			}
			if (this.mDecoder != null) {
				this.mDecoder.release();
				this.mDecoder = null;
			}
		} catch (Exception exception) {
		}
	}

	/**
	 * Shows the time parts only: yyyy-MM-dd+10:15:30 and yyyy-MM-dd+10:30:00 display as
	 * 10:15:30/10:30:00. A string shorter than 11 characters throws, which is logged, and the
	 * label keeps its old text.
	 */
	public void setTotalTime(String start, String end) {
		String strtSub = "";
		String endSub = "";
		String totalTime = "";
		try {
			strtSub = start.substring(11, start.length()).toString();
			endSub = end.substring(11, end.length()).toString();
			totalTime = strtSub + "/" + endSub;
			this.tvTotalTime.setText(totalTime);
		} catch (Exception e) {
			Log.e("TAG", "VacronViewerPlayBack B01:" + e.getMessage());
		}
	}

	/**
	 * From Android M on, the write-storage permission is checked against Table_Flow.table_Flow;
	 * when missing, it is requested and nothing is recorded, so the user has to tap again after
	 * granting.
	 */
	private View.OnClickListener iBtn_RecordOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ContextCompat
						.checkSelfPermission(
								Table_Flow.table_Flow,
								Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

					ActivityCompat
							.requestPermissions(
									Table_Flow.table_Flow,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									102);
				} else {
					setRecode();
				}
			} else {
				setRecode();
			}
		}
	};

	/* 錄影 */
	public void startRecord() {
		try {

			// Without mounted external storage a toast is shown and no recording starts, leaving
			// isRecode unchanged.
			boolean isMounted = false;
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				isMounted = true;
			if (!isMounted) {
				Toast.makeText(this,
						getResources().getString(R.string.insert_sd),
						Toast.LENGTH_LONG).show();
				runOnUiThread(new Runnable() {
					public void run() {
					}
				});
				return;
			}
			// Starts only with a live playback thread that is not already recording; isRecode
			// takes the thread's success flag.
			if (getPlayBackThread != null && !getPlayBackThread.isRecording()) {

				isRecode = getPlayBackThread.startRecordingToFile();

				// Every second the timer hides tvRec when it is shown and shows it again while
				// recording continues, so the label blinks; the change goes through Msg01Handler
				// because the timer runs off the UI thread.
				if (mShowRecTextTimer == null) {
					mShowRecTextTask = new TimerTask() {

						@Override
						public void run() {
							if (tvRec != null) {
								if (tvRec.isShown()) {
									try {
										Message m = new Message();
										m.what = 8;
										m.obj = "2";
										Msg01Handler.sendMessage(m);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if (getPlayBackThread != null && getPlayBackThread.isRecording()) {
									try {
										Message m = new Message();
										m.what = 8;
										m.obj = "3";
										Msg01Handler.sendMessage(m);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					};
					mShowRecTextTimer = new Timer("ShowRecTextTimer");
					// 立即開始,每隔1秒執行一次
					mShowRecTextTimer.schedule(mShowRecTextTask, 0, 1000);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Built during construction on the UI thread, so every case below runs there no matter which
	 * thread sent the message.
	 */
	private Handler Msg01Handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:// 1:起始播放

				// msg.obj is a status code string passed on to setProcessStatus.
				String procStatus1 = (String) msg.obj;
				setProcessStatus(procStatus1);

				break;
			case 2:// 2:播放時間

				// msg.obj is {current time, end time}. setProgress fires onProgressChanged, which
				// sets currPlayTime from the rounded percentage, so setcurrPlayTime must come
				// after it to store the exact time.
				String[] playTimes = (String[]) msg.obj;

				setTotalTime(playTimes[0], playTimes[1]);
				seekBar.setProgress(timeToProgress(playBack_StartTime,
						playBack_EndTime, playTimes[0]));
				setcurrPlayTime(playTimes[0]);

				setProcessStatus("3");

				break;
			// The dialog is attached to PlayBackActivity.group; confirming returns the screen to
			// the stopped state and stops the workers when a thread is still referenced.
			case 3:// 3:播放失敗
				try {

					new AlertDialog.Builder(PlayBackActivity.group)
							.setCancelable(false)
							.setTitle(
									getResources().getString(
											R.string.PlayBackAlarmMsgTitleError))
							.setMessage(
									getResources().getString(
											R.string.PlayBackError01))
							.setPositiveButton(
									getResources().getString(
											R.string.about_confirm),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											ib_play.setImageDrawable(getResources().getDrawable(R.drawable.playback_play));
											setProcessStatus("4");
											btnStatus = "S";
											progBar.setVisibility(View.GONE);
											if (getPlayBackThread != null|| getPlayBackThread != null)
												stopVideo(false);
										}
									}).show();

				} catch (Exception e) {
				}

				break;
			// Confirm retries only when a thread is still referenced: stop, wait one second on the
			// UI thread, then playBack. Cancel returns the screen to the stopped state.
			case 4:// 4:播放失敗(設備為離線狀態,詢問是否重新播放或取消播放)
				try {

					new AlertDialog.Builder(PlayBackActivity.group)
							.setCancelable(false)
							.setTitle(
									getResources().getString(
											R.string.PlayBackAlarmMsgTitleError))
							.setMessage(
									getResources().getString(
											R.string.PlayBackError02))
							.setPositiveButton(
									getResources().getString(
											R.string.about_confirm),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											ib_play.setImageDrawable(getResources().getDrawable(R.drawable.playback_play));
											setProcessStatus("4");
											if (getPlayBackThread != null|| getPlayBackThread != null) {
												stopVideo(false);
												try {													Thread.sleep(1000);
												} catch (Exception e) {
												}
												playBack();
												ib_play.setImageDrawable(getResources().getDrawable(R.drawable.playback_stop));
											}
										}
									})
							.setNegativeButton(
									getResources()
											.getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											ib_play.setImageDrawable(getResources().getDrawable(R.drawable.playback_play));
											setProcessStatus("4");
											btnStatus = "S";
											progBar.setVisibility(View.GONE);
											if (getPlayBackThread != null|| getPlayBackThread != null) { 
												stopVideo(false); }
										}
									}).show();
				} catch (Exception e) {
				}
				break;
			// Shows the bar full and end/end in the label, stops, and rewinds currPlayTime so the
			// next play starts from the beginning.
			case 5:// 5:播放結束

				seekBar.setProgress(100);
				setProcessStatus("4"); // 停止播放狀態
				setTotalTime(playBack_EndTime, playBack_EndTime);
				btnStatus = "S";
				ib_play.setImageDrawable(getResources().getDrawable(R.drawable.playback_play));// 按鈕播放圖示

				stopVideo(false);
				currPlayTime = playBack_StartTime;

				break;
			// msg.obj is {width, height}; a decoder is created first if none exists, then
			// configured for that size.
			case 6:// 6.播放初始化

				if (mDecoder == null) {
					mDecoder = new MediaDecoder(sfv_Video_pb.getHolder(),
							PlayBackVideoActivity.this,
							sfv_Video_pb.getWidth(), sfv_Video_pb.getHeight());

				}
				int[] wh = (int[]) msg.obj;
				mDecoder.createDecoder(wh[0], wh[1]);
				break;
			// Stops with the background restored, then shows a notice whose confirm button hides
			// the spinner.
			case 7:
				stopVideo(true);

				new AlertDialog.Builder(PlayBackActivity.group)
						.setCancelable(false)
						.setTitle(
								getResources().getString(
										R.string.Alert_Title_Msg))
						.setMessage(
								getResources().getString(
										R.string.PlayBackPlayProgressMsg02))
						.setPositiveButton(
								getResources().getString(
										R.string.about_confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										progBar.setVisibility(View.GONE);
									}
								}).show();

				break;
			// msg.obj is "1", "2" or "3", mapped to GONE, INVISIBLE or VISIBLE; other numbers
			// change nothing.
			case 8://8.StartRec 

				String strStartRec = (String) msg.obj;
				int procStartRec = Integer.valueOf(strStartRec);
				switch (procStartRec) {

				case 1:	//隱藏

					tvRec.setVisibility(View.GONE);
					break;
				case 2:	//不顯示

					tvRec.setVisibility(View.INVISIBLE);
					break;
				case 3:	//顯示

					tvRec.setVisibility(View.VISIBLE);
					break;

				}
				break;
			// Hides the spinner and removes the placeholder background so the surface itself
			// shows.
			case 10:

				Log.d("TAG", "10");
				progBar.setVisibility(View.GONE);
				sfv_Video_pb.setBackgroundDrawable(null);

				break;

			// Sent by stopRecord 500 ms after stopping; clears the label and the recording flag.
			case 11:
				if (tvRec != null)
					tvRec.setVisibility(View.GONE);
				PlayBackVideoActivity.this.isRecode = false;
				break;
			// 41 and 51 bracket the background conversion in stopRecord.
			case 41:
				Toast.makeText(PlayBackVideoActivity.this,
						getResources().getString(R.string.MSG001),
						Toast.LENGTH_LONG).show();
				break;
			case 51:
				Toast.makeText(PlayBackVideoActivity.this,
						getResources().getString(R.string.MSG002),
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Icons and isRecode reset at once. The thread reference is copied because stopVideo nulls
	 * getPlayBackThread right after calling this, while the copy lets the background thread finish
	 * the file and, for 1080N, convert it.
	 */
	public void stopRecord() {
		ibtn_Recode.setImageResource(R.drawable.live_record);
		isRecode = false;
		Table_Flow.btn_Record.setImageResource(R.drawable.btn_record);

		final GetPlayBackThread playBackThread = getPlayBackThread;
		if ((playBackThread != null) && (playBackThread.isRecording())) {
			new Thread(new Runnable() {
				public void run() {
					boolean is1080N = playBackThread.is1080N();

					String[] RecArray = playBackThread.stopRecordingToFile();

					// Only 1080N streams are post-processed. The returned array is {frame rate,
					// raw recording path, final file name, recording file name}.
					if ((is1080N) && (RecArray != null)) {
						Message convertStartMsg = new Message();
						convertStartMsg.what = 41;
						Msg01Handler.sendMessage(convertStartMsg);

						// Frame rate for the converter, parsed from the first array element.
						int fps = Integer.valueOf(RecArray[0])
								.intValue();

						String Recording = RecArray[1];
						String SetTempDateFileName = RecArray[2];
						String Setting_RecodingFileNames = RecArray[3];
						Log.i("TAG", "stopRecordingToFile 001 :" + is1080N
								+ "," + Recording);
						Log.i("TAG", "stopRecordingToFile 002 :" + is1080N
								+ "," + SetTempDateFileName);

						Log.i("TAG", "stopRecordingToFile 003 :" + is1080N
								+ "," + Setting_RecodingFileNames);

						// The converted output is first written under a ".h264" suffix. Only when
						// frames were converted is the raw file deleted and the output renamed to
						// the final name.
						if (ch_res_h264ToMP4.ffmpegFrameGrabberConvertToMp4(
								Recording, SetTempDateFileName + ".h264",
								fps, false, 1920, 1080, "") > 0) {
							// Renaming moves the ".h264" output onto the final file name once the
							// raw input is deleted.
							new File(Recording).delete();
							new File(SetTempDateFileName + ".h264")
									.renameTo(new File(SetTempDateFileName));
						}

						Log.i("TAG", "stopRecordingToFile 003");

						// 51 is sent whether or not conversion produced frames.
						Message convertDoneMsg = new Message();
						convertDoneMsg.what = 51;
						Msg01Handler.sendMessage(convertDoneMsg);
					}
				}
			}).start();
		}

		// Cancelling both the task and the timer stops the blink; they are nulled so startRecord
		// creates a new timer next time.
		if (this.mShowRecTextTask != null) {
			this.mShowRecTextTask.cancel();
			this.mShowRecTextTask = null;
		}
		if (this.mShowRecTextTimer != null) {
			this.mShowRecTextTimer.cancel();
			this.mShowRecTextTimer = null;
		}

		if (this.tvRec != null) {

			// The label is hidden 500 ms later, through message 11 on the UI thread.
			try {
				new Thread(new Runnable() { public void run() { 
					try {
						Thread.sleep(500);
						Message resetMsg = new Message();
						resetMsg.what = 11;
						resetMsg.obj = "1";
						Msg01Handler.sendMessage(resetMsg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Two seconds without a touch or seek-bar change hides the tool bar.
	 */
	private void startCountTimeThread() {
		countTimeThread = new CountTimeThread(2);
		countTimeThread.start();
	}

	/* 定時器 */
	class CountTimeThread extends Thread {
		private long startVisibleTime;
		private long maxVisibleTime;

		/**
		 * maxVisibleTime is in milliseconds: 2 becomes 2000.
		 */
		public CountTimeThread(int seconds) {
			maxVisibleTime = seconds * 1000;
			setDaemon(true);
		}

		private synchronized void reset() {
			startVisibleTime = System.currentTimeMillis();
		}

		/**
		 * startVisibleTime begins at 0, so the first pass hides the tool bar at once unless a
		 * touch reset it first.
		 */
		public void run() {
			super.run();
			while (true) {
				// Checked once per second, so hiding lands 2 to 3 seconds after the last reset;
				// the timestamp is then renewed so a hide message goes out at most about every 2
				// seconds.
				if (startVisibleTime + maxVisibleTime < System
						.currentTimeMillis()) {
					mHandler.sendHideControllMessage();
					startVisibleTime = System.currentTimeMillis();
				}
				try {
					sleep(1000);
				} catch (Exception e) {
					return; // interrupted at destroy
				}
			}
		}
	}

	/* 隱藏播放控制列 */
	class MyHandler extends Handler {
		private final int MSG_HIDE = 1;
		private WeakReference<PlayBackVideoActivity> weakRef;

		public MyHandler(PlayBackVideoActivity activity) {
			weakRef = new WeakReference<PlayBackVideoActivity>(activity);
		}

		public void handleMessage(Message msg) {
			PlayBackVideoActivity activity = weakRef.get();
			if ((activity != null) && (msg.what == MSG_HIDE)) {
				activity.hide();
			}
			super.handleMessage(msg);
		}

		public void sendHideControllMessage() {
			obtainMessage(MSG_HIDE).sendToTarget();
		}
	}

	/**
	 * Hides the tool bar only when it is visible; the surface touch listener shows it again.
	 */
	private void hide() {
		boolean visible = ll_tool.getVisibility() == View.VISIBLE;
		if (visible)
			ll_tool.setVisibility(View.GONE);
	}

	/**
	 * Codes other than "1" to "4", and null, leave the text as it is.
	 */
	public void setProcessStatus(String proc) {
		if (proc != null) {
			if (proc.equals("1"))//載入
				tvProcessStatus.setText(getResources().getString(
						R.string.PlayBackAction1));

			else if (proc.equals("2"))//緩衝

				tvProcessStatus.setText(getResources().getString(
						R.string.PlayBackAction2));

			else if (proc.equals("3"))//播放

				tvProcessStatus.setText(getResources().getString(
						R.string.PlayBackAction3));

			else if (proc.equals("4"))//停止

				tvProcessStatus.setText(getResources().getString(
						R.string.PlayBackAction4));

		}
	}

	public void setcurrPlayTime(String times) {
		this.currPlayTime = times;
	}

	/**
	 * Parses with a literal '+' between date and time. Elapsed seconds use long arithmetic and
	 * truncate before Math.round: span 600000 ms at progress 50 gives 600000*50/100/1000 = 300 s
	 * added to Start. On a parse failure the result is "", which makes playBack fall back to the
	 * start time.
	 */
	private String progressToTime(String Start, String End, int process) {
		SimpleDateFormat df = new SimpleDateFormat();
		df.applyPattern("yyyy-MM-dd+HH:mm:ss");
		String nowTimes = "";

		try {

			Date EndDate = df.parse(End);
			Date StartDate = df.parse(Start);

			Calendar calEnd = Calendar.getInstance();
			calEnd.setTime(EndDate);
			EndDate = calEnd.getTime();

			Calendar calStart = Calendar.getInstance();
			calStart.setTime(StartDate);
			StartDate = calStart.getTime();

			int timesProces = (int) Math
					.round(((EndDate.getTime() - StartDate.getTime()) * process)
							/ 100 / 1000);// 共載入幾秒鐘
			Date SDate = df.parse(Start);

			Calendar calCurr = Calendar.getInstance();
			calCurr.setTime(SDate);
			calCurr.add(Calendar.SECOND, timesProces);
			SDate = calCurr.getTime();
			nowTimes = new String(df.format(SDate));

		} catch (Exception e) {
		}

		return nowTimes;

	}

	/**
	 * Each time is rebuilt as characters 0–9, a space, then 11–18, so any separator at index 10 is
	 * accepted. Example: start 10:00:00, end 10:10:00, current 10:02:30 gives 150000/600000*100 =
	 * 25. Parse or index errors return 0.
	 */
	private int timeToProgress(String Start, String End, String currTime) {
		SimpleDateFormat df = new SimpleDateFormat();
		df.applyPattern("yyyy-MM-dd HH:mm:ss");

		int Proccess = 0;
		try {
			String strCurrTime = currTime.substring(0, 10) + " ";	
			strCurrTime += currTime.substring(11, 19);
			
			String strEnd = End.substring(0, 10) + " ";	
			strEnd += End.substring(11, 19);
			
			String strStart = Start.substring(0, 10) + " ";	
			strStart += Start.substring(11, 19);
			
			Date EndDate = df.parse(strEnd);
			Date StartDate = df.parse(strStart);
			Date CurrDate = df.parse(strCurrTime);

			Calendar calEnd = Calendar.getInstance();
			calEnd.setTime(EndDate);
			EndDate = calEnd.getTime();

			Calendar calStart = Calendar.getInstance();
			calStart.setTime(StartDate);
			StartDate = calStart.getTime();

			Calendar calCurrDate = Calendar.getInstance();
			calCurrDate.setTime(CurrDate);
			CurrDate = calCurrDate.getTime();

			// Equal begin and end make this 0; the float division then yields NaN (rounded to 0)
			// or infinity (rounded to Integer.MAX_VALUE).
			long processTotal = EndDate.getTime() - StartDate.getTime();

			float curr = CurrDate.getTime() - StartDate.getTime();

			float timesProces = curr / (float) processTotal * 100;// 播放進度百分比

			Proccess = Math.round(timesProces);

		} catch (Exception e) {
		}

		return Proccess;
	}

	/**
	 * Returns true only while a playback thread exists and is recording.
	 */
	public boolean isPlay_Video() {
		if (this.getPlayBackThread != null && this.getPlayBackThread.isRecording())
			return true;
		return false;
	}

	/**
	 * getView ignores SimpleAdapter's key binding and reads PlayBackActivity.playBackDataList
	 * directly, showing "STARTTIME ~ ENDTIME". Each row is sized to a third of the list's height,
	 * so three rows fill it.
	 */
	public class MySimpleAdapter extends SimpleAdapter {
		private LayoutInflater mInflater;

		public MySimpleAdapter(Context context,
				ArrayList<HashMap<String, String>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);

			mInflater = LayoutInflater.from(context);

		}

		// 决定列表的每一行的布局样式
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// 创建视图容器用于存放数据

			ViewHolder holder;

			// 获取列表中连续的布局的设置
			if (convertView == null) {

				// Views are found once per inflated row and cached in the tag, so recycled rows
				// skip findViewById.
				holder = new ViewHolder();

				// 装载 device_list_child layout
				convertView = mInflater.inflate(R.layout.device_list_child,
						null);
				holder.sData = (TextView) convertView
						.findViewById(R.id.tv_data);
				holder.iv_image = (ImageView) convertView
						.findViewById(R.id.iv_icon);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();

			}

			//手動設計ListView 的 row 高度
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,lv_PBData.getHeight()/3));
			  

			final HashMap<String, String> map = PlayBackActivity.playBackDataList
					.get(position);
			String strDate = map.get("STARTTIME") + " ~ " + map.get("ENDTIME");
			String strChannel = "CH "
					+ Integer.valueOf(map.get("CHANNEL"));
			holder.sData.setText(strDate);

			return convertView;

		}

	}

	/**
	 * Holds a row's text and icon views; only sData is written in getView.
	 */
	public final class ViewHolder {

		public TextView sData;

		public ImageView iv_image;
	}

	private View.OnClickListener iBtn_LockOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};

	/**
	 * Swaps the lock icon on press and release; returning false lets the click listener still
	 * receive the gesture.
	 */
	private View.OnTouchListener iBtnTouchListenerfocolor_Lock = new View.OnTouchListener() {
		@SuppressLint({ "ClickableViewAccessibility" })
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) { // 使用者觸碰螢幕
				ibtn_Lock.setImageResource(R.drawable.autolock_dow);
				Log.i("log", "action_down");
			} else if (event.getAction() == MotionEvent.ACTION_UP) { // 使用者放開螢幕

				ibtn_Lock.setImageResource(R.drawable.autolock_up);
				Log.i("log", "action_up");

			}
			return false;
		}
	};

	/**
	 * isRecode toggles between start and stop. The icon is switched before the action runs, and
	 * back when no recording started.
	 */
	private void setRecode() {
		if (isRecode) {
			this.ibtn_Recode.setImageResource(R.drawable.live_record);
			stopRecord();
		} else {
			this.ibtn_Recode
					.setImageResource(R.drawable.live_record_recording);
			startRecord();
			// startRecord leaves isRecode false when storage is missing, no playback thread is
			// active, or the thread refuses to record, so the idle icon comes back.
			if (!isRecode)
				this.ibtn_Recode.setImageResource(R.drawable.live_record);
		}

	}
}
