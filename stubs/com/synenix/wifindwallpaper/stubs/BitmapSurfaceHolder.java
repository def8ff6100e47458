package com.synenix.wifindwallpaper.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.synenix.wifindwallpaper.Bubble;

import java.lang.reflect.Field;

/**
 * Stand-in for the phone's screen: under Robolectric a wallpaper engine's own SurfaceHolder hands
 * out no canvas, so this holder gives one that draws into a bitmap of the screen's size. Like a
 * display it takes a frame at most every 16 ms; the last posted frame is kept.
 */
public class BitmapSurfaceHolder implements SurfaceHolder {
	private static final long FRAME_MSEC = 16;

	private final Bitmap drawing;
	private final Bitmap screen;
	private final Rect frame;
	private int posted = 0;

	public BitmapSurfaceHolder(int width, int height) {
		drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		frame = new Rect(0, 0, width, height);
	}

	/**
	 * Puts this screen under the engine, as the surface the wallpaper host would give it: the
	 * engine's Bubble draws through the holder it took when the engine was built.
	 */
	public Bubble attachTo(WallpaperService.Engine engine) throws ReflectiveOperationException {
		Field bubbleField = engine.getClass().getDeclaredField("mBubble");
		bubbleField.setAccessible(true);
		Bubble bubble = (Bubble) bubbleField.get(engine);
		Field holderField = Bubble.class.getDeclaredField("mSurfaceHolder");
		holderField.setAccessible(true);
		holderField.set(bubble, this);
		return bubble;
	}

	/** A copy of the last posted frame. */
	public synchronized Bitmap frame() {
		return screen.copy(Bitmap.Config.ARGB_8888, false);
	}

	/** How many frames were posted. */
	public synchronized int postedFrames() {
		return posted;
	}

	@Override
	public Canvas lockCanvas() {
		return lockCanvas(null);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		try {
			Thread.sleep(FRAME_MSEC);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return new Canvas(drawing);
	}

	@Override
	public synchronized void unlockCanvasAndPost(Canvas canvas) {
		new Canvas(screen).drawBitmap(drawing, 0, 0, null);
		posted++;
	}

	@Override
	public Rect getSurfaceFrame() {
		return frame;
	}

	@Override
	public Surface getSurface() {
		return null;
	}

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public void addCallback(Callback callback) {
	}

	@Override
	public void removeCallback(Callback callback) {
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public void setFixedSize(int width, int height) {
	}

	@Override
	public void setSizeFromLayout() {
	}

	@Override
	public void setFormat(int format) {
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}
}
