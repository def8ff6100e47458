/*
 * Runs a live wallpaper in which each engine owns a Bubble that it draws through a BubbleThread,
 * while all engines share one lazily created ConnInfoCollector. The service counts live engines so
 * that the collector is started once and stopped only when at most one engine is left. An engine
 * starts its thread and the collector when its surface is created or it becomes visible, and stops
 * them when it is hidden or destroyed. Surface size goes into static fields that onOffsetsChanged
 * uses to turn scroll fractions into pixel offsets, and touch-down events are passed to the
 * Bubble.
 */
package com.synenix.wifindwallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.synenix.wifindwallpaper.service.ConnInfoCollector;
import com.synenix.wifindwallpaper.utils.Log;

public class BubbleWallpaperService extends WallpaperService {
	private static String TAG = "UtilityWallPaper";
	public static final String SHARED_PREFS_NAME = "bubblesettings";
	/**
	 * These are written by whichever engine last got onSurfaceChanged, and stay 0 until the first
	 * surface change.
	 */
	public static int _mScreenWidth = 0;
	public static int _mScreenHeight = 0;
	
	private ConnInfoCollector mConnInfoCollector = null;
	/**
	 * This is raised in onCreateEngine and lowered from each engine's onDestroy, so it counts
	 * engines created and not yet destroyed, including the one that is calling.
	 */
	private int mEngineCount = 0;
	

	@Override
	public void onCreate() {
		super.onCreate();	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mConnInfoCollector != null) {
			mConnInfoCollector.stop();
		}
	}
	
	public void startConnInfoCollector() {
		// The collector is built once with the base context and then reused by every later engine.
		if (mConnInfoCollector == null) {
			mConnInfoCollector = new ConnInfoCollector(getBaseContext());
		}
		// A second engine finds the collector already running and only forces a scan: the first
		// engine sees count 1 and calls start, while a second sees count 2 and calls forceScan.
		if ((mEngineCount > 1) && (mConnInfoCollector.isRunning())) {
			refreshConnInfo();
		} else {
			mConnInfoCollector.start();			
		}
	}
	
	public void stopConnInfoCollector() {
		// With two engines alive the count is 2, so hiding one leaves the collector running for
		// the other.
		if ((mConnInfoCollector != null) && (mEngineCount <= 1)) {
			mConnInfoCollector.stop();
		}
	}
	
	public void refreshConnInfo() {
		if (mConnInfoCollector != null) {
			mConnInfoCollector.forceScan();
		}
	}

	@Override
	public Engine onCreateEngine() {
		// The engine is counted before it exists, so startConnInfoCollector sees this engine in
		// the count.
		++mEngineCount;
		return new WallPaperEngine();
	}
	
	public void onDestroyEngine() {
		--mEngineCount;
	}
	

	// Wallpaper Service Engine
	class WallPaperEngine extends Engine {
		/**
		 * This is true between onSurfaceCreated and onSurfaceDestroyed, and it gates
		 * visibility-driven start and stop.
		 */
		private Boolean mIsSurcfaceCreated = false;
		/**
		 * Null means no thread is running, which makes repeated start or stop calls do nothing.
		 */
		private BubbleThread mBubbleThread = null;
		private Bubble mBubble;
		
		public WallPaperEngine() {
			super();
			mBubble = new Bubble();
			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			SurfaceHolder holder = getSurfaceHolder();
			mBubble.initialize(BubbleWallpaperService.this.getBaseContext(),holder,wm);
			Log.d(TAG, "Engine constr: " + this + " Holder: " + holder);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			Log.d(TAG, "Engine onCreate: " + this + " Holder: " + surfaceHolder);
			setTouchEventsEnabled(true);
		}
		
		@Override
		public void onDestroy() {
			Log.d(TAG, "Engine onDestroy: " + this);
			super.onDestroy();
			//Cancels mBubbleThread for good
			stopAppThreads();
			// The count is lowered only after stopAppThreads. With two engines, stopping first
			// sees 2 and keeps the collector running; lowering first would make it 1 and stop the
			// collector while the other engine still uses it.
			onDestroyEngine();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			Log.d(TAG, "Engine onVisibilityChanged: " + this + "IsSurface: " + mIsSurcfaceCreated);
			// Visibility changes that arrive before the surface exists are ignored, and
			// onSurfaceCreated starts the threads itself.
			if (mIsSurcfaceCreated) {
				if (visible) {
					startAppThreads();
				} else {
					stopAppThreads();
				}
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			// Only ACTION_DOWN is forwarded, and the in-progress flag is set before the Bubble
			// handles the event.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mBubble._mIsTouchedInProgress = true;
				mBubble.handleTouchEvent(event);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder,
				int format, int width, int height) {
			Log.d(TAG, "Engine onSurfaceChanged: " + this + " Holder: " + holder);
			super.onSurfaceChanged(holder, format, width, height);
			_mScreenHeight = height;
			_mScreenWidth = width;
			mBubble.markSurfaceValid();
			
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			Log.d(TAG, "Engine onSurfaceCreated: " + this + " Holder: " + holder);
			super.onSurfaceCreated(holder);
			Log.i(TAG, "Surface Created Called ");
			mIsSurcfaceCreated = true;
			mBubble.markSurfaceValid();
			startAppThreads();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			Log.d(TAG, "Engine onSurfaceDestroyed: " + this + " Holder: " + holder);
			super.onSurfaceDestroyed(holder);
			Log.i(TAG, "Surface Destroyed Called ");
			mIsSurcfaceCreated = false;
			// The threads keep running here; only the Bubble is told that the surface is gone.
			mBubble.markSurfaceInvalid();
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xStep, float yStep, int xPixels, int yPixels) {
			mBubble.mXOff = xOffset;
			mBubble.mYOff = yOffset;
			Bitmap bg = mBubble.backgroundImage();
			if (bg != null) {
				// An offset from 0 to 1 maps to a shift from 0 to (screen - image). For example, a
				// 1080 screen with a 2160 image and xOffset 0.5 gives (int)(0.5 * -1080) = -540.
				mBubble.mXOffPix = (int)(mBubble.mXOff * (_mScreenWidth - bg.getWidth()));
				mBubble.mYOffPix = (int)(mBubble.mYOff * (_mScreenHeight - bg.getHeight()));
			}
			mBubble.render();
		}
		
		private void startAppThreads() {
			Log.d(TAG, "Engine startAppThread: " + this);
			// The null guard keeps a second thread from being made and keeps the collector from
			// being started twice.
			if (mBubbleThread == null) {
				startConnInfoCollector();
				mBubbleThread = new BubbleThread(mBubble);
				mBubbleThread.switchOn();
			}
		}
		
		private void stopAppThreads() {
			Log.d(TAG, "Engine stopAppThread: " + this);
			if (mBubbleThread != null) {
				// The collector is stopped before the thread is destroyed and its reference
				// cleared.
				stopConnInfoCollector();
				mBubbleThread.destroy();
				mBubbleThread = null;
			}
		}
	}
}
