/*
 * JUnit base class that starts one DashcamStub and one CloudStub server per test class and stops
 * them after all its tests. Before each test the Robolectric phone gets a Wi-Fi gateway,
 * permissions, an accelerometer, a last known location, an H.264 decoder and the cloud URL in
 * preferences, and Util's static device fields are reset. Activities opened through start are
 * recorded and torn down after each test. Since the app's workers run on their own threads,
 * waitFor alternates running main-looper tasks with real sleeps until a condition holds.
 */
package com.jalviria.vacronmobi;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.jalviria.vacronmobi.setting.Constants;
import com.jalviria.vacronmobi.util.Util;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubs.CloudStub;
import stubs.DashcamStub;

/**
 * Runs the app's own screens against the dashcam and cloud stand-ins on 127.0.0.1, on a Robolectric
 * "phone" whose Wi-Fi gateway is 127.0.0.1, with a location, an accelerometer and an H.264 decoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.SandboxAuthority.class, HostShadows.RealTabHost.class,
		HostShadows.RealTabSpec.class, HostShadows.RealTabActivity.class, HostShadows.RealParent.class, DashcamTestBase.HostGeocoder.class})
public abstract class DashcamTestBase {

	// HostGeocoder returns this for every location, so tests can look for it on screen.
	static final String LOCALITY = "Taichung";

	// Static, so every test in a class shares the same servers; state set through device() carries
	// over unless a later setup resets it.
	protected static DashcamStub dashcam;
	protected static CloudStub cloud;
	// JUnit makes a new instance per test, so this list holds only the current test's activities.
	protected final List<ActivityController<?>> controllers = new ArrayList<>();

	/** The phone's geocoding service: answers every location with one address in LOCALITY. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Coordinates and maxResults are ignored; the result always has one address.
			Address address = new Address(Locale.getDefault());
			address.setLocality(LOCALITY);
			address.setAddressLine(0, LOCALITY);
			return Collections.singletonList(address);
		}
	}

	@BeforeClass
	public static void startStandIns() throws Exception {
		// The media folder comes from the stubs.media property, defaulting to stubs/media relative
		// to the working directory.
		dashcam = new DashcamStub(new File(System.getProperty("stubs.media", "stubs/media")));
		dashcam.start();
		cloud = new CloudStub(0, "1.0.0", "Y");
		cloud.start();
	}

	@AfterClass
	public static void stopStandIns() {
		dashcam.stop();
		cloud.stop();
	}

	@Before
	public void setUpPhone() {
		Application app = RuntimeEnvironment.getApplication();
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007f; // 127.0.0.1, as the platform stores it
		// Util.getDefaultGateway reads this value and turns it into the address the app contacts.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(24.15);
		here.setLongitude(120.67);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// Registers a video/avc decoder whose processing step writes one zero byte to each output
		// buffer.
		ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(512 * 1024, 64,
				(in, out) -> out.put((byte) 0)));
		// Uses the same key that versionCheckToServer reads, so version checks reach the local
		// cloud server.
		app.getSharedPreferences(Util.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(Util.PREFS_SERVER_URL, "http://127.0.0.1:" + cloud.getPort() + "/cloudWeb/pushAction.do")
				.commit();
		// Restores Util's starting values, since static fields survive from one test to the next
		// in the same JVM.
		Util.ISREGET_DEVICE_IP = true;
		Util.DEVICE_IP = "";
		Util.D_ACC = "admin";
		Util.D_PWD = "admin";
		MenuActivity.isCreate = false;
		// Keeps the dashcam's login in step with the D_ACC and D_PWD values just set.
		dashcam.setLogin("admin", "admin");
	}

	@After
	public void closeScreens() {
		for (ActivityController<?> c : controllers) {
			try {
				// Drives each recorded activity through pause, stop and destroy in that order.
				c.pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// already finished by the app itself
			}
		}
		// Runs callbacks posted during teardown before the next test begins.
		idle();
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup drives the activity through create, start, resume and visible before it is
		// returned.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		controllers.add(c);
		return c.get();
	}

	/** MenuActivity, then the menu button that opens Table_Flow on the given tab, as a user does. */
	protected Table_Flow openTab(int menuButtonId) {
		MenuActivity menu = start(MenuActivity.class, new Intent());
		menu.findViewById(menuButtonId).performClick();
		// Takes the intent the click handler started, so Table_Flow receives the same extras the
		// app set.
		Intent next = shadowOf(menu).getNextStartedActivity();
		return start(Table_Flow.class, next);
	}

	/** The tab's own activity, as Table_Flow's LocalActivityManager started it. */
	protected static Activity tab(Table_Flow flow, String tabId) {
		// Null if the tab's activity has not been started.
		return flow.getLocalActivityManager().getActivity(tabId);
	}

	protected static void idle() {
		// Runs main-looper tasks that fall due within the next 20 ms of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Runs the main looper until the condition holds; the app's workers run on their own threads. */
	protected static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
		// The deadline is wall-clock time, because the app's worker threads run in real time.
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			idle();
			try {
				// The sleep lets worker threads make progress between looper runs; an interrupt
				// only restores the flag and the loop continues.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Puts the stand-in in a known state, as its own web page would. */
	protected static void device(String cmd) {
		assertTrue(Util.vacronCamHttpAction("http://127.0.0.1:3351/vb.htm", Constants.GetAdminBase64DecodedStr(), cmd)
				.startsWith("OK"));
	}

	/** Every text a view tree shows, for assertions on what the screen says. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// isShown also checks ancestors, so text inside a hidden group is left out; each shown
		// text is added depth-first and followed by a newline.
		if (v instanceof android.widget.TextView && v.isShown()) {
			sb.append(((android.widget.TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
