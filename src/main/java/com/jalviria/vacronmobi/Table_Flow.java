/*
 * Hosts a five-tab screen (Live, Playback, Download, SaveList, Setting) inside a TabActivity and
 * uses a row of image buttons as the tab bar. A static tabType holds the selected tab as a number
 * from 1 to 5. Each tab button click sets it, repaints the button backgrounds through
 * setTabBtnStatus, and switches the TabHost through changActivity, which turns the number into a
 * zero-based index. An orientation sensor listener is enabled in onResume and disabled in onPause;
 * it unlocks rotation only on some tabs and forces portrait otherwise, and onConfigurationChanged
 * forwards each new configuration to the active child activity. The record button starts or stops
 * recording in the Live child or the playback video child, depending on tabType, and onStart runs
 * a server version check whose handler may show a non-cancelable dialog that closes the activity.
 */
package com.jalviria.vacronmobi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.jalviria.vacronmobi.util.SettingDateThread;
import com.jalviria.vacronmobi.util.Util;

public class Table_Flow extends TabActivity {
    /**
     * Set to true whenever the orientation listener flips isPort. It is static, so the value
     * outlives any single activity instance.
     */
    private static boolean oriChanged = false;
    /**
     * These strings are both the TabHost spec tags and the keys used with
     * getLocalActivityManager().getActivity to reach each child activity. The tab indices 0 to 4
     * come from the order of addTab in setAddTab, not from these values.
     */
    public static final class strTabId {
        public static final String LIVE = "Live";
        public static final String PLAYBACK = "Playback";
        public static final String DOWNLOAD = "Dowmload";
        public static final String SAVELIVE = "SaveList";
        public static final String SETTING = "Setting";
    }

