/*
 * Opens the tab screen and checks that entering it sets the device clock, that each tab button
 * selects its tab index, and that the sensor listener is registered only while the activity is
 * resumed.
 */
package com.jalviria.vacronmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.SensorManager;

import java.time.Instant;

import org.junit.Test;
import org.robolectric.shadows.ShadowSensorManager;

/** Each tab button opens its screen; entering the tabs sets the device clock; the tabs turn with the phone only while shown. */
public class TabsTest extends DashcamTestBase {

	@Test
	public void tabButtonsOpenTheirScreensAndTheClockIsSet() {
		// The device clock starts far from now, so the later check within 90 seconds shows that
		// entering the tabs set it.
		device("datetime=2001-01-01T00:00:00Z");
		Table_Flow flow = openTab(R.id.ibtn_saverecords);
		assertTrue(tab(flow, Table_Flow.strTabId.SAVELIVE) instanceof SaveListActivity);
		waitFor("the device clock set to the phone's", 10000, () -> Math.abs(
				Instant.parse(dashcam.get("datetime")).getEpochSecond() - Instant.now().getEpochSecond()) < 90);
		// Button order matches tab index 0 to 4, so each click must make tab i current.
		int[] buttons = {R.id.ibtn_live, R.id.ibtn_playback, R.id.ibtn_download, R.id.ibtn_savelist, R.id.ibtn_setting};
		for (int i = 0; i < buttons.length; i++) {
			flow.findViewById(buttons[i]).performClick();
			idle();
			assertEquals(i, flow.getTabHost().getCurrentTab());
		}
		assertNotNull(tab(flow, Table_Flow.strTabId.SETTING));
	}

	@Test
	public void onlyTheShownTabsListenForTurns() {
		Table_Flow flow = openTab(R.id.ibtn_saverecords);
		ShadowSensorManager sensors = shadowOf((SensorManager) flow.getSystemService(Context.SENSOR_SERVICE));
		// Pausing and resuming the newest activity must leave exactly one sensor listener; pausing
		// again must leave none.
		controllers.get(controllers.size() - 1).pause().resume();
		assertEquals(1, sensors.getListeners().size());
		controllers.get(controllers.size() - 1).pause();
		assertTrue(sensors.getListeners().isEmpty());
	}
}
