/*
 * Receives Bluetooth profile proxy callbacks: on connect it only writes a log line, on disconnect
 * it does nothing, and neither callback reads or changes the two flags.
 */
package com.jalviria.vacronmobi;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

public class BTPanServiceListener implements BluetoothProfile.ServiceListener {

	private final Context context;
	private boolean isOpenBTTethering = false;
	public static boolean state = false;
	
	public BTPanServiceListener(Context context) {
		this.context = context;
		isOpenBTTethering = false;
	}
	
	@Override
	public void onServiceConnected(int profile, BluetoothProfile proxy) {
        Log.i("MyApp", "BTPan proxy connected");
    }
	
	@Override
	public void onServiceDisconnected(int profile) {}


}
