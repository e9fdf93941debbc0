package com.jalviria.vacronmobi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: `mvn -q test -Dtest=AppStart` launches the launcher activity, MenuActivity, on the
 * Robolectric host with the dashcam and cloud stand-ins running, prints what the screen shows and
 * writes it to target/start/menu.png. Not a test: its name keeps it out of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends DashcamTestBase {

	@Test
	public void start() throws Exception {
		MenuActivity menu = start(MenuActivity.class, new Intent());
		TextView locality = menu.findViewById(R.id.tv_location);
		// Waits up to 5 s for the geocoded locality, which is filled in off the main thread.
		waitFor("the locality", 5000, () -> locality.getText().length() > 0);
		View root = menu.getWindow().getDecorView();
		System.out.println("== " + menu.getClass().getSimpleName() + " ==");
		print(root);
		// Measure and layout are fixed at 480x800 so the screenshot does not depend on the
		// emulated display.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/start/menu.png");
		// FileOutputStream does not create target/start itself.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}

	private static void print(View v) {
		// A hidden view is skipped together with its whole subtree.
		if (!v.isShown()) {
			return;
		}
		// Image buttons have no text, so their content description is printed instead.
		if (v instanceof ImageButton) {
			System.out.println("[button] " + v.getContentDescription());
		} else if (v instanceof TextView) {
			System.out.println("[text] " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