    /**
     * Holds the 1-based tab number: 1 Live, 2 Playback, 3 Download, 4 SaveList, 5 Setting. It is
     * -1 until something sets it. Because it is static, a recreated activity keeps the last
     * selection unless onCreate reads a new value from the intent.
     */
    private static int tabType = -1;
    /**
     * Assigned only on API 23 and above, in onCreate; on older versions it stays at whatever it
     * held before.
     */
    static TabActivity table_Flow;
    TabHost thost;
    private ImageButton btn_Live;
    private ImageButton btn_PB;
    private ImageButton btn_Download;
    private ImageButton btn_SaveList;
    private ImageButton btn_Setting;
    private ImageButton ibtn_about;
    static ImageButton btn_Record;
    /**
     * Records whether the record button shows its recording icon. Only the record click handler
     * changes it.
     */
    private boolean isRecord = false;
    /**
     * Tracks the posture the orientation listener last acted on. It starts as true to match the
     * portrait lock that onCreate applies.
     */
    private boolean isPort = true;
    /**
     * Set to true by the Live, Playback, Download and Setting clicks; the SaveList click leaves it
     * unchanged.
     */
    static boolean isShowPermissions_SaveTap = true;
    //横豎屏相關
    private boolean isLandscapeMode = true;
    OrientationEventListener mOrientationEventListener;
    static LinearLayout ll_title;
    static LinearLayout ll_tabbtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除標題
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去除狀態欄
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Called after requestWindowFeature and the fullscreen flag, because Android requires
        // window features to be requested before any content is set.
        setContentView(R.layout.tabhost);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            table_Flow = this;
        }
        ll_tabbtn = (LinearLayout) findViewById(R.id.ll_tabbtn);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        btn_Live = (ImageButton) findViewById(R.id.ibtn_live);
        btn_SaveList = (ImageButton) findViewById(R.id.ibtn_savelist);
        btn_PB = (ImageButton) findViewById(R.id.ibtn_playback);
        btn_Record = (ImageButton) findViewById(R.id.ibtn_record);
        btn_Download = (ImageButton) findViewById(R.id.ibtn_download);
        ibtn_about = (ImageButton) findViewById(R.id.ibtn_about);
        btn_Setting = (ImageButton) findViewById(R.id.ibtn_setting);
        thost = getTabHost();
        // Starts locked to portrait. The orientation listener later releases the lock to
        // SCREEN_ORIENTATION_USER, but only on the tabs that allow landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The tab_type extra is read only while MenuActivity.isCreate is false, and the flag is
        // then set. After that, a new onCreate keeps the static tabType from before. On this path
        // getExtras() must not be null.
        if (!MenuActivity.isCreate) {
            tabType = getIntent().getExtras().getInt("tab_type");
            MenuActivity.isCreate = true;
        }
        // Order matters here: the tabs must exist before changActivity can select one. For
        // example, tab_type 2 highlights the playback button and selects tab index 1. If tabType
        // is -1, no button is highlighted and the TabHost stays on the first tab it added, Live.
        setListener();
        setAddTab();
        setTabBtnStatus(tabType);
        changActivity(tabType);
        setAccPwd();
        new SettingDateThread(Util.getDefaultGateway(this), this).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh listener is built on every resume and disabled in onPause, so only one is active
        // at a time.
        initOrientationListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Depends on onResume having run first; otherwise the field is still null.
        mOrientationEventListener.disable();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Util.ISREGET_DEVICE_IP = true;
    }

    /**
     * Copies the stored account and password into Util's static fields. Any exception, including
     * an array shorter than two elements, falls back to the built-in default pair instead.
     */
    public void setAccPwd() {
        try {
            String[] accPwd = Util.getAccPwd(this);
            Util.D_ACC = accPwd[0];
            Util.D_PWD = accPwd[1];
        } catch (Exception e) {
            Util.D_ACC = "admin";
            Util.D_PWD = "admin";
        }
    }

    //方向感測
    private void initOrientationListener() {
        mOrientationEventListener = new OrientationEventListener(Table_Flow.this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int degrees) {
                try {
                    // Readings from 40 to 335 degrees, or unknown, enter this branch, but only
                    // 61–119 and 246–294 act; everything else, including unknown, returns. So 90
                    // or 270 switches to landscape, while 150 does nothing. Readings below 40 or
                    // above 335, such as 10 or 350, fall to the else branch and return to
                    // portrait. The gaps between the two bands keep small wobbles from flipping
                    // the orientation back and forth.
                    if (degrees >= 40 && degrees <= 335 || degrees == OrientationEventListener.ORIENTATION_UNKNOWN) {
                        if (!(degrees > 245 && degrees < 295) && !(degrees > 60 && degrees < 120) || degrees == OrientationEventListener.ORIENTATION_UNKNOWN)
                            return;
                        // Acts only on the transition from portrait. Repeated landscape readings
                        // after the first do nothing.
                        if (isPort) {
                            isLandscapeMode = true;
                            isPort = false;
                            oriChanged = true;
                            // Rotation is unlocked only on Live (index 0), SaveList (index 3), or
                            // Playback (index 1) when its selectTab is 2. On the other tabs,
                            // isPort still becomes false, but the screen stays locked in portrait.
                            if (thost.getCurrentTab() == 0 || thost.getCurrentTab() == 3 || (thost.getCurrentTab() == 1 && ((PlayBackActivity) getLocalActivityManager().getActivity(Table_Flow.strTabId.PLAYBACK)).selectTab == 2)) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                                Log.d("MobileView", "PORT -> LAND");
                            }
                            Log.i("MobileView", "PORT -> LAND" + degrees);
                        }
                    } else if (!isPort) {
                        isLandscapeMode = false;
                        isPort = true;
                        oriChanged = true;
                        // Portrait is forced here on every tab, whatever the current tab allowed.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        Log.d("MobileView", "LAND -> PORT");
                        Log.i("MobileView", "LAND -> PORT" + degrees);
                    }
                } catch (Exception e) {
                    // Any failure, such as a ClassCastException or a null child activity during
                    // the Playback check, is logged and the reading is dropped.
                    Log.d("TAG", "initOrientationListener onOrientationChanged err");
                }
            }
        };
        // On a device whose sensors cannot report orientation, the whole activity finishes as soon
        // as it resumes.
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        } else {
            finish();
            Log.i("finish", "finish~~~~~~~~~~~~~");
        }
    }

    /**
     * 切換活動
     */
    private void changActivity(int type) {
        // Turns the 1-based type into a tab index; for example, type 4 becomes index 3, SaveList.
        // A type of -1 or 0 gives a negative index, so the current tab stays as it is.
        int tabIndex = type - 1;
        Log.d("TAG", "type = " + type);
        if (tabIndex >= 0) {
            thost.setCurrentTab(tabIndex);
        }
    }

    /**
     * 加入各個分頁
     */
    private void setAddTab() {
        // The order of these five addTab calls fixes the indices 0 Live, 1 Playback, 2 Download, 3
        // SaveList, 4 Setting. changActivity, the orientation listener and onConfigurationChanged
        // all rely on these indices.
        Intent Live = new Intent(this, LiveActivity.class);
        thost.addTab(thost.newTabSpec(strTabId.LIVE).setIndicator(strTabId.LIVE)
                .setContent(Live));

        Intent Playback = new Intent(this, PlayBackActivity.class);
        thost.addTab(thost.newTabSpec(strTabId.PLAYBACK).setIndicator(strTabId.PLAYBACK)
                .setContent(Playback));

        Intent Download = new Intent(this, DownloadActivity.class);
        thost.addTab(thost.newTabSpec(strTabId.DOWNLOAD).setIndicator(strTabId.DOWNLOAD)
                .setContent(Download));

        Intent SaveList = new Intent(this, SaveListActivity.class);
        thost.addTab(thost.newTabSpec(strTabId.SAVELIVE).setIndicator(strTabId.SAVELIVE)
                .setContent(SaveList));

        Intent Setting = new Intent(this, SettingActivity.class);
        thost.addTab(thost.newTabSpec(strTabId.SETTING).setIndicator(strTabId.SETTING)
                .setContent(Setting));
    }

    private void setListener() {
        // Each tag equals the tab's tabType number, so the shared touch listener can compare
        // v.getTag() with tabType. The record button gets 6, which no tab uses, so it always shows
        // the press effect. ibtn_about gets no tag and has its own touch listener that never reads
        // tags.
        btn_Live.setTag(1);
        btn_SaveList.setTag(4);
        btn_PB.setTag(2);
        btn_Download.setTag(3);
        btn_Record.setTag(6);
        btn_Setting.setTag(5);
        btn_Live.setOnClickListener(iBtn_LiveOnClickListener);
        btn_SaveList.setOnClickListener(iBtn_SaveRecordsOnClickListener);
        btn_PB.setOnClickListener(iBtn_PlayBackOnClickListener);
        btn_Download.setOnClickListener(iBtn_DownloadOnClickListener);
        btn_Record.setOnClickListener(iBtn_recordsOnClickListener);
        ibtn_about.setOnClickListener(iBtn_AboutOnClickListener);
        btn_Setting.setOnClickListener(iBtn_SettingOnClickListener);

        btn_Live.setOnTouchListener(iBtnTouchListenerfocolor);
        btn_SaveList.setOnTouchListener(iBtnTouchListenerfocolor);
        btn_PB.setOnTouchListener(iBtnTouchListenerfocolor);
        btn_Record.setOnTouchListener(iBtnTouchListenerfocolor);
        btn_Download.setOnTouchListener(iBtnTouchListenerfocolor);
        ibtn_about.setOnTouchListener(iBtnAboutTouchListenerfocolor);
        btn_Setting.setOnTouchListener(iBtnTouchListenerfocolor);
    }

    /**
     * 設置底部按鈕監聽觸發按下狀態
     */
    private void setTabBtnStatus(int type) {
        // Only the five tab buttons are repainted: the chosen one gets the down background and the
        // rest get the up background. Any other value, such as -1, leaves every background as it
        // is.
        switch (type) {
        case 1:// Live
            btn_Live.setBackgroundResource(R.drawable.live_btn_bg_dow);
            btn_SaveList.setBackgroundResource(R.drawable.live_btn_bg_up);
            btn_PB.setBackgroundResource(R.drawable.live_btn_bg_up);
            btn_Download.setBackgroundResource(R.drawable.live_btn_bg_up);
            btn_Setting.setBackgroundResource(R.drawable.live_btn_bg_up);
            break;
        case 2:// playback
            btn_PB.setBackgroundResource(R.drawable.live_btn_bg_dow);
            btn_SaveList.setBackgroundResource(R.drawable.live_btn_bg_up);
            btn_Download.setBackgroundResource(R.drawable.live_btn_bg_up);
            btn_Live.setBackgroundResource(R.drawable.live_btn_bg_up);
            btn_Setting.setBackgroundResource(R.drawable.live_btn_bg_up);
            break;
        case 3:// Download
            btn_Download.setBackgroundResource(R.drawable.live_btn_bg_dow);
            btn_SaveList.setBackgroundResource(R.drawable.live_btn_bg_up);
            btn_PB.setBackgroundResource(R.drawable.live_btn_bg_up);
            btn_Live.setBackgroundResource(R.drawable.live_btn_bg_up);
            btn_Setting.setBackgroundResource(R.drawable.live_btn_bg_up);
            break;
        case 4:// SaveList
            btn_SaveList.setBackgroundResource(R.drawable.live_btn_bg_dow);
            btn_PB.setBackgroundResource(R.drawable.live_btn_bg_up);
            btn_Download.setBackgroundResource(R.drawable.live_btn_bg_up);
            btn_Live.setBackgroundResource(R.drawable.live_btn_bg_up);
            btn_Setting.setBackgroundResource(R.drawable.live_btn_bg_up);
            break;
        case 5:// Setting
            btn_Live.setBackgroundResource(R.drawable.live_btn_bg_up);
            btn_SaveList.setBackgroundResource(R.drawable.live_btn_bg_up);
            btn_PB.setBackgroundResource(R.drawable.live_btn_bg_up);
            btn_Download.setBackgroundResource(R.drawable.live_btn_bg_up);
            btn_Setting.setBackgroundResource(R.drawable.live_btn_bg_dow);
            break;
        }
    }

    //About
    private View.OnClickListener iBtn_AboutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.showAboutDialog(Table_Flow.this);
        }
    };
    //Live
    private View.OnClickListener iBtn_LiveOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            isShowPermissions_SaveTap = true;
            // Clicking the tab that is already selected changes nothing except the permission
            // flag.
            if (tabType != 1) {
                tabType = 1;
                setTabBtnStatus(tabType);
                changActivity(tabType);
            }
        }
    };
    //PlayBack
    private View.OnClickListener iBtn_PlayBackOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            isShowPermissions_SaveTap = true;
            if (tabType != 2) {
                tabType = 2;
                setTabBtnStatus(tabType);
                changActivity(tabType);
            }
        }
    };

    //Download
    private View.OnClickListener iBtn_DownloadOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            isShowPermissions_SaveTap = true;
            if (tabType != 3) {
                tabType = 3;
                setTabBtnStatus(tabType);
                changActivity(tabType);
            }
        }
    };

    //SaveRecords
    private View.OnClickListener iBtn_SaveRecordsOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Unlike the other tab buttons, this click does not reset isShowPermissions_SaveTap.
            if (tabType != 4) {
                tabType = 4;
                setTabBtnStatus(tabType);
                changActivity(tabType);
            }
        }
    };

    //Record
    private View.OnClickListener iBtn_recordsOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Recording depends on the current tab: 1 uses the Live child, and 2 uses the playback
            // video child only when Playback's selected sub-tab is 2. On any other tab, the click
            // does nothing.
            switch (tabType) {
            case 1:
                // For Live, the flag and icon are toggled before the child call, so they change
                // even if stopRecord or startRecord then throws.
                if (isRecord) {
                    isRecord = false;
                    btn_Record.setImageResource(R.drawable.btn_record);
                    ((LiveActivity) getLocalActivityManager().getActivity(strTabId.LIVE)).stopRecord();
                } else {
                    isRecord = true;
                    btn_Record.setImageResource(R.drawable.btn_record_recording);
                    ((LiveActivity) getLocalActivityManager().getActivity(strTabId.LIVE)).startRecord();
                }
                break;

            case 2:
                if (isRecord) {
                    // The video child is looked up under "Module2" through PlayBackActivity.group.
                    // The flag and icon are cleared only if that activity is found, and any
                    // exception is swallowed, leaving the state unchanged.
                    if (((PlayBackActivity) getLocalActivityManager().getActivity(strTabId.PLAYBACK)).getSelectTab() == 2) {
                        PlayBackVideoActivity activity;
                        try {
                            activity = (PlayBackVideoActivity) PlayBackActivity.group.getLocalActivityManager().getActivity("Module2");
                            if (activity != null) {
                                activity.stopRecord();
                                isRecord = false;
                                btn_Record.setImageResource(R.drawable.btn_record);
                            }
                        } catch (Exception e) {

                        }
                    }
                } else {
                    if (((PlayBackActivity) getLocalActivityManager().getActivity(strTabId.PLAYBACK)).getSelectTab() == 2) {
                        PlayBackVideoActivity activity;
                        try {
                            activity = (PlayBackVideoActivity) PlayBackActivity.group.getLocalActivityManager().getActivity("Module2");
                            if (activity != null) {
                                activity.startRecord();
                                // startRecord is always called, but the button switches to
                                // recording only if isPlay_Video reports true. Otherwise isRecord
                                // stays false, and the next click calls startRecord again.
                                if (activity.isPlay_Video()) {
                                    isRecord = true;
                                    btn_Record.setImageResource(R.drawable.btn_record_recording);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }
                break;
            default:
                break;
            }
        }
    };

    //Setting
    private View.OnClickListener iBtn_SettingOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isShowPermissions_SaveTap = true;
            if (tabType != 5) {
                tabType = 5;
                setTabBtnStatus(tabType);
                changActivity(tabType);
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener iBtnTouchListenerfocolor = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Only buttons other than the selected tab react: they show the down background on
            // press and the up background on release, while the selected button keeps its
            // highlight. Returning false lets the click listener still receive the event.
            if ((int) v.getTag() != tabType) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.live_btn_bg_dow);
                    Log.i("log", "action_down");
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.i("log", "action_up");
                    v.setBackgroundResource(R.drawable.live_btn_bg_up);
                }
            }
            return false;
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener iBtnAboutTouchListenerfocolor = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Swaps the about icon between its pressed and released images. No tag is read, so
            // this works even though the button has no tag.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ibtn_about.setImageResource(R.drawable.about_down);
                Log.i("log", "action_down");
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                Log.i("log", "action_up");
                ibtn_about.setImageResource(R.drawable.about_up);
            }
            return false;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Runs the version check on every start. Msg01Handler handles the result, acting only on
        // messages whose what is 1.
        Util.versionCheckToServer(this, Msg01Handler);
    }

    private Handler Msg01Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Stays empty if the package lookup throws. An empty value then blocks both
                // version-comparison paths below.
                String mVersion = "";
                try {
                    mVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    boolean isShow = false; //是否有新版本
                    Object[] aVersionInfo = (Object[]) msg.obj;
                    // A seven-element array is expected. If element 0 equals "N", the dialog is
                    // shown at once. Otherwise, element 2 equal to "N" enables a comparison of the
                    // installed version with the saved ServerVersionNum. For example, element 0
                    // "Y", element 2 "N", non-empty versions, and versionCompare returning "N"
                    // together show the dialog. A null array or one of any other length goes
                    // straight to the saved-version comparison.
                    if (aVersionInfo != null && aVersionInfo.length == 7) {
                        isShow = ((String) aVersionInfo[0]).equals("N"); //是否有新版本
                        if (!isShow) {
                            isShow = ((String) aVersionInfo[2]).equals("N") && mVersion != null && !mVersion.equals(""); //是否开启版本号检查
                            if (isShow) {
                                String serverVersion = Util.ReadStringFromFile("ServerVersionNum", Table_Flow.this);
                                isShow = serverVersion != null && !serverVersion.equals("")
                                        && Util.versionCompare(mVersion, serverVersion).equals("N");
                            }
                        }
                    } else {
                        String serverVersion = Util.ReadStringFromFile("ServerVersionNum", Table_Flow.this);
                        if (serverVersion != null && !serverVersion.equals("") && mVersion != null && !mVersion.equals("")) {
                            isShow = Util.versionCompare(mVersion, serverVersion).equals("N");
                        }
                    }
                    if (isShow) {
                        // The dialog cannot be cancelled, and its only button finishes the
                        // activity, so the user cannot go past it.
                        new AlertDialog.Builder(Table_Flow.this).setCancelable(false).setTitle(Table_Flow.this.getResources().getString(R.string.Alert_Title_Msg)).setMessage(Table_Flow.this.getResources().getString(R.string.VersionCheckMsg)).setPositiveButton(Table_Flow.this.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() { //確定
                            public void onClick(DialogInterface dialog, int which) {
                                Table_Flow.this.finish();
                            }
                        }).show();
                    }
                } catch (Exception e) {
                    // A wrong element type in msg.obj, such as a non-String, ends up here, and no
                    // dialog is shown.
                    Log.d("TAG", "V2 Show err");
                }
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Passes the new configuration to whichever child is showing: Live, SaveList, or the
            // Playback video child when Playback's selectTab is 2. On Download (index 2) and
            // Setting (index 4), the screen is locked back to portrait instead.
            if (thost.getCurrentTab() == 0) {
                ((LiveActivity) getLocalActivityManager().getActivity(strTabId.LIVE)).configurationChanged(newConfig);
                Log.d("LiveActivity", "onConfigurationChanged");
            } else if (thost.getCurrentTab() == 1) {
                PlayBackActivity activityPlayBackActivity = ((PlayBackActivity) getLocalActivityManager().getActivity(strTabId.PLAYBACK));
                if (activityPlayBackActivity.selectTab == 2) {
                    ((PlayBackVideoActivity) activityPlayBackActivity.getLocalActivityManager().getActivity("Module2")).configurationChanged(newConfig);
                    Log.d("PlayBackVideoActivity", "onConfigurationChanged");
                }
                Log.d("PlayBackActivity", "onConfigurationChanged");
            } else if (thost.getCurrentTab() == 3) {
                ((SaveListActivity) getLocalActivityManager().getActivity(strTabId.SAVELIVE)).configurationChanged(newConfig);
                Log.d("SaveListActivity", "onConfigurationChanged");
            } else if (thost.getCurrentTab() == 2 || thost.getCurrentTab() == 4) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            Log.d("TAG", "轉向失敗");
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            switch (requestCode) {
            // The code only handles the result for request code 102. If the permission is granted,
            // nothing happens. An empty result array, as from a cancelled request, or a denial
            // shows the long toast.
            case 102: { //WRITE_EXTERNAL_STORAGE
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(Table_Flow.this, getResources().getString(R.string.permission_WRITE_EXTERNAL_STORAGE), Toast.LENGTH_LONG).show();
                }
                break;
            }
            }
        } catch (Exception e) {

        }
    }
}
