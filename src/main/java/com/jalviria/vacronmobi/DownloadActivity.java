/*
 * Lets the user pick a date, a minute and a channel, then finds the device address and starts a
 * GetDownloadThread for that one-minute window. The download button either requests storage
 * permission or calls getIP. getIP probes candidate addresses on a worker thread and posts code 10
 * to Msg01Handler, which then runs setDown on the thread that created the handler. setDown checks
 * free storage, stops any running download, starts the thread and shows a progress dialog. The
 * thread then reports progress, delays, success or an empty range through the same handler.
 * downloadThread, both dialogs and the wake lock are shared by these steps and torn down in
 * onPause.
 */
package com.jalviria.vacronmobi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jalviria.vacronmobi.util.FlatTabGroup;
import com.jalviria.vacronmobi.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DownloadActivity extends Activity {

	private Button btn_Download;
	private Button btn_date;
	private Button btn_time;
	
	
	/**
	 * Channel codes kept in selectCH. CH_ALL starts an all-channel download, while the other two
	 * are sent as the channel string, so CH1 sends "0" and CH2 sends "1".
	 */
	private static final int CH1 = 0;
	private static final int CH2 = 1;
	private static final int CH_ALL = 2;
	private int selectCH = CH_ALL;

	ProgressDialog progressDialog = null;
	/**
	 * Upper bound of the horizontal progress bar; code 3 messages add to it one unit at a time.
	 */
	final int iProgressMax = 100;
	ProgressDialog progdialog = null;

	private ArrayList<RadioButton> listOfRadioButtons;
	private RadioButton tabGroup_RB_all;
	private RadioButton tabGroup_RB_ch1;
	private RadioButton tabGroup_RB_ch2;

	private String sDeviceIP;
	/**
	 * Port tried first when probing; getIP may switch it to 80 and then overwrites it with
	 * Util.DEVICE_PORT.
	 */
	int d_port = 3351;

	/**
	 * Holds the running download. Each path that starts a new download or finishes one stops the
	 * old thread first and nulls this field.
	 */
	private GetDownloadThread downloadThread = null;
	private PowerManager mPowerManager; // 電池喚醒鎖
	private PowerManager.WakeLock mWakeLock;
	private FlatTabGroup tabGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_download);

		btn_Download = (Button) findViewById(R.id.btn_download);
		btn_date = (Button) findViewById(R.id.btn_date);
		btn_time = (Button) findViewById(R.id.btn_time);
		tabGroup = (FlatTabGroup) findViewById(R.id.tabGroup);

		
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The lock taken in setDown would otherwise stay held while the activity is not in front.
		if (mWakeLock.isHeld()) { // 電池喚醒鎖
			mWakeLock.release();
		}
		
		try
		{
			if (downloadThread != null)
			{
				// Stops the thread in two steps: the running flag is cleared, 200 ms are allowed
				// for the thread to notice, then interrupt wakes it if it is blocked.
				downloadThread.setRunning(false);
				Thread.sleep(200);
				downloadThread.interrupt();
				downloadThread = null;
			}
			
		}catch(Exception e)
		{
			
		}
		
		// Removes temporary download data even when no download was active.
		Util.deleteDownloadTmpFile();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE); // 電池喚醒鎖
		// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on; it is created here but only acquired once a
		// download starts.
		mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "BackLight"); // 電池喚醒鎖
		
		// Order matters: setGroup must fill the radio button fields before setListener attaches
		// handlers to them.
		setInitData();
		setInitTime();
		setGroup();
		setListener();
	}

	private void getIP() {
		
		// Probing makes blocking network calls with 2-second timeouts, so it runs off the UI
		// thread and hands control back as message 10.
		new Thread(new Runnable() {		
			public void run() {		
				try {
				
					// Probing only runs when this flag asks for it; otherwise the address already
					// cached in Util is reused.
					if (Util.ISREGET_DEVICE_IP) {
						ArrayList<String> list = null;
						list = Util.ConnectedToWiFiHotSpotList();
						String gateway = Util.getGatewayIP(DownloadActivity.this);
						if (gateway != null && !gateway.equals("")
								&& !gateway.equals("0.0.0.0")) {
							// The gateway is inserted first so it is the first candidate probed.
							list.add(0, gateway);
						}
						sDeviceIP = "";
						d_port = 3351;
						// For each candidate, the first reply containing "OK" on 3351 and then on
						// 80 selects it; failing both, any non-empty reply from
						// GetInfo_DeviceType_2 selects it. If no candidate answers, an empty
						// address is stored.
						for (int i = 0; i < list.size(); i++) {
							String sDeviceTmpIP = list.get(i);
							String sDeviceInfo = Util.GetInfo_DeviceType(
									sDeviceTmpIP, 2000, d_port);
							if (sDeviceInfo != null
									&& sDeviceInfo.indexOf("OK") >= 0) {
								sDeviceIP = sDeviceTmpIP;
								break;
							}
		
							d_port = 80;
							sDeviceInfo = Util.GetInfo_DeviceType(sDeviceTmpIP,
									2000, d_port);
							if (sDeviceInfo != null
									&& sDeviceInfo.indexOf("OK") >= 0) {
								sDeviceIP = sDeviceTmpIP;
								break;
							}
		
							sDeviceInfo = Util.GetInfo_DeviceType_2(sDeviceTmpIP,
									d_port);// 取得在wifi模式下裝置型態
							if (sDeviceInfo != null && !sDeviceInfo.equals("")) {
								sDeviceIP = sDeviceTmpIP;
								break;
							}
		
						}
						Util.setDeviceIp(sDeviceIP, d_port);
						Log.d("TAG20201028", "DownloadActivity get ip");
					}else{
						Log.d("TAG20201028", "DownloadActivity no get ip");
					}
					
					// Read back from Util in both branches, so the fields match what setDeviceIp
					// stored or what was already cached.
					sDeviceIP = Util.DEVICE_IP;
					d_port = Util.DEVICE_PORT;
					Message m = new Message();
					m.what = 10;
					Msg01Handler.sendMessage(m);
					
					
					// While the app is in the background the flag is set, so the next download
					// probes again.
					if(Util.isBackground( DownloadActivity.this)){
						Util.ISREGET_DEVICE_IP = true;
						Log.d("TAG20201028", "DownloadActivity 背景");
					}
					
				} catch (Exception ex) {
				}
			}
		}).start();
		
	}

	private void setListener() {
		btn_date.setOnClickListener(new OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			public void onClick(View view) {
				try {

					SimpleDateFormat sdf = new SimpleDateFormat();
					sdf.applyPattern("yyyy-MM-dd");
					String DateSearch = btn_date.getText().toString();
					Date searchDate = null;
					try {

						// The button shows the placeholder string until a date is chosen, and in
						// that case today becomes the dialog's start date.
						if (DateSearch.equals(getString(R.string.btn_search_data))) {
							searchDate = sdf.parse(sdf.format(new Date()));
						} else {
							searchDate = sdf.parse(btn_date.getText().toString());
						}
					} catch (Exception e) {
					}

					Calendar calendar = Calendar.getInstance();
					calendar.setTime(searchDate);
					
					// Calendar.MONTH is zero-based, as DatePickerDialog expects; onDateSet adds
					// one back.
					DatePickerDialog dlg = new DatePickerDialog(DownloadActivity.this, datePicDlgonDateSelis, calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
					
					dlg.setTitle(getResources().getString(R.string.btn_search_data));
					dlg.setMessage(null);
					dlg.setIcon(android.R.drawable.ic_dialog_info);
					dlg.setCancelable(false); // 取消返回鍵
					dlg.show();

				} catch (Exception e) {
					Log.d("TAG", "btn_search_data.setOnClickListener");
				}
			}
		});

		btn_time.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				try {
					String oldtime = btn_time.getText().toString();
					// Reads the "HH:mm" text by position: characters 0-1 are the hour and 3-4 the
					// minute.
					String oldhour = oldtime.substring(0, 2);
					String oldminute = oldtime.substring(3, 5);// 10:20						
					TimePickerDialog dlgo = new TimePickerDialog(DownloadActivity.this, mTimeSetListenerEnd, Integer.valueOf(oldhour), Integer.valueOf(oldminute), true);
					dlgo.setTitle(getResources().getString(R.string.sp_time));
					dlgo.setMessage(null);
					dlgo.setIcon(android.R.drawable.ic_dialog_info);
					dlgo.setCancelable(false); // 取消返回鍵;
					dlgo.show();					
				} catch (Exception e) {
				}
			}
		});

		tabGroup_RB_all.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Each tab handler sets the check state and colour of all three buttons itself,
				// keeping exactly one checked and white, and records the matching channel code.
				tabGroup_RB_all.setChecked(true);
				tabGroup_RB_ch1.setChecked(false);
				tabGroup_RB_ch2.setChecked(false);
				tabGroup_RB_all.setTextColor(Color.WHITE);
				tabGroup_RB_ch1.setTextColor(Color.parseColor("#00546b"));
				tabGroup_RB_ch2.setTextColor(Color.parseColor("#00546b"));
				selectCH = CH_ALL;
			}
		});

		tabGroup_RB_ch1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tabGroup_RB_all.setChecked(false);
				tabGroup_RB_ch1.setChecked(true);
				tabGroup_RB_ch2.setChecked(false);
				tabGroup_RB_all.setTextColor(Color.parseColor("#00546b"));
				tabGroup_RB_ch1.setTextColor(Color.WHITE);
				tabGroup_RB_ch2.setTextColor(Color.parseColor("#00546b"));
				selectCH = CH1;
			}
		});

		tabGroup_RB_ch2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tabGroup_RB_all.setChecked(false);
				tabGroup_RB_ch1.setChecked(false);
				tabGroup_RB_ch2.setChecked(true);
				tabGroup_RB_all.setTextColor(Color.parseColor("#00546b"));
				tabGroup_RB_ch1.setTextColor(Color.parseColor("#00546b"));
				tabGroup_RB_ch2.setTextColor(Color.WHITE);
				selectCH = CH2;
			}
		});

		btn_Download.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try{
					// From API 23 the storage permission is checked at run time. If it is missing,
					// only the request is made and getIP is not called, so this click downloads
					// nothing.
					if (Build.VERSION.SDK_INT >= 23) {
					int REQUEST_CODE_CONTACT = 102;
					String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE};
					for (String str : permissions) {
						if (ContextCompat.checkSelfPermission(Table_Flow.table_Flow, str) != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(Table_Flow.table_Flow, permissions, REQUEST_CODE_CONTACT);
						} else {
							getIP();
						}
					}} else {
							getIP();
					}
				}catch(Exception e){}
			}
		});

	}

	/**
	 * Created during construction on the UI thread with that thread's looper. Messages from getIP
	 * and GetDownloadThread are therefore handled where dialogs can be shown.
	 */
	private Handler Msg01Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				// Stops the thread with the same flag, wait and interrupt sequence, closes both
				// dialogs, shows a toast and releases the wake lock.
				case 5:// 下載成功
					if (downloadThread != null) {
						downloadThread.setRunning(false);
						try {
							Thread.sleep(300);
							downloadThread.interrupt();
							downloadThread = null;
						} catch (Exception e) {
							downloadThread = null;
						}
					}
	
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					if (progdialog != null) {
						progdialog.dismiss();
						progdialog = null;
					}
					Toast.makeText(DownloadActivity.this,
							getResources().getString(R.string.Download04), Toast.LENGTH_LONG).show();
					if (mWakeLock.isHeld()) { // 電池喚醒鎖
						mWakeLock.release();
					}
					break;
	
				// Replaces the progress bar with an indeterminate spinner showing a please-wait
				// message; the wake lock stays held.
				case 4:
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					if (progdialog != null) {
						progdialog.dismiss();
						progdialog = null;
					}
					
					progdialog = new ProgressDialog(DownloadActivity.this);
					progdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progdialog.setCancelable(false);
					progdialog.setMessage(getResources().getText(R.string.Download02).toString()); // 需要多一點時間，請稍後
					progdialog.show();
					break;
	
				// msg.obj carries the progress step as a String; for example "5" raises the bar by
				// 5 of 100. The message is ignored once the dialog is gone.
				case 3:
					if (progressDialog != null) {
						int progressdiff = Integer.parseInt((String) msg.obj);
						for (int i = 0; i < progressdiff; i++) {
							progressDialog.incrementProgressBy(1);
						}
					}
					break;

				// Resets the bar to zero and keeps the dialog open.
				case 6:
					if (progressDialog != null) {
						progressDialog.setProgress(0);
					}
					break;
					
					
				// Same teardown as code 5, but it ends with an alert that must be confirmed
				// instead of a toast.
				case 7:// 時間內沒有檔案
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					if (progdialog != null) {
										progdialog.dismiss();
										progdialog = null;
									} 
									if (downloadThread != null) {
										downloadThread.setRunning(false);
										try {
											Thread.sleep(300);
											downloadThread.interrupt();
											downloadThread = null;
										} catch (Exception e) {
											downloadThread = null;
										}
									}
									AlertDialog dlg01 = new AlertDialog.Builder(DownloadActivity.this)
										.setCancelable(false)
										.setTitle(getResources().getString(R.string.Alert_Title_Msg))
										.setMessage(getResources().getString(R.string.Download07))
										.setPositiveButton(getResources().getString(R.string.about_confirm), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// 直接按確認
											}
										})
									.show();
									if( mWakeLock.isHeld() ){ // 電池喚醒鎖
										mWakeLock.release();
									}
								break;
				// Sent by getIP once the address is settled; starts the download on this thread.
				case 10:
					setDown();
					break;
					
				default:
					break;
			}
		}
	};

	
	private void setDown() {
		try {
			// Old temporary data is removed before any new download begins.
			Util.deleteDownloadTmpFile();// 清除暫存檔

			// An empty or zero address falls back to the default gateway.
			if (sDeviceIP.equals(null) || sDeviceIP.equals("") || sDeviceIP.equals("0.0.0.0")) {
				sDeviceIP = Util.getDefaultGateway(DownloadActivity.this);
			}

			String btnDate = btn_date.getText().toString();
			String btnTime = btn_time.getText().toString();

			String searchIp = sDeviceIP;
			String searchPort =String.valueOf(d_port);
			String searchAccount = Util.D_ACC;
			String searchPasswd = Util.D_PWD;

			if (searchIp.equals("") || searchIp.equals(null) || searchIp.equals("0.0.0.0")) {
				Toast.makeText(DownloadActivity.this, getResources().getString(R.string.PlayBackPlayProgressMsg01), Toast.LENGTH_LONG).show();
			} else {
				// Rebuilds the date from fixed positions of "yyyy-MM-dd", so the button text must
				// keep that layout.
				btnDate = btnDate.substring(0, 4) + "-" + 
						  btnDate.substring(5, 7) + "-"	+ 
						  btnDate.substring(8, 10);

				String startTime = btnTime + ":00"; // 起始時間
				String endTime = btnTime + ":59"; // 結束時間
				// The two bounds span one minute: with time 10:19 the window runs from 10:19:00 to
				// 10:19:59, joined to the date with "+".
				String Time1 = btnDate + "+" + startTime;
				String Time2 = btnDate + "+" + endTime;
				
				// Returns before any thread starts if storage is missing or has 300 MB or less
				// free; checkSDCardCapacity shows the reason.
				if (!checkSDCardCapacity())
				{
					return;
				}

				SimpleDateFormat sdf;
				sdf = new SimpleDateFormat();
				sdf.applyPattern("yyyy-MM-dd+HH:mm:ss");

				long s_DATE = 0;
				long e_DATE = 0;

				try {
					s_DATE = sdf.parse(Time1).getTime();
					e_DATE = sdf.parse(Time2).getTime();
				} catch (Exception e) {
				}


				if (searchIp.length() == 0 || searchPort.length() == 0) { // 沒有設備ip
					Toast.makeText(DownloadActivity.this, getResources().getString(R.string.Download08), Toast.LENGTH_LONG).show();
				} else {
					// A previous download is stopped before the field is reused for the new
					// thread.
					if (downloadThread != null) {
						downloadThread.setRunning(false);
						try {
							Thread.sleep(300);
							downloadThread.interrupt();
							downloadThread = null;
						} catch (Exception e) {
							downloadThread = null;
						}
					}

					if (selectCH == CH_ALL) // 全通道下载
					{
						// In both branches an empty account defaults to "admin" and a null
						// password becomes empty.
						if (searchAccount == null || searchAccount.equals("")) {
							searchAccount = "admin";
						}
						
						if (searchPasswd == null) {
							searchPasswd = "";
						}
						
						// For all channels the channel argument is "0" and the final flag is true.
						downloadThread = new GetDownloadThread(
								DownloadActivity.this,
								searchIp, // ip
								searchPort,// port
								searchAccount,
								searchPasswd,
								"0",
								Time1, // 起始時間
								Time2, // 結束時間
								Msg01Handler,
								true// 下載全通道
								);
						
						downloadThread.start();
					} else {
						if (searchAccount == null|| searchAccount.equals("")) {
							searchAccount = "admin";
						}
						if (searchPasswd == null) {
							searchPasswd = "";
						}
						downloadThread = new GetDownloadThread(
								DownloadActivity.this,
								searchIp, // ip
								searchPort,// port
								searchAccount,
								searchPasswd,
								String.valueOf(selectCH),
								Time1, // 起始時間
								Time2, // 結束時間
								Msg01Handler,
								false // 下載單通道
								);
						downloadThread.start();
					}

					// The dialog is shown after the thread starts; codes 3, 6, 5 and 7 from that
					// thread update it or close it.
					progressDialog = new ProgressDialog(DownloadActivity.this);
					progressDialog.setMax(iProgressMax);// 最大值
					progressDialog.setCancelable(false);	
					progressDialog.setIcon(null);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setTitle(getResources().getString(R.string.Download03));
					// Cancel stops the thread in the same way as onPause, but waits 500 ms on the
					// UI thread, and then releases the wake lock.
					progressDialog.setButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {						
						public void onClick(DialogInterface dialog, int which) {
							if (downloadThread != null) {
								downloadThread.setRunning(false);
								try {
									Thread.sleep(500);
									downloadThread.interrupt();
									downloadThread = null;
								} catch (Exception e) {
								}
							}				
							if (mWakeLock.isHeld()) { // 電池喚醒鎖
								mWakeLock.release();
							}
						}
					});
					
					progressDialog.show();
					progressDialog.setProgress(0);
					
					// Held for the whole download and released by codes 5 and 7, Cancel or onPause.
					if (!mWakeLock.isHeld()) { // 電池喚醒鎖
						mWakeLock.acquire();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	private void setGroup() {
		// The three radio buttons are bound only when the group has exactly three children, and
		// All starts checked.
		if (tabGroup.getChildCount() == 3) {
			listOfRadioButtons = tabGroup.getRadioBtn();
			tabGroup_RB_all = listOfRadioButtons.get(0);
			tabGroup_RB_ch1 = listOfRadioButtons.get(1);
			tabGroup_RB_ch2 = listOfRadioButtons.get(2);

			tabGroup_RB_all.setChecked(true);
			tabGroup_RB_all.setTextColor(Color.WHITE);
		}
	}   

	private void setInitData() {	
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern("yyyy-MM-dd");

		btn_date.setText(sdf.format(new Date()));
	}
	
	private void setInitTime() {
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern("HH:mm");
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// Defaults to one minute before now, so 10:20 becomes 10:19.
		calendar.add(Calendar.MINUTE, -1);// 減一分鐘
		String upTime = sdf.format(calendar.getTime());
		
		btn_time.setText(upTime);
	}
	
	private DatePickerDialog.OnDateSetListener datePicDlgonDateSelis = new android.app.DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month, int day) {
			try {
				String datatmpy;
				String datatmpm;
				String datatmpd;

				datatmpy = String.valueOf(year);

				datatmpm = String.valueOf(month + 1);

				datatmpd = String.valueOf(day);

				// Month and day are zero-padded so setDown can cut the text at fixed positions;
				// month arrives zero-based, so 2 becomes "03".
				if (datatmpm.length() == 1) {
					datatmpm = "0" + datatmpm;
				}

				if (datatmpd.length() == 1) {
					datatmpd = "0" + datatmpd;
				}

				btn_date.setText(datatmpy + "-" + datatmpm + "-" + datatmpd);
			} catch (Exception e) {
				Log.d("TAG", "DatePickerDialog.OnDateSetListener err");
			}
		}
	};
	
	private TimePickerDialog.OnTimeSetListener mTimeSetListenerEnd = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker timePicker, int hour, int minute) {

			String hourtmp = String.valueOf(hour);
			String minutetmp = String.valueOf(minute);

			// Zero-padding keeps the "HH:mm" layout that the time button and setDown read by
			// position, so hour 9 and minute 5 become "09:05".
			if (hourtmp.length() == 1) {
				hourtmp = "0" + hourtmp;
			}

			if (minutetmp.length() == 1) {
				minutetmp = "0" + minutetmp;
			}

			btn_time.setText(hourtmp + ":" + minutetmp);
		}
	};

	// 檢查SD卡剩餘空間
	private boolean checkSDCardCapacity() {
		// Returns true only when external storage is mounted and has more than 300 MB free, and
		// shows a toast for each failure.
		boolean status = false;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			
			// The product is computed as a long and divided down to whole megabytes before it
			// becomes a double: 4096-byte blocks times 100000 free blocks give 390.
			double avail = blockSize * sf.getAvailableBlocks() / 1024 / 1024;

			avail = Math.round(avail);
			Log.i("TAG", "SDd卡可用容量:" + avail);

			if (avail > 300) {
				status = true;
			} else {
				Toast.makeText(DownloadActivity.this, getResources().getString(R.string.Download06), Toast.LENGTH_LONG).show();
			}

		} else {
			Toast.makeText(DownloadActivity.this, getResources().getString(R.string.Download05), Toast.LENGTH_LONG).show();
		}

		return status;
	}

}
