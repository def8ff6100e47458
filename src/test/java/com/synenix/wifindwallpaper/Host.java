package com.synenix.wifindwallpaper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.synenix.wifindwallpaper.model.ClownBubble;
import com.synenix.wifindwallpaper.model.NetworkDetails;
import com.synenix.wifindwallpaper.service.ConnInfoCollector;
import com.synenix.wifindwallpaper.stubs.BitmapSurfaceHolder;
import com.synenix.wifindwallpaper.stubs.WifiRadio;
import com.synenix.wifindwallpaper.utils.TetheringUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Plays the wallpaper's host for the tests, as the picker and the phone do; as a rule it hides the
 * wallpaper after each test.
 */
final class Host extends ExternalResource {
	final Application app = RuntimeEnvironment.getApplication();
	final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	BubbleWallpaperService service;
	WallpaperService.Engine engine;
	BitmapSurfaceHolder screen;
	Bubble bubble;

	/** A new process: the app's static state starts over. */
	Host() {
		Bubble._mClownBubbleList.clear();
		Bubble._mAvailableConnList.clear();
		Bubble.setCustomizeBGImage(null);
		Bubble._mCheckedCustomizeBGImage = false;
		ConnInfoCollector.showBTBubbleToUI = true;
		TetheringUtils.networkDetails = new NetworkDetails();
	}

	void networks(String... networks) {
		WifiRadio.find(app, Arrays.asList(networks));
	}

	/** The picker's steps: engine, surface, visible; then waits for the collector's first scan. */
	Host show() throws Exception {
		service = Robolectric.setupService(BubbleWallpaperService.class);
		engine = service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		screen = new BitmapSurfaceHolder(Bubble._mScreenWidth, Bubble._mScreenHeight);
		bubble = screen.attachTo(engine);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, Bubble._mScreenWidth, Bubble._mScreenHeight);
		engine.onVisibilityChanged(true);
		idle(1);
		return this;
	}

	@Override
	protected void after() {
		try {
			hide();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	void hide() throws InterruptedException {
		if (engine != null) {
			engine.onVisibilityChanged(false);
			engine.onDestroy();
			engine = null;
			Thread.sleep(100);
		}
	}

	/** Runs the main looper for the given seconds of its clock. */
	void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Waits up to 20 s of real time for the drawing thread, moving the main looper on. */
	void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(100);
		}
		fail("never came: " + what);
	}

	ClownBubble bubble(String name) {
		for (ClownBubble cb : Bubble._mClownBubbleList) {
			if (name.equals(cb.getConn().getNetworkName())) {
				return cb;
			}
		}
		return null;
	}

	/** True when no other bubble's box reaches within 10 px of this bubble's centre. */
	private static boolean alone(ClownBubble cb) {
		for (ClownBubble other : Bubble._mClownBubbleList) {
			if (other != cb && new BubbleThread().isOverlapping(cb.getX(), cb.getY(), other)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Waits for the bubble to float clear of the others, touches its centre and returns the
	 * activity this started, if any.
	 */
	Intent touch(String name) throws InterruptedException {
		waitFor(name, () -> bubble(name) != null && alone(bubble(name)));
		ClownBubble cb = bubble(name);
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cb.getX(), cb.getY(), 0));
		return shadowOf(app).getNextStartedActivity();
	}
}
