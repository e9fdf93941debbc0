/*
 * Drives the Settings tab against the in-process device: it waits for the status read on entry,
 * then presses each control and checks both the dialog message shown and the value the device
 * holds afterwards. settings() and dialogAfter() are the shared waits. Each click helper notes the
 * newest dialog before clicking, so an older dialog cannot satisfy the wait. Failure cases change
 * the device's login, leave inputs empty or stop the device, then check that its values are
 * unchanged.
 */
package com.jalviria.vacronmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.jalviria.vacronmobi.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;

/** Settings shows the device's status and sends its commands to the device. */
public class SettingsTest extends DashcamTestBase {

	/** Table_Flow's Settings tab, once it has shown the device's status. */
	static SettingActivity settings(Table_Flow flow) {
		// Entry counts as done only when the about text shows the device's firmware and the
		// progress bar is hidden again; both conditions are waited for together.
		flow.findViewById(R.id.ibtn_setting).performClick();
		SettingActivity s = (SettingActivity) tab(flow, Table_Flow.strTabId.SETTING);
		TextView about = s.findViewById(R.id.tvAboutMsg);
		waitFor("the device's status", 15000,
				() -> about.getText().toString().contains("F/W:1") && s.pbar.getVisibility() != View.VISIBLE);
		return s;
	}

