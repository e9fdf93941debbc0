/*
 * Runs the Live tab against the device. Channel 1 plays first, and switching to channel 2 makes
 * the app request /video1.m4v. Two presses of the record button leave a converted `_L` MP4, which
 * the Saved list shows under live. requests() reads how often the device served a path. The
 * playback part is skipped through Assume when the FFmpeg natives cannot load. The second test
 * makes the camera search hang on a silent socket, leaves the screen, and checks that the search
 * ended without starting the video thread.
 */
package com.jalviria.vacronmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import org.bytedeco.javacpp.avformat;
import org.junit.Assume;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

/**
 * Live plays channel 1, channel 2 asks the device for video1, recording then stopping leaves a `_L` MP4;
 * leaving the screen while the camera is still being looked for starts no stream.
 */
public class LiveTest extends DashcamTestBase {

	/**
	 * Null until first tried, then cached for the rest of the JVM's tests.
	 */
	private static Boolean ffmpeg;

	/** Whether javacv's FFmpeg natives load on this machine (tried once). */
	private static boolean ffmpegNatives() {
		if (ffmpeg == null) {
			try {
				// Calling into avformat loads the natives. Any Throwable, such as a failed link,
				// marks them as unavailable.
				avformat.av_register_all();
				ffmpeg = true;
			} catch (Throwable notHere) {
				ffmpeg = false;
			}
		}
		return ffmpeg;
	}

	private static int requests(String path) {
		String n = dashcam.get(path);
		// The device keeps the count as text and has none for a path never requested, which counts
		// as 0.
		return n == null ? 0 : Integer.parseInt(n);
	}

	@Test
	public void channelOnePlaysChannelTwoIsAskedForAndARecordingIsSaved() throws Exception {
		// Recording needs mounted storage to write its file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Table_Flow flow = openTab(R.id.ibtn_live);
		LiveActivity live = (LiveActivity) tab(flow, Table_Flow.strTabId.LIVE);
		View progress = live.findViewById(R.id.progressBar);
		// The spinner is checked before the Assume, so this part runs even where playback is
		// skipped.
		assertEquals(View.VISIBLE, progress.getVisibility());
		Assume.assumeTrue("FFmpeg natives (javacv 1.4.1) exist only for linux-x86_64", ffmpegNatives());
		waitFor("channel 1's first frame", 20000, () -> progress.getVisibility() == View.GONE);
		// So far only channel 1's stream has been asked for.
		assertTrue(requests("/video0.m4v") > 0);
		assertEquals(0, requests("/video1.m4v"));

		live.findViewById(R.id.ibtn_ch2).performClick();
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitFor("channel 2's first frame", 20000, () -> progress.getVisibility() == View.GONE);
		assertTrue(requests("/video1.m4v") > 0);

		live.findViewById(R.id.ibtn_record).performClick();
		// Waits until the raw `_L.h264` file exists and holds bytes, so the stop press has
		// something to convert.
		waitFor("a key frame recorded", 10000, () -> PlaybackTest.recording("_L.h264") != null
				&& new File(PlaybackTest.videos(), PlaybackTest.recording("_L.h264")).length() > 0);
		live.findViewById(R.id.ibtn_record).performClick();
		// savedMp4 waits for the conversion to finish; the Saved list's live kind must then show
		// exactly that file.
		assertEquals(List.of(PlaybackTest.savedMp4("ch2_L")), PlaybackTest.saved(flow, 1));
	}

	@Test
	public void leavingWhileTheCameraIsSoughtStartsNoStream() throws Exception {
		dashcam.stop();
		// A socket with a backlog of 1 on 3351 accepts connections but never answers. Closing it
		// when the try block ends releases the waiting search.
		try (ServerSocket slow = new ServerSocket(3351, 1, InetAddress.getLoopbackAddress())) {
			openTab(R.id.ibtn_live); // its search waits for the camera's answer on 3351
			// Leaves the screen while the search still waits on the socket.
			controllers.get(1).pause();
		} finally {
			dashcam.start();
		}
		// The search has ended once no thread has a frame from an inner class of LiveActivity.
		waitFor("the search to end", 10000, () -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(f -> f.getClassName().startsWith(LiveActivity.class.getName() + "$")));
		// That log line under tag "TAG" would mean a video stream was started.
		assertFalse(ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> l.msg.equals("GetVideoThread_HW call")));
	}
}
