/*
 * Starts MenuActivity against the cloud server. The checks cover the shown locality, the five menu
 * buttons and the About text, and the version check: a newer server version shows a dialog whose
 * OK finishes the menu, and the same version shows no dialog.
 */
package com.jalviria.vacronmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The menu starts, shows where the phone is and its buttons; the version check. */
public class MenuTest extends DashcamTestBase {

	@Test
	public void menuShowsLocalityButtonsAndAbout() {
		MenuActivity menu = start(MenuActivity.class, new Intent());
		TextView locality = menu.findViewById(R.id.tv_location);
		// The locality fills in later, so the test waits up to 5 s for it.
		waitFor("the locality", 5000, () -> LOCALITY.contentEquals(locality.getText()));
		for (int id : new int[] {R.id.ibtn_live, R.id.ibtn_playback, R.id.ibtn_download, R.id.ibtn_saverecords, R.id.ibtn_about}) {
			assertTrue(menu.findViewById(id).isShown());
		}
		menu.findViewById(R.id.ibtn_about).performClick();
		AlertDialog about = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The About message carries the app's version, 1.0.0.
		assertTrue(shadowOf(about).getMessage().toString().contains("1.0.0"));
	}

	@Test
	public void newerServerVersionBlocksTheMenu() {
		// 9.0.0 is newer than the app's 1.0.0, with the server's check flag set to "Y".
		cloud.setVersion("9.0.0");
		cloud.setCheck("Y");
		MenuActivity menu = start(MenuActivity.class, new Intent());
		waitFor("the update dialog", 5000, () -> ShadowAlertDialog.getLatestDialog() != null);
		AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(menu.getString(R.string.VersionCheckMsg), shadowOf(update).getMessage().toString());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the update dialog finishes the menu, so it cannot be used.
		assertTrue(menu.isFinishing());
	}

	@Test
	public void sameServerVersionShowsNoDialog() {
		cloud.setVersion("1.0.0");
		int asked = cloud.requests();
		start(MenuActivity.class, new Intent());
		// Waits until the server has been asked.
		waitFor("the version check", 5000, () -> cloud.requests() > asked);
		// Lets the main looper run many times, so a dialog posted from the answer would have
		// appeared before the assertion.
		for (int i = 0; i < 20; i++) {
			idle();
		}
		assertNull(ShadowAlertDialog.getLatestDialog());
	}
}
