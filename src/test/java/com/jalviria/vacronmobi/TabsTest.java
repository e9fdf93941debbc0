package com.jalviria.vacronmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: each tab button opens its screen; entering the tabs sets the device clock. */
public class TabsTest extends DashcamTestBase {

	@Test
	public void tabButtonsOpenTheirScreensAndTheClockIsSet() {
		Table_Flow flow = openTab(R.id.ibtn_saverecords);
		assertTrue(tab(flow, Table_Flow.strTabId.SAVELIVE) instanceof SaveListActivity);
		waitFor("the device clock set", 10000, () -> dashcam.get("datetime") != null);
		int[] buttons = {R.id.ibtn_live, R.id.ibtn_playback, R.id.ibtn_download, R.id.ibtn_savelist, R.id.ibtn_setting};
		for (int i = 0; i < buttons.length; i++) {
			flow.findViewById(buttons[i]).performClick();
			idle();
			assertEquals(i, flow.getTabHost().getCurrentTab());
		}
		assertNotNull(tab(flow, Table_Flow.strTabId.SETTING));
	}
}
