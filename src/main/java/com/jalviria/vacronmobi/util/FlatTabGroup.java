/*
 * A RadioGroup that builds a row of segmented tabs from XML attributes. Each tab_items entry
 * becomes an equal-width RadioButton with a bordered background; only the outer corners of the
 * first and last tabs are rounded, and a checked tab is filled with the border color and shows
 * white text. The buttons are kept in order in radioButtons for callers.
 */
package com.jalviria.vacronmobi.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalviria.vacronmobi.R;

import java.util.ArrayList;

public class FlatTabGroup extends RadioGroup {
	private ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();

	public FlatTabGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlatTabGroup);
		// Defaults: border 2 px, no rounding, text in the border color, and platform text size
		// while tab_textSize is 0.
		int borderColor = a.getColor(R.styleable.FlatTabGroup_tab_border_color, Color.parseColor("#00546b"));
		int borderWidth = a.getDimensionPixelSize(R.styleable.FlatTabGroup_tab_border_width, 2);
		float radius = a.getDimension(R.styleable.FlatTabGroup_tab_radius, 0);
		int textColor = a.getColor(R.styleable.FlatTabGroup_tab_textColor, borderColor);
		float textSize = a.getDimension(R.styleable.FlatTabGroup_tab_textSize, 0);
		CharSequence[] items = a.getTextArray(R.styleable.FlatTabGroup_tab_items);
		a.recycle();

		// Without tab_items the group stays empty.
		if (items == null) {
			return;
		}
		ColorStateList textColors = new ColorStateList(
				new int[][]{{android.R.attr.state_checked}, {}},
				new int[]{Color.WHITE, textColor});
		for (int i = 0; i < items.length; i++) {
			float left = i == 0 ? radius : 0;
			float right = i == items.length - 1 ? radius : 0;
			// Corner pairs run top-left, top-right, bottom-right, bottom-left; a single tab gets
			// both sides rounded.
			float[] radii = {left, left, right, right, right, right, left, left};

			StateListDrawable background = new StateListDrawable();
			background.addState(new int[]{android.R.attr.state_checked}, tabDrawable(radii, borderWidth, borderColor, borderColor));
			background.addState(new int[]{}, tabDrawable(radii, borderWidth, borderColor, Color.TRANSPARENT));

			RadioButton button = new RadioButton(context);
			// A transparent button drawable hides the radio circle.
			button.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
			button.setBackgroundDrawable(background);
			button.setGravity(Gravity.CENTER);
			button.setText(items[i]);
			button.setTextColor(textColors);
			if (textSize > 0) {
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
			// Width 0 with weight 1 gives each tab an equal share.
			LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
			if (i > 0) {
				// The negative margin overlaps neighboring borders so a shared edge is drawn only
				// one border wide.
				params.leftMargin = -borderWidth;
			}
			addView(button, params);
			radioButtons.add(button);
		}
	}

	/**
	 * One shape per state, differing only in fill color.
	 */
	private static GradientDrawable tabDrawable(float[] radii, int borderWidth, int borderColor, int fillColor) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadii(radii);
		drawable.setStroke(borderWidth, borderColor);
		drawable.setColor(fillColor);
		return drawable;
	}

	/**
	 * Returns the list itself, not a copy.
	 */
	public ArrayList<RadioButton> getRadioBtn() {
		return radioButtons;
	}
}
