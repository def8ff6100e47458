/*
 * Keeps the live wallpaper's shared drawing state and draws one frame. A frame is a background
 * bitmap shifted by the scroll offsets, then every bubble in the static list after it has bounced
 * off the screen edges. The background is the customized image once one is loaded, otherwise the
 * bundled resource. initialize must run first, because the loaders, scaleBgBitmap and the default
 * bubbles read the context and screen size it stores. The bubble and network lists are static, so
 * all Bubble instances and BubbleThread share them. A user image that cannot be decoded is retried
 * once, a minute later, through a Handler that runs this object.
 */
package com.synenix.wifindwallpaper;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.synenix.wifindwallpaper.model.ClownBubble;
import com.synenix.wifindwallpaper.model.NetworkDetails;
import com.synenix.wifindwallpaper.utils.BubbleUtil;
import com.synenix.wifindwallpaper.utils.ImageResources;
import com.synenix.wifindwallpaper.utils.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class Bubble implements Runnable {
	private static final String TAG = Bubble.class.getSimpleName();

	private static Bitmap _mBackgroundImage = null;
	private static Bitmap _mCustomizeBGImage = null;
	/**
	 * Set true only after a custom image has been stored; renderBackGround uses the custom image
	 * only when this flag is true and the image is non-null.
	 */
	public static Boolean _mCheckedCustomizeBGImage = false;

	public static int _mScreenHeight;
	public static int _mScreenWidth;
	public static int _mOrientation;
	public static Context _mContext = null;

	/**
	 * Copy-on-write, so update, render and touch handling iterate a snapshot while BubbleThread
	 * clears and refills the list, without ConcurrentModificationException.
	 */
	public static List<ClownBubble> _mClownBubbleList = new CopyOnWriteArrayList<ClownBubble>();
	/**
	 * BubbleThread matches these entries to bubbles by network name on every pass.
	 */
	public static List<NetworkDetails> _mAvailableConnList = new Vector<NetworkDetails>();

	public static Boolean _mIsNetworkModified = false;
	public static Boolean _mIsScanningProgress = true;
	public static Boolean _mIsTouchedInProgress = false;
	public WifiManager mWIFIManager = null;


	/**
	 * The previous custom bitmap is recycled, so a reference obtained earlier from
	 * customizeBGImage must not be drawn after this call.
	 */
	public static synchronized void setCustomizeBGImage(Bitmap bitmap) {
		if (_mCustomizeBGImage != null) {
			_mCustomizeBGImage.recycle();
		}
		_mCustomizeBGImage = bitmap;
	}

	public static synchronized Bitmap customizeBGImage() {
		return _mCustomizeBGImage;
	}

	/**
	 * Recycles the old default background, so only the bitmap returned afterwards by
	 * backgroundImage may be drawn.
	 */
	public static synchronized void setBGImage(Bitmap bitmap) {
		if (_mBackgroundImage != null) {
			_mBackgroundImage.recycle();
		}
		_mBackgroundImage = bitmap;
	}

	public static synchronized Bitmap backgroundImage() {
		return _mBackgroundImage;
	}

	// the offset of the background image
	public int mXOffPix = 0;
	public int mYOffPix = 0;
	/**
	 * Fractions that renderBackGround scales by the difference between screen and image size: with
	 * mXOff 0.5, a 720 px screen and a 2560 px image, mXOffPix = (int)(0.5 * -1840) = -920, which
	 * centres the image.
	 */
	public float mXOff = 0;
	public float mYOff = 0;
	private SurfaceHolder mSurfaceHolder = null;
	/**
	 * BubbleThread's switchOn, switchOff and destroy set this flag; onDraw, renderBackGround and
	 * render(Canvas) check it, so drawing stops once it is cleared.
	 */
	private boolean mIsSurfaceValid = true;
	public synchronized void markSurfaceInvalid() {
		mIsSurfaceValid = false;
	}
	public synchronized void markSurfaceValid() {
		mIsSurfaceValid = true;
	}

	public synchronized boolean isSurfaceValid() {
		return mIsSurfaceValid;
	}

	/**
	 * lockCanvas can return null, which onDraw tolerates; the finally block posts only a canvas
	 * that was actually locked, even if drawing throws.
	 */
	public void render() {
		Canvas c = null;
		try {
			c = mSurfaceHolder.lockCanvas(null);
			synchronized (mSurfaceHolder) {
				onDraw(c);
			}
		} finally {
			if (c != null) {
				mSurfaceHolder.unlockCanvasAndPost(c);
			}
		}
	}

	/**
	 * The screen size is measured before anything is decoded or placed, because scaleBgBitmap, the
	 * user-image loader and loadDefaultBubble all read _mScreenWidth and _mScreenHeight.
	 */
	public void initialize(Context context, SurfaceHolder surfaceHolder,
			WifiManager wifiMgr) {
		mSurfaceHolder = surfaceHolder;
		_mContext = context;
		mWIFIManager = wifiMgr;
		setScreenSize();
		// The background is static, so it is decoded only if no earlier instance has already
		// loaded it.
		if (_mBackgroundImage == null) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPurgeable = true;
			Bitmap backgroundImg = BitmapFactory.decodeResource(
					_mContext.getResources(), R.drawable.backwall, opt);
			setBGImage(backgroundImg);
		}
		loadCustomizedBGImage();
		loadDefaultBubble();
		Log.i(TAG, "::Bubble Initialized");
	}

	/**
	 * Does nothing once a custom image exists. It first tries the bundled image chosen by index,
	 * where -1 means none chosen, and then the user's image path. The index points into the
	 * listing of app_thumbnails, but the file is read from app_backgrounds under the same name, so
	 * both folders must hold matching names.
	 */
	public void loadCustomizedBGImage() {
		if (_mCustomizeBGImage == null) {
			int appImageIndex = BubbleUtil.getIntFromPreference(
					_mContext, "bgAppImageResPref");
			if (appImageIndex != -1) {
				AssetManager assetManager = _mContext.getAssets();
				Display display = BubbleUtil.getDisplay(_mContext);
				try {
					String[] imgList = assetManager.list("app_thumbnails");
					// An index beyond the listing is ignored, leaving the user-image path to
					// supply a background.
					if (appImageIndex < imgList.length) {
						Bitmap customizeAppBGImage = BubbleUtil
								.imageFilePathToBitmap(_mContext,
										"app_backgrounds/"
												+ imgList[appImageIndex],
										Math.max(display.getWidth(),
												display.getHeight()),
										true, assetManager);
						// scaleBgBitmap recycles the decoded bitmap unless it already fits, so
						// only its result is kept.
						setCustomizeBGImage(new Bubble().scaleBgBitmap(customizeAppBGImage));
						_mCheckedCustomizeBGImage = true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// If the bundled image was stored above, this call returns at once because the custom
			// image is no longer null.
			loadCustomizedBGUserImage();

			// Decodes the default again and replaces the current one, recycling the old bitmap.
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPurgeable = true;
			Bitmap backgroundImg = BitmapFactory.decodeResource(
					_mContext.getResources(), R.drawable.backwall, opt);
			setBGImage(backgroundImg);
		}
	}

	/**
	 * A null path means no user image is set. On success mHandler is cleared so no retry is
	 * pending. On failure this object is posted to run again after 60000 ms. Because run() nulls
	 * mHandler before calling here, a second failure is not posted again, so there is at most one
	 * retry.
	 */
	private void loadCustomizedBGUserImage() {
		if (_mCustomizeBGImage == null) {
			String userImagePath = BubbleUtil
					.getStringFromPreference(_mContext, "bgUserImagePathPref");
			if (userImagePath != null) {
				Bitmap customizeUserBGImage = BubbleUtil
						.imageFilePathToBitmap(_mContext,
								userImagePath,
								Math.max(_mScreenWidth, _mScreenHeight), false,
								null);
				if (customizeUserBGImage != null) {
					setCustomizeBGImage(new Bubble().scaleBgBitmap(customizeUserBGImage));
					_mCheckedCustomizeBGImage = true;
					mHandler = null; // finish, no need for the background poll any further.
				} else { // retry in a minute:
					if (mHandler != null) {
						mHandler.postDelayed(this, BG_USER_IMAGE_RETRY_DELAY_IN_MSEC);
					}
				}
			}
		}
	}
	public static final int BG_USER_IMAGE_RETRY_DELAY_IN_MSEC = 60000; // 1 minute
	private Handler mHandler = new Handler();

	/**
	 * Wraps render() so a frame can be posted as a Runnable.
	 */
	public final Runnable drawRunner = new Runnable() {
		public void run() {
			render();
		}
	};

	/**
	 * called when mHandler's delay expires.
	 */
	public void run() {
		// Clearing the handler before the retry means that a failure inside
		// loadCustomizedBGUserImage finds it null and schedules nothing more.
		mHandler = null; // once and for all.
		loadCustomizedBGUserImage();
	}

	public void start() {
	}

	public void stop() {
	}

	public void destroy() {
	}

	/**
	 * Bubbles are moved after the background is drawn and before they are drawn, so each frame
	 * shows this frame's positions. With a null canvas the bubbles still move, but nothing is
	 * drawn.
	 */
	public void onDraw(Canvas canvas) {
		if (isSurfaceValid()) {
			// lockCanvas() may hand back null while the surface is not ready
			if (canvas != null) {
				canvas.drawColor(Color.BLACK);
			}
			renderBackGround(canvas);
			update();
			render(canvas);
		}
	}

	public void render(Canvas c) {
		if (c != null) {
			for (ClownBubble _cBubble : _mClownBubbleList) {
				// Checked for each bubble so that a surface invalidated in the middle of a frame
				// stops the remaining draws.
				if (!isSurfaceValid())
					return;
				_cBubble.draw(c);
			}
		}
	}


	/**
	 * getX and getY are treated as the bubble's centre. A direction flips only while the bubble is
	 * moving toward the edge it has reached, so a bubble already heading back is not flipped
	 * again. Example: width 720, bitmap 100 wide, x=680 moving right gives 680+50=730 >= 720, so
	 * it turns left.
	 */
	public void update() {
		for (ClownBubble _cBubble : _mClownBubbleList) {

			if ((_cBubble.getSpeed().getxDirection() == 1)
					&& (_cBubble.getX() + (_cBubble.getBitmap().getWidth() / 2)) >= _mScreenWidth) {
				_cBubble.getSpeed().toggleXDirection(_cBubble);
			}

			if ((_cBubble.getSpeed().getxDirection() == -1)
					&& (_cBubble.getX() - (_cBubble.getBitmap().getWidth() / 2)) <= 0) {
				_cBubble.getSpeed().toggleXDirection(_cBubble);
			}
			if ((_cBubble.getSpeed().getyDirection() == 1)
					&& (_cBubble.getY() + (_cBubble.getBitmap().getHeight() / 2)) >= _mScreenHeight) {
				_cBubble.getSpeed().toggleYDirection(_cBubble);
			}

			if ((_cBubble.getSpeed().getyDirection() == -1)
					&& (_cBubble.getY() - (_cBubble.getBitmap().getHeight() / 2)) <= 0) {
				_cBubble.getSpeed().toggleYDirection(_cBubble);
			}
			_cBubble.update();
		}
	}

	private void renderBackGround(Canvas canvas) {
		if (isSurfaceValid()) {
			Bitmap bgImage = _mBackgroundImage;
			if (_mCheckedCustomizeBGImage) {
				if (_mCustomizeBGImage != null) {
					bgImage = _mCustomizeBGImage;
				}
			}
			if (canvas != null && bgImage != null) {
				// When the image is larger than the screen, these offsets are zero or negative and
				// run from 0 at offset 0 to screen minus image at offset 1.
				mXOffPix = (int) (mXOff * (_mScreenWidth - bgImage.getWidth()));
				mYOffPix = (int) (mYOff * (_mScreenHeight - bgImage.getHeight()));
				canvas.drawBitmap(bgImage, mXOffPix, mYOffPix, null);
			}
		}
	}

	/**
	 * If constructing the bubble or choosing its image throws, false is returned and the list is
	 * left unchanged.
	 */
	public Boolean addBubble(int x, int y, NetworkDetails conn) {
		try {
			ClownBubble cb = new ClownBubble(Bubble.this, x, y, conn);
			setImageResource(cb);
			_mClownBubbleList.add(cb);
		} catch (Exception rte) {
			return false;
		}
		return true;
	}

	/**
	 * Adds a Tether bubble at bottom centre and a Bluetooth bubble at the left middle each time it
	 * is called. BubbleThread keeps them only while the available list holds networks with those
	 * exact names.
	 */
	public void loadDefaultBubble() {
		NetworkDetails conn = new NetworkDetails();
		conn.setNetworkName("Tether");
		conn.setIsConnEnabled(false);
		conn.setNetworkType("Tether");
		ClownBubble cb = new ClownBubble(Bubble.this, (_mScreenWidth / 2),
				_mScreenHeight, conn);
		setImageResource(cb);
		_mClownBubbleList.add(cb);

		NetworkDetails conn1 = new NetworkDetails();
		conn1.setNetworkName("Bluetooth");
		conn1.setIsConnEnabled(false);
		conn1.setNetworkType("BlueTooth");
		ClownBubble cb1 = new ClownBubble(Bubble.this, 0,
				(_mScreenHeight / 2), conn1);
		setImageResource(cb1);
		_mClownBubbleList.add(cb1);
	}

	/*
	 * This function helps to set the bitmap for the clownBubble that is passed
	 * to it based on the attributes of the network available
	 */
	public static Boolean setImageResource(ClownBubble clownBubble) {
		// Checks run in order: a connected Wifi-type network, then the Bluetooth and Tether names
		// with enabled or not, then open versus protected. So an unconnected open Wifi network
		// gets img_WifiOpen.
		NetworkDetails conn = clownBubble.getConn();
		if (conn.isConnected() && conn.getNetworkType().equals("Wifi")) {
			clownBubble
					.setBitmap(ImageResources.img_WifiConnected);
		} else if ("Bluetooth".equals(conn.getNetworkName())) {
			if (conn.getIsConnEnabled()) {
				clownBubble
						.setBitmap(ImageResources.img_BtConnected);
			} else {
				clownBubble
						.setBitmap(ImageResources.img_BtProtected);
			}
		} else if (conn.getNetworkName().equals("Tether")) {
			if (conn.getIsConnEnabled()) {
				clownBubble
						.setBitmap(ImageResources._img_tether_connected);
			} else {
				clownBubble
						.setBitmap(ImageResources._img_tether_available);
			}
		} else if (conn.isOpenNetwork()) {
			clownBubble
					.setBitmap(ImageResources.img_WifiOpen);
		} else if (!conn.isOpenNetwork()) {
			clownBubble
					.setBitmap(ImageResources.img_WifiProtected);
		}
		return false;
	}

	/**
	 * Fits the image to the screen height while keeping its aspect ratio, then widens it to at
	 * least the screen width. A 1000x500 image on a 720x1280 screen becomes 2560x1280. The input
	 * bitmap is recycled unless it already has that size and is returned itself, so callers must
	 * use only the result afterwards.
	 */
	public Bitmap scaleBgBitmap(Bitmap b) {
		int bw = b.getWidth();
		int bh = b.getHeight();
		double s = (double) _mScreenHeight / (double) bh;
		int newWidth = (int) (bw * s);
		if (newWidth < _mScreenWidth) {
			newWidth = _mScreenWidth;
		}
		Bitmap result = Bitmap.createScaledBitmap(b, newWidth, _mScreenHeight,
				false);
		// createScaledBitmap can return the input itself when the size is unchanged, and recycling
		// it then would destroy the result.
		if (result != b) {
			b.recycle();
		}
		return result;
	}

	/**
	 * Every bubble receives the same touch point and decides for itself whether it was hit; the
	 * iterator walks a snapshot of the list.
	 */
	public void handleTouchEvent(MotionEvent event) {

		int ex = (int) event.getX();
		int ey = (int) event.getY();
		synchronized (_mClownBubbleList) {
			Iterator<ClownBubble> iter = _mClownBubbleList.iterator();
			while (iter.hasNext()) {
				ClownBubble cb = iter.next();
				cb.handleActionDown(ex, ey, _mContext, cb, mWIFIManager);

			}
		}
	}

	public void setScreenSize() {
		Display dispDefaultDisplay = ((WindowManager) _mContext.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		int width = dispDefaultDisplay.getWidth();
		int height = dispDefaultDisplay.getHeight();
		_mScreenHeight = height;
		_mScreenWidth = width;
		// The display already gives its width and height as rotated, so they are stored as they are.
		_mOrientation = dispDefaultDisplay.getRotation();
		Log.e(TAG, "setScreenSize O: " + _mOrientation + " w,h:" + width + ","
				+ height);
	}	

}
