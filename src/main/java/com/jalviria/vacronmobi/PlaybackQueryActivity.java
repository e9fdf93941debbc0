/*
 * Builds a playback search screen where one two-button tab group chooses between a whole-day
 * search for today and a chosen date plus a three-hour slot, and a second tab group chooses
 * channel 1 or 2. Pressing search turns these choices into start and end strings of the form
 * date+"+"+time and shows a progress dialog. A worker thread then rediscovers the device address
 * if needed and starts GetPBListThread with the handler. The handler runs on the main thread: it
 * closes the dialog, copies each returned row into PlayBackActivity.playBackDataList with
 * connection details, and switches the host to tab 2, or shows a toast when no rows come back. The
 * listeners, the worker thread and the handler all share isTodaySearch, selectCH, strStartTime,
 * strEndTime, sDeviceIP and sPort.
 */
package com.jalviria.vacronmobi;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalviria.vacronmobi.util.FlatTabGroup;
import com.jalviria.vacronmobi.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class PlaybackQueryActivity extends Activity {

    /**
     * tabGroup picks the search mode and tabGroup_ch picks the channel. Each is wired up only when
     * it has exactly two children, and its radio buttons come from getRadioBtn().
     */
    private FlatTabGroup tabGroup, tabGroup_ch;
    private RadioButton tabGroup_RB_1, tabGroup_RB_2, tabGroup_ch_RB_1, tabGroup_ch_RB_2;
    private ArrayList<RadioButton> listOfRadioButtons, listOfRadioButtons_ch;

    /**
     * btn_search_data also shows the chosen date. Its text is read back as yyyy-MM-dd by the date
     * dialog and by getPBList in date-and-slot mode.
     */
    private Button btn_Search, btn_search_data;

    /**
     * The date and time-slot rows are visible only in date-and-slot mode. ll1 and ll2 are visible
     * only in today mode, and the tab listeners swap the two sets together.
     */
    private LinearLayout ll_sp_data, ll_sp_time;
    private LinearLayout ll1, ll2;
    private LinearLayout ll_container;

    /**
     * The selected constant is sent to the query as the string "1" or "2" through
     * String.valueOf(selectCH).
     */
    private static final int CH1 = 1;
    private static final int CH2 = 2;
    private int selectCH = CH1;

    private Spinner spinner_time;
    private ArrayAdapter<String> sp_time_List;

    private ProgressDialog progdialog = null;
    /**
     * Set when a query thread is started and reset to null by the handler once a reply message is
     * handled.
     */
    private GetPBListThread loadDocThread = null;

    /**
     * When true, getPBList ignores the date button and the spinner and queries all of today.
     */
    private boolean isTodaySearch = true;
    private String sTodyData;
    /**
     * Written on the UI thread in getPBList before the worker thread starts, then passed unchanged
     * to GetPBListThread.
     */
    private String strStartTime;
    private String strEndTime;

    /**
     * Written by the worker thread during discovery and read later by the handler, which stamps
     * them into every result row.
     */
    private String sDeviceIP;
    private int sPort = 3351;

    /**
     * Replaced by each reply's list in the handler, so it holds only the rows of the last query.
     */
    ArrayList< HashMap<String, Object>> aryPlayBackDataList = new ArrayList<HashMap<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout with the hosting parent activity's inflater instead of this
        // activity's own.
        setContentView(LayoutInflater.from(getParent()).inflate(R.layout.activity_playback_query, null));

        tabGroup = (FlatTabGroup) findViewById(R.id.tabGroup);
        tabGroup_ch = (FlatTabGroup) findViewById(R.id.tabGroup_ch);
        btn_Search = (Button) findViewById(R.id.btn_search);
        spinner_time = (Spinner) findViewById(R.id.spinner_time);
        ll_sp_data = (LinearLayout) findViewById(R.id.ll_sp_data);
        ll_sp_time = (LinearLayout) findViewById(R.id.ll_sp_time);
        ll1 = (LinearLayout) findViewById(R.id.ll1);
        ll2 = (LinearLayout) findViewById(R.id.ll2);

        btn_search_data = (Button) findViewById(R.id.btn_data);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);

        init();
    }

    /**
     * setSPAdapter has to run before setCurrentTime, because the selection index picked there
     * refers to items in the adapter it installs. setGroup also puts the screen into today mode at
     * start.
     */
    private void init(){
        setGroup();
        setGroup_ch();
        setListener();
        setSPAdapter();
        setTodayData();
        setCurrentTime();
    }

    /** 設定今天日期 */
    private void setTodayData(){
        try{
            // SimpleDateFormat() uses the default locale, and applyPattern fixes the yyyy-MM-dd
            // shape that later code parses.
            SimpleDateFormat formatter = new SimpleDateFormat();
            formatter.applyPattern("yyyy-MM-dd");
            sTodyData =  formatter.format(new Date());

            btn_search_data.setText(sTodyData);
        }catch(Exception e){
            Log.d("TAG", "setTodayData err");
        }
    }

    /** 設定當下的時間區段 : 因為區段分成8段所以用3小時區段來區分*/
    private void setCurrentTime(){
        try{
            // 獲取日曆物件
            Calendar mCalendar = Calendar.getInstance();
            // 獲取小時
            int sHour = mCalendar.get(Calendar.HOUR_OF_DAY);

            // The do-while(false) is a block that each break leaves after the first matching
            // range. For hour 14 spID becomes 4, which selects "12:00 ~ 15:00". Every hour 0 to 23
            // falls in exactly one range.
            int spID = 0;
            do{
                if(sHour>= 0 && sHour < 3){
                    spID = 0;
                    break;
                }
                if(sHour>= 3 && sHour < 6){
                    spID = 1;
                    break;
                }
                if(sHour>= 6 && sHour < 9){
                    spID = 2;
                    break;
                }
                if(sHour>= 9 && sHour < 12){
                    spID = 3;
                    break;
                }
                if(sHour>= 12 && sHour < 15){
                    spID = 4;
                    break;
                }
                if(sHour>= 15 && sHour < 18){
                    spID = 5;
                    break;
                }
                if(sHour>= 18 && sHour < 21){
                    spID = 6;
                    break;
                }
                if(sHour>= 21 && sHour < 24){
                    spID = 7;
                    break;
                }
            }while(false);

            spinner_time.setSelection(spID);
        }catch(Exception e){
            Log.d("TAG", "setCurrentTime err");
        }
    }

    private void setSPAdapter(){
        try{
            // Each entry has to keep the "HH:MM ~ HH:MM" shape, because getPBList splits on " ~ "
            // and ":". Their order matches the spID indexes chosen in setCurrentTime.
            String [] timeRanges = {
                    "00:00 ~ 03:00",
                    "03:00 ~ 06:00",
                    "06:00 ~ 09:00",
                    "09:00 ~ 12:00",
                    "12:00 ~ 15:00",
                    "15:00 ~ 18:00",
                    "18:00 ~ 21:00",
                    "21:00 ~ 24:00"
            };

            // R.layout.small_spin_text_size draws the closed spinner, and the platform dropdown
            // layout draws the open list.
            sp_time_List = new ArrayAdapter<String>(PlaybackQueryActivity.this, R.layout.small_spin_text_size, timeRanges);
            sp_time_List.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_time.setAdapter(sp_time_List);
        }catch(Exception e){
            Log.d("TAG", "setSPAdapter err");
        }
    }

    private void setListener(){
        btn_Search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPBList();
            }
        });

        btn_search_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    SimpleDateFormat formatter = new SimpleDateFormat();
                    formatter.applyPattern("yyyy-MM-dd");

                    // If the button still shows its placeholder label, today is formatted and
                    // parsed again, which drops the time of day. Otherwise the button text is
                    // parsed. A parse failure leaves currentdate null, so setTime throws at the
                    // next step and the outer catch only logs, and no dialog opens.
                    Date currentdate=null;
                    try{
                        // 是否抓不到日期
                        if( btn_search_data.getText().equals(getString(R.string.btn_search_data)) )
                            currentdate = formatter.parse(formatter.format(new Date()));
                        else
                            currentdate = formatter.parse(btn_search_data.getText().toString());
                    }catch(Exception ex){
                    }

                    // 創建日曆
                    Calendar calendar = Calendar.getInstance();
                    // Calendar.MONTH is zero-based, and DatePickerDialog expects the same
                    // zero-based month, so it is passed through unchanged.
                    calendar.setTime(currentdate);

                    // 創建DatePickerDialog
                    DatePickerDialog mDialog = new DatePickerDialog(
                            PlayBackActivity.group, 								// 啟動的Activity
                            datePicDlgonDateSelis, 									// Function
                            calendar.get(Calendar.YEAR), 							// 初始年
                            calendar.get(Calendar.MONTH), 							// 初始月
                            calendar.get(Calendar.DAY_OF_MONTH));					// 初始日

                    // The dialog is attached to PlayBackActivity.group rather than this activity,
                    // the same owner the progress dialog and the toast use.
                    mDialog.setTitle(PlayBackActivity.group.getResources().getString(R.string.btn_search_data));
                    mDialog.setMessage(null);
                    mDialog.setIcon(android.R.drawable.ic_dialog_info);
                    // With setCancelable(false) the back key cannot close the dialog, so it ends
                    // only through its own buttons.
                    mDialog.setCancelable(false);
                    // 需要顯示
                    mDialog.show();
                }catch(Exception e){
                    Log.d("TAG", "btn_search_data.setOnClickListener");
                }
            }
        });
    }

    private void setGroup(){
        try{
            // With any other child count nothing is wired: no listeners are set and isTodaySearch
            // keeps its default of true.
            if( tabGroup.getChildCount() == 2 ){
                listOfRadioButtons = tabGroup.getRadioBtn();

                tabGroup_RB_1 = listOfRadioButtons.get(0);
                tabGroup_RB_2 = listOfRadioButtons.get(1);

                // 先選1
                tabGroup_RB_1.setChecked(true);
                tabGroup_RB_1.setTextColor(Color.WHITE);

                //	隱藏 spinner 和 button
                ll_sp_data.setVisibility(View.GONE);
                ll_sp_time.setVisibility(View.GONE);

                ll1.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.VISIBLE);

                isTodaySearch = true;

                // The checked state of both buttons is set by hand in each listener. The selected
                // one gets white text and the other gets the hex color, so exactly one looks
                // active.
                tabGroup_RB_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tabGroup_RB_1.setChecked(true);
                        tabGroup_RB_2.setChecked(false);

                        tabGroup_RB_1.setTextColor(Color.WHITE);
                        tabGroup_RB_2.setTextColor(Color.parseColor("#00546b"));

                        ll_sp_time.setVisibility(View.GONE);
                        ll_sp_data.setVisibility(View.GONE);

                        ll1.setVisibility(View.VISIBLE);
                        ll2.setVisibility(View.VISIBLE);

                        isTodaySearch = true;
                    }
                });

                tabGroup_RB_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tabGroup_RB_1.setChecked(false);
                        tabGroup_RB_2.setChecked(true);

                        tabGroup_RB_2.setTextColor(Color.WHITE);
                        tabGroup_RB_1.setTextColor(Color.parseColor("#00546b"));

                        // Date-and-slot mode shows the date and time rows and hides ll1 and ll2,
                        // the reverse of the first button.
                        ll_sp_time.setVisibility(View.VISIBLE);
                        ll_sp_data.setVisibility(View.VISIBLE);

                        ll1.setVisibility(View.GONE);
                        ll2.setVisibility(View.GONE);

                        isTodaySearch = false;
                    }
                });
            }
        }catch(Exception e){
            Log.d("TAG", "setGroup err");
        }
    }

    private void setGroup_ch(){
        try{
            // The same two-button rule holds here; with any other count selectCH stays CH1.
            if( tabGroup_ch.getChildCount() == 2 ){
                listOfRadioButtons_ch = tabGroup_ch.getRadioBtn();

                tabGroup_ch_RB_1 = listOfRadioButtons_ch.get(0);
                tabGroup_ch_RB_2 = listOfRadioButtons_ch.get(1);

                // 先選 ch 1
                tabGroup_ch_RB_1.setChecked(true);

                tabGroup_ch_RB_1.setTextColor(Color.WHITE);

                selectCH = CH1;

                tabGroup_ch_RB_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tabGroup_ch_RB_1.setChecked(true);
                        tabGroup_ch_RB_2.setChecked(false);

                        tabGroup_ch_RB_1.setTextColor(Color.WHITE);
                        tabGroup_ch_RB_2.setTextColor(Color.parseColor("#00546b"));

                        selectCH = CH1;
                    }
                });

                tabGroup_ch_RB_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tabGroup_ch_RB_1.setChecked(false);
                        tabGroup_ch_RB_2.setChecked(true);

                        tabGroup_ch_RB_2.setTextColor(Color.WHITE);
                        tabGroup_ch_RB_1.setTextColor(Color.parseColor("#00546b"));

                        selectCH = CH2;
                    }
                });



            }
        }catch(Exception e){
            Log.d("TAG", "setGroup err");
        }
    }

    /**
     * DatePicker reports a zero-based month, so 1 is added and single digits are zero-padded.
     * Month index 2 and day 7 become "03" and "07", which keeps the button text in yyyy-MM-dd form
     * for later parsing.
     */
    private DatePickerDialog.OnDateSetListener datePicDlgonDateSelis = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            try {
                String s_year = String.valueOf(year);
                String s_month = String.valueOf(monthOfYear + 1);
                String s_day = String.valueOf(dayOfMonth);

                if (s_month.length() == 1)
                    s_month = "0" + s_month;

                if (s_day.length() == 1)
                    s_day = "0" + s_day;

                btn_search_data.setText(s_year + "-" + s_month + "-" + s_day);
            } catch (Exception e) {
                Log.d("TAG", "DatePickerDialog.OnDateSetListener err");
            }
        }
    };

    /** 取得播放紀錄 */
    private void getPBList(){
        // 開始時間 : 日期+時間
        // 結束時間 : 日期+時間
        try{
            // 今天
            if( isTodaySearch ){
                // Today is taken when the search runs, so a screen left open past midnight queries
                // the new day.
                sTodyData = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                // Today mode queries the whole day, from 00:00:00 to 23:59:59. The date and the
                // time are joined by '+'.
                strStartTime = sTodyData+"+00:00:00";
                strEndTime = sTodyData+"+23:59:59";
            }else{
                // 日期+時間
                String sDate = btn_search_data.getText().toString();
                // getSelectedItem returns one of the adapter strings. For "09:00 ~ 12:00" the
                // split gives ["09:00", "12:00"], the second part splits into ["12", "00"], and
                // the end hour becomes 11.
                String sTime = (String) spinner_time.getSelectedItem();
                String[] sArray = sTime.split(" ~ ");
                // 時間 1
                sTime = sArray[0];

                // 時間 2
                String[] sTB = sArray[1].split("\\:");
                // 時
                int sT_h = Integer.valueOf(sTB[0]) - 1;

                // The start keeps the slot's lower bound with ":00" seconds added, so "09:00"
                // gives date+"+09:00:00".
                strStartTime = sDate+"+"+sTime+":00";
                // The window ends one second before the spinner's upper bound: for "03:00 ~ 06:00"
                // it is date+"+03:00:00" to date+"+05:59:59", and for "21:00 ~ 24:00" the end is
                // date+"+23:59:59".
                strEndTime = sDate+"+"+(sT_h < 10 ? "0" : "")+sT_h+":59:59";
            }

            // 進度框
            progdialog =new ProgressDialog(PlayBackActivity.group);
            // The dialog is kept in progdialog so the handler can dismiss it. If anything before
            // this throws, the return below skips the network step and no query starts.
            progdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progdialog.setMessage( PlayBackActivity.group.getResources().getText(R.string.PlayBackPlayProgressMsg).toString() );
            progdialog.setCanceledOnTouchOutside(false);
            progdialog.show();
        }catch(Exception e){
            Log.d("TAG", "getPBList err");
            return;
        }


        // 開始抓IP
        try{
            // Discovery and starting the query run on a new thread so the network checks stay off
            // the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // 是否需要重新抓取IP
                    if (Util.ISREGET_DEVICE_IP) {
                        // 監控中，獲取當前網域IP位址
                        ArrayList<String> IPList = Util.ConnectedToWiFiHotSpotList();

                        // 獲取系統GatewayIP，並將GatewayIP加入List優先搜尋
                        String tmpGatewayIP = Util.getGatewayIP(PlaybackQueryActivity.this);
                        if (tmpGatewayIP != null && !tmpGatewayIP.equals("") && !tmpGatewayIP.equals("0.0.0.0")) {
                            IPList.add(0, tmpGatewayIP);
                        }

                        // 清空IP
                        sDeviceIP = "";

                        // 獲取IP
                        for (int iIndexOfIPList = 0; iIndexOfIPList < IPList.size(); iIndexOfIPList++) {
                            // 每次都重設PORT為3351
                            String sTmpIP = IPList.get(iIndexOfIPList);
                            // Each candidate gets up to three checks. First GetInfo_DeviceType on
                            // port 3351 must return text containing "OK", then the same check on
                            // port 80, then GetInfo_DeviceType_2 on port 80, which accepts any
                            // non-empty reply. The first success breaks out and leaves its port in
                            // sPort.
                            sPort = 3351;
                            // 確認目前IP是否為正確的連線IP
                            String sDeviceType = Util.GetInfo_DeviceType(sTmpIP, 2000, sPort);

                            if (sDeviceType != null && sDeviceType.indexOf("OK") >= 0) {
                                //  儲存IP及PORT
                                sDeviceIP = sTmpIP;
                                break;
                            } else {
                                sPort = 80;
                                sDeviceType = Util.GetInfo_DeviceType(sTmpIP, 2000, sPort);

                                if (sDeviceType != null && sDeviceType.indexOf("OK") >= 0) {
                                    //  儲存IP及PORT
                                    sDeviceIP = sTmpIP;
                                    break;
                                } else {
                                    sDeviceType = Util.GetInfo_DeviceType_2(sTmpIP, sPort);
                                    if (sDeviceType != null && !sDeviceType.equals("")) {
                                        //  儲存IP及PORT
                                        sDeviceIP = sTmpIP;
                                        break;
                                    }
                                }
                            }
                        }
                        // If no candidate answers, sDeviceIP stays "" and sPort holds the last
                        // port tried, and that pair is still handed to setDeviceIp. With an empty
                        // list, sPort keeps whatever value it had before.
                        Util.setDeviceIp(sDeviceIP, sPort);

                        Log.d("TAG20201028", "PlayBackQuery get ip");
                    } else {
                        Log.d("TAG20201028", "PlayBackQuery no get ip");
                    }

                    // 抓PB清單
                    sDeviceIP = Util.DEVICE_IP;
                    sPort = Util.DEVICE_PORT;

                    // The query starts only while the app is in the foreground. Otherwise
                    // ISREGET_DEVICE_IP is set so that the next search rediscovers the device.
                    if (!Util.isBackground(PlaybackQueryActivity.this)) {
                        loadDocThread = new GetPBListThread(strStartTime, strEndTime, sDeviceIP, String.valueOf(sPort), String.valueOf(selectCH), Util.D_ACC, Util.D_PWD,  handler);
                        loadDocThread.start();
                    } else {
                        // 如果在背景就不查了
                        Util.ISREGET_DEVICE_IP = true;
                        // message 1 without a list still closes the progress dialog
                        handler.sendEmptyMessage(1);

                        Log.d("TAG20201028", "PlaybackQuery 背景");
                    }

                }
            }).start();
        }catch(Exception e){

        }
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, so
     * handleMessage runs on the main thread even for messages sent from worker threads.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // UI跑起來喔
            if(msg.what==1) {
                // 停止 Progress dialog
                if (progdialog != null) {
                    // The dialog is closed and the field reset on every what==1 message, whether
                    // or not the message carries a list.
                    progdialog.dismiss();
                    progdialog = null;
                }

                try{
                    // msg.obj must be a list of maps with String values under START, END, ID, START_UTC,
                    // END_UTC and CHANNEL. Anything else throws, and the catch only logs.
                    aryPlayBackDataList = (ArrayList<HashMap<String, Object>>) msg.obj;

                    // A null obj, as sent from the background path, makes size() throw, and the
                    // catch below then skips both the tab switch and the toast. An empty list
                    // shows the toast and leaves the earlier playBackDataList untouched, because
                    // clear() runs only when rows exist.
                    if (aryPlayBackDataList.size() > 0) {
                        PlayBackActivity.playBackDataList.clear();

                        // 修改 playBackDataList
                        for (int i = 0; i < aryPlayBackDataList.size(); i++){
                            HashMap<String, Object> pHM = aryPlayBackDataList.get(i);
                            HashMap<String, String> mHash = new HashMap<>();

                            mHash.put("STARTTIME", (String) pHM.get("START"));
                            mHash.put("ENDTIME", (String) pHM.get("END"));
                            mHash.put("ID", (String) pHM.get("ID"));

                            // Each row records the address, port and credentials that were
                            // current when the reply arrived, and the channel that was queried.
                            // The player uses these.
                            mHash.put("IPADDRESS", sDeviceIP);
                            mHash.put("STREAMPORT", String.valueOf(sPort));
                            mHash.put("ACCOUNT", Util.D_ACC);
                            mHash.put("PASSWORD", Util.D_PWD);
                            mHash.put("CHANNEL", (String) pHM.get("CHANNEL"));

                            mHash.put("BeginTime", (String) pHM.get("START_UTC"));
                            mHash.put("EndTime", (String) pHM.get("END_UTC"));

                            // TYPE is always stored as an empty string for rows built here.
                            mHash.put("TYPE", "");

                            PlayBackActivity.playBackDataList.add(mHash);
                        }

                        // Tab 2 of the host is shown only after playBackDataList has been fully
                        // rebuilt, so the next screen reads complete rows.
                        PlayBackActivity.group.setActivity_tab(2, PlaybackQueryActivity.this);
                    }else {
                        // 警告
                        Toast.makeText(PlayBackActivity.group, PlayBackActivity.group.getResources().getString(R.string.PlayBackPlayProgressMsg02), Toast.LENGTH_LONG ).show();
                    }
                }catch(Exception e){
                    Log.d("TAG", "get PB List err");
                }

                // Play Thread
                loadDocThread = null;
            }


            super.handleMessage(msg);
        }
    };

    @Override
    protected void onResume() {
        // Portrait orientation is re-requested on each resume if it is not already set, and the
        // static title and tab bar in Table_Flow are made visible again.
        super.onResume();
        // 設定螢幕方向
        if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Table_Flow.ll_tabbtn.setVisibility(View.VISIBLE);
        Table_Flow.ll_title.setVisibility(View.VISIBLE);
    }

    /**
     * onPause, onStop and onDestroy only call the framework. This screen saves and clears none of
     * its own state there.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
