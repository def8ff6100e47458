package com.synenix.wifindwallpaper.stubs;

import android.content.Context;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.ServiceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Stand-in for the phone's Wi-Fi on an Android that still has the hidden access-point call
 * setWifiApEnabled, which Android 15 lacks: every context's WIFI_SERVICE is one Phone per run (in
 * tests, per application), a WifiManager that also keeps the hotspot's configuration and whether
 * it is on. WifiRadio still shadows it, so its scan results and Wi-Fi state are the same in every
 * context.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class WifiHotspot extends ShadowContextImpl {
	private static Phone wifi;

	public static class Phone extends WifiManager {
		private final Context app;
		private WifiConfiguration hotspot;
		private boolean hotspotOn;

		Phone(Context context) {
			super(context, IWifiManager.Stub.asInterface(ServiceManager.getService(Context.WIFI_SERVICE)),
					Looper.getMainLooper());
			app = context;
		}

		/** Starts the hotspot with the configuration given, or stops it, which keeps the last one. */
		public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
			if (enabled) {
				hotspot = config;
			}
			hotspotOn = enabled;
			return true;
		}

		/** The SSID of the hotspot last started, or null. */
		public String hotspotName() {
			return hotspot == null ? null : hotspot.SSID;
		}

		public boolean isHotspotOn() {
			return hotspotOn;
		}
	}

	@Implementation
	@Override
	protected Object getSystemService(String name) {
		if (!Context.WIFI_SERVICE.equals(name)) {
			return super.getSystemService(name);
		}
		// Robolectric resets no shadow of the project's own between tests, but each test has its
		// own application: a new one gets a new phone.
		if (wifi == null || wifi.app != RuntimeEnvironment.getApplication()) {
			wifi = new Phone(RuntimeEnvironment.getApplication());
		}
		return wifi;
	}
}
