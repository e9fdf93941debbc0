/*
 * Shows saved video files from a fixed storage folder in a list, filtered by four tabs, and plays
 * the tapped file in an embedded VideoView. On resume it checks the write-storage permission,
 * rescans the folder into one full list and three category lists, then rebinds the list to the
 * current tab. The tab state lives in selectTab, and the row highlight lives in currFileName. A
 * row tap posts the file name through a Handler, which starts playback on the thread that owns the
 * views. Each row's delete button asks for confirmation, deletes the file, rescans the folder and
 * reloads the tab.
 */
package com.jalviria.vacronmobi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.jalviria.vacronmobi.util.FlatTabGroup;
import com.jalviria.vacronmobi.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaveListActivity extends Activity {
    private ListView lv_file;

    private FlatTabGroup tabGroup;

    private RadioButton tabGroup_RB_ALL;
    private RadioButton tabGroup_RB_L;
    private RadioButton tabGroup_RB_P;
    private RadioButton tabGroup_RB_D;
    /**
     * Filled by setGroup in display order: index 0 is ALL, then LIVE, PLAYBACK and DOWNLOAD,
     * matching the tab constants below.
     */
    private ArrayList<RadioButton> listOfRadioButtons;

    private VideoView video_player;

    /**
     * Holds one of ALL, LIVE, PLAYBACK or DOWNLOAD. It survives pause and resume, so initRBUI
     * reopens the same tab after each rescan.
     */
    private int selectTab = 0;

    private static final int ALL = 0;
    private static final int LIVE = 1;
    private static final int PLAYBACK = 2;
    private static final int DOWNLOAD = 3;

    ListAdapter adapter = null;

    /**
     * Bound to the list before the first scan. Each rescan clears it, and every tab switch
     * replaces the adapter with one of the four lists below.
     */
    List<Map<String, String>> child_video;
    /**
     * Each scan shares one map object per file between this full list and any category lists it
     * matches.
     */
    List<Map<String, String>> child_video_ALL;
    List<Map<String, String>> child_video_L;
    List<Map<String, String>> child_video_P;
    List<Map<String, String>> child_video_D;

    /**
     * Set once in initLV. The delete and play paths rebuild the same path with the same SDK rule
     * instead of reading this field.
     */
    File dir_path_videos;

    private LinearLayout ll_title = null;
    private LinearLayout ll_lv = null;
    private LinearLayout ll_video_bg = null;

    /**
     * Name of the last tapped file. The scroll listener compares each visible row's text with it
     * to decide which row stays highlighted.
     */
    private String currFileName;
    private String delFileName;

    /**
     * Set to -1 when nothing is selected. onPause resets it to -1, and a name tap sets it to the
     * row position.
     */
    private int selectItem = -1;

    /**
     * Holds the last orientation that configurationChanged acted on, so repeated calls with the
     * same orientation change nothing.
     */
    private boolean isPort = true; // Controlling PORT/LAND
    boolean isLandscapeMode = false;

    private MediaController mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_savelist);

        lv_file = (ListView) findViewById(R.id.lv_file);
        tabGroup = (FlatTabGroup) findViewById(R.id.tabGroup);
        video_player = (VideoView) findViewById(R.id.videoView);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        ll_lv = (LinearLayout) findViewById(R.id.ll_lv);
        ll_video_bg = (LinearLayout) findViewById(R.id.ll_video_bg);

        // Runs before init, so any leftover temporary download files are removed before the first
        // folder scan.
        Util.deleteDownloadTmpFile();

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undoes the INVISIBLE state that onPause sets.
        video_player.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= 23) {
            // The permission check and request go through Table_Flow.table_Flow rather than this
            // activity. The answer to request code 102 is therefore delivered there, not here.
            if (ContextCompat.checkSelfPermission(Table_Flow.table_Flow, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The flag lets the system prompt appear once. It is cleared right after the
                // request, so later resumes without the permission show only the toast and skip
                // the rescan.
                if (Table_Flow.isShowPermissions_SaveTap) {
                    ActivityCompat.requestPermissions(Table_Flow.table_Flow, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                    Table_Flow.isShowPermissions_SaveTap = false;
                } else {
                    Toast.makeText(SaveListActivity.this, getResources().getString(R.string.permission_WRITE_EXTERNAL_STORAGE), Toast.LENGTH_LONG).show();
                }
            } else {
                // Below API 23 the permission is granted at install time, so both branches that
                // reach doResume can read the folder.
                doResume();
            }
        } else {
            doResume();
        }
    }

    private void doResume() {

        // 檔案更新
        initChildDataList(dir_path_videos);

        initRBUI();
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Clearing the selection and stopping playback here means a resumed screen starts with no
        // file playing.
        selectItem = -1;

        video_player.stopPlayback();
        video_player.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void init() {

        // The controller and the player are linked in both directions, so the on-screen controls
        // drive this VideoView.
        mController = new MediaController(this);
        video_player.setMediaController(mController);
        mController.setMediaPlayer(video_player);

        initLV(); // 副選項 檔案名稱 List

        setGroup(); // 主選單 TabGroup

        // Must follow setGroup, because it attaches listeners to the four radio buttons that
        // setGroup fills in.
        setListener();
    }

    private void initLV() {

        child_video = new ArrayList<Map<String, String>>();
        child_video_L = new ArrayList<Map<String, String>>();
        child_video_P = new ArrayList<Map<String, String>>();
        child_video_D = new ArrayList<Map<String, String>>();

        child_video_ALL = new ArrayList<Map<String, String>>();

        // Above API 29 the folder sits under the public Downloads directory. Otherwise it sits
        // under the external storage root, in both cases at VacronMobi/videos.
        if (Build.VERSION.SDK_INT > 29) {
            dir_path_videos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() +"/VacronMobi/videos");
        } else {
            String dir_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VacronMobi/videos";
            dir_path_videos = new File(dir_path);
        }

        adapter = new ListAdapter(SaveListActivity.this, child_video);
        lv_file.setAdapter(adapter);
    }


    // 主選單
    private void setGroup() {
        try {
            // The buttons are read only when the group has exactly four children. Any other count
            // leaves all four fields unset.
            if (tabGroup.getChildCount() == 4) {
                listOfRadioButtons = tabGroup.getRadioBtn();
                tabGroup_RB_ALL = listOfRadioButtons.get(0);
                tabGroup_RB_L = listOfRadioButtons.get(1);
                tabGroup_RB_P = listOfRadioButtons.get(2);
                tabGroup_RB_D = listOfRadioButtons.get(3);
            }
        } catch (Exception e) {

        }
    }

    private void initRBUI() {
        switch (selectTab) {
            case ALL:
                setRB_ALL_Data();
                break;
            case LIVE:
                setRB_L_Data();
                break;
            case PLAYBACK:
                setRB_P_Data();
                break;
            case DOWNLOAD:
                setRB_D_Data();
                break;
        }
    }

    /**
     * Each tab listener reloads only when its tab is not already current, so tapping the active
     * tab again does nothing.
     */
    private View.OnClickListener RB_ALL_OnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (selectTab != ALL) {
                setRB_ALL_Data();
            }
        }
    };

    private View.OnClickListener RB_L_OnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (selectTab != LIVE) {
                setRB_L_Data();
            }
        }
    };

    private View.OnClickListener RB_P_OnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (selectTab != PLAYBACK) {
                setRB_P_Data();
            }
        }
    };

    private View.OnClickListener RB_D_OnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (selectTab != DOWNLOAD) {
                setRB_D_Data();
            }
        }
    };

    private void updateLVDate(List<Map<String, String>> mItemsArrayList) {
        try {
            // A new adapter is built on each call. It keeps the given list by reference, so later
            // clear and add calls made by a rescan change what it shows.
            adapter = new ListAdapter(SaveListActivity.this, mItemsArrayList);
            lv_file.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    private void setListener() {
        tabGroup_RB_ALL.setOnClickListener(RB_ALL_OnClickListener);
        tabGroup_RB_L.setOnClickListener(RB_L_OnClickListener);
        tabGroup_RB_P.setOnClickListener(RB_P_OnClickListener);
        tabGroup_RB_D.setOnClickListener(RB_D_OnClickListener);

        // 捲動監聽
        lv_file.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Rows are recycled while scrolling, so a reused view may still carry an old
                // highlight. Each visible row is recolored: highlighted if its text equals
                // currFileName, plain otherwise.
                View v;
                for (int i = 0; i < visibleItemCount; i++) {
                    v = lv_file.getChildAt(i);
                    if (v != null) {
                        ViewHolder vh = (ViewHolder) v.getTag();
                        if (vh.sFileName.getText().equals(currFileName)) {
                            vh.hScrollView.setBackgroundResource(R.color.moto_click_color);
                        } else {
                            vh.hScrollView.setBackgroundResource(R.color.moto_color_no);
                        }
                    }
                }
            }
        });

        lv_file.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Log.d("TAG", "");
            }
        });
    }


    /**
     * The four setRB methods differ only in the tab constant, which button is checked and white,
     * and which list is bound. The unchecked buttons share one fixed color string.
     */
    private void setRB_ALL_Data() {
        selectTab = ALL;

        tabGroup_RB_ALL.setChecked(true);
        tabGroup_RB_L.setChecked(false);
        tabGroup_RB_P.setChecked(false);
        tabGroup_RB_D.setChecked(false);

        tabGroup_RB_ALL.setTextColor(Color.WHITE);
        tabGroup_RB_L.setTextColor(Color.parseColor("#00546b"));
        tabGroup_RB_P.setTextColor(Color.parseColor("#00546b"));
        tabGroup_RB_D.setTextColor(Color.parseColor("#00546b"));

        updateLVDate(child_video_ALL);
    }

    private void setRB_L_Data() {
        selectTab = LIVE;

        tabGroup_RB_ALL.setChecked(false);
        tabGroup_RB_L.setChecked(true);
        tabGroup_RB_P.setChecked(false);
        tabGroup_RB_D.setChecked(false);

        tabGroup_RB_ALL.setTextColor(Color.parseColor("#00546b"));
        tabGroup_RB_L.setTextColor(Color.WHITE);
        tabGroup_RB_P.setTextColor(Color.parseColor("#00546b"));
        tabGroup_RB_D.setTextColor(Color.parseColor("#00546b"));

        updateLVDate(child_video_L);
    }

    private void setRB_P_Data() {
        selectTab = PLAYBACK;

        tabGroup_RB_ALL.setChecked(false);
        tabGroup_RB_L.setChecked(false);
        tabGroup_RB_P.setChecked(true);
        tabGroup_RB_D.setChecked(false);

        tabGroup_RB_ALL.setTextColor(Color.parseColor("#00546b"));
        tabGroup_RB_L.setTextColor(Color.parseColor("#00546b"));
        tabGroup_RB_P.setTextColor(Color.WHITE);
        tabGroup_RB_D.setTextColor(Color.parseColor("#00546b"));

        updateLVDate(child_video_P);
    }

    private void setRB_D_Data() {
        selectTab = DOWNLOAD;

        tabGroup_RB_ALL.setChecked(false);
        tabGroup_RB_L.setChecked(false);
        tabGroup_RB_P.setChecked(false);
        tabGroup_RB_D.setChecked(true);

        tabGroup_RB_ALL.setTextColor(Color.parseColor("#00546b"));
        tabGroup_RB_L.setTextColor(Color.parseColor("#00546b"));
        tabGroup_RB_P.setTextColor(Color.parseColor("#00546b"));
        tabGroup_RB_D.setTextColor(Color.WHITE);

        updateLVDate(child_video_D);
    }

    /**
     * Cached in each row view's tag, so a recycled row skips the three findViewById lookups.
     */
    public final class ViewHolder {
        public HorizontalScrollView hScrollView;
        public TextView sFileName;
        public Button btn_delete;
    }


    public class ListAdapter extends BaseAdapter {
        List<Map<String, String>> mItemList;
        private LayoutInflater mInflater;

        /**
         * Taken from the display metrics once per adapter. For example, on a display 1080 pixels
         * wide, vWidth is 1080.
         */
        int vWidth, vHeight;


        public ListAdapter(Context context, List<Map<String, String>> itemList) {
            this.mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mItemList = itemList;

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            vWidth = dm.widthPixels;
            vHeight = dm.heightPixels;
        }

        @Override
        public int getCount() {
            return mItemList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the row map. Callers needing the file name must
            // read mItemList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View currView;
            if (convertView == null) {
                holder = new ViewHolder();

                // Inflated with no parent, so the root layout parameters of the row layout are not
                // applied against the ListView.
                currView = mInflater.inflate(R.layout.device_list_file_child, null);
                holder.hScrollView = (HorizontalScrollView) currView.findViewById(R.id.hScrollView);
                holder.sFileName = (TextView) currView.findViewById(R.id.tv_filename);
                holder.btn_delete = (Button) currView.findViewById(R.id.btn_delete);

                currView.setTag(holder);
                holder.sFileName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                // The file name view is made as wide as the whole display. In a 1080-pixel-wide
                // display that is 1080 pixels, inside the row's horizontal scroll view.
                holder.sFileName.setWidth(vWidth);
                holder.sFileName.setFocusable(false);
                holder.sFileName.setFocusableInTouchMode(false);

            } else {
                holder = (ViewHolder) convertView.getTag();
                currView = convertView;
            }


            // Captured per bind: because recycled rows get new listeners on every getView call,
            // the delete handler always acts on the name now shown.
            final String fileName = mItemList.get(position).get("child");
            holder.sFileName.setText(fileName);
            holder.sFileName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectItem = position;
                    Log.d("TAG", "OnClickListener selectItem = " + selectItem);

                    int firstVisPos = lv_file.getFirstVisiblePosition();
                    // Child indexes count only visible rows, so the offset is subtracted. With
                    // position 12 and first visible position 10, the tapped row is child 2.
                    View currListView = lv_file.getChildAt(position - firstVisPos);
                    ViewHolder vh = (ViewHolder) currListView.getTag();
                    vh.hScrollView.setBackgroundResource(R.color.moto_click_color);
                    currFileName = vh.sFileName.getText().toString();
                    final String tappedFileName = currFileName;

                    // The worker thread only builds and sends a message. The handler was created
                    // with the activity, so playback and visibility changes run on the thread that
                    // owns the views.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 建立Message物件
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = tappedFileName;
                            // 傳遞訊息
                            handler.sendMessage(msg);
                        }
                    });
                    thread.start();

                    // Every other visible row is scrolled back to x=0 and loses its highlight,
                    // leaving only the tapped row marked.
                    for (int i = 0; i < lv_file.getChildCount(); i++) {
                        if (i + firstVisPos != position) {

                            View currClipView = lv_file.getChildAt(i);
                            if (currClipView != null) {
                                ViewHolder vhClip = (ViewHolder) currClipView.getTag();
                                vhClip.hScrollView.scrollTo(0, 0);
                                vhClip.hScrollView.setBackgroundResource(R.color.moto_color_no);
                            }
                        }
                    }
                }
            });

            holder.btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The dialog opens only when the full list has at least one file. It cannot be
                    // dismissed by tapping outside or pressing back, only by its two buttons.
                    if (child_video_ALL.size() > 0) {
                        AlertDialog alertDialog = new AlertDialog.Builder(SaveListActivity.this)
                                .setCancelable(false)
                                .setTitle(getResources().getString(R.string.Alert_Title_Msg))
                                .setMessage(getResources().getString(R.string.Alert_Title_Delete_Msg))
                                .setPositiveButton(getResources().getString(R.string.about_confirm),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                try {
                                                    String dir_path = "";
                                                    if (Build.VERSION.SDK_INT > 29) {
                                                        dir_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/VacronMobi/videos";
                                                    } else {
                                                        dir_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VacronMobi/videos";
                                                    }
                                                    // The folder path is rebuilt here with the same SDK
                                                    // rule as initLV, so the target matches the scanned
                                                    // folder.
                                                    File dirPath_videos = new File(dir_path);

                                                    File file;
                                                    file = new File(dirPath_videos, fileName);
                                                    file.delete();

                                                    // After deleting, the folder is rescanned and the
                                                    // list for the current tab is rebound, so the
                                                    // removed file disappears from every tab.
                                                    initChildDataList(dir_path_videos);
                                                    switch (selectTab) {
                                                        case ALL:
                                                            updateLVDate(child_video_ALL);
                                                            break;
                                                        case LIVE:
                                                            updateLVDate(child_video_L);
                                                            break;
                                                        case PLAYBACK:
                                                            updateLVDate(child_video_P);
                                                            break;
                                                        case DOWNLOAD:
                                                            updateLVDate(child_video_D);
                                                            break;
                                                    }
                                                } catch (Exception e) {

                                                }
                                            }
                                        })
                                .setNegativeButton(getResources().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {

                                            }
                                        }).show();
                    }
                }
            });
            return currView;
        }
    }

    private void initChildDataList(List<Map<String, String>> child,
                                   String filePath) {
        try {

            child.clear();
            File dirs = new File(filePath);
            for (File file : dirs.listFiles()) {
                if (file.isFile()) {
                    String fileName = file.getName();

                    // skip .h264 files
                    String skip_h264 = fileName.substring(fileName.length() - 5, fileName.length());
                    if (skip_h264.equals(".h264")) {
                        continue;
                    }

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("child", fileName);
                    child.add(map);
                }
            }

        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Rebuilds every list from the current contents of the folder. If listFiles returns null for a
     * missing or unreadable folder, the loop throws and the catch leaves all lists empty.
     */
    private void initChildDataList(File filePath) {
        try {

            // All five lists are cleared first. Because the adapters hold these same list objects,
            // the rows shown change as soon as the lists are refilled.
            child_video.clear();

            child_video_ALL.clear();
            child_video_L.clear();
            child_video_P.clear();
            child_video_D.clear();

            File dirs = filePath;
            // Only regular files are listed. Subfolders are ignored.
            for (File file : dirs.listFiles()) {
                if (file.isFile()) {
                    String fileName = file.getName();

                    // skip .h264 files
                    // Only names ending exactly in ".h264" are skipped, so they never reach any
                    // tab.
                    if (fileName.endsWith(".h264")) {
                        continue;
                    }

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("child", fileName);

                    // Each kept file always goes into the full list. It can also match several
                    // categories; for example, "cam_L_D.mp4" lands in both the LIVE and DOWNLOAD
                    // lists.
                    child_video_ALL.add(map);
                    // The test uses > 0 rather than >= 0, so a marker at the very start of the
                    // name does not count. For example, "_Lcam.mp4" is not added to LIVE.
                    if (fileName.indexOf("_L") > 0) {
                        child_video_L.add(map);
                    }

                    // For example, "cam_PB.mp4" has no "_L" (indexOf returns -1) but has "_PB" at
                    // index 3, so it goes to PLAYBACK only.
                    if (fileName.indexOf("_PB") > 0) {
                        child_video_P.add(map);
                    }

                    if (fileName.indexOf("_D") > 0) {
                        child_video_D.add(map);
                    }
                }
            }

        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void playVideo(String FileName) {
        try {
            String dir_path = "";
            dir_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VacronMobi/videos";
            // The pre-API-30 path is set first, then replaced above API 29, which gives the same
            // folder rule as initLV.
            if (Build.VERSION.SDK_INT > 29) {
                dir_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/VacronMobi/videos";
            }
            File dirPath_videos = new File(dir_path);
            File file = new File(dirPath_videos, FileName);
            // The plain file path is parsed as a URI with no scheme and handed to the VideoView.
            // Any exception here is swallowed, so a failed start leaves the player as it was.
            video_player.setVideoURI(Uri.parse(file.getPath()));
            video_player.requestFocus();
            video_player.start();

        } catch (Exception e) {

        }
    }

    // class在Activity裡宣告Handler物件
    private Handler handler = new Handler() {
        // 接收訊息
        @Override
        public void handleMessage(Message msg) {
            // 訊息代表要更新UI
            if (msg.what == 1) {
                // The message carries the name captured when the row was tapped. A non-empty name
                // starts playback and hides the background layout behind the player, while an
                // empty name shows it again.
                String currFileName_ = (String) msg.obj;
                if (!currFileName_.equals("") && !currFileName_.equals(null)) {
                    playVideo(currFileName_);
                    ll_video_bg.setVisibility(View.GONE);
                } else {
                    ll_video_bg.setVisibility(View.VISIBLE);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * This is a plain public method, not an override. It still forwards to the framework's
     * onConfigurationChanged, then hides or shows the layouts for the new orientation.
     */
    public void configurationChanged(Configuration cfg) {
        super.onConfigurationChanged(cfg);
        if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Acts only on a real change from landscape to portrait. It restores this screen's
            // title and list, plus Table_Flow's tab bar and title.
            if (!isPort) {
                isPort = true;
                isLandscapeMode = false;
                ll_title.setVisibility(View.VISIBLE);
                ll_lv.setVisibility(View.VISIBLE);

                Table_Flow.ll_tabbtn.setVisibility(View.VISIBLE);
                Table_Flow.ll_title.setVisibility(View.VISIBLE);
            }
        } else if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // On a change from portrait to landscape it hides the same four layouts, leaving the
            // video area to fill the screen.
            if (isPort) {
                isPort = false;
                isLandscapeMode = true;
                ll_title.setVisibility(View.GONE);
                ll_lv.setVisibility(View.GONE);

                Table_Flow.ll_tabbtn.setVisibility(View.GONE);
                Table_Flow.ll_title.setVisibility(View.GONE);

                Log.i("2MobileView", "PORT -> LAND");
            }
        }
    }

}
