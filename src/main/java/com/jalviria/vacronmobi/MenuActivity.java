/*
 * Shows the main menu: four image buttons each open Table_Flow with a tab type and then close the
 * menu, an about button opens a dialog, and a label shows the current locality. The locality is
 * looked up on a background thread once location permission is granted, and the result reaches the
 * label through a Handler on the main thread. Each time the screen starts, a version check runs
 * with Msg01Handler, whose reply can raise a dialog that cannot be cancelled and whose button
 * closes the menu.
 */
package com.jalviria.vacronmobi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalviria.vacronmobi.util.FontFitTextView;
import com.jalviria.vacronmobi.util.GetLocation;
import com.jalviria.vacronmobi.util.Util;

/*
 * 主Menu選項頁
 */
public class MenuActivity extends Activity {

    /**
     * Tab type codes sent to Table_Flow as the "tab_type" extra; only the first four are sent from
     * this screen.
     */
    public static final int TYPE_LIVE       = 1;
    public static final int TYPE_PLAYBACK   = 2;
    public static final int TYPE_DOWNLOAD   = 3;
    public static final int TYPE_SAVRLIST   = 4;
    public static final int TYPE_SETTING    = 5;
    public static final int TYPE_RECODE     = 6;
    /**
     * Static flag shared by all instances; onCreate sets it back to false.
     */
    public static boolean isCreate          = false;
    /**
     * Written by the locality thread and read by handler on the main thread; an empty string means
     * no locality is known.
     */
    private String CurrentLocality          = "";
    /*
     * MenuItem
     */
    private FontFitTextView tv_location     = null;
    private ImageButton iBtn_Live           = null;
    private ImageButton iBtn_PlayBack       = null;
    private ImageButton iBtn_Download       = null;
    private ImageButton iBtn_SaveRecords    = null;
    /**
     * The ad button is hidden unless the locale country is TW, and its touch listener consumes
     * presses.
     */
    private ImageButton iBtn_AD             = null;
    private ImageButton ibtn_about          = null;
    /**
     * button顏色取代按下時的顏色
     */
    private OnTouchListener iBtnAboutTouchListenerfocolor = new OnTouchListener() {
        // Swaps the about image on press and release; returning false lets the click listener
        // still open the about dialog.
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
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
    //按下時顯示白色背景，放開時背景透明化
    private OnTouchListener iBtnTouchListenerfocolor = new OnTouchListener() {
        // Returning false lets the view handle the touch as usual, so its click listener still
        // fires; the background goes back to transparent only on ACTION_UP.
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundColor(Color.parseColor("#ffffff"));
                Log.i("log", "action_down");
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                Log.i("log", "action_up");
                v.setBackgroundColor(Color.parseColor("#00000000"));
            }
            return false;
        }
    };
    /**
     * Consumes ACTION_DOWN and ACTION_UP by returning true, so the ad button's own touch handling
     * does not run and a touch does not produce a click; other actions return false.
     */
    private OnTouchListener iBtnADTouchListenerfocolor = new OnTouchListener() {

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.i("log", "action_down");

                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                Log.i("log", "action_up");

                return true;
            }
            return false;
        }
    };
    /****************************************
     * 按下關於按鈕的事件，顯示關於資訊。
     ****************************************/
    private OnClickListener iBtn_AboutOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.showAboutDialog(MenuActivity.this);
        }
    };

    /****************************************
     * 按下即時按鈕的事件
     ****************************************/
    private OnClickListener iBtn_LiveOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            goToActivity(TYPE_LIVE);
        }
    };
    /****************************************
     * 按下回放按鈕的事件
     ****************************************/
    private OnClickListener iBtn_PlayBackOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            goToActivity(TYPE_PLAYBACK);
        }
    };
    /****************************************
     * 跳至下載頁面
     ****************************************/
    private OnClickListener iBtn_DownloadOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            goToActivity(TYPE_DOWNLOAD);
        }
    };

    /****************************************
     * 跳至儲存紀錄頁面
     ****************************************/
    private OnClickListener iBtn_SaveRecordsOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            goToActivity(TYPE_SAVRLIST);
        }
    };
    /****************************************
     * AD按鈕，無動作
     ****************************************/
    private OnClickListener iBtn_ADOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
    //現在地事件
    private Handler handler = new Handler() {
        // The field is set while the activity is being constructed on the main thread, so messages
        // are handled there; message 1 is sent by setCurrentLocalityThread when its lookup ends.
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    // A null or empty locality, including one left by a failed lookup, clears the
                    // label.
                    if (CurrentLocality != null && !CurrentLocality.equals("")) {
                        tv_location.setText(CurrentLocality);
                    } else
                        tv_location.setText("");

                } catch (Exception e) {
                }
            }
            super.handleMessage(msg);
        }
    };

    /*
      判斷是否需更版本提示視窗
    */
    private Handler Msg01Handler = new Handler() {
        // Decides from the version-check reply whether to show a dialog that cannot be cancelled
        // and whose only button finishes the menu.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                boolean ck_state = true;
                String serverData = "";
                String localVirsionCode = "";
                try {
                    // The installed versionName; if it can't be read it stays empty, which rules
                    // out comparing it with the stored version.
                    localVirsionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    localVirsionCode = "";
                }
                try {
                    Object[] datas = (Object[]) msg.obj;
                    // A seven-element array is the expected reply. If datas[0] is not "N", the
                    // dialog shows only when datas[2] is "N", the local version is known, a stored
                    // ServerVersionNum exists and versionCompare returns "N". If datas[0] is "N",
                    // ck_state keeps its initial true and the dialog shows.
                    if (datas != null && datas.length == 7) {
                        if (!((String) datas[0]).equals("N")) {
                            serverData = (String) datas[2];
                            if (serverData.equals("N") && localVirsionCode != null && !localVirsionCode.equals("")) {
                                ck_state = true;
                                String chkVersionStr = Util
                                        .ReadStringFromFile("ServerVersionNum", MenuActivity.this);

                                if (chkVersionStr == null || chkVersionStr.equals("")) {
                                    ck_state = false;
                                } else {
                                    String chVersionStr = Util.versionCompare(localVirsionCode, chkVersionStr);
                                    if (!chVersionStr.equals("N"))
                                        ck_state = false;
                                }
                            } else
                                ck_state = false;
                        }
                    } else {
                        // Without a usable reply, the stored ServerVersionNum is used instead: the
                        // dialog shows only when it and the local version are both present and
                        // versionCompare returns "N".
                        ck_state = false;
                        String chkVersionStr = Util
                                .ReadStringFromFile("ServerVersionNum", MenuActivity.this);
                        if (chkVersionStr != null && !chkVersionStr.equals("") && localVirsionCode != null
                                && !localVirsionCode.equals("")) {
                            String chVersionStr = Util.versionCompare(localVirsionCode, chkVersionStr);
                            if (chVersionStr.equals("N"))
                                ck_state = true;
                        }
                    }

                    if (ck_state) {
                        new AlertDialog.Builder(MenuActivity.this)
                                .setCancelable(false)
                                .setTitle(getResources().getString(R.string.Alert_Title_Msg))
                                .setMessage(
                                        getResources().getString(R.string.VersionCheckMsg))
                                .setPositiveButton(getResources().getString(R.string.confirm),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Confirming finishes the menu; because of
                                                // setCancelable(false), the back key can't close the
                                                // dialog without this step.
                                                finish();
                                            }
                                        }).show();
                    }
                } catch (Exception e) {
                    // Any failure in this block, such as a failed cast of msg.obj or its elements,
                    // skips the dialog.
                    Log.d("TAG", "V Show err");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_menu);
        tv_location = (FontFitTextView) findViewById(R.id.tv_location);
        iBtn_Live = (ImageButton) findViewById(R.id.ibtn_live);
        iBtn_PlayBack = (ImageButton) findViewById(R.id.ibtn_playback);
        iBtn_Download = (ImageButton) findViewById(R.id.ibtn_download);
        iBtn_SaveRecords = (ImageButton) findViewById(R.id.ibtn_saverecords);
        iBtn_AD = (ImageButton) findViewById(R.id.ibtn_ad);
        ibtn_about = (ImageButton) findViewById(R.id.ibtn_about);
        try {
            // Runtime permission checks apply from API 23; below that, location is granted at
            // install, so the lookup starts at once.
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Request code 101 is matched in onRequestPermissionsResult, which starts the
                    // lookup when fine location is granted.
                    ActivityCompat.requestPermissions(this, new String[]{
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
                } else {
                    setCurrentLocalityThread();
                }
            } else {
                setCurrentLocalityThread();
            }
        } catch (Exception e) {
        }
        // Runs after all views are found, since setListener uses every button field.
        setListener();
        isCreate = false;
        // INVISIBLE hides the ad button but keeps its space in the layout.
        if (!getResources().getConfiguration().locale.getCountry().equals("TW")) {
            iBtn_AD.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each button gets a click listener and a touch listener. Every touch listener except the ad
     * one returns false, so clicks still reach the click listeners.
     */
    private void setListener() {
        //設定監控項目
        iBtn_Live.setOnClickListener(iBtn_LiveOnClickListener);
        iBtn_PlayBack.setOnClickListener(iBtn_PlayBackOnClickListener);
        iBtn_Download.setOnClickListener(iBtn_DownloadOnClickListener);
        iBtn_SaveRecords.setOnClickListener(iBtn_SaveRecordsOnClickListener);
        iBtn_AD.setOnClickListener(iBtn_ADOnClickListener);
        ibtn_about.setOnClickListener(iBtn_AboutOnClickListener);
        //設定按下後顏色變換
        iBtn_Live.setOnTouchListener(iBtnTouchListenerfocolor);
        iBtn_PlayBack.setOnTouchListener(iBtnTouchListenerfocolor);
        iBtn_Download.setOnTouchListener(iBtnTouchListenerfocolor);
        iBtn_SaveRecords.setOnTouchListener(iBtnTouchListenerfocolor);
        ibtn_about.setOnTouchListener(iBtnAboutTouchListenerfocolor);
        iBtn_AD.setOnTouchListener(iBtnADTouchListenerfocolor);
    }

    /**
     * Puts the chosen type in "tab_type", opens Table_Flow, then finishes this menu so it leaves
     * the back stack.
     */
    private void goToActivity(int tab_type) {
        Intent intent = new Intent();
        intent.setClass(this, Table_Flow.class);
        Bundle bundle = new Bundle();
        bundle.putInt("tab_type", tab_type);
        intent.putExtras(bundle);
        startActivity(intent);
        this.finish();
    }

    //取得現在位置
    private void setCurrentLocalityThread() {
        // The lookup runs off the main thread. It only writes CurrentLocality, and the label is
        // updated by handler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    GetLocation gLoc = new GetLocation(getApplicationContext());
                    CurrentLocality = gLoc.getCurrentLocality();
                } catch (Exception e) {
                    // A failed lookup counts as no locality, which clears the label.
                    CurrentLocality = "";
                }
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }).start();
    }


    /**
     * Runs on every start, so the version check and any dialog can repeat; Msg01Handler is passed
     * so the check can report through it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //取得V資訊做更新判斷
        Util.versionCheckToServer(this, Msg01Handler);
    }


    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        try {
            // Only grantResults[0], fine location, is checked; an empty result array, for example
            // when the request is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switch (requestCode) {
                    case 101:
                        setCurrentLocalityThread();
                        break;
                }
            } else {
                // If request 101 is denied, a notice is shown and no lookup runs, so the label is
                // never set.
                if (requestCode == 101)
                    Toast.makeText(this,
                            getResources().getString(R.string.permission_LOCATION),
                            Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
        }
    }
}