	/** Waits for an alert dialog newer than `before` and gives its message. */
	static String dialogAfter(Dialog before) {
		// ProgressDialog is itself an AlertDialog, so it is excluded to skip the busy spinner and
		// wait for the result message.
		waitFor("a dialog", 15000, () -> ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		// String.valueOf turns a dialog with no message into the text "null" instead of throwing.
		return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	private static String click(SettingActivity s, int id) {
		Dialog before = ShadowDialog.getLatestDialog();
		s.findViewById(id).performClick();
		return dialogAfter(before);
	}

	private static String text(SettingActivity s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	@Test
	public void enteringShowsTheDeviceStatus() {
		device("audio=1&lpn=ABC-123&lsenable=1");
		SettingActivity s = settings(openTab(R.id.ibtn_saverecords));
		// UID and MAC come from the device's uid and mac settings; the MAC is shown regrouped,
		// 02:00:00:00:00:01 becoming 020000-000001.
		assertEquals("STUBCAM-000001", text(s, R.id.tvUID));
		assertEquals("020000-000001", text(s, R.id.tvMAC));
		assertTrue(text(s, R.id.tvAboutMsg).contains("F/W:1.0.0 ,App:V1.0.0"));
		assertTrue(((Switch) s.findViewById(R.id.switchAudio)).isChecked());
		assertEquals("ABC-123", text(s, R.id.etLPN));
		assertTrue(((Switch) s.findViewById(R.id.switchLiveStream)).isChecked());
	}

	@Test
	public void commandsReachTheDeviceWithTheSavedLogin() {
		device("audio=1&lpn=");
		SettingActivity s = settings(openTab(R.id.ibtn_saverecords));
		String ok = s.getString(R.string.SettingrOK);

		// The device login changes first, so its requests get 401 until the same account and
		// password are saved on the phone.
		dashcam.setLogin("driver", "pw2");
		((EditText) s.findViewById(R.id.etACC)).setText("driver");
		((EditText) s.findViewById(R.id.etPWD)).setText("pw2");
		s.findViewById(R.id.btn_saveAcc).performClick();
		assertEquals(s.getString(R.string.input_save_ok), ShadowToast.getTextOfLatestToast());
		// Index 1 of getAccPwd is the password, index 0 the account.
		assertEquals("pw2", Util.getAccPwd(s)[1]);
		// Saving starts a fresh status read with the new login, and the commands below wait for it
		// to finish.
		waitFor("the status read with the new login", 15000, () -> s.pbar.getVisibility() != View.VISIBLE);

		// Audio starts at 1, so one click turns the switch off and the device must then hold 0.
		assertEquals(ok, click(s, R.id.switchAudio));
		assertEquals("0", dashcam.get("audio"));

		((EditText) s.findViewById(R.id.etLPN)).setText("XYZ-789");
		assertEquals(ok, click(s, R.id.btn_LPN));
		assertEquals("XYZ-789", dashcam.get("lpn"));

		// setoffset is an action, so the device keeps a count of how often it ran; one click must
		// raise it by exactly one.
		String offsets = dashcam.get("setoffset");
		assertEquals(s.getString(R.string.SettingrReset), click(s, R.id.btnOffset));
		assertEquals(Integer.parseInt(offsets) + 1, Integer.parseInt(dashcam.get("setoffset")));

		// The device clock is first moved far back, so a clock within 60 seconds of now shows the
		// set-date command sent the phone's time.
		device("datetime=2000-01-01T00:00:00Z");
		assertEquals(ok, click(s, R.id.btnSettingDate));
		Instant clock = Instant.parse(dashcam.get("datetime"));
		assertTrue(Duration.between(clock, Instant.now()).abs().getSeconds() < 60);

		s.findViewById(R.id.btn_copy).performClick();
		ClipboardManager clip = (ClipboardManager) s.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy puts the UID, the same value tvUID shows, on the clipboard.
		assertEquals("STUBCAM-000001", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(s.getString(R.string.setting_btnCopy_ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void liveStreamSwitchChangesTheDevice() {
		device("lsenable=0&lshost=&lskey=");
		SettingActivity s = settings(openTab(R.id.ibtn_saverecords));
		Switch ls = s.findViewById(R.id.switchLiveStream);
		assertFalse(ls.isChecked());
		((EditText) s.findViewById(R.id.etLSHost)).setText("rtmp://stream.example/live");
		((EditText) s.findViewById(R.id.etLSKey)).setText("key-1");
		// Enabling sends lsenable=1 together with the typed host and key; the second click below
		// sends lsenable=0.
		assertEquals(s.getString(R.string.SettingrOK), click(s, R.id.switchLiveStream));
		assertEquals("1", dashcam.get("lsenable"));
		assertEquals("rtmp://stream.example/live", dashcam.get("lshost"));
		assertEquals("key-1", dashcam.get("lskey"));
		assertEquals(s.getString(R.string.SettingrOK), click(s, R.id.switchLiveStream));
		assertEquals("0", dashcam.get("lsenable"));
		assertFalse(ls.isChecked());
	}

	@Test
	public void emptyInputsAreRefusedAndTheDeviceIsUnchanged() {
		device("lpn=KEEP-1&lsenable=0&lshost=&lskey=");
		SettingActivity s = settings(openTab(R.id.ibtn_saverecords));
		((EditText) s.findViewById(R.id.etPWD)).setText("");
		s.findViewById(R.id.btn_saveAcc).performClick();
		// An empty password is refused on the phone, and D_PWD, the default password, stays
		// "admin".
		assertEquals(s.getString(R.string.input_save_ng), ShadowToast.getTextOfLatestToast());
		assertEquals("admin", Util.D_PWD);

		((EditText) s.findViewById(R.id.etLPN)).setText("");
		// An empty plate shows the ssidNull message and the device keeps KEEP-1.
		assertEquals(s.getString(R.string.ssidNull), click(s, R.id.btn_LPN));
		assertEquals("KEEP-1", dashcam.get("lpn"));

		((EditText) s.findViewById(R.id.etLSHost)).setText("rtmp://stream.example/live");
		// The host is filled but the key stays empty, so enabling fails with the retry message and
		// the switch falls back to off.
		assertEquals(s.getString(R.string.SettingRetry), click(s, R.id.switchLiveStream));
		assertEquals("0", dashcam.get("lsenable"));
		assertFalse(((Switch) s.findViewById(R.id.switchLiveStream)).isChecked());
	}

	@Test
	public void unreachableDeviceGivesRetryMessages() throws Exception {
		device("audio=1&lpn=KEEP-2");
		SettingActivity s = settings(openTab(R.id.ibtn_saverecords));
		String retry = s.getString(R.string.SettingRetry);
		// With the device stopped, each command gets the retry message and the audio switch stays
		// on; the finally restarts the device for the checks below and for later tests.
		dashcam.stop();
		try {
			assertEquals(retry, click(s, R.id.switchAudio));
			assertTrue(((Switch) s.findViewById(R.id.switchAudio)).isChecked());
			((EditText) s.findViewById(R.id.etLPN)).setText("NEW-1");
			assertEquals(retry, click(s, R.id.btn_LPN));
			assertEquals(retry, click(s, R.id.btnOffset));
			assertEquals(retry, click(s, R.id.btnSettingDate));
		} finally {
			dashcam.start();
		}
		// The stub keeps its settings across stop and start, so these values show that none of the
		// failed commands changed it.
		assertEquals("1", dashcam.get("audio"));
		assertEquals("KEEP-2", dashcam.get("lpn"));
	}
}
