/*
 * Hosts two child screens inside ll_container through the LocalActivityManager: the query screen
 * at start and the video screen when asked for. Back from the video screen returns to the query
 * screen, and back from the query screen closes the group. group and ll_container are static, are
 * set in onCreate, and refer to the latest instance.
 */
package com.jalviria.vacronmobi;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayBackActivity extends ActivityGroup{
	public static ArrayList<HashMap<String,String>> playBackDataList = new ArrayList<HashMap<String,String>>();


	public static PlayBackActivity group;
	public static LinearLayout ll_container;

	private ArrayList<View> history;//紀錄歷史Screen
	private ArrayList<Activity> history1;
	public static final int QUERY_TYPE = 1;
	public static final int VIDEO_TYPE = 2;
	public int selectTab=QUERY_TYPE;






	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_playback);

		ll_container = (LinearLayout)findViewById(R.id.ll_container);
		group = this;

		history = new ArrayList<View>();



		selectTab = QUERY_TYPE;
		setActivity_tab(QUERY_TYPE, PlayBackActivity.this);

	}
	/**
	 * Empties the container, then starts the child under id Module1 or Module2 and shows its decor
	 * view. CLEAR_TOP makes the manager recreate a child already under that id. An unknown type
	 * leaves the container empty.
	 */
	public void setActivity_tab(int selectTab, Context context){
		View view=null;
		try {
			ll_container.removeAllViews();

			switch(selectTab){
			case QUERY_TYPE:
				PlayBackActivity.this.selectTab = QUERY_TYPE;
				view =getLocalActivityManager()
						.startActivity("Module1", new Intent(context,
								PlaybackQueryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				ll_container.addView(view);
				break;
			case VIDEO_TYPE:
				PlayBackActivity.this.selectTab = VIDEO_TYPE;
				view = getLocalActivityManager().startActivity("Module2", new Intent(context,PlayBackVideoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				ll_container.addView(view);
				break;
			}
		} catch (Exception e) {
			Log.d("TAG", "setActivity_tab err");
		}
	}


	/**
	 * Records v in history and replaces the whole content view, container included.
	 */
	public void replaceView(View v){
		history.add(v);
		setContentView(v);
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Leaving while on the video tab switches back to the query tab; with false, back never
	 * finishes the group.
	 */
	protected void onPause() {
		super.onPause();
		back(false);
	}

	protected void onDestroy() {
		super.onDestroy();
	}
	public void back(boolean is_keycode){

		try {
			if(selectTab==VIDEO_TYPE){
				setActivity_tab(QUERY_TYPE,PlayBackActivity.this);
			}else if(is_keycode){
				finish();
			}
		} catch (Exception e) {
			Log.d("TAG", "back err");
		}

	}

	public int getSize() {
		return history.size();
	}



	/**
	 * Returns true for every key, so keys other than back are consumed and do nothing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(true);
		}
		return true;
	}
	public int getSelectTab(){
		return selectTab;
	}
}
