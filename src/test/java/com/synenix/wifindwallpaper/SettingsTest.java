/*
 * Tests the settings screen against the wallpaper's static state. Before each test a fresh Host
 * resets that state and an engine is created. open builds the activity and idles the main looper.
 * click finds a preference by key among the list rows and clicks it. background samples pixel
 * (5,5) of the custom background only while that background is switched on, and otherwise returns
 * 0. startWallpaper creates a new engine after the in-memory background is cleared, so a test can
 * see whether a choice survives through stored preferences.
 */
package com.synenix.wifindwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListView;

import com.synenix.wifindwallpaper.activity.BubbleSettings;
import com.synenix.wifindwallpaper.activity.ChooseAppBgImage;
import com.synenix.wifindwallpaper.model.NetworkDetails;
import com.synenix.wifindwallpaper.service.ConnInfoCollector;
import com.synenix.wifindwallpaper.utils.BubbleUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
	/**
	 * The colour expected at pixel (5,5) once the second bundled background is chosen.
	 */
	private static final int SUNSET = Color.rgb(0x8E, 0x24, 0x1A);
	/**
	 * Holds the generated PNG files; JUnit removes it after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
		startWallpaper();
	}

	/** The wallpaper (re)starts in a new process, as after a reboot. */
	private void startWallpaper() {
		// Clearing the in-memory background means the new engine can only restore it from stored
		// preferences.
		Bubble.setCustomizeBGImage(null);
		Bubble._mCheckedCustomizeBGImage = false;
		Robolectric.setupService(BubbleWallpaperService.class).onCreateEngine();
	}

	private static BubbleSettings open() {
		BubbleSettings settings = Robolectric.buildActivity(BubbleSettings.class).setup().get();
		// Runs the work posted while the activity was set up, so its list is filled before it is
		// searched.
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}

	private static void click(BubbleSettings settings, String key) {
		ListView list = settings.getListView();
		// The preference screen is shown as list rows, so the row whose preference has the key is
		// found by its position; an absent key fails the test.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(null, i, i);
				// Idles so that work posted by the click has run before the caller asserts.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no item " + key);
	}

	private static boolean checked(BubbleSettings settings, String key) {
		// Assumes the key names a checkbox preference; any other type throws ClassCastException.
		return ((CheckBoxPreference) settings.findPreference(key)).isChecked();
	}

	private static int background() {
		Bitmap bg = Bubble.customizeBGImage();
		// Returns 0 both when the custom background is off and when no image is loaded, so either
		// case reads as no custom background.
		return Bubble._mCheckedCustomizeBGImage && bg != null ? bg.getPixel(5, 5) : 0;
	}

	@Test
	public void wifiBoxShowsAndSwitchesWifi() {
		// Wi-Fi is off before the screen opens, so the box starts unchecked; reopening at the end
		// shows that the box follows the radio.
		host.wifi.setWifiEnabled(false);
		BubbleSettings settings = open();
		assertFalse(checked(settings, "wifiPref"));
		click(settings, "wifiPref");
		assertTrue(host.wifi.isWifiEnabled());
		click(settings, "wifiPref");
		assertFalse(host.wifi.isWifiEnabled());
		assertFalse(checked(open(), "wifiPref"));
	}

	@Test
	public void bluetoothBoxShowsOrHidesTheBluetoothBubble() {
		BubbleSettings settings = open();
		// Starts checked because Host sets showBTBubbleToUI to true.
		assertTrue(checked(settings, "blueToothPref"));
		click(settings, "blueToothPref");
		assertFalse(ConnInfoCollector.showBTBubbleToUI);
		// A new collector rebuilds the connection list; with the box off it has no Bluetooth
		// entry, and with it on Bluetooth is the second entry.
		new ConnInfoCollector(host.app);
		for (NetworkDetails nd : Bubble._mAvailableConnList) {
			assertFalse("Bluetooth".equals(nd.getNetworkName()));
		}
		click(settings, "blueToothPref");
		new ConnInfoCollector(host.app);
		assertEquals("Bluetooth", Bubble._mAvailableConnList.get(1).getNetworkName());
	}

	/**
	 * Writes a solid-colour PNG of the given size into the temporary folder.
	 */
	private File png(String name, int width, int height, int color) throws Exception {
		File file = folder.newFile(name);
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		image.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void pickedImageBecomesTheBackgroundAndStays() throws Exception {
		File picked = png("picked.png", 400, 300, Color.rgb(0x20, 0x80, 0x40));
		BubbleSettings settings = open();
		click(settings, "useImagePref");
		click(settings, "bgUserImagePathPref");
		// The pick request is kept and answered several times below.
		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		// A cancelled pick leaves the background off.
		shadowOf(settings).receiveResult(pick, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, background());

		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.rgb(0x20, 0x80, 0x40), background());
		// The file path is stored under the preference key, which is what a restart reads back.
		assertEquals(picked.getPath(), BubbleUtil.getStringFromPreference(host.app, "bgUserImagePathPref"));

		startWallpaper();
		assertEquals(Color.rgb(0x20, 0x80, 0x40), background());

		// Unchecking the image box switches the background off at once.
		click(settings, "useImagePref");
		assertEquals(0, background());

		// An image that already has the screen's height is used as it is.
		click(settings, "useImagePref");
		// An image exactly the screen's height at twice its width is a second case, answered
		// through the same request.
		File screenSized = png("screen.png", Bubble._mScreenWidth * 2, Bubble._mScreenHeight, Color.BLUE);
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(screenSized)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.BLUE, background());
	}

	@Test
	public void bundledBackgroundIsChosenFromThumbnailsAndStays() {
		BubbleSettings settings = open();
		click(settings, "useImagePref");
		click(settings, "useAppImagePref");
		Intent started = shadowOf(settings).getNextStartedActivity();
		ChooseAppBgImage chooser = Robolectric.buildActivity(ChooseAppBgImage.class, started).setup().get();
		ListView list = chooser.findViewById(R.id.list);
		// Two bundled thumbnails; clicking index 1 closes the chooser, applies the image and
		// stores 1 as the chosen resource.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		assertTrue(chooser.isFinishing());
		assertEquals(SUNSET, background());
		assertEquals(1, BubbleUtil.getIntFromPreference(host.app, "bgAppImageResPref"));

		startWallpaper();
		assertEquals(SUNSET, background());
	}

	@Test
	public void authorEntryOpensTheAuthorsPage() {
		BubbleSettings settings = open();
		click(settings, "authorPref");
		// The author entry starts a view intent; no activity is launched for it.
		Intent browser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://www.studio.example"), browser.getData());
	}
}
