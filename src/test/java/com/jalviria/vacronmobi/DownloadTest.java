/*
 * Drives the Download tab through its own widgets and checks what lands in the shared videos
 * folder. Each test opens the tab, sets the hour and minute in the time picker and presses
 * Download. It then waits for the progress dialog and checks the toast, dialogs and files that
 * follow. The folder is emptied before every test, so saved() sees only that test's output. Three
 * cases are covered: a minute with recordings saves one `_D` MP4 per channel, an empty minute ends
 * in a message dialog with nothing saved, and Cancel ends the download thread with no toast and no
 * files.
 */
package com.jalviria.vacronmobi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Download keeps one minute of recordings as `_D` MP4s; a minute without any says so; Cancel stops it. */
public class DownloadTest extends DashcamTestBase {

	/**
	 * The hour every test picks, and the hour name() writes into expected file names. Minute 0
	 * falls inside the recorded seconds and minute 30 outside them, which gives the full and empty
	 * cases.
	 */
	private static final int HOUR = 10; // the stand-in holds HH:00:00-HH:00:08 of every hour of today
	private File videos;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 100000 free and available blocks. At the shadow's 4096-byte block size that is
		// 409,600,000 bytes, the 390 MB the app's free-space check sees.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, 100000, 100000); // 390 MB free
		videos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "VacronMobi/videos");
		// mkdirs comes first so listFiles below returns an array even on a fresh run.
		videos.mkdirs();
		// Deletes leftovers from earlier tests, so saved() and its length checks count only this
		// test's files.
		for (File f : videos.listFiles()) {
			f.delete();
		}
	}

	private DownloadActivity openAt(int minute) {
		// Opens the menu's Download button and returns the activity hosted under the DOWNLOAD tab
		// id, with the time already picked.
		DownloadActivity dl = (DownloadActivity) tab(openTab(R.id.ibtn_download), Table_Flow.strTabId.DOWNLOAD);
		pick(dl, minute);
		return dl;
	}

	/** The screen's time button and its picker, as a user sets the minute. */
	private static void pick(DownloadActivity dl, int minute) {
		dl.findViewById(R.id.btn_time).performClick();
		// The picker the time button just showed is the latest dialog.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(HOUR, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the picker's callback has set the button text before the caller
		// checks it.
		idle();
	}

	private static ProgressDialog download(DownloadActivity dl) {
		// Counts the dialogs already shown, so the progress dialog is found as the first new one
		// by index. The latest dialog could be a later alert instead.
		int shown = ShadowDialog.getShownDialogs().size();
		dl.findViewById(R.id.btn_download).performClick();
		waitFor("the progress dialog", 10000, () -> ShadowDialog.getShownDialogs().size() > shown);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(shown);
		// The title check proves the dialog at that index is the progress dialog and not another
		// one.
		assertEquals(dl.getString(R.string.Download03), shadowOf(progress).getTitle().toString());
		return progress;
	}

	private String[] saved() {
		String[] names = videos.list();
		// File.list gives no fixed order, so the names are sorted before they are compared with
		// expected arrays. name(1) sorts before name(2).
		Arrays.sort(names);
		return names;
	}

	private String name(int ch) {
		// LocalDate.toString is yyyy-MM-dd and %02d pads the hour. For channel 2 this gives
		// "<today>_10-00-00_ch2_D.mp4".
		return String.format("%s_%02d-00-00_ch%d_D.mp4", java.time.LocalDate.now(), HOUR, ch);
	}

	private static void assertMp4(File f) throws Exception {
		// copyOf pads a file shorter than 8 bytes with zeros, so such a file fails the comparison
		// instead of throwing.
		byte[] head = Arrays.copyOf(Files.readAllBytes(f.toPath()), 8);
		// An MP4 opens with a box whose type, bytes 4 to 7, is "ftyp".
		assertEquals("ftyp", new String(head, 4, 4, "ISO-8859-1"));
	}

	@Test
	public void allChannelsMinuteLeavesOneMp4PerChannel() throws Exception {
		DownloadActivity dl = openAt(0);
		// The button shows the picked time, here "10:00".
		assertEquals(String.format("%02d:00", HOUR), ((android.widget.Button) dl.findViewById(R.id.btn_time)).getText().toString());
		ProgressDialog progress = download(dl);
		// The Download04 toast marks the end; up to 20 s are allowed for both channels.
		waitFor("the done toast", 20000, () -> dl.getString(R.string.Download04).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
		assertArrayEquals(new String[] {name(1), name(2)}, saved());
		assertMp4(new File(videos, name(1)));
		assertMp4(new File(videos, name(2)));
	}

	@Test
	public void oneChannelAndTheEmptyMinute() throws Exception {
		// Minute 30 holds no recordings, so this download finds nothing.
		DownloadActivity dl = openAt(30);
		RadioGroup channels = dl.findViewById(R.id.tabGroup);
		// Child 2 of the channel group selects channel 2, the only file the second half expects.
		channels.getChildAt(2).performClick();
		ProgressDialog progress = download(dl);
		// The no-file alert is the first dialog after the progress dialog.
		waitFor("the no-file dialog", 10000, () -> ShadowDialog.getLatestDialog() != progress);
		AlertDialog none = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(dl.getString(R.string.Download07), shadowOf(none).getMessage().toString());
		// Confirming the alert also leaves the progress dialog closed.
		none.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(progress.isShowing());
		assertEquals(0, saved().length);

		// The same screen keeps its channel choice, so minute 0 now yields only the channel 2
		// file.
		pick(dl, 0);
		download(dl);
		waitFor("the done toast", 20000, () -> dl.getString(R.string.Download04).equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(new String[] {name(2)}, saved());
	}

	@Test
	public void cancelStopsTheDownloadAndLeavesNoWorkFiles() {
		DownloadActivity dl = openAt(0);
		ProgressDialog progress = download(dl);
		// On the progress dialog the positive button is Cancel.
		progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(progress.isShowing());
		// Waits until no live thread is a GetDownloadThread, so the checks below see the final
		// state rather than a download still running.
		waitFor("the download thread to end", 20000, () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t instanceof GetDownloadThread));
		idle();
		// No toast at all means the done toast was never shown.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(0, saved().length);
		// The bar stopped short of 100, so the download was cut off and did not run to its end.
		assertTrue(progress.getProgress() < 100);
	}
}
