/*
 * Tests Util's helpers, mostly as plain calls against the in-process device and cloud stubs. It
 * covers time-form conversions in a fixed zone, version and text rules, the probe's port choice,
 * and device command replies when the command succeeds, is refused, is unauthorized or cannot
 * reach the device. It also covers temporary download cleanup, the saved login, and a version
 * check with the server down. inTaipei fixes the default zone for the tests whose results depend
 * on it and restores it afterwards.
 */
package com.jalviria.vacronmobi.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalviria.vacronmobi.DashcamTestBase;
import com.jalviria.vacronmobi.GetPBListThread;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/** The rules under the jobs: dates, versions, text, the probe's ports, device command replies, phone-side files. */
public class UtilTest extends DashcamTestBase {

	private static final String IP = "127.0.0.1";

	/**
	 * Lets test bodies throw checked exceptions, which Runnable does not allow.
	 */
	private interface Body {
		void run() throws Exception;
	}

	/** Runs in Taipei (UTC+8, no summer time), so local and device days differ before 08:00. */
	private static void inTaipei(Body body) throws Exception {
		// The old zone is restored in finally, so a failing assertion cannot leave later tests
		// running in Taipei.
		TimeZone saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"));
		try {
			body.run();
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void datesConvertBothWaysAcrossTheDayInALocalZone() throws Exception {
		inTaipei(() -> {
			// At UTC+8, 16:00 local is 08:00Z the same day, while 02:30:05 local, being before
			// 08:00, is 18:30:05Z the day before.
			assertEquals("2026-12-12T08:00:00Z", Util.dateToUTCDate("2026-12-12+16:00:00"));
			assertEquals("2026-12-11T18:30:05Z", Util.dateToUTCDate("2026-12-12+02:30:05"));
			assertEquals("2026-12-12+02:30:05", Util.UTCdateToDate("2026-12-11T18:30:05Z"));
			// UTCDateToTime gives local time with a space where the app-local form has '+'.
			assertEquals("2026-12-12 16:00:00", Util.UTCDateToTime("2026-12-12T08:00:00Z"));
		});
	}

	@Test
	public void recordListTimesMatchTheDevicesLocalDay() throws Exception {
		inTaipei(() -> {
			// LocalDate.now() and the stub's recordings both follow the default zone, so the app
			// and the device agree on which day is asked for.
			String day = LocalDate.now().toString();
			AtomicReference<Object> list = new AtomicReference<>();
			Handler hand = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					list.set(msg.obj);
				}
			};
			// The window covers the whole local day; hour 0 in Taipei is 16:00Z the previous day,
			// so the query crosses a UTC date.
			new GetPBListThread(day + "+00:00:00", day + "+23:59:59", IP, "3351", "0", "admin", "admin", hand).start();
			waitFor("the record list", 10000, () -> list.get() != null);
			@SuppressWarnings("unchecked")
			List<HashMap<String, Object>> recs = (List<HashMap<String, Object>>) list.get();
			// The stub holds one recording at the start of each of the 24 local hours, all inside
			// the window.
			assertEquals(24, recs.size());
			List<String> starts = new ArrayList<>();
			for (HashMap<String, Object> r : recs) {
				starts.add((String) r.get("START_UTC"));
			}
			// START_UTC comes back in the app-local form, so the first and last hours are matched
			// by their local starts.
			assertTrue(starts.toString(), starts.contains(day + "+00:00:00"));
			assertTrue(starts.toString(), starts.contains(day + "+23:00:00"));
			String compact = day.replace("-", "");
			// The 07 hour's ID uses the local date and hour, and its END is the start plus the
			// stub's 8 seconds, 07:00:08, shown in local time.
			assertTrue(recs.toString(), recs.stream().anyMatch(r -> ("REC" + compact + "07").equals(r.get("ID"))
					&& (day + " 07:00:08").equals(r.get("END"))));
		});
	}

	@Test
	public void versionCompareSaysNOnlyWhenTheLocalVersionIsOlder() {
		// Parts compare as numbers, so 2 < 10 gives N; a missing part counts as 0, so 1.0 equals
		// 1.0.0 and gives Y.
		assertEquals("N", Util.versionCompare("1.0.0", "1.0.1"));
		assertEquals("N", Util.versionCompare("1.2.0", "1.10.0"));
		assertEquals("N", Util.versionCompare("1.0", "1.0.1"));
		assertEquals("Y", Util.versionCompare("1.0.0", "1.0.0"));
		assertEquals("Y", Util.versionCompare("1.0", "1.0.0"));
		assertEquals("Y", Util.versionCompare("2.0.0", "1.9.9"));
		assertEquals("Y", Util.versionCompare("1.0.1", "1.0"));
	}

	@Test
	public void toDbcTurnsFullWidthIntoHalfWidth() {
		// Full-width letters, digits and signs become ASCII and the ideographic space becomes a
		// plain space; CJK text and text already half-width are left as they are.
		assertEquals("Cam 01!~", Util.ToDBC("Ｃａｍ\u3000０１！～"));
		assertEquals("行車 A", Util.ToDBC("行車 A"));
	}

