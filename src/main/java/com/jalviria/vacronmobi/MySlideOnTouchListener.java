/*
 * Detects a horizontal swipe in a LiveActivity. The raw x is saved on press and any move sets a
 * flag; on release, a travel of at least a quarter of mScreenWidth either way calls stop(false)
 * and then changeCH().
 */
package com.jalviria.vacronmobi;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class MySlideOnTouchListener implements OnTouchListener {
	float downX = -1;
	float upX = -1;
	boolean move = false;


	Activity mActivity;
    public MySlideOnTouchListener(Activity pActivity) {
        this.mActivity = pActivity;

    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		 switch (event.getAction()) {
         case MotionEvent.ACTION_DOWN:
             downX = event.getRawX();
             break;
         case MotionEvent.ACTION_MOVE:
        	 move = true;
        	 break;
         case MotionEvent.ACTION_UP:
             upX = event.getRawX();
             // Example: with mScreenWidth 1080 the threshold is 270, so a press at 100 and a
             // release at 400 qualify. A tap with no move never does, and both directions act the
             // same.
             if(move && upX >= downX+((LiveActivity)mActivity).mScreenWidth/4){
            	 ((LiveActivity)mActivity).stop(false);
            	 ((LiveActivity)mActivity).changeCH();

             }
             else if(move && upX <= downX-((LiveActivity)mActivity).mScreenWidth/4){
            	 ((LiveActivity)mActivity).stop(false);
            	 ((LiveActivity)mActivity).changeCH();
             }
             move = false;
             break;

		 default:
			 break;
		 }
		return false;
	}
}
