package com.synenix.wifindwallpaper.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's Wi-Fi radio, on top of Robolectric's WifiManager: hands it the networks
 * the radio finds as scan results, and the one marked "connected" also as the connection info and
 * the active network; Robolectric's WifiManager broadcasts the results after each scan. As on a
 * phone, switching Wi-Fi on or off is broadcast, and a radio that is off finds no networks.
 */
@Implements(WifiManager.class)
public class WifiRadio extends ShadowWifiManager {

	@Implementation
	@Override
	protected boolean setWifiEnabled(boolean enabled) {
		boolean result = super.setWifiEnabled(enabled);
		final Intent changed = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(
				WifiManager.EXTRA_WIFI_STATE, enabled ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED);
		new Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication().sendBroadcast(changed));
		return result;
	}

	@Implementation
	@Override
	protected List<ScanResult> getScanResults() {
		return isWifiEnabled() ? super.getScanResults() : new ArrayList<ScanResult>();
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
