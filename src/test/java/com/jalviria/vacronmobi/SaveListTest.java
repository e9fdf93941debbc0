/*
 * Builds four recordings in the phone's download video folder, opens the saved-list screen and
 * checks which names each tab lists, then plays the downloaded one and deletes it through the
 * confirm dialog. shown() reads names straight from the list's adapter, so tab switches are
 * checked without waiting for layout. The play and delete steps work on the first laid-out row
 * instead.
 */
package com.jalviria.vacronmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

/** The saved list shows each kind of recording under its tab, plays one and deletes one after confirming. */
public class SaveListTest extends DashcamTestBase {

	private static final String LIVE = "2026-01-02_10-00-00_ch1_L.mp4";
	private static final String PLAYBACK = "2026-01-02_11-00-00_ch2_PB.mp4";
	private static final String DOWNLOAD = "2026-01-02_12-00-00_ch1_D.mp4";

	/**
	 * Inflates each adapter row with no recycled view and collects its file name; the TreeSet
	 * makes the comparison independent of row order.
	 */
	private static Set<String> shown(ListView list) {
		Set<String> names = new TreeSet<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_filename)).getText().toString());
		}
		return names;
	}

	@Test
	public void eachKindUnderItsTabOnePlaysAndDeleteRemovesIt() throws Exception {
		File videos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "VacronMobi/videos");
		videos.mkdirs();
		// The .h264 file sits next to the three mp4 files and must appear on no tab; each file
		// gets the same few bytes only so that none is empty.
		for (String name : new String[] {LIVE, PLAYBACK, DOWNLOAD, "2026-01-02_13-00-00_ch1_L.h264"}) {
			Files.write(new File(videos, name).toPath(), new byte[] {0, 0, 0, 1});
		}
		SaveListActivity saved = (SaveListActivity) tab(openTab(R.id.ibtn_saverecords), Table_Flow.strTabId.SAVELIVE);
		RadioGroup tabs = saved.findViewById(R.id.tabGroup);
		ListView list = saved.findViewById(R.id.lv_file);
		// The first tab lists every mp4 kind together, here three names.
		assertEquals(Set.of(LIVE, PLAYBACK, DOWNLOAD), shown(list));
		String[] each = {LIVE, PLAYBACK, DOWNLOAD};
		for (int i = 0; i < each.length; i++) {
			// Tab buttons one to three each keep one kind, in the order live, playback, download,
			// matching each[i].
			tabs.getChildAt(i + 1).performClick();
			assertEquals(Set.of(each[i]), shown(list));
		}

		// getChildAt gives only rows the ListView has laid out, so idle() runs first; after the
		// loop the download tab is shown and row 0 is the download file.
		idle();
		View row = list.getChildAt(0);
		row.findViewById(R.id.tv_filename).performClick();
		ShadowVideoView player = shadowOf((VideoView) saved.findViewById(R.id.videoView));
		waitFor("the player", 5000, () -> new File(videos, DOWNLOAD).getPath().equals(player.getVideoURIString()));
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		assertEquals(View.GONE, saved.findViewById(R.id.ll_video_bg).getVisibility());

		row.findViewById(R.id.btn_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(saved.getString(R.string.Alert_Title_Delete_Msg), shadowOf(confirm).getMessage().toString());
		// The negative button must leave the file in place; a second delete with the positive
		// button then removes it and empties this tab.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(new File(videos, DOWNLOAD).exists());
		row.findViewById(R.id.btn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(new File(videos, DOWNLOAD).exists());
		assertEquals(0, list.getAdapter().getCount());
		tabs.getChildAt(0).performClick();
		assertEquals(Set.of(LIVE, PLAYBACK), shown(list));
	}
}
