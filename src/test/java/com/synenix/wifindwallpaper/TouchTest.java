/*
 * Robolectric tests of what touching a wallpaper bubble does. Each test sets scanned networks
 * through the host rule, shows the wallpaper and touches a bubble by its name. Touches that open a
 * dialog return an intent; the test builds that intent's activity and drives its buttons or list
 * items. Touches that act at once return null, and their effect is read from the Bluetooth
 * adapter, the phone's hotspot state, toasts and the bubble's icon or connection flag. open and
 * click are the shared steps for every dialog.
 */
package com.synenix.wifindwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.synenix.wifindwallpaper.activity.NetworkAuthenticateDialog;
import com.synenix.wifindwallpaper.activity.TetherDialog;
import com.synenix.wifindwallpaper.model.NetworkDetails;
import com.synenix.wifindwallpaper.stubs.WifiHotspot;
import com.synenix.wifindwallpaper.utils.ImageResources;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TouchTest {
	@Rule
	public final Host host = new Host();

	/**
	 * Builds the activity through its whole start-up and returns the latest AlertDialog
	 * Robolectric recorded. If the activity showed none, that can be a dialog left from earlier,
	 * which is why dialogWithoutExtrasShowsNothing resets first.
	 */
	private static AlertDialog open(Class<? extends Activity> activity, Intent intent) {
		Robolectric.buildActivity(activity, intent).setup();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Idles the main looper after the click, so toasts, finishes and other work the button posts
	 * have run before the caller asserts.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wifiBubbleConnectsWithTypedPasswordInPlaceOfCurrentNetwork() throws Exception {
		// HomeNet is marked connected and so becomes the current connection; Lib is WPA-TKIP at
		// -70 dBm, which the dialog shows as WPA and Good.
		host.networks("HomeNet, [WPA2-PSK-CCMP][ESS], -45, connected", "Lib, [WPA-PSK-TKIP][ESS], -70");
		WifiInfo info = host.wifi.getConnectionInfo();
		// Registers a configuration for the current connection and gives that connection its id.
		// The later check for exactly one configured network, Lib's, shows the connect replaced it
		// rather than adding a second.
		shadowOf(info).setNetworkId(host.wifi.addNetwork(new WifiConfiguration()));
		host.show();
		// Touching a Wi-Fi bubble other than the connected one returns the authenticate dialog's
		// intent, carrying the touched network and the current one.
		Intent intent = host.touch("Lib");
		assertEquals(NetworkAuthenticateDialog.class.getName(), intent.getComponent().getClassName());
		assertEquals("Lib", ((NetworkDetails) intent.getSerializableExtra("networkDetail")).getNetworkName());
		assertEquals("HomeNet", ((NetworkDetails) intent.getSerializableExtra("current_conn")).getNetworkName());

		AlertDialog dialog = open(NetworkAuthenticateDialog.class, intent);
		assertEquals("Lib", shadowOf(dialog).getTitle());
		assertEquals("Security - WPA", ((TextView) dialog.findViewById(R.id.security)).getText().toString());
		assertEquals("Signal Strength - Good", ((TextView) dialog.findViewById(R.id.strength)).getText().toString());
		EditText password = dialog.findViewById(R.id.password);
		assertEquals(View.VISIBLE, password.getVisibility());
		password.setText("secret");
		click(dialog, AlertDialog.BUTTON_POSITIVE);

		List<WifiConfiguration> configured = host.wifi.getConfiguredNetworks();
		assertEquals(1, configured.size());
		// SSID and key come back wrapped in double quotes, the form WifiConfiguration uses for
		// text values.
		assertEquals("\"Lib\"", configured.get(0).SSID);
		assertEquals("\"secret\"", configured.get(0).preSharedKey);
		assertEquals("Lib trying to connect", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void connectedBubbleOpensNothingOpenNetworkHidesPasswordAndCancelCloses() throws Exception {
		host.networks("HomeNet, [WPA2-PSK-CCMP][ESS], -45, connected", "Cafe, [ESS], -50");
		host.show();
		// The connected network's bubble opens nothing.
		assertNull(host.touch("HomeNet"));
		Intent intent = host.touch("Cafe");
		// Built here rather than through open so the activity is kept, to check that Cancel
		// finishes it.
		Activity activity = Robolectric.buildActivity(NetworkAuthenticateDialog.class, intent).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// [ESS] has no security, so the password field is hidden.
		assertEquals(View.GONE, dialog.findViewById(R.id.password).getVisibility());
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertTrue(host.wifi.getConfiguredNetworks().isEmpty());

		// The same intent a second time: OK on an open network adds a configuration whose key
		// management is NONE.
		dialog = open(NetworkAuthenticateDialog.class, intent);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		WifiConfiguration open = host.wifi.getConfiguredNetworks().get(0);
		assertEquals("\"Cafe\"", open.SSID);
		assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
	}

	@Test
	public void dialogWithoutExtrasShowsNothing() {
		// Clears dialogs left from earlier, so a null here means this activity showed none.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(NetworkAuthenticateDialog.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void bluetoothBubbleTogglesBluetoothAndItsIcon() throws Exception {
		host.show();
		assertNull(host.touch("Bluetooth"));
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		// Waited for rather than asserted at once, since the icon changes after the touch has
		// returned.
		host.waitFor("Bluetooth on icon", () -> host.bubble("Bluetooth").getBitmap() == ImageResources.img_BtConnected);
		host.idle(4);
		assertTrue(host.bubble("Bluetooth").getConn().getIsConnEnabled());

		host.touch("Bluetooth");
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		host.waitFor("Bluetooth off icon", () -> host.bubble("Bluetooth").getBitmap() == ImageResources.img_BtProtected);
	}

	@Test
	public void tetherBubbleTethersUsbThenTurnsItOff() throws Exception {
		host.show();
		Intent intent = host.touch("Tether");
		assertEquals(TetherDialog.class.getName(), intent.getComponent().getClassName());
		AlertDialog dialog = open(TetherDialog.class, intent);
		// Item 0 is USB tethering; startHotspot picks item 1.
		assertEquals("USB tethering", shadowOf(dialog).getItems()[0]);
		shadowOf(dialog).clickOnItem(0);
		assertEquals("USB Tethered", ShadowToast.getTextOfLatestToast());
		host.waitFor("tethered icon", () -> host.bubble("Tether").getBitmap() == ImageResources._img_tether_connected);
		host.idle(4);

		// Touching the bubble while tethered untethers at once, with no dialog.
		assertNull(host.touch("Tether"));
		assertEquals("USB UnTethered", ShadowToast.getTextOfLatestToast());
		host.waitFor("available icon", () -> host.bubble("Tether").getBitmap() == ImageResources._img_tether_available);
	}

	/**
	 * Touches Tether, picks the second item, types the name into the prompt it opens and presses
	 * OK.
	 */
	private void startHotspot(String name) throws Exception {
		AlertDialog options = open(TetherDialog.class, host.touch("Tether"));
		shadowOf(options).clickOnItem(1);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enter Network Name", shadowOf(prompt).getTitle());
		((EditText) shadowOf(prompt).getView()).setText(name);
		click(prompt, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void hotspotStartsWithTheTypedNameThenTurnsOffAndAnEmptyNameIsAndroid() throws Exception {
		// The Wi-Fi manager is the hotspot-capable phone, so the hotspot's name and state can be
		// read back.
		WifiHotspot.Phone phone = (WifiHotspot.Phone) host.wifi;
		host.show();
		startHotspot("Cafe");
		assertEquals("Wi-Fi Tethered", ShadowToast.getTextOfLatestToast());
		assertEquals("Cafe", phone.hotspotName());
		assertTrue(phone.isHotspotOn());
		// Starting the hotspot switches Wi-Fi off; turning the hotspot off below switches it back
		// on.
		assertFalse(phone.isWifiEnabled());
		assertTrue(host.bubble("Tether").getConn().getIsConnEnabled());
		host.idle(4);

		assertNull(host.touch("Tether"));
		assertEquals("Wifi Hotspot Turned Off", ShadowToast.getTextOfLatestToast());
		assertFalse(phone.isHotspotOn());
		assertTrue(phone.isWifiEnabled());
		assertFalse(host.bubble("Tether").getConn().getIsConnEnabled());
		host.idle(4);

		// An empty name falls back to "Android".
		startHotspot("");
		assertEquals("Android", phone.hotspotName());
	}
}
