/*
 * Tests helper rules on their own, mostly without a running wallpaper: how many Wi-Fi and
 * Bluetooth entries get a bubble, the Bluetooth link's lifetime, Wi-Fi security and strength
 * labels, the connected check, the image sample size and URI-to-path lookup. Some tests take a
 * Context from a set-up BubbleWallpaperService. Others use Host, whose constructor resets the
 * app's static state and feeds the fake Wi-Fi radio. The nested Gallery provider stands in for the
 * media store so that content URIs resolve.
 */
package com.synenix.wifindwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.provider.MediaStore;

import com.synenix.wifindwallpaper.model.NetworkDetails;
import com.synenix.wifindwallpaper.utils.BluetoothConnectionUtils;
import com.synenix.wifindwallpaper.utils.BubbleRestriction;
import com.synenix.wifindwallpaper.utils.BubbleUtil;
import com.synenix.wifindwallpaper.utils.WifiConnectionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Builds count entries named prefix plus index, for example W0, W1, W2 for ("W", 3); only the
	 * name is set.
	 */
	private static List<NetworkDetails> networks(String prefix, int count) {
		List<NetworkDetails> list = new ArrayList<NetworkDetails>();
		for (int i = 0; i < count; i++) {
			NetworkDetails nd = new NetworkDetails();
			nd.setNetworkName(prefix + i);
			list.add(nd);
		}
		return list;
	}

	/**
	 * Restricts wifi Wi-Fi entries and bt Bluetooth entries, then returns the kept names joined by
	 * single spaces, or an empty string when nothing is kept.
	 */
	private static String restricted(int wifi, int bt) {
		StringBuilder names = new StringBuilder();
		for (NetworkDetails nd : BubbleRestriction.doBubbleRestriction(networks("W", wifi), networks("B", bt))) {
			names.append(nd.getNetworkName()).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void restrictionSharesNineSlotsBetweenWifiAndBluetooth() {
		// With 3 Wi-Fi and 7 Bluetooth, all Wi-Fi come first and Bluetooth fills six more slots,
		// nine in all. With 7 and 1, five Wi-Fi come first, then the lone Bluetooth entry, then W5
		// and W6. With 6 and 6, Wi-Fi stops at five and Bluetooth at four. With no Bluetooth, only
		// five Wi-Fi are kept.
		assertEquals("W0 W1 W2 B0 B1 B2 B3 B4 B5", restricted(3, 7));
		assertEquals("W0 W1 W2 W3 W4 B0 W5 W6", restricted(7, 1));
		assertEquals("W0 W1 W2 W3 W4 B0 B1 B2 B3", restricted(6, 6));
		assertEquals("W0 W1 W2 W3 W4", restricted(7, 0));
	}

	@Test
	public void bluetoothLinkStaysOpenUntilRemoved() throws Exception {
		String address = "00:11:22:AA:BB:CC";
		// Removing a bond for an address that was never connected reports false.
		assertFalse(BluetoothConnectionUtils.removeBond(null, address));
		assertTrue(BluetoothConnectionUtils.establishConnection(address));
		// The host's radio hands out one socket for every device.
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
				.createRfcommSocketToServiceRecord(UUID.randomUUID());
		assertTrue(socket.isConnected());
		// Removing the bond closes the open socket, so a second removal finds nothing and reports
		// false.
		assertTrue(BluetoothConnectionUtils.removeBond(null, address));
		assertFalse(socket.isConnected());
		assertFalse(BluetoothConnectionUtils.removeBond(null, address));
	}

	/**
	 * Only SSID and capabilities are set; every other ScanResult field keeps its default.
	 */
	private static ScanResult scan(String ssid, String capabilities) {
		ScanResult sr = new ScanResult();
		sr.SSID = ssid;
		sr.capabilities = capabilities;
		return sr;
	}

	@Test
	public void scanResultsGiveSecurityOpennessAndStrength() {
		Context context = Robolectric.setupService(BubbleWallpaperService.class);
		WifiConnectionUtils utils = WifiConnectionUtils.getInstance();
		// The security label is read from the capabilities string; with no WPA or WEP tag it is
		// Open.
		assertEquals("WPA2 PSK", utils.getWifiSecurities(scan("A", "[WPA2-PSK-CCMP][ESS]")));
		assertEquals("WEP", utils.getWifiSecurities(scan("A", "[WEP][ESS]")));
		assertEquals("Open", utils.getWifiSecurities(scan("A", "[ESS]")));

		assertFalse(utils.isOpenNetwork(context, scan("A", "[WEP][ESS]")));
		assertTrue(utils.isOpenNetwork(context, scan("A", "[ESS]")));
		// A plain open network raises no toast; only the "[OPEN]" capability toasts the SSID, with
		// a trailing space.
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(utils.isOpenNetwork(context, scan("Free", "[OPEN]")));
		assertEquals("Free Open Network ", ShadowToast.getTextOfLatestToast());

		NetworkDetails nd = new NetworkDetails();
		String[] strengths = new String[4];
		// The pairs on each side of -60 and -80 fix the limits: -60 is Excellent, -61 through -80
		// are Good, and -81 is Poor.
		int[] levels = {-60, -61, -80, -81};
		for (int i = 0; i < 4; i++) {
			utils.setSignalStrength(nd, levels[i]);
			strengths[i] = nd.getSignalStrength();
		}
		assertEquals(Arrays.asList("Excellent", "Good", "Good", "Poor"), Arrays.asList(strengths));
	}

	@Test
	public void connectedMeansTheActiveWifiNetworksSsid() {
		Host host = new Host();
		// The trailing "connected" marks Home as the network the fake radio reports as joined.
		host.networks("Home, [ESS], -50, connected");
		assertTrue(WifiConnectionUtils.isCurrentlyConnected("Home", host.app, host.wifi));
		assertFalse(WifiConnectionUtils.isCurrentlyConnected("Other", host.app, host.wifi));
		WifiConnectionUtils.getInstance().isSelectedWifiConnected(host.app, "Home");
		assertEquals("Home connected", ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Once the active network is a disconnected Wi-Fi, Home no longer counts as connected even
		// though the radio still names it, so being connected needs both.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(WifiConnectionUtils.isCurrentlyConnected("Home", host.app, host.wifi));
		WifiConnectionUtils.getInstance().isSelectedWifiConnected(host.app,
				WifiConnectionUtils.getCurrentlyConnected(host.app, host.wifi));
		assertEquals(" not able to connect", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sampleSizeScalesTheShorterSideOfLargeImages() {
		// Three sizes against a 1080x1920 request: an image within the request keeps sample size
		// 1, a 4000x3000 landscape image gets 2, and a 3000x4000 portrait image gets 3.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 1000;
		options.outHeight = 1800;
		assertEquals(1, BubbleUtil.calculateInSampleSize(options, 1080, 1920));
		options.outWidth = 4000;
		options.outHeight = 3000;
		assertEquals(2, BubbleUtil.calculateInSampleSize(options, 1080, 1920));
		options.outWidth = 3000;
		options.outHeight = 4000;
		assertEquals(3, BubbleUtil.calculateInSampleSize(options, 1080, 1920));
	}

	/** The gallery's media provider: one image row, at images/media/7. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's projection, and only the id 7 gets a row with one path
			// value; any other id yields an empty cursor.
			MatrixCursor cursor = new MatrixCursor(projection);
			if ("7".equals(uri.getLastPathSegment())) {
				cursor.addRow(new Object[] {"/sdcard/DCIM/beach.jpg"});
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void uriToFilePathReadsContentRowsAndFilePaths() {
		Context context = Robolectric.setupService(BubbleWallpaperService.class);
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		assertEquals("/sdcard/DCIM/beach.jpg",
				BubbleUtil.uriToFilePath(context, "content://media/external/images/media/7"));
		// An id with no row gives null, a file URI gives its path directly, and an http URI gives
		// null.
		assertNull(BubbleUtil.uriToFilePath(context, "content://media/external/images/media/8"));
		assertEquals("/sdcard/Pictures/sea.png", BubbleUtil.uriToFilePath(context, "file:///sdcard/Pictures/sea.png"));
		assertNull(BubbleUtil.uriToFilePath(context, "http://example.com/a.png"));
	}
}
