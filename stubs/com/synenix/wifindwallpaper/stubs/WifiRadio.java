package com.synenix.wifindwallpaper.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's Wi-Fi radio: hands the networks it finds to Robolectric's WifiManager
 * as scan results, and the one marked "connected" also as the connection info and the active
 * network. Robolectric's WifiManager then broadcasts the results after each scan, as a phone does.
 */
public final class WifiRadio {

	private WifiRadio() {
	}

	/**
	 * Each network as "SSID, capabilities, level in dBm", with ", connected" on the network the
	 * phone is connected to; lines starting with # are left out.
	 */
	public static void find(Context context, List<String> networks) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (String line : networks) {
			String[] parts = line.split(",");
			if (line.startsWith("#") || parts.length < 3) {
				continue;
			}
			ScanResult sr = new ScanResult();
			sr.SSID = parts[0].trim();
			sr.BSSID = String.format("02:00:00:00:00:%02x", results.size());
			sr.capabilities = parts[1].trim();
			sr.level = Integer.parseInt(parts[2].trim());
			results.add(sr);
			if (parts.length > 3 && "connected".equals(parts[3].trim())) {
				WifiInfo info = ShadowWifiInfo.newInstance();
				shadowOf(info).setSSID(sr.SSID);
				shadowOf(wifi).setConnectionInfo(info);
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			}
		}
		shadowOf(wifi).setScanResults(results);
	}
}
