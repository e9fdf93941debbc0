/*
 * Drives the settings screen's network button. choose() opens its kind list and picks Wi-Fi or
 * Bluetooth; wifi() fills the Wi-Fi form and presses OK. The tests check the values the device
 * received through its keys, the restart prompt and the restart command. They also check the
 * toasts that keep the form open on empty fields, and an SSID scan that fills the name and
 * releases the screen's wake lock. Bluetooth tethering is checked up to the point the host can
 * build the tethering proxy.
 */
package com.jalviria.vacronmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The network setting sends Wi-Fi and server to the device; Bluetooth as far as the host allows. */
public class NetworkSettingTest extends DashcamTestBase {

	/** Settings' network button, then the given kind (0 Wi-Fi, 1 Bluetooth) from its list. */
	private static AlertDialog choose(SettingActivity s, int kind) {
		s.findViewById(R.id.btnSettingServer).performClick();
		// Item 0 is Wi-Fi and item 1 Bluetooth. The dialog the choice opens becomes the latest
		// one.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(kind);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Returns the form so callers can check that it stayed open, or find the dialog that followed
	 * it.
	 */
	private static AlertDialog wifi(SettingActivity s, String ssid, String pwd, int radio, String ip, String port) {
		AlertDialog d = choose(s, 0);
		((EditText) d.findViewById(R.id.et_ssid_name)).setText(ssid);
		((EditText) d.findViewById(R.id.et_ssid_pwd)).setText(pwd);
		((RadioButton) d.findViewById(radio)).setChecked(true);
		((EditText) d.findViewById(R.id.et_server_ip)).setText(ip);
		((EditText) d.findViewById(R.id.et_server_port)).setText(port);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return d;
	}

	@Test
	public void wifiWithEachServerReachesTheDeviceAndEndsInTheRestartPrompt() {
		SettingActivity s = SettingsTest.settings(openTab(R.id.ibtn_saverecords));
		// Row i is the address and port the device must hold after radio i. Every pass types the
		// same server fields, so for two radios the stored pair differs from what was typed.
		String[][] choices = {{"relay.example", "9002"}, {"cms.example", "7000"}, {"tracking.example", "13579"}};
		int[] radios = {R.id.radio_mobi, R.id.radio_server, R.id.radio_fleet};
		for (int i = 0; i < radios.length; i++) {
			// Remembers the restart command's value so a new one can be detected.
			String restarts = dashcam.get("ipcamrestartcmd");
			AlertDialog form = wifi(s, "Car Wi-Fi " + i, "secret" + i, radios[i], "cms.example", "7000");
			// SettingsTest.dialogAfter gives the message of the dialog that followed the form,
			// here the restart prompt.
			assertEquals(s.getString(R.string.setting_ReStart_Device_MOBI), SettingsTest.dialogAfter(form));
			assertEquals("Car Wi-Fi " + i, dashcam.get("WlanSsid"));
			assertEquals("secret" + i, dashcam.get("WlanWpaPsk"));
			assertEquals(choices[i][0], dashcam.get("CmsAddr"));
			assertEquals(choices[i][1], dashcam.get("CmsPort"));
			// Confirming the prompt sends the restart command, which the wait below sees as a
			// changed value.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor("the restart command", 10000, () -> !restarts.equals(dashcam.get("ipcamrestartcmd")));
		}
	}

	@Test
	public void emptySsidOrServerKeepsTheDialogWithItsMessage() {
		SettingActivity s = SettingsTest.settings(openTab(R.id.ibtn_saverecords));
		String ssid = dashcam.get("WlanSsid");
		// An empty SSID and server give setting_Alert_01.
		AlertDialog form = wifi(s, "", "secret", R.id.radio_mobi, "", "");
		assertEquals(s.getString(R.string.setting_Alert_01), ShadowToast.getTextOfLatestToast());
		assertTrue(form.findViewById(R.id.et_ssid_name).isShown());
		// An SSID with an empty server address under the server radio gives Msg47 instead.
		form = wifi(s, "Car Wi-Fi", "secret", R.id.radio_server, "", "7000");
		assertEquals(s.getString(R.string.Msg47), ShadowToast.getTextOfLatestToast());
		assertTrue(form.findViewById(R.id.et_ssid_name).isShown());
		// No other dialog replaced the form.
		assertEquals(form, ShadowDialog.getLatestDialog());
		// Neither refused attempt reached the device.
		assertEquals(ssid, dashcam.get("WlanSsid"));
	}

	@Test
	public void ssidSearchFillsTheNameAndLetsTheScreenDarkenAgain() {
		SettingActivity s = SettingsTest.settings(openTab(R.id.ibtn_saverecords));
		// The wake lock the screen holds, checked at the end.
		PowerManager.WakeLock screen = ShadowPowerManager.getLatestWakeLock();
		ScanResult car = new ScanResult();
		car.SSID = "Car Wi-Fi";
		// Reports one network in the scan, so the list that appears has a single row.
		shadowOf((WifiManager) s.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(car));
		AlertDialog form = choose(s, 0);
		form.findViewById(R.id.ibtn_search_ssid).performClick();
		// The list is the first dialog after the form that is not the scan's progress dialog.
		waitFor("the Wi-Fi list", 15000, () -> ShadowAlertDialog.getLatestAlertDialog() != form
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("Car Wi-Fi", ((EditText) form.findViewById(R.id.et_ssid_name)).getText().toString());
		// The lock is let go within 5 s once the SSID is chosen.
		waitFor("the screen's wake lock released", 5000, () -> !screen.isHeld());
	}

	@Test
	public void bluetoothTetheringRunsAsFarAsTheHostAllows() {
		SettingActivity s = SettingsTest.settings(openTab(R.id.ibtn_saverecords));
		WifiManager wifi = (WifiManager) s.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi on and Bluetooth off, so the asserts below can show the app switching both.
		wifi.setWifiEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		AlertDialog ask = choose(s, 1);
		// The prompt's message is the string plus a trailing newline.
		assertEquals(s.getString(R.string.MsgBT10) + "\n", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// SettingsTest.dialogAfter gives the message that followed confirming.
		String result = SettingsTest.dialogAfter(ask);
		assertFalse(wifi.isWifiEnabled());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		// SDK 35's BluetoothPan has no (Context, ServiceListener) constructor: NoSuchMethodException leaves the
		// proxy null, so SettingBTThred's isTetheringOn call fails and the screen reports MsgBT08
		assertNull(s.BTSrvInstance);
		assertEquals(s.getString(R.string.MsgBT08), result);
	}
}
