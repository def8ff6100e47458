package com.synenix.wifindwallpaper.stubs;

import android.net.ConnectivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;

/**
 * Stand-in for the phone's tethering service, which Robolectric does not provide: one USB
 * interface, tetherable until tethered and tethered until untethered. tether and untether answer
 * 0 on success, as ConnectivityManager's TETHER_ERROR_NO_ERROR, and 1 for an interface that is not
 * in the state they need. The rest of ConnectivityManager stays Robolectric's own.
 */
@Implements(ConnectivityManager.class)
public class ShadowUsbTethering extends ShadowConnectivityManager {
	public static final String USB_INTERFACE = "rndis0";
	private static final int TETHER_ERROR_UNKNOWN_IFACE = 1;

	private boolean tethered = false;

	@Implementation
	protected String[] getTetherableIfaces() {
		return tethered ? new String[0] : new String[] {USB_INTERFACE};
	}

	@Implementation
	protected String[] getTetheredIfaces() {
		return tethered ? new String[] {USB_INTERFACE} : new String[0];
	}

	@Implementation
	protected int tether(String iface) {
		if (tethered || !USB_INTERFACE.equals(iface)) {
			return TETHER_ERROR_UNKNOWN_IFACE;
		}
		tethered = true;
		return 0;
	}

	@Implementation
	protected int untether(String iface) {
		if (!tethered || !USB_INTERFACE.equals(iface)) {
			return TETHER_ERROR_UNKNOWN_IFACE;
		}
		tethered = false;
		return 0;
	}
}
