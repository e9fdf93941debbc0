/*
 * Finds a device on the local network, reads its audio, live-stream, LPN, UID, MAC and firmware
 * values into this settings screen, and sends the user's changes back to it. Every network call
 * runs on its own worker thread and reports to the single handler at the end through a message
 * code. The handler then updates views, dialogs and the shared progress widgets on the UI thread.
 * onResume starts setStatus, whose code-4 message launches the per-value readers using the
 * sDeviceIP and port fields copied from Util. Further dialogs push Wi-Fi, hotspot or Bluetooth
 * network settings to the device, upload, list and delete images, and keep server values in shared
 * preferences.
 */
package com.jalviria.vacronmobi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.CursorLoader;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.jalviria.vacronmobi.setting.Constants;
import com.jalviria.vacronmobi.setting.SettingDevice_AP;
import com.jalviria.vacronmobi.util.DeleteImage;
import com.jalviria.vacronmobi.util.QueryImageList;
import com.jalviria.vacronmobi.util.Util;
import com.jalviria.vacronmobi.wifihotspotutils.WifiApManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Worker threads never touch views here: they build a new Message with a code in msg.what and a
 * payload in msg.obj, and the handler field dispatches on that code. Several fields, such as
 * progdialog, sDeviceIP, port and the scan arrays, are shared between those threads and the
 * handler.
 */
public class SettingActivity extends Activity {

    private Button btnSettingServer;
    /**
     * Spinner laid over the content by createProgressBar; setStatus, getLPN and the action buttons
     * show it, and handler cases 1, 2 and 10 hide it again.
     */
    ProgressBar pbar;
    private TextView tvAbout;
    private Switch switchAudio;
    private Switch switchGPS, switchLS;
    private EditText etLSHose, etLSKey;
    private Button btnSettingdate, btnUpLoadImage;
    Button btnQueryList, btnCloseList;
    private Button btn_Offset, btn_LPN, btn_SaveAcc, btn_CopyUID;
    private EditText etLPN, etACC, etPWD;
    private TextView tvUID, tvMAC;
    /**
     * Becomes true once the first live-stream status has arrived in case 5; until then
     * LSEnabledListener ignores switch changes, so loading the device state into the switch does
     * not send it back to the device.
     */
    private boolean isSettingLS = false;
    LinearLayout ll_list, llUpLoadImage, llQueryList, llQueryUID, llMAC;
    private ListView lv_list;
    /**
     * Items of the network-type chooser; settingServerListener compares the picked label with
     * string resources rather than using its index, so the flow follows the text, not the
     * position.
     */
    private String[] settingNetType = new String[2];
    private BluetoothAdapter bluetoothAdapter;
    /**
     * BTSrvInstance, mIsBTTetheringOn and setTetheringOn are filled by setBTServiceListener
     * through reflection and handed unchanged to SettingBTThred; they stay null when the
     * reflective lookup throws.
     */
    public Object BTSrvInstance = null;
    public Method mIsBTTetheringOn;
    public Method setTetheringOn;
    /**
     * Empty parameter list for looking up the no-argument isTetheringOn method.
     */
    Class<?>[] noparams = {};
    /**
     * Receives boolean.class in setBTServiceListener so that setBluetoothTethering(boolean) can be
     * found by its signature.
     */
    Class[] paramSet = new Class[1];
    Class<?> classBluetoothPan = null;
    Constructor<?> BTPanCtor = null;
    /**
     * Port chosen in the code-23 server dialog; it and serverAddress are fields so the thread that
     * runs saveBTDevice can read them after the dialog has closed.
     */
    private String serverPort = "13579";
    /**
     * Preferences file named by SERVER_DATE; it is fetched again before every read or write
     * instead of being opened once in onCreate.
     */
    private SharedPreferences settings;
    /**
     * Set once the first audio status arrives in case 2; together with isInitSetting it decides
     * whether audioListener sends anything.
     */
    private boolean isSettingAudio = false;
    /**
     * Gate shared by both switch listeners: it is false while a value is being loaded or right
     * after a failed write, so calls to setChecked made by code do not cause device writes, and
     * handler cases 1, 2 and 10 set it back to true.
     */
    private boolean isInitSetting = false;
    private PowerManager mPowerManager = null;
    private WifiApManager wifiApManager = null;
    private WifiManager wiFiManager = null;
    private ProgressDialog progdialog = null;
    /**
     * serverAddress is cleared at the start of each Wi-Fi scan and set by the code-23 dialog just
     * before saveBTDevice is started with it.
     */
    private String WifiConfSSID = "", WifiConfBSSID = "", serverAddress = "" ;
    /**
     * Screen-bright wake lock that is only acquired inside the Wi-Fi scan thread of showSetting;
     * that thread releases it in its finally block whatever the outcome.
     */
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * SERVER_DATE is the preferences file name and the other four are keys in it; readers fall
     * back to "" for IP, SSID and PWD and to 13579 for PORT.
     */
    private final static String SERVER_IP = "IP", SERVER_PORT = "PORT", SERVER_SSID = "SSID", SERVER_PWD = "PWD", SERVER_DATE = "DATE";
    private long lightStartTime = 0;
    private boolean isLight = false;
    /**
     * Parallel arrays from the last scan that found named networks: index k of WiFiScanRes and
     * index k of WiFiScanResBSSID describe the same access point, and the SETTING_WIFI case reads
     * both at the row the user picks.
     */
    private String[] WiFiScanRes = null, WiFiScanResBSSID = null;
    private boolean isIPSearch_BT = false, isIPSearch_Hot = false;
    boolean isSettingHot_MOBI = false;
    private int iSearchType = 12;
    /**
     * True from onPause until the next onResume; handler cases that open dialogs or toasts check
     * it so nothing is shown while the screen is paused.
     */
    private boolean isUIStop = false;
    private AlertDialog.Builder builder = null;
    /**
     * BSSID of the access point last picked from the scan list, stored by the SETTING_WIFI case.
     */
    private String WiFiAPConnectMAC = "";
    String dashcamDeviceID = "";
    /**
     * Message codes with names; the remaining codes in the handler switch are plain literals.
     */
    public final static int SETTING_WIFI = 50, SETTING_TEST_CONNECTION = 53, SETTING_WSEVICE_RESET = 52, SETTING_SHOW_UID = 54, SETTING_SHOW_MAC = 55;
    private Intent serviceIntent = null;
    /**
     * Device port passed to every Util request here; setStatus overwrites it from
     * Util.DEVICE_PORT, so the initial 80 only applies before the first probe has finished.
     */
    int port = 80;

    //UploadImage
    private String[] getImageType = new String[2];
    /**
     * File path of the picked JPEG, set in onActivityResult before the name dialog opens; the
     * dialog's upload button builds its File from this value.
     */
    private String img_src;
    /**
     * Source of the bitmap decoded for request code 155.
     */
    Uri outputFileUri;

    /**
     * Currently running list query; getList and the progress dialog's back key stop it before
     * replacing or dropping it.
     */
    QueryImageList queryImageList;
    /**
     * Rows of the last list query from case 101; MySimpleAdapter reads rows from this field by
     * position, and case 103 removes deleted rows from it, so it must stay the same list the
     * adapter was given.
     */
    ArrayList<HashMap<String, Object>> queryList;
    MySimpleAdapter adapter = null;
    /**
     * Device address for all requests, copied from Util.DEVICE_IP in setStatus; getAudioStatus,
     * getLPN and both device-info readers skip their request when it is "" or 0.0.0.0.
     */
    private String sDeviceIP;

    /**
     * Lets onResume skip one setStatus run; the image-picker result clears it so coming back from
     * the picker does not probe the device again, and onResume sets it back to true.
     */
    boolean isSetStatus = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which return null otherwise.
        setContentView(R.layout.activity_setting_tap);

        switchAudio = (Switch) findViewById(R.id.switchAudio);
        tvAbout = (TextView) findViewById(R.id.tvAboutMsg);
        btnSettingServer = (Button) findViewById(R.id.btnSettingServer);
        switchGPS = (Switch) findViewById(R.id.switchGPS);
        etLSHose = (EditText) findViewById(R.id.etLSHost);
        etLSKey = (EditText) findViewById(R.id.etLSKey);
        switchLS = (Switch) findViewById(R.id.switchLiveStream);
        btn_Offset = (Button) findViewById(R.id.btnOffset);
        etLPN = (EditText) findViewById(R.id.etLPN);
        btn_LPN = (Button) findViewById(R.id.btn_LPN);
        btnSettingdate = (Button) findViewById(R.id.btnSettingDate);
        btnUpLoadImage = (Button) findViewById(R.id.btnUpLoadImage);
        llUpLoadImage = (LinearLayout) findViewById(R.id.llUpLoadImage);
        lv_list = (ListView) findViewById(R.id.lv_list);
        ll_list = (LinearLayout) findViewById(R.id.ll_list);
        llQueryList = (LinearLayout) findViewById(R.id.llQueryList);
        btnQueryList = (Button) findViewById(R.id.btnQueryList);
        btnCloseList = (Button) findViewById(R.id.btnCloseList);
        etACC = (EditText) findViewById(R.id.etACC);
        etPWD = (EditText) findViewById(R.id.etPWD);
        btn_SaveAcc = (Button) findViewById(R.id.btn_saveAcc);
        btn_CopyUID = (Button) findViewById(R.id.btn_copy);
        tvUID = (TextView) findViewById(R.id.tvUID);
        llQueryUID = (LinearLayout) findViewById(R.id.llUID);
        llMAC = (LinearLayout) findViewById(R.id.llMAC);
        tvMAC = (TextView) findViewById(R.id.tvMAC);

        // Called with this activity before any other setup step.
        Util.getPhoneGPSSwitch(this);
        // init runs after the views are found because it writes the stored account and password
        // into etACC and etPWD.
        init();
        setListener();
        // Must follow setContentView because the spinner is added to the android.R.id.content
        // frame, which only holds the layout after that call.
        createProgressBar(SettingActivity.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back key closes the image list first
        if (keyCode == KeyEvent.KEYCODE_BACK && ll_list.getVisibility() == View.VISIBLE) {
            ll_list.setVisibility(View.GONE);
            return true;
        }
        // Any other key, or Back while the list is hidden, gets the default handling, which for
        // Back closes the activity.
        return super.onKeyDown(keyCode, event);
    }

