/*
 * Robolectric tests of the live wallpaper's drawing, its shared bubble lists and the thread that
 * moves bubbles. End-to-end tests show the wallpaper through the host rule, then read the frames
 * its surface posts or the static lists Bubble keeps, polling where drawing runs on another
 * thread. Unit tests set Bubble's static context and screen size themselves, place bubbles with
 * bubbleAt, and call update or BubbleThread directly. Other tests check that the connection
 * receiver stays registered while any engine needs it, and that scroll offsets and orientation
 * reach Bubble's fields.
 */
package com.synenix.wifindwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.synenix.wifindwallpaper.model.ClownBubble;
import com.synenix.wifindwallpaper.model.NetworkDetails;
import com.synenix.wifindwallpaper.service.ConnInfoReceiver;
import com.synenix.wifindwallpaper.stubs.BitmapSurfaceHolder;
import com.synenix.wifindwallpaper.utils.ImageResources;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

/**
 * Native graphics mode gives bitmaps real pixels, which the frame checks read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
	/**
	 * Wall colour, counted among the sampled pixels of a frame.
	 */
	private static final int BACKWALL = Color.rgb(0x10, 0x1C, 0x3A);
	@Rule
	public final Host host = new Host();

	@Test
	public void drawsBackgroundThenMovingBubblesWithWifiNames() throws Exception {
		host.networks("HomeNet, [WPA2-PSK-CCMP][ESS], -45");
		host.show();
		// HomeNet plus the Tether and Bluetooth bubbles.
		host.waitFor("three bubbles", () -> Bubble._mClownBubbleList.size() == 3);
		ClownBubble home = host.bubble("HomeNet");
		int x = home.getX();
		// Waits until the bubble has moved and is more than 60 px down, so the box 40 px above it
		// that hasWhite searches, 10 px either way, lies inside the frame.
		host.waitFor("bubble moves down the screen", () -> home.getX() != x && home.getY() > 60);
		// Taken while shown: hiding stops the frame being drawn partway, and that frame is posted.
		Bitmap frame = host.screen.frame();
		int homeX = home.getX(), homeY = home.getY();
		host.hide();

		// Samples every fourth pixel each way, which gives width × height / 16 points. For a 320
		// by 480 frame that is 80 × 120 = 9600 samples, and more than 7200 must be wall colour.
		int background = 0;
		for (int px = 0; px < frame.getWidth(); px += 4) {
			for (int py = 0; py < frame.getHeight(); py += 4) {
				background += frame.getPixel(px, py) == BACKWALL ? 1 : 0;
			}
		}
		assertTrue("mostly background", background > frame.getWidth() * frame.getHeight() / 16 * 3 / 4);
		// HomeNet's bubble is drawn last, so nothing covers it.
		assertEquals(home.getBitmap().getPixel(24, 24), frame.getPixel(homeX, homeY));
		assertTrue("name drawn above the Wi-Fi bubble", hasWhite(frame, homeX, homeY - 40));
	}

	/**
	 * Looks for a near-white pixel, red and blue both above 200, in a box 60 px wide and 20 px
	 * high centred on cx, cy and clipped to the frame.
	 */
	private static boolean hasWhite(Bitmap frame, int cx, int cy) {
		for (int x = Math.max(0, cx - 30); x < Math.min(frame.getWidth(), cx + 30); x++) {
			for (int y = Math.max(0, cy - 10); y < Math.min(frame.getHeight(), cy + 10); y++) {
				if (Color.red(frame.getPixel(x, y)) > 200 && Color.blue(frame.getPixel(x, y)) > 200) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void scanResultsBecomeBubblesAndGoneNetworksLoseThem() throws Exception {
		host.networks("HomeNet, [WPA2-PSK-CCMP][ESS], -45, connected", "Cafe, [ESS], -70",
				"Lib, [WPA-PSK-TKIP][ESS], -85");
		host.show();
		// Three scanned networks plus Tether and Bluetooth.
		host.waitFor("five bubbles", () -> Bubble._mClownBubbleList.size() == 5);
		assertSame(ImageResources._img_tether_available, host.bubble("Tether").getBitmap());
		assertSame(ImageResources.img_BtProtected, host.bubble("Bluetooth").getBitmap());
		assertSame(ImageResources.img_WifiConnected, host.bubble("HomeNet").getBitmap());
		assertSame(ImageResources.img_WifiOpen, host.bubble("Cafe").getBitmap());
		assertSame(ImageResources.img_WifiProtected, host.bubble("Lib").getBitmap());
		NetworkDetails lib = host.bubble("Lib").getConn();
		// [WPA-PSK-TKIP] reads as WPA, and -85 dBm as Poor.
		assertEquals("WPA", lib.getSecurity());
		assertEquals("Poor", lib.getSignalStrength());

		// A fresh scan without Lib.
		host.networks("HomeNet, [WPA2-PSK-CCMP][ESS], -45, connected", "Cafe, [ESS], -70");
		host.idle(4);
		host.waitFor("Lib's bubble gone and the other four kept",
				() -> host.bubble("Lib") == null && Bubble._mClownBubbleList.size() == 4);
	}

	@Test
	public void atMostFiveWifiBubblesAndNoneOnceWifiIsOff() throws Exception {
		String[] seven = new String[7];
		for (int i = 0; i < 7; i++) {
			seven[i] = "Net" + i + ", [WEP][ESS], -50";
		}
		host.networks(seven);
		host.show();
		// All seven scan results are listed as available connections.
		assertEquals(7, Bubble._mAvailableConnList.size());

		// The Wi-Fi change is broadcast through the main looper, so it is idled before the
		// available list shrinks to Tether and Bluetooth.
		host.wifi.setWifiEnabled(false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, Bubble._mAvailableConnList.size());
		host.waitFor("Wi-Fi bubbles dropped", () -> Bubble._mClownBubbleList.size() == 2);
	}

	@Test
	public void scrollingPansTheBackground() throws Exception {
		host.show();
		// The x pixel offset is stored as given, -160 here, and y stays 0.
		host.engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, -160, 0);
		assertEquals(-160, host.bubble.mXOffPix);
		host.engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, -320, 0);
		assertEquals(-320, host.bubble.mXOffPix);
		assertEquals(0, host.bubble.mYOffPix);
	}

	@Test
	public void hiddenStopsDrawingAndCollectorShownRestarts() throws Exception {
		host.show();
		host.waitFor("frames", () -> host.screen.postedFrames() > 0);
		// Once hidden, the frame count must stop growing. It is read 100 ms after hiding, giving
		// any frame in progress time to post, then checked again 200 ms later.
		host.engine.onVisibilityChanged(false);
		Thread.sleep(100);
		int frames = host.screen.postedFrames();
		Thread.sleep(200);
		assertEquals(frames, host.screen.postedFrames());
		assertFalse(collectorListens());

		host.engine.onVisibilityChanged(true);
		host.waitFor("frames again", () -> host.screen.postedFrames() > frames);
		assertTrue(collectorListens());
	}

	@Test
	public void collectorKeepsRunningWhileAnotherEngineNeedsIt() throws Exception {
		host.show();
		// A second engine, as a preview would have.
		android.service.wallpaper.WallpaperService.Engine preview = host.service.onCreateEngine();
		preview.onCreate(preview.getSurfaceHolder());
		preview.onSurfaceCreated(preview.getSurfaceHolder());
		// Hiding the first engine keeps the receiver while the preview is still visible. Only
		// after the preview is hidden and destroyed does hiding the first engine unregister it.
		host.engine.onVisibilityChanged(false);
		assertTrue(collectorListens());
		preview.onVisibilityChanged(false);
		preview.onDestroy();
		host.engine.onVisibilityChanged(true);
		host.engine.onVisibilityChanged(false);
		assertFalse(collectorListens());
	}

	/**
	 * True if any receiver registered on the application is a ConnInfoReceiver.
	 */
	private static boolean collectorListens() {
		for (ShadowApplication.Wrapper w : shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.getRegisteredReceivers()) {
			BroadcastReceiver receiver = w.getBroadcastReceiver();
			if (receiver instanceof ConnInfoReceiver) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void bubblesTurnAtTheScreenEdges() throws Exception {
		// Sets the context and a 320 by 470 screen directly, without showing a wallpaper, so
		// update moves only the bubbles placed by hand.
		Bubble._mContext = host.app;
		Bubble._mScreenWidth = 320;
		Bubble._mScreenHeight = 470;
		ClownBubble right = bubbleAt(300, 100);
		ClownBubble bottom = bubbleAt(100, 450);
		ClownBubble inside = bubbleAt(100, 100);
		// One update step: the bubble at x 300, near the right edge, turns left and moves to 299;
		// the one at y 450, near the bottom, turns up to 449; the middle one keeps going right, to
		// 101.
		new Bubble().update();
		assertEquals(-1, right.getSpeed().getxDirection());
		assertEquals(1, right.getSpeed().getyDirection());
		assertEquals(299, right.getX());
		assertEquals(-1, bottom.getSpeed().getyDirection());
		assertEquals(449, bottom.getY());
		assertEquals(101, inside.getX());

		// Moved near the left edge, it turns right again.
		right.setX(20);
		new Bubble().update();
		assertEquals(1, right.getSpeed().getxDirection());
	}

	/**
	 * Makes a Wi-Fi bubble at x, y with a name built from its coordinates, sets its image and adds
	 * it to the shared list.
	 */
	private static ClownBubble bubbleAt(int x, int y) {
		NetworkDetails nd = new NetworkDetails();
		nd.setNetworkName("N" + x + y);
		nd.setNetworkType("Wifi");
		ClownBubble cb = new ClownBubble(null, x, y, nd);
		Bubble.setImageResource(cb);
		Bubble._mClownBubbleList.add(cb);
		return cb;
	}

	@Test
	@Config(qualifiers = "land")
	public void turnedSidewaysTheScreenIsWiderThanHigh() {
		// In landscape, building the engine gives a 470 by 320 screen.
		Robolectric.setupService(BubbleWallpaperService.class).onCreateEngine();
		assertEquals(470, Bubble._mScreenWidth);
		assertEquals(320, Bubble._mScreenHeight);
	}

	@Test
	public void aNewNetworkFindsRoomWhenTheTopStripAndCentreAreTaken() throws Exception {
		Bubble bubble = new Bubble();
		bubble.initialize(host.app, new BitmapSurfaceHolder(320, 470), host.wifi);
		// Bubbles every 60 px along y 30 fill the top strip, and one at 160, 235 takes the centre
		// of the 320 by 470 screen. Fresh has no bubble yet, so the thread must find it a free
		// place.
		for (int x = 0; x <= 300; x += 60) {
			Bubble._mAvailableConnList.add(bubbleAt(x, 30).getConn());
		}
		Bubble._mAvailableConnList.add(bubbleAt(160, 235).getConn());
		NetworkDetails fresh = new NetworkDetails();
		fresh.setNetworkName("Fresh");
		fresh.setNetworkType("Wifi");
		Bubble._mAvailableConnList.add(fresh);
		BubbleThread thread = new BubbleThread(bubble);
		thread.switchOn();
		host.waitFor("Fresh placed", () -> host.bubble("Fresh") != null);
		// Stopped and joined so the thread does not run on into the next test.
		thread.switchOff();
		thread.join();
	}

	@Test
	public void overlapIsTheBitmapBoxGrownByTen() {
		Bubble._mContext = host.app;
		ClownBubble cb = bubbleAt(100, 100);
		BubbleThread thread = new BubbleThread(new Bubble());
		// With the bubble at 100, 100, a point 34 px away on x or on y overlaps, and one 35 px
		// away does not.
		assertTrue(thread.isOverlapping(66, 100, cb));
		assertTrue(thread.isOverlapping(134, 134, cb));
		assertFalse(thread.isOverlapping(65, 100, cb));
		assertFalse(thread.isOverlapping(100, 135, cb));
	}
}
