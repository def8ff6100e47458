/*
 * Checks that BroadcastReceiverService fills the shared Bubble._mAvailableConnList from a Wi-Fi
 * scan and from a Bluetooth discovery. Host resets the app's static state, switches Bluetooth on
 * and feeds one Wi-Fi network, then the service is started. The test interrupts the service on
 * each poll until the list holds the expected names in order. It then sends a found-device
 * broadcast and a discovery-finished broadcast and waits for the next pass to append the device.
 */
package com.synenix.wifindwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.synenix.wifindwallpaper.model.NetworkDetails;
import com.synenix.wifindwallpaper.service.BroadcastReceiverService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BroadcastReceiverServiceTest {

	/**
	 * Collects the names in list order, so the equality checks below test both which entries are
	 * present and their order.
	 */
	private static List<String> names() {
		List<String> names = new ArrayList<String>();
		for (NetworkDetails nd : Bubble._mAvailableConnList) {
			names.add(nd.getNetworkName());
		}
		return names;
	}

	@Test
	public void fillsConnectionsFromWifiScansAndBluetoothDiscovery() throws Exception {
		Host host = new Host();
		// Bluetooth is on before the service starts, because the test later expects the service to
		// have begun a discovery.
		BluetoothAdapter.getDefaultAdapter().enable();
		host.networks("HomeNet, [WPA2-PSK-CCMP][ESS], -45");
		BroadcastReceiverService service = new BroadcastReceiverService(host.app);
		service.switchOn();
		try {
			// An interrupt cuts the service's 200 s sleep short, for its next pass.
			host.waitFor("Wi-Fi scan", () -> {
				service.interrupt();
				return names().equals(Arrays.asList("Tether", "HomeNet"));
			});
			host.waitFor("ForceScan's scan", () -> shadowOf(host.app).getBroadcastIntents().stream()
					.anyMatch(sent -> WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(sent.getAction())));
			assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

			BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
			shadowOf(device).setName("Headset");
			host.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
			host.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
			// Lets the main looper deliver both broadcasts before the service's next pass is
			// awaited.
			host.idle(1);
			host.waitFor("next pass", () -> {
				service.interrupt();
				return names().equals(Arrays.asList("Tether", "HomeNet", "Headset"));
			});
			// Index 2 is the third entry, Headset, after Tether and HomeNet; its address is the
			// device's.
			assertEquals("00:11:22:AA:BB:CC", Bubble._mAvailableConnList.get(2).getDeviceAddress());
		} finally {
			// Runs even when an assertion fails; the last interrupt wakes the service from its
			// sleep so it can see it was switched off.
			service.destroy();
			service.switchOff();
			service.interrupt();
		}
	}
}