    private void init() {
        // Fills the account fields from Util's static values and creates the hotspot helper, wake
        // lock, Wi-Fi manager and chooser labels used later; an exception is only logged, so
        // fields set after the failing step stay null.
        try {
            etACC.setText(Util.D_ACC);
            etPWD.setText(Util.D_PWD);
            wifiApManager = new WifiApManager(this);
            mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright; it is held only while the
            // Wi-Fi scan thread runs.
            mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "BackLight");
            wiFiManager = (WifiManager) getSystemService(WIFI_SERVICE);
            // These two labels become the items of the network chooser opened by btnSettingServer.
            settingNetType[0] = getResources().getString(R.string.setting_NetWifi);
            settingNetType[1] = getResources().getString(R.string.setting_NetBT);
            //getImageType
            getImageType[0] = getResources().getString(R.string.imageType1);
            getImageType[1] = getResources().getString(R.string.imageType2);
        } catch (Exception e) {
            Log.d("TAG", "init err");
        }
    }

    // reflection init
    private void setBTServiceListener() {
        // Looks up android.bluetooth.BluetoothPan by name and builds an instance through its
        // (Context, ServiceListener) constructor, keeping method handles for isTetheringOn and
        // setBluetoothTethering(boolean); runSettingBTThread_2 later passes all of them to
        // SettingBTThred.
        Context xPan = this.getApplicationContext();
        try {
            paramSet[0] = boolean.class;
            classBluetoothPan = Class.forName("android.bluetooth.BluetoothPan");
            // getDeclaredMethod finds isTetheringOn even when it is not public, whereas
            // setBluetoothTethering is found with getMethod, which only sees public methods.
            mIsBTTetheringOn = classBluetoothPan.getDeclaredMethod("isTetheringOn", noparams);
            setTetheringOn = classBluetoothPan.getMethod("setBluetoothTethering", paramSet);
            BTPanCtor = classBluetoothPan.getDeclaredConstructor(Context.class, BluetoothProfile.ServiceListener.class);
            // setAccessible allows the constructor to be invoked even when it is not public.
            BTPanCtor.setAccessible(true);
            this.BTSrvInstance = BTPanCtor.newInstance(xPan, new BTPanServiceListener(xPan));
            // The current thread sleeps 250 ms; this method runs from setListener during onCreate
            // on the UI thread, so screen creation is delayed by that amount.
            Thread.sleep(250);
        } catch (ClassNotFoundException e) {
            // Failures are only printed; the handles keep whatever was set before the failing step
            // and may be passed on as null.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void createProgressBar(Activity activity) {
        // Adds a centred, initially invisible ProgressBar on top of the activity's content frame,
        // sized to its own content, and keeps it in pbar for later show and hide calls.
        FrameLayout rootContainer = (FrameLayout) activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams layoutPar = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutPar .gravity = Gravity.CENTER;
        pbar = new ProgressBar(activity);
        pbar.setLayoutParams(layoutPar); //FrameLayout.LayoutParams(width, height)
        pbar.setVisibility(View.INVISIBLE);
        rootContainer.addView(pbar);
    }

    private void setStatus() {
        // Finds the device address and port on a worker thread, stores them in Util, copies them
        // into the fields and then posts code 4 so the handler starts every value reader.
        pbar.setVisibility(View.VISIBLE);//show
        new Thread(new Runnable() {
            @Override
            public void run() {

                //get IP
                try {
                    // When Util.ISREGET_DEVICE_IP is false probing is skipped and the address and
                    // port already stored in Util are reused.
                    if (Util.ISREGET_DEVICE_IP) {

                        ArrayList<String> d_ip = Util.ConnectedToWiFiHotSpotList();
                        String gateway = Util.getGatewayIP(SettingActivity.this);
                        if(gateway!=null && !gateway.equals("") && !gateway.equals("0.0.0.0")) {
                            // The gateway goes to index 0 so it is probed before the hotspot
                            // client addresses; it is skipped when null, empty or 0.0.0.0.
                            d_ip.add(0, gateway);
                        }

                        // These locals hide the fields of the same names, so the loop only touches
                        // Util; the fields are filled from Util after the branch.
                        String sDeviceIP = "";
                        int port = 3351; //default port = 3351
                        // Each candidate gets up to three probes with a 2000 timeout: device type
                        // on 3351, device type on 80, then GetInfo_DeviceType_2 on 80; e.g. a
                        // gateway that answers OK only on port 80 stops the loop with port 80.
                        for (int i = 0; i < d_ip.size(); i++) {
                            String sIP = d_ip.get(i);
                            String s_result = "";
                            port = 3351;
                            s_result = Util.GetInfo_DeviceType(sIP, 2000, port); //port:3351
                            if (s_result != null && s_result.indexOf("OK") >= 0) {
                                sDeviceIP = sIP;
                                break;
                            }
                            port = 80;  //port:80
                            s_result = Util.GetInfo_DeviceType(sIP, 2000, port);
                            if (s_result != null && s_result.indexOf("OK") >= 0) {
                                sDeviceIP = sIP;
                                break;
                            } else {
                                String s_result2 = Util.GetInfo_DeviceType_2(sIP, port);
                                if (s_result2 != null && !s_result2.equals("")) {
                                    sDeviceIP = sIP;
                                    break;
                                }
                            }
                        }

                        // If no candidate answered, an empty address is stored; port then holds 80
                        // from the last candidate's probe, or 3351 when the list was empty.
                        Util.setDeviceIp(sDeviceIP, port);

                        Log.d("TAG20201028", "Setting get ip");
                    } else {
                        Log.d("TAG20201028", "Setting no get ip");
                    }

                    // The fields are refreshed from Util in both branches, so the readers started
                    // by code 4 always use the stored values.
                    sDeviceIP = Util.DEVICE_IP;
                    port = Util.DEVICE_PORT;

                    // Code 4 makes the handler start the UID/MAC, info, audio, live-stream and LPN
                    // readers on the UI thread.
                    Message msg = new Message();
                    msg.what = 4;
                    handler.sendMessage(msg);

                    // When Util.isBackground reports true, the flag is set so the next setStatus
                    // probes again instead of reusing the stored address.
                    if (Util.isBackground(SettingActivity.this)) {
                        Util.ISREGET_DEVICE_IP = true;
                        Log.d("TAG20201028", "Setting 背景");
                    }
                } catch (Exception ex) {
                }
            }
        }).start();
    }


    private void getAudioStatus() {
        // Clears isInitSetting before the read so the setChecked call in case 2 does not trigger
        // audioListener.
        isInitSetting = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String s_result = "";
                try {
                    if ((!sDeviceIP.equals("")) &&
                            (!sDeviceIP.equals("0.0.0.0"))) {
                        // With no known device the request is skipped and the empty string is
                        // posted, which case 2 shows as off.
                        s_result = Util.getAudio(sDeviceIP, port);
                    }
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = 2;
                    // String.valueOf turns a null reply into the text "null", which case 2 also
                    // treats as off because only "1" means on.
                    msg.obj = String.valueOf(s_result);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    private void getLPN() {
        // Reads the LPN value and posts it as code 20, which writes it into etLPN; an empty string
        // is posted when no device address is known.
        pbar.setVisibility(View.VISIBLE);//show
        isInitSetting = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String s_result = "";
                try {
                    if ((!sDeviceIP.equals("")) &&
                            (!sDeviceIP.equals("0.0.0.0"))) {
                        s_result = Util.getLPN(sDeviceIP, port);
                    }
                    Message msg = new Message();
                    msg.what = 20;
                    msg.obj = String.valueOf(s_result);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    private void getLSEnabelStatus() {
        // Reads the live-stream flag and posts code 5; here the request is sent whatever sDeviceIP
        // holds, and case 5 treats only "1" as enabled.
        isInitSetting = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String s_result = Util.getLSEnabled(sDeviceIP, port);

                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = String.valueOf(s_result);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    private void setListener() {
        // Connects each button and switch to its listener field; instance field initialisers run
        // before onCreate, so all those fields already hold their listeners here.
        btn_CopyUID.setOnClickListener(btn_CopyListener);  //copy uid
        btn_SaveAcc.setOnClickListener(btn_SaveAccListener);
        switchAudio.setOnCheckedChangeListener(audioListener);
        switchLS.setOnCheckedChangeListener(LSEnabledListener);
        btnSettingServer.setOnClickListener(settingServerListener);
        btn_Offset.setOnClickListener(btn_OffsetListener);
        btn_LPN.setOnClickListener(btn_LPNListener);
        btnSettingdate.setOnClickListener(btn_DateListener);
        btnUpLoadImage.setOnClickListener(btn_UPImageListener);
        btnQueryList.setOnClickListener(btn_QueryListListener);
        btnCloseList.setOnClickListener(btn_CloseListListener);
        // During scrolling every visible row's horizontal scroller is moved back to x=0, so a row
        // pushed sideways does not stay pushed when rows are reused for other positions.
        lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                for (int j = 0; j < visibleItemCount; j++) {
                    View view = lv_list.getChildAt(j);
                    if (view != null) {
                        // 得到缓存View的tag，即ViewHolder
                        ViewHolder holder = (ViewHolder) view.getTag();
                        // 如果tag的不为空
                        if (holder != null) {
                            // 将view的HorizontalScrollView移动到起始位置
                            holder.hScrollView.scrollTo(0, 0);
                        }
                    }
                }
            }
        });

        // Bluetooth reflection setup is started last, after the listeners are in place.
        setBTServiceListener(); //init
    }

    private View.OnClickListener btn_OffsetListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The spinner is shown on the UI thread before the worker starts; case 10 hides it
            // when the result arrives.
            pbar.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the worker thread so the device call does not block the UI thread.
                    settingOffSet();
                }
            }).start();

        }
    };

    private void settingOffSet() {
        // Sends the offset command and maps success to the SettingrReset text and failure to
        // SettingRetry; code 10 shows the text in a dialog, and because arg1 stays 0 the
        // live-stream switch is left alone.
        try {
            String s_result = "";
            boolean b_result = Util.setOffSet(sDeviceIP, port);

            if (b_result) {
                s_result = getResources().getString(R.string.SettingrReset);
            } else {
                s_result = getResources().getString(R.string.SettingRetry);
            }

            Message msg = new Message();
            msg.what = 10;
            msg.obj = String.valueOf(s_result);
            handler.sendMessage(msg);
        } catch (Exception e) {

        }
    }

    private View.OnClickListener btn_LPNListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // An empty field is rejected through the same code-10 dialog, with the ssidNull text,
            // before any thread starts.
            if (etLPN.getText().toString().equals("")) {
                Message msg = new Message();
                msg.what = 10;
                msg.obj = getResources().getString(R.string.ssidNull);
                handler.sendMessage(msg);
                return;
            }
            pbar.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The text is read again on the worker thread, so edits made after the click
                    // are included.
                    settingLPN(etLPN.getText().toString());
                }
            }).start();

        }
    };

    private View.OnClickListener btn_UPImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            try {
                // Opens the system picker for images in external media; the chosen item comes back
                // to onActivityResult with request code 202.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 202);

            } catch (Exception e) {
            }
        }
    };

    private View.OnClickListener btn_QueryListListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                //open list template
                showDialogGetList(SettingActivity.this);

            } catch (Exception e) {
            }
        }
    };

    private View.OnClickListener btn_CloseListListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                //close list template
                ll_list.setVisibility(View.GONE);

            } catch (Exception e) {
            }
        }
    };

    private View.OnClickListener btn_DateListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Sends the date through Util.isSetDate on a worker thread and reports SettingrOK or
            // SettingRetry through a code-10 dialog.
            pbar.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String msg_Strg = "";
                    if (Util.isSetDate(sDeviceIP, port)) {
                        msg_Strg = getResources().getString(R.string.SettingrOK);
                    } else {
                        msg_Strg = getResources().getString(R.string.SettingRetry);
                    }

                    Message msg = new Message();
                    msg.what = 10;
                    msg.obj = String.valueOf(msg_Strg);
                    handler.sendMessage(msg);
                }
            }).start();
        }
    };

    //copy uid
    private View.OnClickListener btn_CopyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the trimmed UID text with no clip label; any exception shows the
                // copy-failed toast instead of the success one.
                ClipData myClip = ClipData.newPlainText(null, tvUID.getText().toString().trim());
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(SettingActivity.this, getResources().getString(R.string.setting_btnCopy_ok), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(SettingActivity.this, getResources().getString(R.string.setting_btnCopy_ng), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener btn_SaveAccListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Saves only when both fields are non-empty and Util.saveAccPwd reports success; then
            // Util's static account values are updated and setStatus runs again so every value is
            // read anew, while any other case, a failed save included, falls through to the
            // failure toast.
            if(etACC.getText().length()>0 && etPWD.getText().length()>0) {
                if (Util.saveAccPwd(SettingActivity.this, etACC.getText().toString(), etPWD.getText().toString())) {
                    Util.D_ACC = etACC.getText().toString();
                    Util.D_PWD = etPWD.getText().toString();
                    setStatus();

                    Toast.makeText(SettingActivity.this, getResources().getString(R.string.input_save_ok), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            Toast.makeText(SettingActivity.this, getResources().getString(R.string.input_save_ng), Toast.LENGTH_LONG).show();
        }
    };

    private CompoundButton.OnCheckedChangeListener audioListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Acts only after the first audio status is loaded and while no reset is pending; e.g.
            // case 2 sets the switch while isSettingAudio is still false, so loading the state
            // sends nothing back.
            if (isInitSetting && isSettingAudio) {
                pbar.setVisibility(View.VISIBLE);
                // The target value is fixed before the thread starts: checked sends 1, unchecked
                // sends 0.
                if (isChecked) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            settingAudio(1);
                        }
                    }).start();

                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            settingAudio(0);
                        }
                    }).start();
                }
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener LSEnabledListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Same gate as audioListener, using isSettingLS, which case 5 sets after the first
            // live-stream read.
            if (isInitSetting && isSettingLS) {

                pbar.setVisibility(View.VISIBLE);
                if (isChecked) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            settingLSEnabled(1);
                        }
                    }).start();

                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            settingLSEnabled(0);
                        }
                    }).start();
                }
            }

        }
    };

    private void settingLPN(String sLPN) {
        // Sends the LPN text to the device and reports SettingrOK or SettingRetry through a
        // code-10 dialog, which leaves the live-stream switch alone because arg1 is 0.
        try {
            String msg_Strg = "";
            boolean b_result = Util.setLPN(sDeviceIP, sLPN, port);

            if (b_result) {
                msg_Strg = getResources().getString(R.string.SettingrOK);
            } else {
                msg_Strg = getResources().getString(R.string.SettingRetry);
            }
            Message msg = new Message();
            msg.what = 10;
            msg.obj = String.valueOf(msg_Strg);
            handler.sendMessage(msg);
        } catch (Exception e) {

        }
    }

    private void settingAudio(int type) {
        // On failure isInitSetting is cleared so case 1 turns the switch back without its listener
        // firing; e.g. switch turned on, setAudio returns false, case 1 calls setChecked(false),
        // audioListener sees the gate closed, then case 1 reopens it.
        try {
            String msg_Strg = "";
            boolean b_result = Util.setAudio(sDeviceIP, type, port);

            if (b_result) {
                msg_Strg = getResources().getString(R.string.SettingrOK);
            } else {
                msg_Strg = getResources().getString(R.string.SettingRetry);
                isInitSetting = false;
            }
            // Waits one second before the result is posted.
            Thread.sleep(1000);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = String.valueOf(msg_Strg);
            handler.sendMessage(msg);
        } catch (Exception e) {

        }
    }

    private void settingLSEnabled(int type) {
        // Enables or disables live streaming and posts code 10 with arg1 set to 1, so a failure
        // turns the live-stream switch back as settingAudio does for audio.
        try {
            String msg_Strg = "";
            boolean b_result = false;

            // When host or key is empty no request is sent, b_result stays false, and the result
            // is treated as a failure that turns the switch back.
            if (etLSHose.getText().toString() != null && !etLSHose.getText().toString().equals("") &&
                    etLSKey.getText().toString() != null && !etLSKey.getText().toString().equals("")) {

                if (type == 1) {

                    // Host and key are stored locally before the enable request, so they are kept
                    // even when the device call fails.
                    Util.saveLSDate(this, etLSHose.getText().toString(), etLSKey.getText().toString());
                    b_result = Util.setLSEnabled(sDeviceIP, 1, etLSHose.getText().toString(), etLSKey.getText().toString(), port);
                } else {
                    // Disabling sends only the flag, yet it still needs both fields filled because
                    // of the check above.
                    b_result = Util.setLSEnabled(sDeviceIP, 0, port);
                }
            }
            if (b_result) {
                msg_Strg = getResources().getString(R.string.SettingrOK);
            } else {
                msg_Strg = getResources().getString(R.string.SettingRetry);
                isInitSetting = false;
            }
            Thread.sleep(1000);
            Message msg = new Message();
            msg.what = 10;
            msg.arg1 = 1; // live-stream result: case 10 turns the switch back on failure
            msg.obj = String.valueOf(msg_Strg);
            handler.sendMessage(msg);
        } catch (Exception e) {

        }
    }

    private void getDeviceInfoShowUID_MAC() { //show device uid and mac
        // Both results are always posted, as empty strings when no device is known or the read
        // throws, so stale UID and MAC text from an earlier device is cleared.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uid_Str = "";
                String mac_Str = "";
                try {
                    if ((!sDeviceIP.equals("")) &&
                            (!sDeviceIP.equals("0.0.0.0"))) {
                        HashMap<String, String> ary = Util.GetInfo_Ary(sDeviceIP, port);

                        // An empty map leaves both values empty.
                        if (ary.size() > 0) {
                            uid_Str = ary.get("uid") != null ? ary.get("uid") : "";
                            mac_Str = ary.get("mac");
                            if (mac_Str != null) {
                                // "aa:bb:cc:dd:ee:ff" -> "aabbcc-ddeeff"
                                try {
                                    // If fewer than six characters remain after removing the
                                    // colons, the insert throws and the MAC shows empty; e.g.
                                    // "ab:cd" becomes "abcd", which has no index 6.
                                    StringBuffer new_mac = new StringBuffer(mac_Str.replace(":", ""));
                                    new_mac.insert(6, "-");
                                    mac_Str = new_mac.toString();
                                } catch (Exception ex) {
                                    mac_Str = "";
                                }
                            } else mac_Str = "";
                        }
                    }
                } catch (Exception ex) {
                }

                //show uid
                Message msg = new Message();
                msg.what = SETTING_SHOW_UID;
                msg.obj = uid_Str;
                handler.sendMessage(msg);

                //show mac
                Message msg2 = new Message();
                msg2.what = SETTING_SHOW_MAC;
                msg2.obj = mac_Str;
                handler.sendMessage(msg2);
            }
        }).start();
    }

    private void getDeviceInfo() { //show device info
        // Posts code 3 with the info string, or with an empty string when no device is known, so
        // setAbout runs in both cases.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String s_result = "";
                try {
                    if ((!sDeviceIP.equals("")) &&
                            (!sDeviceIP.equals("0.0.0.0"))) {
                        s_result = Util.getDeviceInfo(sDeviceIP, port);
                    }
                } catch (Exception ex) {
                }
                Message msg = new Message();
                msg.what = 3;
                msg.obj = s_result;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void setAbout(String info) {
        // Takes the firmware version from the info string and chooses which row set is visible:
        // text after "ver=" in the first ";" part for type=Android, text after "ver=" in the first
        // space-separated token for E63, otherwise the fourth space-separated token.
        try {

            String[] s_info;
            String s_fwVersion = "";
            if (info.indexOf("type=Android") >= 0) {
                // e.g. "type=Android;ver=1.2.3" gives version "1.2.3" and shows the upload and
                // list rows.
                s_info = info.split(";");
                for (int i = 0; i < s_info.length; i++) {
                    String s_ver = s_info[i];
                    if (s_ver.indexOf("ver=") >= 0) {
                        int iIndex = s_ver.indexOf("ver=");
                        s_fwVersion = s_ver.substring(iIndex + 4);
                        break;
                    }
                }

                isShowUploadImage(true);

            } else {
                s_info = info.split(" ");

                if (info.indexOf("E63") >= 0) {  //E63
                    for (int i = 0; i < s_info.length; i++) {
                        String s_ver = s_info[i];
                        if (s_ver.indexOf("ver=") >= 0) {
                            int i_Index = s_ver.indexOf("ver=");
                            s_fwVersion = s_ver.substring(i_Index + 4);
                            break;
                        }
                    }
                    isShowUploadImage(true);
                } else {

                    // e.g. "a b c 2.0 d" has five tokens, so index 3 gives "2.0"; with four tokens
                    // or fewer the version stays empty and only the UID and MAC rows are shown.
                    if (s_info.length > 4) {
                        s_fwVersion = s_info[3];
                    }
                    isShowUploadImage(false);
                }
            }

            //setAboutMsg
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            tvAbout.setText(getResources().getString(R.string.switch_about) + "："
                    + "F/W:" + s_fwVersion + " ,App:" + "V" + version);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is hidden on every return to the screen, so it opens only after a new query.
        ll_list.setVisibility(View.GONE);
        isUIStop = false;
        // Runs setStatus on each resume unless the image picker cleared the flag; the flag is set
        // back to true either way so only one resume is skipped.
        if(isSetStatus)
            setStatus();
        isSetStatus = true;
    }

    private View.OnClickListener settingServerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                //選擇Wifi 或是 藍芽連線
                builder = new AlertDialog.Builder(SettingActivity.this);
                builder.setTitle(getResources().getString(R.string.setting_NetTitile));
                builder.setItems(settingNetType, new DialogInterface.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The picked label is matched against string resources; the hotspot
                            // branch needs permission to write system settings from API 23, and
                            // requestWriteSettings asks for it, returning through request code
                            // 201.
                            if (settingNetType[which].equals(getResources().getString(R.string.setting_NetWifi))) {

                                showSetting();

                            } else if (settingNetType[which].equals(getResources().getString(R.string.setting_NetHotspot))) {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    if (Settings.System.canWrite(SettingActivity.this)) {
                                        //settingUI
                                        showSetting_Hotspot();
                                    } else {
                                        requestWriteSettings();
                                    }
                                } else {
                                    //settingUI
                                    showSetting_Hotspot();
                                }
                            } else if (settingNetType[which].equals(getResources().getString(R.string.setting_NetBT))) {

                                //settingUI
                                showSetting_BT();
                            }
                        } catch (Exception ex) {
                            // A failure in any branch is only logged and the chooser simply
                            // closes.
                            Log.d("TAG", "setting:" + ex.getMessage());
                        }
                    }
                });
                builder.create();
                builder.show();
            } catch (Exception e) {

            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the list when the screen is no longer visible, in addition to hiding it in
        // onResume.
        ll_list.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set on pause so handler cases that show dialogs or toasts skip the UI part until
        // onResume clears it.
        isUIStop = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void requestWriteSettings() {
        // Opens the system screen where the user can let this package modify system settings;
        // onActivityResult checks Settings.System.canWrite for request code 201 rather than the
        // result code.
        final String INTENT_ACTION_MANAGE_WRITE_SETTINGS = "android.settings.action.MANAGE_WRITE_SETTINGS";
        Intent intent = new Intent(INTENT_ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 201);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Permission granted on the system screen opens the hotspot dialog; without it nothing
        // further happens.
        if (requestCode == 201 && Settings.System.canWrite(this)) {
            //settingUI
            showSetting_Hotspot();
        }
        //UPImage
        else if (requestCode == 202 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                Util.readPictureDegree(this, uri);
                Log.e("uri", uri.toString());
                ContentResolver cr = this.getContentResolver();
                try {

                    // Resolves the picked content Uri to a file path through the DATA column; a
                    // null cursor or one with no rows leaves the path null.
                    String[] projection = {MediaStore.Images.Media.DATA};
                    Cursor cursor = new CursorLoader(this, uri, projection, null, null, null).loadInBackground();
                    String fileSource = null;
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        if (cursor.moveToFirst()) {
                            fileSource = cursor.getString(columnIndex);
                        }
                        cursor.close();
                    }
                    img_src = fileSource;

                    // indexOf(".jpg") <= 0 rejects a null path, a path without ".jpg" and one that
                    // starts with it; e.g. "/sdcard/a.png" is rejected and "/sdcard/a.jpg" is
                    // accepted.
                    if (img_src == null || img_src.indexOf(".jpg") <= 0) {
                        Toast.makeText(this, getResources().getString(R.string.upload_image_jpg), Toast.LENGTH_LONG).show();
                        return;
                    }

                    InputStream in = cr.openInputStream(uri);
                    // The bitmap is decoded from the content Uri and used only for the preview in
                    // the name dialog; the upload itself reads the file at img_src.
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();

                    int size = bitmap.getByteCount();

                    //showDialog Setting Name
                    showDialog(this, bitmap);

                } catch (IOException e) {
                    Log.e("Exception", e.getMessage(), e);
                }
            }
            // onActivityResult runs before onResume, so clearing the flag here makes the following
            // onResume skip one re-probe; only a successful pick reaches this line.
            isSetStatus = false;
        }
        else if (requestCode == 155) {
            // Request code 155 decodes outputFileUri and opens the same name dialog with that
            // bitmap.
            Bitmap image = decodeUriAsBitmap(outputFileUri);

            int size = image.getByteCount();

            showDialog(this, image);
        }
    }

    private Bitmap decodeUriAsBitmap(Uri uri) {
        // Returns null when the Uri cannot be opened; BitmapFactory itself also returns null for
        // data it cannot decode.
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    //showDialog Setting Name
    private void showDialog(Context _mContext, Bitmap image) {

        // Shows a name field above the preview and, once a name is entered, starts UploadImage for
        // the file at img_src to sDeviceIP on port 3351; the handler reports the outcome in case
        // 100.
        final AlertDialog.Builder builder = new AlertDialog.Builder(_mContext);
        builder.setTitle(getResources().getString(R.string.uploadImage));

        LinearLayout ll = new LinearLayout(_mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(2, 2, 2, 5);

        ImageView iv = new ImageView(_mContext);
        final EditText et = new EditText(_mContext);

        iv.setImageBitmap(image);

        et.setHint(getResources().getString(R.string.uploadImageName));
        et.setTextSize(20);

        ll.addView(et);
        ll.addView(iv);

        // Not cancelable, so only the two buttons close it.
        builder.setCancelable(false);
        builder.setView(ll);
        // replaced below so the dialog stays open on empty input
        builder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                });

        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {

                    }
                });

        final AlertDialog dialog = builder.create();
        // Hides the navigation bar when the window appears and reapplies full-screen flags
        // whenever system UI visibility changes, so the bars stay hidden while the dialog is up.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        int uiOptions;
                        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists from API 19; older versions get
                        // LOW_PROFILE instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                        } else {
                            uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
                        }
                        dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                    }
                });
        dialog.show();

        // getButton returns the button only after show(), which is why the click listener is set
        // after that call.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!et.getText().toString().equals("")) {

                    // The spinner is stored in progdialog so case 100 can dismiss it when the
                    // upload result arrives.
                    progdialog = new ProgressDialog(SettingActivity.this);
                    progdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progdialog.setMessage(getResources().getString(R.string.toUploadImage));
                    progdialog.setCanceledOnTouchOutside(false);
                    progdialog.show();

                    File img_File = new File(img_src);
                    // Port 3351 is fixed here instead of using the port field.
                    UploadImage upLoadImage = new UploadImage(et.getText().toString(), img_File, sDeviceIP, 3351, handler);
                    upLoadImage.start();


                    dialog.dismiss();
                } else {
                    Toast.makeText(SettingActivity.this, getResources().getString(R.string.uploadImageName), Toast.LENGTH_LONG).show();

                }

            }
        });
    }

    //show QueryList
    private void showDialogGetList(Context _mContext) {

        // Asks for a name to search; OK sends the typed names and the neutral button lists every
        // image, both through getList.
        final AlertDialog.Builder builder = new AlertDialog.Builder(_mContext);
        builder.setTitle(getResources().getString(R.string.tv_searchImage));

        LinearLayout ll = new LinearLayout(_mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(5, 2, 5, 5);

        final EditText et = new EditText(_mContext);

        et.setHint(getResources().getString(R.string.uploadImageName));
        et.setTextSize(20);

        ll.addView(et);

        builder.setCancelable(false);
        builder.setView(ll);

        builder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                });

        builder.setNeutralButton(getResources().getString(R.string.tv_queryAllList),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {

                        // A full listing ignores keywords, so a single empty string is passed only
                        // to fill the parameter.
                        getList(true, new String[]{""});
                        dialog.cancel();

                    }
                });


        //setNegativeButton
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {

                    }
                });


        final AlertDialog dialog = builder.create();
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        int uiOptions;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                        } else {
                            uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
                        }
                        dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                    }
                });
        dialog.show();

        // Replaced after show() so an empty keyword shows a toast and keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String keyWord = Util.ToDBC(et.getText().toString());
                if (keyWord != null && !keyWord.equals("")) {
                    // Util.ToDBC converts the text first, then it splits on semicolons; e.g.
                    // "car;bus" searches for the two names "car" and "bus".
                    String[] keywords = keyWord.split(";");

                    getList(false, keywords);
                    dialog.dismiss();
                    return;
                } else {
                    Toast.makeText(SettingActivity.this, getResources().getString(R.string.uploadImageName), Toast.LENGTH_LONG).show();
                    return;
                }

            }
        });
    }

    void getList(boolean isALL, String[] keyWord) {

        // Shows a spinner, stops any earlier query and starts a new QueryImageList to sDeviceIP on
        // port 3351; the handler treats code 102 as progress and 101 as the final list.
        progdialog = new ProgressDialog(SettingActivity.this);
        progdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progdialog.setMessage(getResources().getString(R.string.getQueryList));
        progdialog.setCanceledOnTouchOutside(false);

        progdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back stops and drops the running query so its thread is ended before the dialog
                // goes away.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (queryImageList != null) {
                        queryImageList.stopThread();
                        queryImageList = null;
                    }

                }
                // Returning false leaves Back to the dialog's own handling, which cancels it
                // because it is cancelable by default.
                return false;
            }
        });

        progdialog.show();

        // An older query is stopped before the new one starts, so two queries do not run at the
        // same time.
        if (queryImageList != null) {
            queryImageList.stopThread();
            queryImageList = null;
        }

        queryImageList = new QueryImageList(sDeviceIP, 3351, handler);
        if (isALL) {
            queryImageList.getALL();//getALL
        } else {
            queryImageList.getName(keyWord);//getName
        }
        queryImageList.start();

    }

    private void updateLVDate(ArrayList<HashMap<String, Object>> coursedata) {
        // Builds a fresh adapter on each call, both for a new list in case 101 and after a delete
        // in case 103.
        try {
            String[] from = {"sname", "iv_image"};
            int[] to = {R.id.tv_name, R.id.iv_image};

            adapter = new MySimpleAdapter(getBaseContext(), coursedata, R.layout.device_list_child, from, to);
            lv_list.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
        }
    }

    //SimpleAdapter
    public final class ViewHolder {
        /**
         * Views of one row, kept as the row's tag so recycled rows skip findViewById; the scroll
         * listener and the name click also read it to reset scrolling.
         */
        public ImageView iv_image;
        public TextView sName;
        public LinearLayout ll_background;
        public Button btn_delete;
        public HorizontalScrollView hScrollView;

    }

    public class MySimpleAdapter extends SimpleAdapter {

        private LayoutInflater mInflater;
        int vWidth, vHeight;

        public MySimpleAdapter(Context context, ArrayList<HashMap<String, Object>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mInflater = LayoutInflater.from(context);

            DisplayMetrics dm = new DisplayMetrics();
            // Screen size is read once here, so rotation while the adapter lives keeps the old
            // width.
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            vWidth = dm.widthPixels;
            vHeight = dm.heightPixels;
        }

        @Override
        public View getView(final int m_position, View convertView, ViewGroup parent) {

            final ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                // Rows always use user_list_child; the resource passed to the constructor plays no
                // part in this getView.
                convertView = mInflater.inflate(R.layout.user_list_child, null);

                holder.sName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.ll_background = (LinearLayout) convertView.findViewById(R.id.ll_background);
                holder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
                holder.hScrollView = (HorizontalScrollView) convertView.findViewById(R.id.hScrollView);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //自適應
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, lv_list.getHeight() / 5));

            // The image takes 30% of the screen width and the name the rest; e.g. a width of 1080
            // gives 324 for the image and 756 for the name.
            int image_p = (int) (vWidth * 0.3);
            holder.iv_image.getLayoutParams().width = image_p;
            holder.sName.setWidth(vWidth - image_p);

            try {
                HashMap<String, Object> map = queryList.get(m_position);
                // The shown name is the third underscore-separated part after removing ".jpg";
                // e.g. "a_b_c.jpg" shows "c", and a name with fewer than three parts throws, so
                // that row keeps its old listeners and image.
                String fullName = ((String) map.get("NAME")).replace(".jpg", "");
                String[] namePart = fullName.split("_");

                String name = namePart[2];
                holder.sName.setText(name);


                holder.sName.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // scroll every other visible row back to the start
                        int vPosition = lv_list.getFirstVisiblePosition();
                        for (int i = 0; i < lv_list.getChildCount(); i++) {
                            if (i + vPosition != m_position)
                            {
                                View view = lv_list.getChildAt(i);
                                if (view != null) {
                                    ViewHolder holder2 = (ViewHolder) view.getTag();
                                    holder2.hScrollView.scrollTo(0, 0);
                                }
                            }

                        }
                    }
                });
                //btnDelete
                holder.btn_delete.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Asks for confirmation before deleting; the row name is read again at
                        // confirm time.
                        if (queryList.size() > 0) {
                            new AlertDialog.Builder(SettingActivity.this).setCancelable(false)
                                    .setTitle(getResources().getString(R.string.Alert_Title_Msg))
                                    .setMessage(getResources().getString(R.string.Alert_Title_Delete_Msg))
                                    .setPositiveButton(getResources().getString(R.string.about_confirm), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            try {

                                                String imageName = (String) ((queryList.get(m_position)).get("NAME"));

                                                // Sends the delete to port 3351; case 103 gets ["Y"
                                                // or other, name] and removes the matching row on
                                                // "Y".
                                                DeleteImage deleteImage = new DeleteImage(imageName, sDeviceIP, 3351, handler);
                                                deleteImage.start();

                                            } catch (Exception ex) {
                                            }
                                        }
                                    }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                        }
                    }
                });

                Bitmap bitmap = (Bitmap) map.get("IMAGE_DATA");
                // A row without bitmap data keeps the image the recycled view already showed.
                if (bitmap != null) {
                    holder.iv_image.setImageBitmap(bitmap);
                }
            } catch (Exception ex) {
            }

            return convertView;
        }
    }

    private void showSetting_BT() {
        // With Wi-Fi on, the MsgBT10 notice must be confirmed first; with Wi-Fi off setup starts
        // at once.
        if (wiFiManager.isWifiEnabled()) {
            new android.app.AlertDialog.Builder(this).setTitle(getResources().getString(R.string.PlayBackAlarmMsgTitleMsg))
                    .setMessage(getResources().getString(R.string.MsgBT10) + "\n")
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    runSettingBTThread_2();

                }
            }).show();
        } else {
            runSettingBTThread_2();
        }
    }

    private void runSettingBTThread_2() {
        // Shows the Bluetooth spinner and starts SettingBTThred with the default adapter, the
        // reflective tethering handles, the PAN instance and the Wi-Fi manager; its results reach
        // this screen only through handler.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        progdialog = new ProgressDialog(SettingActivity.this);
        progdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progdialog.setMessage(getResources().getString(R.string.MsgBTSetting));
        progdialog.setCanceledOnTouchOutside(false);
        progdialog.show();

        SettingBTThred settingBTThred = new SettingBTThred(this, handler, bluetoothAdapter, mIsBTTetheringOn, setTetheringOn, BTSrvInstance, wiFiManager);
        settingBTThred.start();

    }

    private void showSetting_Hotspot() {

        // Fills the form with the phone's own hotspot name and password, read-only, and sends them
        // to the device through SettingDevice_AP with the chosen server; the two trailing
        // arguments are 2 here, where showSetting passes 0, and 0, 1 or 2 for radio_mobi,
        // radio_server or radio_fleet.
        WifiConfiguration wifiConfiguration = wifiApManager.getWifiApConfiguration();
        String hotSpot_ssid = wifiConfiguration.SSID;
        String hotSpot_pwd = wifiConfiguration.preSharedKey;

        View view = LayoutInflater.from(this).inflate(R.layout.activity_setting, null);
        final EditText ssid_Name = (EditText) view.findViewById(R.id.et_ssid_name);
        ImageButton ssid_Search = (ImageButton) view.findViewById(R.id.ibtn_search_ssid);
        final EditText ssid_PWD = (EditText) view.findViewById(R.id.et_ssid_pwd);
        final RadioGroup radioGroup_Server = (RadioGroup) view.findViewById(R.id.radioGroup_Server);
        final RadioButton radio_fleet = (RadioButton) view.findViewById(R.id.radio_fleet);
        final RadioButton radio_mobi = (RadioButton) view.findViewById(R.id.radio_mobi);
        final RadioButton radio_server = (RadioButton) view.findViewById(R.id.radio_server);

        final LinearLayout ll_server = (LinearLayout) view.findViewById(R.id.ll_server);
        final EditText server_ip = (EditText) view.findViewById(R.id.et_server_ip);
        final EditText server_port = (EditText) view.findViewById(R.id.et_server_port);

        ImageButton pwdLook = (ImageButton) view.findViewById(R.id.ibtn_pwd_look);

        settings = getSharedPreferences(SERVER_DATE, 0);
        String server_ip_Pre = settings.getString(SERVER_IP, "");
        String server_port_Pre = settings.getString(SERVER_PORT, "13579");

        ssid_Name.setText(hotSpot_ssid);
        ssid_PWD.setText(hotSpot_pwd);
        server_ip.setText(server_ip_Pre);
        server_port.setText(server_port_Pre);

        // Name and password come from the phone's hotspot, so they cannot be edited, and the
        // search and show-password buttons are hidden just below.
        ssid_Name.setEnabled(false);
        ssid_PWD.setEnabled(false);

        ssid_PWD.setTransformationMethod(PasswordTransformationMethod.getInstance());

        ssid_Search.setVisibility(View.INVISIBLE);
        pwdLook.setVisibility(View.INVISIBLE);

        // Only the custom-server choice shows the address and port fields.
        radioGroup_Server.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (radio_mobi.getId() == checkedId) {
                    ll_server.setVisibility(View.INVISIBLE);
                } else if (radio_fleet.getId() == checkedId) {
                    ll_server.setVisibility(View.INVISIBLE);
                } else if (radio_server.getId() == checkedId) {
                    ll_server.setVisibility(View.VISIBLE);
                }
            }
        });

        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.setting))
                .setView(view)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        ssid_Name.getText().toString();
                        // Empty name or password keeps the dialog open through dialogNoDismiss and
                        // shows setting_Alert_01.
                        if (ssid_Name.getText().toString().equals("") || ssid_PWD.getText().toString().equals("")) {
                            Toast.makeText(SettingActivity.this, getResources().getString(R.string.setting_Alert_01), Toast.LENGTH_LONG).show();
                            dialogNoDismiss(dialog);
                            return;
                        }
                        isSettingHot_MOBI = false;
                        if (radio_mobi.isChecked()) {
                            progdialog = new ProgressDialog(SettingActivity.this);
                            progdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progdialog.setMessage(getResources().getString(R.string.Menu_Setting));
                            progdialog.setCanceledOnTouchOutside(false);
                            progdialog.show();

                            // radio_mobi uses the fixed host and port given in this call and
                            // stores nothing.
                            SettingDevice_AP settingDevice_ap = new SettingDevice_AP(SettingActivity.this, handler, ssid_Name.getText().toString(), ssid_PWD.getText().toString(), "relay.example", "9002", 2, 0);
                            settingDevice_ap.start();
                            dialogDismiss(dialog);
                        } else if (radio_server.isChecked()) {
                            if (server_ip.getText().toString().equals("") || server_port.getText().toString().equals("")) {
                                Toast.makeText(SettingActivity.this, getResources().getString(R.string.Msg47), Toast.LENGTH_LONG).show();
                                dialogNoDismiss(dialog);
                                return;
                            }
                            iSearchType = 10;
                            isIPSearch_Hot = true;

                            progdialog = new ProgressDialog(SettingActivity.this);
                            progdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progdialog.setMessage(getResources().getString(R.string.setting_NetTHotspotMsg));
                            progdialog.setCanceledOnTouchOutside(false);
                            progdialog.show();

                            // Only the server address and port are saved; SSID and password are
                            // not saved here because they come from the hotspot itself.
                            saveServerData(server_ip.getText().toString(), server_port.getText().toString());

                            SettingDevice_AP settingDevice_ap = new SettingDevice_AP(SettingActivity.this, handler, ssid_Name.getText().toString(), ssid_PWD.getText().toString(), server_ip.getText().toString(), server_port.getText().toString(), 2, 1);
                            settingDevice_ap.start();

                            dialogDismiss(dialog);
                        } else if (radio_fleet.isChecked()) {
                            progdialog = new ProgressDialog(SettingActivity.this);
                            progdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progdialog.setMessage(getResources().getString(R.string.setting_NetTHotspotMsg));
                            progdialog.setCanceledOnTouchOutside(false);
                            progdialog.show();

                            // radio_fleet uses the fixed host and port given in this call.
                            SettingDevice_AP settingDevice_ap = new SettingDevice_AP(SettingActivity.this, handler, ssid_Name.getText().toString(), ssid_PWD.getText().toString(), "tracking.example", "13579", 2, 2);
                            settingDevice_ap.start();
                            dialogDismiss(dialog);
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Restores mShowing before the automatic dismiss in case an earlier click had
                // cleared it.
                dialogDismiss(dialog);
            }
        }).show();
    }

    private void isShowUploadImage(boolean bShow) {
        // Shows either the upload and list rows or the UID and MAC rows, never both at once;
        // setAbout picks the set from the device info.
        if (bShow) {
            llUpLoadImage.setVisibility(View.VISIBLE);
            llQueryList.setVisibility(View.VISIBLE);
            llQueryUID.setVisibility(View.GONE);
            llMAC.setVisibility(View.GONE);
        } else {
            llUpLoadImage.setVisibility(View.GONE);
            llQueryList.setVisibility(View.GONE);
            llQueryUID.setVisibility(View.VISIBLE);
            llMAC.setVisibility(View.VISIBLE);
        }

    }

    private void showSetting() {

        // Wi-Fi form for the device: SSID and password are prefilled from preferences, a search
        // button can fill the SSID from a scan, and confirm starts SettingDevice_AP with a
        // trailing 0 followed by 0, 1 or 2 for the radio choice.
        Log.d("TAG_D", "Dashcam_WiFiSetting");
        View view = LayoutInflater.from(this).inflate(R.layout.activity_setting, null);
        final EditText ssid_Name = (EditText) view.findViewById(R.id.et_ssid_name);
        ImageButton ssid_Search = (ImageButton) view.findViewById(R.id.ibtn_search_ssid);
        final EditText ssid_PWD = (EditText) view.findViewById(R.id.et_ssid_pwd);
        final RadioGroup radioGroup_Server = (RadioGroup) view.findViewById(R.id.radioGroup_Server);
        final RadioButton radio_fleet = (RadioButton) view.findViewById(R.id.radio_fleet);
        final RadioButton radio_mobi = (RadioButton) view.findViewById(R.id.radio_mobi);
        final RadioButton radio_server = (RadioButton) view.findViewById(R.id.radio_server);

        final LinearLayout ll_server = (LinearLayout) view.findViewById(R.id.ll_server);
        final EditText server_ip = (EditText) view.findViewById(R.id.et_server_ip);
        final EditText server_port = (EditText) view.findViewById(R.id.et_server_port);
        ImageButton pwdLook = (ImageButton) view.findViewById(R.id.ibtn_pwd_look);

        ssid_PWD.setTransformationMethod(PasswordTransformationMethod.getInstance());

        settings = getSharedPreferences(SERVER_DATE, 0);
        String server_ip_Pre = settings.getString(SERVER_IP, "");
        String server_port_Pre = settings.getString(SERVER_PORT, "13579");
        String server_ssid_Pre = settings.getString(SERVER_SSID, "");
        String server_pwd_Pre = settings.getString(SERVER_PWD, "");

        ssid_Name.setText(server_ssid_Pre);
        ssid_PWD.setText(server_pwd_Pre);
        server_ip.setText(server_ip_Pre);
        server_port.setText(server_port_Pre);

        pwdLook.setOnClickListener(new View.OnClickListener() {

            // The anonymous listener keeps its own flag, so each form starts hidden and each tap
            // switches between plain and masked text.
            boolean isDisplayPWD = false;

            @Override
            public void onClick(View v) {
                isDisplayPWD = !isDisplayPWD;
                if (isDisplayPWD) {
                    ssid_PWD.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ssid_PWD.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        ssid_Search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progdialog = new ProgressDialog(SettingActivity.this);
                progdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progdialog.setMessage(getResources().getString(R.string.IPSearch_List));
                progdialog.setCanceledOnTouchOutside(false);
                progdialog.show();
                // Cleared at each search before the scan thread starts.
                serverAddress = "";

                try {
                    new Thread(new Runnable() {
                        // Message is replaced before each send because a Message already handed to
                        // the handler must not be sent again.
                        boolean isCloseHot = false, isOpenWifi = false;
                        Message msg = new Message();

                        @Override
                        public void run() {
                            try {
                                // Turns the hotspot off before using Wi-Fi: after the first
                                // request it waits 2 s, then checks up to three times 2 s apart
                                // and repeats the request while it is still on; if still on at all
                                // three checks, code 37 reports closeHot_ng.
                                boolean isClose = wifiApManager.isWifiApEnabled();
                                if (isClose) {
                                    wifiApManager.setWifiApEnabled(null, false);
                                    //Message
                                    msg = new Message();
                                    msg.what = 6;
                                    msg.obj = getResources().getString(R.string.closeHot);
                                    handler.sendMessage(msg);

                                    Thread.sleep(2000);
                                    //re
                                    for (int i = 0; i < 3; i++) {
                                        if (!wifiApManager.isWifiApEnabled()) {
                                            isCloseHot = true;
                                            break;
                                        } else {
                                            wifiApManager.setWifiApEnabled(null, false);
                                        }
                                        Thread.sleep(2000);
                                    }

                                } else {
                                    isCloseHot = true;
                                }
                                if (isCloseHot) {
                                    // The screen is kept bright for the rest of the search and
                                    // released in finally.
                                    if (!mWakeLock.isHeld()) {
                                        mWakeLock.acquire();
                                        lightStartTime = new Date().getTime();
                                        isLight = true;
                                    }
                                    boolean isWifi = wiFiManager.isWifiEnabled();
                                    // Wi-Fi off: after enabling it waits 3 s, then checks up to
                                    // five times 3 s apart, and on success waits another 3 s
                                    // before scanning; if never on, code 37 reports openWifi_ng.
                                    if (!isWifi) {
                                        //Message
                                        msg = new Message();
                                        msg.what = 6;
                                        msg.obj = getResources().getString(R.string.openWifi);
                                        handler.sendMessage(msg);

                                        wiFiManager.setWifiEnabled(true);
                                        Thread.sleep(3000);
                                        for (int i = 0; i < 5; i++) {
                                            if (wiFiManager.isWifiEnabled()) {
                                                Thread.sleep(3000);
                                                isOpenWifi = true;
                                                break;
                                            } else {
                                                wiFiManager.setWifiEnabled(true);
                                                Thread.sleep(3000);
                                            }
                                        }

                                    } else {
                                        isOpenWifi = true;
                                    }

                                    if (isOpenWifi) {
                                        // Up to five rounds 2 s apart; startScan only requests a
                                        // scan and each round reads the results the system
                                        // currently holds, dropping entries with an empty SSID.
                                        for (int i = 0; i < 5; i++) {

                                            wiFiManager.startScan();
                                            List<ScanResult> mScanResults = wiFiManager.getScanResults();
                                            List<String> WiFiScanSSIDList = new ArrayList<String>();
                                            List<String> WiFiScanBSSIDList = new ArrayList<String>();

                                            for (int j = 0; j < mScanResults.size(); j++) {
                                                if (mScanResults.get(j).SSID != null && !mScanResults.get(j).SSID.equals("") && !mScanResults.get(j).SSID.equals(null)) {
                                                    WiFiScanSSIDList.add(mScanResults.get(j).SSID);
                                                    WiFiScanBSSIDList.add(mScanResults.get(j).BSSID);
                                                }
                                            }
                                            // The shared arrays are replaced only when a named
                                            // network was found; SETTING_WIFI then carries the
                                            // SSID field so the picked name can be written into
                                            // it.
                                            if (WiFiScanSSIDList.size() > 0) {
                                                WiFiScanRes = null;
                                                WiFiScanRes = new String[WiFiScanSSIDList.size()];
                                                WiFiScanResBSSID = new String[WiFiScanBSSIDList.size()];
                                                for (int k = 0; k < WiFiScanSSIDList.size(); k++) {
                                                    WiFiScanRes[k] = WiFiScanSSIDList.get(k);
                                                    WiFiScanResBSSID[k] = WiFiScanBSSIDList.get(k);
                                                }

                                                msg = new Message();
                                                msg.what = SETTING_WIFI;
                                                msg.obj = ssid_Name;
                                                handler.sendMessage(msg);
                                                return;
                                            } else {
                                                Thread.sleep(2000);
                                            }
                                        }

                                        // All five rounds empty: code 37 reports searchWifErr.
                                        msg = new Message();
                                        msg.what = 37;
                                        msg.obj = getResources().getString(R.string.searchWifErr);
                                        handler.sendMessage(msg);
                                    } else {
                                        msg = new Message();
                                        msg.what = 37;
                                        msg.obj = getResources().getString(R.string.openWifi_ng);
                                        handler.sendMessage(msg);
                                    }
                                } else {
                                    msg = new Message();
                                    msg.what = 37;
                                    msg.obj = getResources().getString(R.string.closeHot_ng);
                                    handler.sendMessage(msg);
                                }
                            } catch (Exception ex) {


                            } finally {
                                // Released in every outcome, exceptions included, as long as this
                                // thread acquired it.
                                if (mWakeLock.isHeld()) {
                                    mWakeLock.release();
                                }
                            }
                        }
                    }).start();

                } catch (Exception e) {

                }
            }
        });

        // Only the custom-server choice shows the address and port fields.
        radioGroup_Server.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (radio_mobi.getId() == checkedId) {
                    ll_server.setVisibility(View.INVISIBLE);
                } else if (radio_fleet.getId() == checkedId) {
                    ll_server.setVisibility(View.INVISIBLE);
                } else if (radio_server.getId() == checkedId) {
                    ll_server.setVisibility(View.VISIBLE);
                }
            }
        });

        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.setting))
                .setView(view)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        ssid_Name.getText().toString();

                        // Empty SSID or password keeps the dialog open through dialogNoDismiss and
                        // shows setting_Alert_01.
                        if (ssid_Name.getText().toString().equals("") || ssid_PWD.getText().toString().equals("")) {
                            Toast.makeText(SettingActivity.this, getResources().getString(R.string.setting_Alert_01), Toast.LENGTH_LONG).show();
                            dialogNoDismiss(dialog);
                            return;
                        }
                        // Allows the automatic dismiss before branching; the server branch clears
                        // it again with dialogNoDismiss when the address or port is empty, so the
                        // dialog stays open only in that case.
                        dialogDismiss(dialog);
                        isIPSearch_BT = false;
                        isIPSearch_Hot = false;
                        iSearchType = 10;
                        isSettingHot_MOBI = false;
                        if (radio_mobi.isChecked()) {
                            progdialog = new ProgressDialog(SettingActivity.this);
                            progdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progdialog.setMessage(getResources().getString(R.string.Menu_Setting));
                            progdialog.setCanceledOnTouchOutside(false);
                            progdialog.show();

                            // SSID and password are saved so they prefill the form next time.
                            saveAPData(ssid_Name.getText().toString(), ssid_PWD.getText().toString());
                            SettingDevice_AP settingDevice_ap = new SettingDevice_AP(SettingActivity.this, handler, ssid_Name.getText().toString(), ssid_PWD.getText().toString(), "relay.example", "9002", 0, 0);
                            settingDevice_ap.start();
                        } else if (radio_server.isChecked()) {
                            if (server_ip.getText().toString().equals("") || server_port.getText().toString().equals("")) {
                                Toast.makeText(SettingActivity.this, getResources().getString(R.string.Msg47), Toast.LENGTH_LONG).show();
                                dialogNoDismiss(dialog);
                                return;
                            }
                            progdialog = new ProgressDialog(SettingActivity.this);
                            progdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progdialog.setMessage(getResources().getString(R.string.Menu_Setting));
                            progdialog.setCanceledOnTouchOutside(false);
                            progdialog.show();

                            // save server data
                            saveServerDataALL(ssid_Name.getText().toString(), ssid_PWD.getText().toString(), server_ip.getText().toString(), server_port.getText().toString());

                            SettingDevice_AP settingDevice_ap = new SettingDevice_AP(SettingActivity.this, handler, ssid_Name.getText().toString(), ssid_PWD.getText().toString(), server_ip.getText().toString(), server_port.getText().toString(), 0, 1);
                            settingDevice_ap.start();
                        } else if (radio_fleet.isChecked()) {
                            progdialog = new ProgressDialog(SettingActivity.this);
                            progdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progdialog.setMessage(getResources().getString(R.string.Menu_Setting));
                            progdialog.setCanceledOnTouchOutside(false);
                            progdialog.show();

                            saveAPData(ssid_Name.getText().toString(), ssid_PWD.getText().toString());
                            // radio_fleet saves the SSID and password and uses the fixed host and
                            // port given in this call.
                            SettingDevice_AP settingDevice_ap = new SettingDevice_AP(SettingActivity.this, handler, ssid_Name.getText().toString(), ssid_PWD.getText().toString(), "tracking.example", "13579", 0, 2);
                            settingDevice_ap.start();
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialogDismiss(dialog);
            }
        }).show();
    }

    public void saveServerData(String ip_add, String port) {
        // Writes with commit, which finishes before it returns; its result is ignored and
        // exceptions are only logged.
        try {
            settings = getSharedPreferences(SERVER_DATE, 0);
            settings.edit().putString(SERVER_IP, ip_add).putString(SERVER_PORT, port).commit();
        } catch (Exception ex) {
            Log.d("TAG", "saveServerData err");
        }
    }

    // save ap name
    public void saveAPData(String ap_name, String ap_pwd) {
        try {
            // Stores the SSID and password for the Wi-Fi form to prefill next time.
            settings = getSharedPreferences(SERVER_DATE, 0);
            settings.edit().putString(SERVER_SSID, ap_name).putString(SERVER_PWD, ap_pwd).commit();
        } catch (Exception ex) {
            Log.d("TAG", "saveServerData err");
        }
    }

    // save server data
    public void saveServerDataALL(String ap_name, String ap_pwd, String ip_add, String port) {
        try {
            // Writes all four values in one commit.
            settings = getSharedPreferences(SERVER_DATE, 0);
            settings.edit().putString(SERVER_SSID, ap_name).putString(SERVER_PWD, ap_pwd).putString(SERVER_IP, ip_add).putString(SERVER_PORT, port).commit();
        } catch (Exception ex) {
            Log.d("TAG", "saveServerData err");
        }
    }

    public static  void dialogNoDismiss(DialogInterface dialog) {
        // Sets the private mShowing field of the dialog's superclass, Dialog for an AlertDialog,
        // to false; the dismiss that AlertDialog runs after a button callback then has no effect,
        // so the dialog stays open for corrections, and a failed lookup is ignored.
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为false，表示对话框已关闭
            field.set(dialog, false);
        } catch (Exception e) {
        }
    }

    public static  void dialogDismiss(DialogInterface dialog) {

        // Sets mShowing back to true so the automatic dismiss after the callback closes the
        // dialog; needed after any earlier dialogNoDismiss on the same dialog, because the flag
        // would otherwise stay false.
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            //  true:对话框可以关闭 false：对话框无法关闭
            field.set(dialog, true);
        } catch (Exception e) {
        }
    }

    private void saveBTDevice(String cmsAddr, String cmsPort, String deviceIP) {
        // Sends the server address and port to the device's vb.htm in up to three attempts and
        // reports 19 on success, 9 on failure and 14 when no device address is given.
        Date date = null;
        Message msg = new Message();
        try {
            if (deviceIP != null && !deviceIP.equals("")) {
                String resData;
                boolean isSuccess = false;
                for (int i = 0; i < 3; i++) {
                    date = new Date();
                    // Each attempt first sends viewerid set to the current time in milliseconds;
                    // only an "OK" reply leads on to the server step.
                    String sData = String.valueOf(date.getTime());
                    String CMD01 = "viewerid=" + sData;
                    resData = Util.vacronCamHttpAction("http://" + deviceIP + "/vb.htm", Constants.GetAdminBase64DecodedStr(), CMD01);
                    Log.i("TAG", "ResData:" + resData);

                    if (resData.indexOf("OK") >= 0) {
                        // Waits one second between the viewerid and server steps.
                        Thread.sleep(1000);
                        // e.g. host "h" and port "13579" give "CmsAddr=h&CmsPort=13579".
                        String CMD03 = "CmsAddr=" + cmsAddr + "&CmsPort=" + cmsPort;
                        String resData03 = Util.vacronCamHttpAction("http://" + deviceIP + "/vb.htm", Constants.GetAdminBase64DecodedStr(), CMD03);
                        Log.i("TAG", "ResData03:" + resData03 + "," + cmsAddr + "," + cmsPort);

                        if (resData03.indexOf("OK") >= 0) {

                            // The date sync result is only logged; success depends on the server
                            // step alone.
                            boolean isDate = Util.isSetDate(deviceIP, port);

                            if (isDate) {
                                Log.i("TAG", "isSetDate OK");
                            } else {
                                Log.i("TAG", "isSetDate NG");
                            }

                            // An "OK" server reply ends the attempts; otherwise the loop retries
                            // from the viewerid step.
                            isSuccess = true;
                            break;
                        } else {
                            Log.d("TAG", "  ResData03  err    " + resData03);
                            Log.d("Tag01", "saveBTDevice err ");
                            isSuccess = false;
                        }

                    } else {
                        Log.d("TAG", "  ResData  err    " + resData);
                        Log.d("Tag02", "saveBTDevice err");
                        isSuccess = false;
                    }
                }
                if (!isSuccess) {
                    msg.what = 9;
                    msg.obj = getResources().getString(R.string.MsgBT08);
                    handler.sendMessage(msg);
                } else {
                    msg.what = 19;
                    msg.obj = getResources().getString(R.string.SettingrOK);
                    handler.sendMessage(msg);
                    Log.d("Tag", "Set Pin isSuccess 1");
                }
            } else {
                msg.what = 14;
                msg.obj = getResources().getString(R.string.bt_setting_err2);
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.d("Tag03", "saveBTDevice err" + e.getMessage());
            }
            // Any exception, including a null reply to indexOf, reports the same failure text as
            // three failed attempts.
            msg = new Message();
            msg.what = 9;
            msg.obj = getResources().getString(R.string.MsgBT08);
            handler.sendMessage(msg);
        }
    }

    class TestConnect extends Thread {
        /**
         * Runs the same candidate probing as setStatus, passing Constants.GetAdminBase64DecodedStr
         * to each probe, and posts SETTING_TEST_CONNECTION with the result array.
         */
        Handler handler;

        public TestConnect(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            super.run();
            // {found "Y"/"N", device ip, device port}
            String[] result = {"N", "0.0.0.0", "80"};
            try {
                ArrayList<String> d_ip = Util.ConnectedToWiFiHotSpotList();
                String gateway = Util.getGatewayIP(SettingActivity.this);
                if (gateway != null && !gateway.equals("") && !gateway.equals("0.0.0.0")) {
                    // The gateway goes first when it is not null, empty or 0.0.0.0.
                    d_ip.add(0, gateway);
                }

                String found = "N";
                String foundIP = "0.0.0.0";
                int devicePort = 3351;
                for (int i = 0; i < d_ip.size(); i++) {
                    String sIP = d_ip.get(i);
                    devicePort = 3351;
                    // Probes 3351, then 80, then GetInfo_DeviceType_2 on 80, moving on to the next
                    // address when all three fail.
                    String s_result = Util.GetInfo_DeviceType(sIP, 2000, devicePort, Constants.GetAdminBase64DecodedStr());
                    if (s_result != null && s_result.indexOf("OK") >= 0) {
                        found = "Y";
                        foundIP = sIP;
                        break;
                    }
                    devicePort = 80;
                    s_result = Util.GetInfo_DeviceType(sIP, 2000, devicePort, Constants.GetAdminBase64DecodedStr());
                    if (s_result != null && s_result.indexOf("OK") >= 0) {
                        found = "Y";
                        foundIP = sIP;
                        break;
                    }
                    String s_result2 = Util.GetInfo_DeviceType_2(sIP, devicePort, Constants.GetAdminBase64DecodedStr());
                    if (s_result2 != null && !s_result2.equals("")) {
                        found = "Y";
                        foundIP = sIP;
                        break;
                    }
                }
                result[0] = found;
                result[1] = foundIP;
                // The port reflects the last probe stage reached: "3351" when found there, "80"
                // when found later or when nothing answered, and "3351" when the candidate list
                // was empty.
                result[2] = String.valueOf(devicePort);
            } catch (Exception ex) {
            }
            Message msg = new Message();
            msg.what = SETTING_TEST_CONNECTION;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    /**
     * Created as a field while the activity is constructed on the UI thread, so it uses the main
     * looper and every case below runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Audio write result: after a failure isInitSetting is false, so the switch is
                // turned back without audioListener firing; the gate is then reopened and the text
                // shown.
                case 1: {
                    String ok_Msg = (String) msg.obj;
                    if (!isInitSetting) {
                        switchAudio.setChecked(!switchAudio.isChecked());
                    }
                    isInitSetting = true;

                    new AlertDialog.Builder(SettingActivity.this)
                            .setTitle(getResources().getString(R.string.Alert_Title_Msg))
                            .setMessage(ok_Msg)
                            .setPositiveButton(getResources().getString(R.string.confirm), null).show();

                    pbar.setVisibility(View.INVISIBLE);
                }
                    break;
                case 2: {
                    String s_result = (String) msg.obj;
                    // Only "1" turns the switch on; the switch is set before isSettingAudio and
                    // isInitSetting become true so audioListener ignores this change.
                    if (s_result.equals("1")) {
                        switchAudio.setChecked(true);
                    } else {
                        switchAudio.setChecked(false);
                    }
                    isSettingAudio = true;
                    isInitSetting = true;

                    pbar.setVisibility(View.INVISIBLE);
                }
                    break;
                case 3:  //show device info
                    try {
                        // A null or empty info string still reaches setAbout, which then updates
                        // only the app version part.
                        String info = (String) msg.obj;
                        setAbout(info);
                    } catch (Exception ex) {
                        Log.i("TAG", "handler  1  err");
                    }

                    break;
                case 4: //get device info
                    // All five readers start in parallel threads; each reports through its own
                    // message code.
                    getDeviceInfoShowUID_MAC();
                    getDeviceInfo();
                    getAudioStatus();
                    getLSEnabelStatus();
                    getLPN();
                    break;
                case 5: {  //LS
                    String s_result = (String) msg.obj;
                    // Only "1" turns the switch on; isSettingLS is set after the switch, so
                    // LSEnabledListener ignores this first change.
                    if (s_result.equals("1")) {
                        switchLS.setChecked(true);
                    } else {
                        switchLS.setChecked(false);
                    }

                    isSettingLS = true;
                }
                    break;
                case 6: //show or update progress message
                    // Paused screens ignore progress updates; otherwise the text updates an open
                    // spinner or a new one is created with it.
                    if (isUIStop) {
                        break;
                    }
                    try {
                        if (progdialog != null && progdialog.isShowing()) {
                            String progress_Msg = (String) msg.obj;
                            if (progress_Msg != null && !progress_Msg.equals("")) {
                                progdialog.setMessage(progress_Msg);
                            }
                        } else {
                            progdialog = new ProgressDialog(SettingActivity.this);
                            progdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progdialog.setMessage((String) msg.obj);
                            progdialog.setCanceledOnTouchOutside(false);
                            progdialog.show();
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 9: //close_progress_show_msg
                    // Closes the spinner and, when the screen is not paused, shows any non-empty
                    // text as a long toast.
                    try {

                        if (progdialog != null) {
                            progdialog.dismiss();
                            progdialog = null;
                        }
                        if (!isUIStop) {
                            String msg_Str = (String) msg.obj;
                            if (msg_Str != null && !msg_Str.equals("")) {
                                Toast.makeText(SettingActivity.this, msg_Str, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 10: {
                    // Other senders leave arg1 at 0, so only live-stream results can turn the
                    // switch back.
                    if (!isInitSetting && msg.arg1 == 1) {
                        switchLS.setChecked(!switchLS.isChecked());
                    }
                    isInitSetting = true;
                    String ls_Msg = (String) msg.obj;
                    new AlertDialog.Builder(SettingActivity.this)
                            .setTitle(getResources().getString(R.string.Alert_Title_Msg))
                            .setMessage(ls_Msg)
                            .setPositiveButton(getResources().getString(R.string.confirm), null).show();

                    pbar.setVisibility(View.INVISIBLE);
                }
                    break;
                // Handled exactly like case 9: close the spinner, then toast when not paused.
                case 19: //close_progress_show_msg
                    try {

                        if (progdialog != null) {
                            progdialog.dismiss();
                            progdialog = null;
                        }
                        if (!isUIStop) {
                            String msg_Str = (String) msg.obj;
                            if (msg_Str != null && !msg_Str.equals("")) {
                                Toast.makeText(SettingActivity.this, msg_Str, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 20: {  //LPN
                    String sLPN = (String) msg.obj;
                    try {
                        // setText accepts any text, including "null" from String.valueOf on a null
                        // reply.
                        etLPN.setText(sLPN);
                    } catch (Exception ex) {
                        Log.i("TAG", "sLPN  err");
                        etLPN.setText("");
                    }
                }
                    break;
                case SETTING_WIFI:
                    try {
                        // Closes the search spinner and lists the scanned SSIDs; picking one
                        // writes it into the form's SSID field and keeps its BSSID.
                        if (progdialog != null) {
                            progdialog.dismiss();
                            progdialog = null;
                        }
                        if (!isUIStop) {
                            final EditText ssid_Name = (EditText) msg.obj;
                            builder = new AlertDialog.Builder(SettingActivity.this);
                            builder.setTitle(getResources().getString(R.string.wifi_List));
                            builder.setItems(WiFiScanRes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    // The same index reads both parallel arrays, so the SSID and
                                    // BSSID come from the same scan entry.
                                    String ssidName = WiFiScanRes[which];
                                    String connectMAC = WiFiScanResBSSID[which];
                                    //BSSID
                                    WiFiAPConnectMAC = connectMAC;
                                    ssid_Name.setText(ssidName);
                                }
                            });

                            builder.create();
                            builder.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SETTING_SHOW_UID: {
                    String uid_Str = (String) msg.obj;
                    // Null or empty text clears the UID view.
                    if (uid_Str != null && !uid_Str.equals("")) {
                        tvUID.setText(uid_Str);
                    } else {
                        tvUID.setText("");
                    }
                }
                    break;
                case SETTING_SHOW_MAC: {
                    String mac_Str = (String) msg.obj;
                    // Null or empty text clears the MAC view.
                    if (mac_Str != null && !mac_Str.equals("")) {
                        tvMAC.setText(mac_Str);
                    } else {
                        tvMAC.setText("");
                    }
                }
                    break;
                case 37: {
                    // Closes the spinner and shows a non-cancelable message dialog when the screen
                    // is not paused.
                    if (progdialog != null) {
                        progdialog.dismiss();
                        progdialog = null;
                    }
                    if (!isUIStop) {
                        String ok_Msg = (String) msg.obj;
                        //Message Dialog
                        new AlertDialog.Builder(SettingActivity.this).setCancelable(false)
                                .setTitle(getResources().getString(R.string.PlayBackAlarmMsgTitleMsg))
                                .setMessage(ok_Msg)
                                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }
                    break;
                // Same as case 37 but titled with the error string.
                case 14:
                    try {
                        String ok_Msg = (String) msg.obj;
                        if (progdialog != null) {
                            progdialog.dismiss();
                            progdialog = null;
                        }
                        if (!isUIStop) {
                            //Message Dialog
                            new AlertDialog.Builder(SettingActivity.this).setCancelable(false)
                                    .setTitle(getResources().getString(R.string.error))
                                    .setMessage(ok_Msg)
                                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();

                                        }
                                    }).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case 23:
                    try {
                        // msg.obj becomes the deviceIP argument of saveBTDevice; the dialog offers
                        // three server choices prefilled from preferences.
                        final String mDevicePin = (String) msg.obj;
                        if (progdialog != null) {
                            progdialog.dismiss();
                            progdialog = null;
                        }
                        if (!isUIStop) {
                            LayoutInflater inflater = LayoutInflater.from(SettingActivity.this);
                            final View v = inflater.inflate(R.layout.inputaddrss_mobi, null);
                            final RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup1);

                            final RadioGroup radioGroup2 = (RadioGroup) v.findViewById(R.id.radioGroup2);

                            final RadioButton RB1 = (RadioButton) v.findViewById(R.id.radio0);//default
                            final RadioButton RB2 = (RadioButton) v.findViewById(R.id.radio1);
                            final RadioButton RB3 = (RadioButton) v.findViewById(R.id.radio3);
                            final RadioButton RB4 = (RadioButton) v.findViewById(R.id.radio4);
                            final RadioButton RB5 = (RadioButton) v.findViewById(R.id.radio2);

                            final RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.llr_3gserver);
                            final LinearLayout llL_MOBI = (LinearLayout) v.findViewById(R.id.llL_mobi);
                            final EditText edtIp = (EditText) v.findViewById(R.id.editText1);
                            final EditText edtPort = (EditText) v.findViewById(R.id.editText2);


                            settings = getSharedPreferences(SERVER_DATE, 0);
                            String ip_Strg = settings.getString(SERVER_IP, "");
                            String port_Strg = settings.getString(SERVER_PORT, "13579");
                            edtIp.setText(ip_Strg);
                            edtPort.setText(port_Strg);

                            // The llL_MOBI block stays hidden for every choice.
                            llL_MOBI.setVisibility(View.GONE);

                            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                                public void onCheckedChanged(RadioGroup group, int checkedId) {
                                    if (RB1.getId() == checkedId) {
                                        rl.setVisibility(View.GONE);
                                        llL_MOBI.setVisibility(View.GONE);
                                    } else if (RB2.getId() == checkedId) {
                                        rl.setVisibility(View.VISIBLE);
                                        llL_MOBI.setVisibility(View.GONE);
                                    } else if (RB5.getId() == checkedId) {
                                        rl.setVisibility(View.GONE);
                                        llL_MOBI.setVisibility(View.GONE);
                                    }
                                }
                            });

                            new AlertDialog.Builder(SettingActivity.this).setTitle(getResources().getString(R.string.setServerAddress))//setServerAddress
                                    .setView(v)
                                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            EditText editText1 = (EditText) v.findViewById(R.id.editText1);
                                            EditText editText2 = (EditText) v.findViewById(R.id.editText2);
                                            int serverType = 0;
                                            // RB1 gives type 0, for which neither branch below
                                            // runs, so the dialog closes without sending anything.
                                            if (RB1.isChecked()) {
                                                serverType = 0;
                                            } else if (RB2.isChecked()) {
                                                serverType = 1;
                                            } else if (RB5.isChecked()) {
                                                serverType = 2;
                                            }

                                            String server_ip = editText1.getText().toString();
                                            String server_port = editText2.getText().toString();
                                            // Custom server needs both fields; empty ones keep the
                                            // dialog open, filled ones are saved and sent through
                                            // saveBTDevice on a worker thread.
                                            if (serverType == 1) {
                                                if (server_ip.equals("") || server_port.equals("")) {
                                                    Toast.makeText(SettingActivity.this, getResources().getString(R.string.Msg47), Toast.LENGTH_LONG).show();
                                                    dialogNoDismiss(dialog);
                                                    return;
                                                }
                                                dialogDismiss(dialog);
                                                serverAddress = server_ip;
                                                serverPort = server_port;

                                                progdialog = new ProgressDialog(SettingActivity.this);
                                                progdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                                progdialog.setMessage(getResources().getString(R.string.MsgBT02));
                                                progdialog.setCanceledOnTouchOutside(false);
                                                progdialog.show();
                                                new Thread() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            saveServerData(serverAddress, serverPort);
                                                            saveBTDevice(serverAddress, serverPort, mDevicePin);

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                }.start();
                                            } else if (serverType == 2) {
                                                // RB5 sends the fixed host and port set here without
                                                // saving them.
                                                dialogDismiss(dialog);
                                                serverAddress = "tracking.example";
                                                serverPort = "13579";

                                                progdialog = new ProgressDialog(SettingActivity.this);
                                                progdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                                progdialog.setMessage(getResources().getString(R.string.MsgBT02));
                                                progdialog.setCanceledOnTouchOutside(false);
                                                progdialog.show();

                                                new Thread() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            saveBTDevice(serverAddress, serverPort, mDevicePin);

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                }.start();
                                            }
                                        }
                                    }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            dialogDismiss(dialog);
                                        }
                                    }).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SETTING_TEST_CONNECTION:
                    // Closes the spinner; "Y" opens the Wi-Fi form and anything else shows the
                    // input_test_connection toast.
                    if (progdialog != null) {
                        progdialog.dismiss();
                        progdialog = null;
                    }

                    String[] s_info = (String[]) msg.obj;
                    if (s_info[0].equals("Y")) {
                        showSetting();
                    } else {
                        Toast.makeText(SettingActivity.this, getResources().getString(R.string.input_test_connection), Toast.LENGTH_LONG).show();
                    }
                    break;
                case SETTING_WSEVICE_RESET:
                    // Closes the spinner and asks to restart the device; a missing or non-numeric
                    // SETTING_TYPE makes Integer.valueOf throw, which skips the dialog.
                    try {
                        if (progdialog != null) {
                            progdialog.dismiss();
                            progdialog = null;
                        }
                        HashMap<String, String> ary = (HashMap<String, String>) msg.obj;
                        final String s_IP = ary.get("IP");
                        dashcamDeviceID = ary.get("ID");
                        final int settingType = Integer.valueOf(ary.get("SETTING_TYPE"));  // 2: hotspot
                        final String isMoibSevrer = ary.get("IS_MOBI_SERVER");
                        new AlertDialog.Builder(SettingActivity.this).setCancelable(false)
                                .setTitle(getResources().getString(R.string.PlayBackAlarmMsgTitleMsg))
                                .setMessage(getResources().getString(R.string.setting_ReStart_Device_MOBI))
                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                        final String dIP = s_IP;

                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {

                                                // The restart command goes to the reported address
                                                // on its own thread; its reply is not used.
                                                String vurl = "http://" + dIP + "/vb.htm";
                                                String auth = Constants.GetAdminBase64DecodedStr();
                                                String cmd = "ipcamrestartcmd";
                                                String s_result = Util.vacronCamHttpAction(vurl, auth, cmd);

                                            }
                                        }).start();

                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // For type 2 the phone's hotspot is switched back
                                                    // on: after 5 s it is checked up to ten times 2 s
                                                    // apart, about 25 s at most.
                                                    if (settingType == 2) {//if hot enabled
                                                        //AP
                                                        wifiApManager.setWifiApEnabled(null, true);
                                                        Thread.sleep(5000);
                                                        boolean enable = false;
                                                        for (int i = 0; i < 10; i++) {
                                                            Thread.sleep(2000);
                                                            enable = wifiApManager.isWifiApEnabled();
                                                            if (enable) {
                                                                break;
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        }).start();

                                    }
                                }).show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 100:  //upload image result
                    // Closes the upload spinner; "Y" shows upload_ok and anything else upload_ng.
                    if (progdialog != null) {
                        progdialog.dismiss();
                        progdialog = null;
                    }
                    String sMsg = "";
                    String msg_Str = (String) msg.obj;
                    if (msg_Str.equals("Y")) {
                        sMsg = getResources().getString(R.string.upload_ok);
                    } else {
                        sMsg = getResources().getString(R.string.upload_ng);
                    }
                    Toast.makeText(SettingActivity.this, sMsg, Toast.LENGTH_LONG).show();
                    break;
                case 101:  //query list result
                    try {
                        // Closes the spinner; a non-empty list opens the list view, an empty one
                        // shows no_list_data and null shows getQueryListErr.
                        if (progdialog != null) {
                            progdialog.dismiss();
                            progdialog = null;
                        }
                        queryList = (ArrayList<HashMap<String, Object>>)msg.obj;
                        if (queryList != null) {
                            if (queryList.size() > 0) {
                                ll_list.setVisibility(View.VISIBLE);
                                updateLVDate(queryList);
                            } else {
                                Toast.makeText(SettingActivity.this, getResources().getString(R.string.no_list_data), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(SettingActivity.this, getResources().getString(R.string.getQueryListErr), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                    }
                    break;
                case 102:  //query list progress
                    // e.g. {"3","10"} shows the query text followed by "(3/10)" in the open
                    // spinner.
                    String[] s_msg = (String[]) msg.obj;
                    //show msg
                    if (progdialog != null) {
                        progdialog.setMessage(" " + getResources().getString(R.string.getQueryList) + " (" + s_msg[0] + "/" + s_msg[1] + ")");
                    }
                    break;
                case 103:  //delete image result
                    // On "Y" the first row whose NAME equals the returned name is removed and the
                    // adapter rebuilt; otherwise delete_ng is shown.
                    if (progdialog != null) {
                        progdialog.dismiss();
                        progdialog = null;
                    }
                    try {
                        String[] s_info2 = (String[]) msg.obj;
                        String rMsg = "";
                        if (s_info2[0].equals("Y")) {  //ok
                            rMsg = getResources().getString(R.string.delete_ok);
                            String rName = s_info2[1];
                            for (int i = 0; i < queryList.size(); i++) {
                                if (queryList.get(i).get("NAME").equals(rName)) {
                                    queryList.remove(i);
                                    break;
                                }
                            }

                            updateLVDate(queryList);

                        } else {  //ng
                            rMsg = getResources().getString(R.string.delete_ng);
                        }
                        Toast.makeText(SettingActivity.this, rMsg, Toast.LENGTH_LONG).show();
                    } catch (Exception ex) {
                    }
                    break;
            }
        }
    };
}
