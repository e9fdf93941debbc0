/*
 * Reaches WifiManager's hotspot methods by reflection, looking each one up by name and parameter
 * types on the runtime class. Any lookup or call failure is logged and read as null, so
 * getWifiApConfiguration returns null and both boolean methods return false.
 */
package com.jalviria.vacronmobi.wifihotspotutils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Method;

public class WifiApManager {
	private final WifiManager mWifiManager;

	public WifiApManager(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	private Object invoke(String name, Class<?>[] types, Object... args) {
		try {
			Method method = mWifiManager.getClass().getMethod(name, types);
			return method.invoke(mWifiManager, args);
		} catch (Exception e) {
			Log.d("TAG", "WifiApManager " + name + " err: " + e);
			return null;
		}
	}

	public WifiConfiguration getWifiApConfiguration() {
		return (WifiConfiguration) invoke("getWifiApConfiguration", new Class<?>[0]);
	}

	public boolean isWifiApEnabled() {
		return Boolean.TRUE.equals(invoke("isWifiApEnabled", new Class<?>[0]));
	}

	public boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
		// boolean.class lets getMethod match the primitive parameter; the enabled argument is
		// boxed for invoke.
		return Boolean.TRUE.equals(invoke("setWifiApEnabled", new Class<?>[]{WifiConfiguration.class, boolean.class}, wifiConfig, enabled));
	}
}
