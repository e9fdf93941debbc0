/*
 * Drives the Playback tab's two screens, held in the PlayBackActivity group's
 * LocalActivityManager. "Module1" is the query screen, which searches a day or a 3-hour band of
 * it. "Module2" is the list of recordings with its player. search() presses Search and waits for a
 * new Module2, which it keeps in video. choose() clicks a row, and watch() records the time text
 * and seek bar into seen while it waits, so playback can be checked second by second. The static
 * helpers are shared with LiveTest for recording files and the Saved list. The third test changes
 * the device's login, clock and reachability to reach each error dialog.
 */
package com.jalviria.vacronmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalviria.vacronmobi.util.FlatTabGroup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The query lists the day's recordings or a 3-hour band of them; one plays to its end, pauses, resumes and is recorded. */
public class PlaybackTest extends DashcamTestBase {

	/**
	 * Set by query() and search(); seen starts empty in each test's own instance.
	 */
	private PlayBackActivity group;
	private PlayBackVideoActivity video;
	private final List<String> seen = new ArrayList<>();

	@Before
	public void sdCardAndNoList() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The list is static, so rows from an earlier test would otherwise remain.
		PlayBackActivity.playBackDataList.clear();
	}

	@Test
	public void searchesListTheirWindowAnEmptyOneSaysSoAndTheReplacedPlayerStops() throws Exception {
		Activity query = query(openTab(R.id.ibtn_playback));
		FlatTabGroup when = query.findViewById(R.id.tabGroup);
		// Tab 1 is the 3-hour band and tab 0 the whole day.
		when.getRadioBtn().get(1).performClick();
		query.findViewById(R.id.btn_data).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0. The chosen day has no recordings, so the search ends in
		// a toast.
		picker.updateDate(2001, 0, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		query.findViewById(R.id.btn_search).performClick();
		String none = query.getString(R.string.PlayBackPlayProgressMsg02);
		waitFor("the no-recordings message", 10000, () -> none.equals(ShadowToast.getTextOfLatestToast()));
		// No list screen was started.
		assertNull(group.getLocalActivityManager().getActivity("Module2"));

		when.getRadioBtn().get(0).performClick();
		List<String> rows = rows(search(query));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// One row per hour, each spanning eight seconds.
		assertEquals(24, rows.size());
		for (int h = 0; h < 24; h++) {
			assertEquals(String.format("%s %02d:00:00 ~ %s %02d:00:08", today, h, today, h), rows.get(h));
		}

		// Kept to check that its timer stops after a new search replaces it.
		PlayBackVideoActivity day = video;
		// Back returns to the query screen, which is fetched again by its id.
		group.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		query = group.getLocalActivityManager().getActivity("Module1");
		((FlatTabGroup) query.findViewById(R.id.tabGroup)).getRadioBtn().get(1).performClick();
		((Spinner) query.findViewById(R.id.spinner_time)).setSelection(1); // today, 03:00 ~ 06:00
		// Spinner item 1 selects hours 3 to 5, which are subList(3, 6) because the end index is
		// excluded.
		assertEquals(rows.subList(3, 6), rows(search(query)));
		day.countTimeThread.join(3000); // the list it replaced stops its timer
		assertFalse(day.countTimeThread.isAlive());
	}

	@Test
	public void aRecordingPlaysToItsEndPausesResumesAndIsRecorded() throws Exception {
		Table_Flow flow = openTab(R.id.ibtn_playback);
		search(query(flow));
		View progress = video.findViewById(R.id.progressBar);
		ImageButton play = video.findViewById(R.id.ibtnAction);
		// Row 0 is the 00:00 recording. While it plays, the button shows the stop drawable.
		choose(0);
		assertEquals(R.drawable.playback_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
		watch("the first frame", () -> progress.getVisibility() == View.GONE);
		watch("a second played", () -> seen.size() > 1);
		video.findViewById(R.id.ibtn_record_pb).performClick();
		watch("a key frame recorded", () -> new File(videos(), recording(".h264")).length() > 0);
		video.findViewById(R.id.ibtn_record_pb).performClick();
		// The next second is awaited after the recording stops, so seen covers time on both sides
		// of the pause.
		int played = seen.size();
		watch("the next second", () -> seen.size() > played);
		// Pausing shows the play drawable and the PlayBackAction4 status; the next press resumes.
		play.performClick();
		idle();
		assertEquals(R.drawable.playback_play, shadowOf(play.getDrawable()).getCreatedFromResId());
		assertEquals(video.getString(R.string.PlayBackAction4), status());
		play.performClick();
		assertEquals(R.drawable.playback_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
		// 100 on the seek bar is the end of the eight-second recording.
		watch("the end", () -> ((SeekBar) video.findViewById(R.id.seekBar1)).getProgress() == 100);
		assertEquals(video.getString(R.string.PlayBackAction4), status());
		assertEquals(R.drawable.playback_play, shadowOf(play.getDrawable()).getCreatedFromResId());

		// time text and seek bar went forward second by second, resuming where the pause left them
		List<String> steps = new ArrayList<>();
		for (int s = 0; s < 8; s++) {
			// Percent is s*100/8 rounded. For example, s=3 gives 37.5, which rounds to 38, so the
			// step is "00:00:03/00:00:08@38".
			steps.add(String.format("00:00:%02d/00:00:08@%d", s, Math.round(s * 100f / 8)));
		}
		steps.add("00:00:08/00:00:08@100");
		int last = -1;
		// Each sample must come strictly later in steps than the one before, so nothing repeats or
		// goes back across the pause. Text not found in steps has index -1 and fails as well.
		for (String step : seen) {
			assertTrue(seen.toString(), steps.indexOf(step) > last);
			last = steps.indexOf(step);
		}
		// At least 6 of the 9 steps were seen.
		assertTrue(seen.toString(), seen.size() >= 6);

		// The Saved list's playback kind shows only this `ch1_PB` file.
		assertEquals(List.of(savedMp4("ch1_PB")), saved(flow, 2));
	}

	@Test
	public void wrongLoginVanishedRecordingAndUnreachableDeviceEndInTheirDialogs() throws Exception {
		// Puts the device clock in the past. The wait below ends once the app has written a
		// current time.
		device("datetime=2000-01-01T00:00:00Z");
		Activity query = query(openTab(R.id.ibtn_playback));
		waitFor("the app setting the device clock", 10000, () -> !dashcam.get("datetime").startsWith("2000"));
		search(query);

		View progress = video.findViewById(R.id.progressBar);
		ImageButton play = video.findViewById(R.id.ibtnAction);
		// A wrong password makes the next play end in PlayBackError01, with the spinner hidden.
		dashcam.setLogin("admin", "other");
		AlertDialog failed = dialogAfter(() -> choose(1));
		assertEquals(video.getString(R.string.PlayBackError01), shadowOf(failed).getMessage().toString());
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(video.getString(R.string.PlayBackAction4), status());
		assertEquals(View.GONE, progress.getVisibility());
		dashcam.setLogin("admin", "admin");
		play.performClick(); // one press plays again
		assertEquals(R.drawable.playback_stop, shadowOf(play.getDrawable()).getCreatedFromResId());

		// With the device a day ahead, recording 2 is not found. The clock is set back right after
		// the dialog shows.
		device("datetime=" + utc(Instant.now().plus(1, ChronoUnit.DAYS)));
		AlertDialog none = dialogAfter(() -> choose(2));
		device("datetime=" + utc(Instant.now()));
		assertEquals(video.getString(R.string.PlayBackPlayProgressMsg02), shadowOf(none).getMessage().toString());
		none.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		AlertDialog offline;
		// With the device stopped, recording 3 gives PlayBackError02. The negative button gives
		// up, and one play press brings the dialog back. The finally block restarts the device
		// before the retry.
		dashcam.stop();
		try {
			offline = dialogAfter(() -> choose(3));
			assertEquals(video.getString(R.string.PlayBackError02), shadowOf(offline).getMessage().toString());
			offline.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle();
			assertEquals(View.GONE, progress.getVisibility());
			offline = dialogAfter(play::performClick); // one press tries again
		} finally {
			dashcam.start();
		}
		// The positive button retries, now with the device up, so the spinner shows and then
		// clears on the first frame.
		offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitFor("the retried recording's first frame", 15000, () -> progress.getVisibility() == View.GONE);
	}

	private Activity query(Table_Flow flow) {
		group = (PlayBackActivity) tab(flow, Table_Flow.strTabId.PLAYBACK);
		return group.getLocalActivityManager().getActivity("Module1");
	}

	private PlayBackVideoActivity search(Activity query) {
		PlayBackVideoActivity before = video;
		query.findViewById(R.id.btn_search).performClick();
		// Waits for a Module2 other than the previous one, so a search that replaces an existing
		// list is also caught.
		waitFor("the recording list", 15000, () -> group.getLocalActivityManager().getActivity("Module2") != before);
		video = (PlayBackVideoActivity) group.getLocalActivityManager().getActivity("Module2");
		return video;
	}

	private static List<String> rows(PlayBackVideoActivity video) {
		ListView list = video.findViewById(R.id.lv_pb_data);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built through the adapter, so rows off screen are read too.
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_data)).getText().toString());
		}
		return rows;
	}

	private void choose(int hour) {
		ListView list = video.findViewById(R.id.lv_pb_data);
		// Rows are one per hour, so the hour serves as both the position and the id of the click.
		list.performItemClick(list.getAdapter().getView(hour, null, list), hour, hour);
	}

	private AlertDialog dialogAfter(Runnable action) {
		// Remembers the latest dialog, so the wait ends only on one shown after the action.
		Dialog before = ShadowAlertDialog.getLatestDialog();
		action.run();
		waitFor("a dialog", 15000, () -> ShadowAlertDialog.getLatestDialog() != before);
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private String status() {
		return ((TextView) video.findViewById(R.id.tvProcessStatus)).getText().toString();
	}

	/** waitFor, noting each new "time text@seek bar" the screen shows on the way. */
	private void watch(String what, BooleanSupplier until) {
		TextView time = video.findViewById(R.id.tvTotalTime);
		SeekBar seek = video.findViewById(R.id.seekBar1);
		waitFor(what, 20000, () -> {
			String now = time.getText() + "@" + seek.getProgress();
			// A sample is added only when it differs from the last one, so seen holds each shown
			// state once.
			if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(now)) {
				seen.add(now);
			}
			return until.getAsBoolean();
		});
	}

	static File videos() {
		// The same folder DownloadTest writes to.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "VacronMobi/videos");
	}

	/** The name of the recording in the videos folder that ends with the suffix, or null. */
	static String recording(String suffix) {
		// list returns null when the folder does not exist; that counts as no match.
		String[] names = videos().list((dir, name) -> name.endsWith(suffix));
		return names == null || names.length == 0 ? null : names[0];
	}

	/** Waits for the recording's conversion; its one MP4 is named `<time>_<chAndKind>.mp4` and starts with an ftyp box. */
	static String savedMp4(String chAndKind) throws Exception {
		// Waits until an MP4 exists and no raw .h264 is left, which marks the conversion as
		// finished.
		waitFor("the MP4", 20000, () -> recording(".mp4") != null && recording(".h264") == null);
		String mp4 = recording(".mp4");
		// The name must be a date and time stamp followed by the channel and kind. The name is the
		// assert message, so a mismatch shows it.
		assertTrue(mp4, mp4.matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d_" + chAndKind + "\\.mp4"));
		byte[] head = Arrays.copyOf(Files.readAllBytes(new File(videos(), mp4).toPath()), 8);
		assertEquals("ftyp", new String(head, 4, 4, StandardCharsets.ISO_8859_1));
		return mp4;
	}

	/** The file names the Saved list shows under one of its kinds (0 all, 1 live, 2 playback, 3 download). */
	static List<String> saved(Table_Flow flow, int kind) {
		// Opens the Saved list tab and selects the given kind's radio button.
		flow.findViewById(R.id.ibtn_savelist).performClick();
		idle();
		Activity list = tab(flow, Table_Flow.strTabId.SAVELIVE);
		((FlatTabGroup) list.findViewById(R.id.tabGroup)).getRadioBtn().get(kind).performClick();
		ListView files = list.findViewById(R.id.lv_file);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			names.add(((TextView) files.getAdapter().getView(i, null, files).findViewById(R.id.tv_filename)).getText().toString());
		}
		return names;
	}

	private static String utc(Instant t) {
		// The quoted T and Z are literal characters; the time is formatted in UTC.
		return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC).format(t);
	}
}