	@Test
	public void replaceBlankLetsTheRecordListParse() throws Exception {
		// The raw reply has spaces, tabs and CR/LF between JSON tokens; replaceBlank must strip
		// them all, and the result must still parse.
		String raw = "{ \"recordlist\" :\r\n\t[ {\"start\": \"2026-12-12T08:00:00Z\",\n \"id\":\"REC1\"} ]\r\n}\r\n";
		String flat = Util.replaceBlank(raw);
		assertEquals("{\"recordlist\":[{\"start\":\"2026-12-12T08:00:00Z\",\"id\":\"REC1\"}]}", flat);
		assertEquals("REC1", new JSONObject(flat).getJSONArray("recordlist").getJSONObject(0).getString("id"));
	}

	@Test
	public void probeResultSetsCommandAndLivePorts() {
		// Port 80 sets both the command and live port to 80 and clears the re-probe flag.
		Util.setDeviceIp(IP, 80);
		assertEquals(80, Util.DEVICE_PORT);
		assertEquals(80, Util.DEVICE_PORT_LIVE);
		assertFalse(Util.ISREGET_DEVICE_IP);
		// Either 3318 or 3351 maps to command port 3351 and live port 3318.
		Util.setDeviceIp(IP, 3318);
		assertEquals(3351, Util.DEVICE_PORT);
		assertEquals(3318, Util.DEVICE_PORT_LIVE);
		Util.setDeviceIp(IP, 3351);
		assertEquals(3351, Util.DEVICE_PORT);
		assertEquals(3318, Util.DEVICE_PORT_LIVE);
		assertEquals(IP, Util.DEVICE_IP);

		// An empty address is recorded as it is but leaves the re-probe flag set.
		Util.ISREGET_DEVICE_IP = true;
		Util.setDeviceIp("", 3351);
		assertEquals("", Util.DEVICE_IP);
		assertTrue(Util.ISREGET_DEVICE_IP);
	}

	@Test
	public void deviceCommandsGiveValuesAndTrueOnlyOnOk() throws Exception {
		// Commands go to the port given, and the stub serves the same handler on 3351 and 80, so
		// getLPN on 80 reads back the value set through 3351.
		assertEquals("1", Util.getAudio(IP, 3351));
		assertEquals("100001", Util.getInfo_DeviceInfo(IP, 3351).get("ID"));
		// The space and ampersand must be URL-encoded by setLPN, since the stub splits the query
		// on '&' before decoding.
		assertTrue(Util.setLPN(IP, "ABC 123&x", 3351));
		assertEquals("ABC 123&x", dashcam.get("lpn"));
		assertEquals("ABC 123&x", Util.getLPN(IP, 80));

		// The stub accepts only 0 or 1 for audio and answers NG, so setAudio returns false and the
		// value stays 1.
		assertFalse("device refused the value", Util.setAudio(IP, 2, 3351));
		assertEquals("1", dashcam.get("audio"));

		// A wrong login gives 401: setters return false and GetInfo_DeviceType returns null.
		dashcam.setLogin("admin", "other");
		assertFalse("401 wrong login", Util.setAudio(IP, 0, 3351));
		assertNull(Util.GetInfo_DeviceType(IP, 2000, 3351));
		assertEquals("1", dashcam.get("audio"));
		dashcam.setLogin("admin", "admin");

		// With the device stopped, setters return false and getInfo_DeviceInfo returns an empty
		// map rather than null; the finally restarts the device for later tests.
		dashcam.stop();
		try {
			assertFalse("unreachable", Util.setAudio(IP, 0, 3351));
			assertTrue(Util.getInfo_DeviceInfo(IP, 3351).isEmpty());
		} finally {
			dashcam.start();
		}
	}

	@Test
	public void deleteDownloadTmpFileRemovesOnlyUnfinishedDownloads() throws Exception {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "VacronMobi/videos");
		assertTrue(dir.isDirectory() || dir.mkdirs());
		// Only a name ending in .dltmp counts as an unfinished download; a name with .dltmp in the
		// middle is kept.
		File tmp = new File(dir, "REC2026121208_0.dltmp");
		File done = new File(dir, "REC2026121207_0.mp4");
		File named = new File(dir, "a.dltmp.mp4");
		for (File f : new File[] {tmp, done, named}) {
			assertTrue(f.createNewFile());
		}
		Util.deleteDownloadTmpFile();
		assertFalse(tmp.exists());
		assertTrue(done.exists());
		assertTrue(named.exists());
	}

	@Test
	public void savedLoginIsReadBack() {
		Context app = RuntimeEnvironment.getApplication();
		// Before any save, the login reads back as admin/admin.
		assertArrayEquals(new String[] {"admin", "admin"}, Util.getAccPwd(app));
		assertTrue(Util.saveAccPwd(app, "owner", "s3cret"));
		assertArrayEquals(new String[] {"owner", "s3cret"}, Util.getAccPwd(app));
	}

	@Test
	public void versionCheckGivesNullWhenTheServerIsDown() throws Exception {
		AtomicReference<Message> got = new AtomicReference<>();
		Handler hand = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain copies the message, because the looper recycles the one passed to
				// handleMessage after it returns.
				got.set(Message.obtain(msg));
			}
		};
		// With the cloud stub stopped the check cannot connect and reports what 1 with a null obj;
		// the finally restarts the stub for later tests.
		cloud.stop();
		try {
			Util.versionCheckToServer(RuntimeEnvironment.getApplication(), hand);
			waitFor("the version check's answer", 20000, () -> got.get() != null);
		} finally {
			cloud.start();
		}
		assertEquals(1, got.get().what);
		assertNull(got.get().obj);
	}
}
