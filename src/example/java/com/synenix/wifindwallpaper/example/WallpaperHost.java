package com.synenix.wifindwallpaper.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.Preference;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.EditText;
import android.widget.ListView;

import com.synenix.wifindwallpaper.Bubble;
import com.synenix.wifindwallpaper.BubbleThread;
import com.synenix.wifindwallpaper.BubbleWallpaperService;
import com.synenix.wifindwallpaper.R;
import com.synenix.wifindwallpaper.activity.BubbleSettings;
import com.synenix.wifindwallpaper.activity.ChooseAppBgImage;
import com.synenix.wifindwallpaper.model.ClownBubble;
import com.synenix.wifindwallpaper.model.NetworkDetails;
import com.synenix.wifindwallpaper.service.ConnInfoCollector;
import com.synenix.wifindwallpaper.stubs.BitmapSurfaceHolder;
import com.synenix.wifindwallpaper.stubs.WifiHotspot;
import com.synenix.wifindwallpaper.stubs.WifiRadio;
import com.synenix.wifindwallpaper.utils.ImageResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Plays the wallpaper's host, as the wallpaper picker and the phone do: creates
 * BubbleWallpaperService and its engine, gives it a screen, plays the Wi-Fi radio from a text file,
 * runs the main looper, then writes the frame the engine drew and lists its bubbles. Optionally
 * opens the settings screen and clicks its entries, and touches a bubble by name, opens what that
 * starts and picks an option in its dialog.
 *
 * Properties: networks (input file), frame (PNG to write), seconds (main looper time), scroll
 * (home screen offset, 0 to 1), settings
 * (entry keys), pick (image file), thumbnail (index), touch (bubble names, touched in order),
 * choose (an item index, or Connect / Cancel), password, name (the hotspot's, empty if left out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperHost {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WifiRadio.find(app, Files.readAllLines(Paths.get(System.getProperty("networks", "src/example/networks.txt"))));

		BubbleWallpaperService service = Robolectric.setupService(BubbleWallpaperService.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		BitmapSurfaceHolder screen = new BitmapSurfaceHolder(Bubble._mScreenWidth, Bubble._mScreenHeight);
		Bubble bubble = screen.attachTo(engine);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, Bubble._mScreenWidth, Bubble._mScreenHeight);
		engine.onVisibilityChanged(true);
		runMainLooper(Integer.getInteger("seconds", 6));
		String settings = System.getProperty("settings");
		if (settings != null) {
			openSettings(app, settings.split(","));
			runMainLooper(5);
		}

		String scroll = System.getProperty("scroll");
		if (scroll != null) {
			engine.onOffsetsChanged(Float.parseFloat(scroll), 0f, 0.25f, 0f, 0, 0);
			System.out.println("Scrolled to " + scroll + ": background drawn at x=" + bubble.mXOffPix);
		}
		String framePath = System.getProperty("frame", "target/wallpaper.png");
		try (OutputStream out = new FileOutputStream(framePath)) {
			screen.frame().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Frame " + Bubble._mScreenWidth + "x" + Bubble._mScreenHeight + " written to " + framePath);
		for (ClownBubble cb : Bubble._mClownBubbleList) {
			System.out.println("Bubble " + describe(cb));
		}

		String touch = System.getProperty("touch");
		if (touch != null) {
			for (String name : touch.split(",")) {
				touchBubble(app, engine, name);
			}
		}
		engine.onVisibilityChanged(false);
		Thread.sleep(100);
		int frames = screen.postedFrames();
		Thread.sleep(500);
		System.out.println("Hidden: " + (screen.postedFrames() - frames) + " frames drawn in the next 0.5 s");
		engine.onDestroy();
	}

	/** Main looper time moves on a second at a time while the drawing thread runs for real. */
	private static void runMainLooper(int seconds) throws InterruptedException {
		for (int i = 0; i < seconds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(300);
		}
	}

	/**
	 * Opens the settings screen as the picker's Settings button does and clicks the entries in
	 * order. The gallery answers a pick with the "pick" file (or is cancelled without it); in the
	 * bundled backgrounds the "thumbnail" index is clicked.
	 */
	private static void openSettings(Application app, String[] keys) {
		BubbleSettings settings = Robolectric.buildActivity(BubbleSettings.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = settings.getListView();
		for (String key : keys) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object item = list.getAdapter().getItem(i);
				if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
					list.performItemClick(null, i, i);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("Settings: clicked " + key);
			IntentForResult forResult = shadowOf(settings).getNextStartedActivityForResult();
			Intent started = forResult != null ? forResult.intent : shadowOf(settings).getNextStartedActivity();
			if (started == null) {
				continue;
			}
			System.out.println("  started " + started);
			String pick = System.getProperty("pick");
			if (Intent.ACTION_GET_CONTENT.equals(started.getAction())) {
				shadowOf(settings).receiveResult(started, pick == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
						pick == null ? null : new Intent().setData(Uri.fromFile(new File(pick).getAbsoluteFile())));
				shadowOf(Looper.getMainLooper()).idle();
			} else if (started.getComponent() != null && System.getProperty("thumbnail") != null) {
				ChooseAppBgImage chooser = Robolectric.buildActivity(ChooseAppBgImage.class, started).setup().get();
				int index = Integer.getInteger("thumbnail");
				((ListView) chooser.findViewById(R.id.list)).performItemClick(null, index, index);
				System.out.println("  thumbnail " + index + " clicked");
			}
		}
		shadowOf(app).clearNextStartedActivities();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		System.out.println("Settings: Wi-Fi " + (wifi.isWifiEnabled() ? "on" : "off") + ", Bluetooth bubble "
				+ (ConnInfoCollector.showBTBubbleToUI ? "shown" : "hidden") + ", background "
				+ (Bubble._mCheckedCustomizeBGImage && Bubble.customizeBGImage() != null ? "own or bundled image"
						: "bundled wall"));
	}

	private static ClownBubble bubbleNamed(String name) {
		ClownBubble target = null;
		for (ClownBubble cb : Bubble._mClownBubbleList) {
			if (name.equals(cb.getConn().getNetworkName())) {
				target = cb;
			}
		}
		return target;
	}

	/** The bubble whose box reaches within 10 px of this bubble's centre, or null when it is clear. */
	private static ClownBubble covering(ClownBubble target) {
		for (ClownBubble cb : Bubble._mClownBubbleList) {
			if (cb != target && new BubbleThread().isOverlapping(target.getX(), target.getY(), cb)) {
				return cb;
			}
		}
		return null;
	}

	/**
	 * Touches the bubble as a person would: once it floats clear of the others. Two bubbles that
	 * meet moving the same way stay together, so after 10 s the side of it that shows is touched.
	 */
	private static void touchBubble(Application app, WallpaperService.Engine engine, String name) throws Exception {
		ClownBubble target = bubbleNamed(name), other = null;
		for (int i = 0; target != null && (other = covering(target)) != null; i++) {
			if (i == 100) {
				System.out.println(name + " floats with " + other.getConn().getNetworkName()
						+ "; touching the side of it that shows");
				break;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(100);
			target = bubbleNamed(name);
		}
		if (target == null) {
			System.out.println("No bubble named " + name);
			return;
		}
		int x = target.getX(), y = target.getY();
		if (other != null) {
			x += 20 * Integer.signum(x - other.getX());
			y += 20 * Integer.signum(y - other.getY());
		}
		int toasts = ShadowToast.shownToastCount();
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		System.out.println("Touched " + name);
		Intent started = shadowOf(app).getNextStartedActivity();
		if (started != null) {
			System.out.println("Started " + started.getComponent().getClassName());
			if (started.getExtras() != null) {
				for (String key : started.getExtras().keySet()) {
					Object value = started.getExtras().get(key);
					System.out.println("  extra " + key + ": "
							+ (value instanceof NetworkDetails ? describe((NetworkDetails) value) : value));
				}
			}
			openDialog(started);
		}
		runMainLooper(1);
		if (ShadowToast.shownToastCount() > toasts) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		System.out.println("Bluetooth " + (bt.isEnabled() ? "on" : "off") + ", bubble " + describe(target));
		WifiHotspot.Phone wifi = (WifiHotspot.Phone) app.getSystemService(Context.WIFI_SERVICE);
		System.out.println("Wi-Fi " + (wifi.isWifiEnabled() ? "on" : "off") + ", hotspot "
				+ (wifi.hotspotName() == null ? "none" : wifi.hotspotName() + (wifi.isHotspotOn() ? " on" : " off")));
		for (WifiConfiguration wc : wifi.getConfiguredNetworks()) {
			System.out.println("Wi-Fi network added: " + wc.SSID + " key " + wc.preSharedKey);
		}
	}

	/** Android opens the started activity; the option named by "choose" is then picked. */
	@SuppressWarnings("unchecked")
	private static void openDialog(Intent started) throws Exception {
		Class<? extends android.app.Activity> activity = (Class<? extends android.app.Activity>) Class
				.forName(started.getComponent().getClassName());
		Robolectric.buildActivity(activity, started).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null) {
			return;
		}
		ShadowAlertDialog shown = shadowOf(dialog);
		System.out.println("Dialog: " + shown.getTitle());
		if (dialog.getListView() != null) {
			for (int i = 0; i < shown.getItems().length; i++) {
				System.out.println("  " + i + ": " + shown.getItems()[i]);
			}
		}
		String choose = System.getProperty("choose");
		if (choose == null) {
			return;
		}
		if (choose.matches("\\d+")) {
			shown.clickOnItem(Integer.parseInt(choose));
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			if (prompt != dialog) {
				System.out.println("Dialog: " + shadowOf(prompt).getTitle());
				((EditText) shadowOf(prompt).getView()).setText(System.getProperty("name", ""));
				prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				System.out.println("Named \"" + System.getProperty("name", "") + "\"");
			}
		} else {
			EditText password = (EditText) dialog.findViewById(R.id.password);
			if (password != null) {
				password.setText(System.getProperty("password", ""));
			}
			int button = "Connect".equals(choose) ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE;
			dialog.getButton(button).performClick();
		}
		System.out.println("Chose " + choose);
	}

	private static String describe(ClownBubble cb) {
		String icon = "none";
		for (Field f : ImageResources.class.getFields()) {
			try {
				if (f.get(null) == cb.getBitmap()) {
					icon = f.getName();
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return describe(cb.getConn()) + " icon=" + icon + " x=" + cb.getX() + " y=" + cb.getY();
	}

	private static String describe(NetworkDetails nd) {
		return nd == null ? "none" : nd.getNetworkName() + " [" + nd.getNetworkType() + "] security="
				+ nd.getSecurity() + " strength=" + nd.getSignalStrength() + " connected=" + nd.isConnected()
				+ " enabled=" + nd.getIsConnEnabled();
	}
}
