/*
 * Holds the background drawable id and the bubble bitmaps for the tether, Wi-Fi and Bluetooth
 * states. Each bitmap is decoded once, when the class is first used, and then shared for the life
 * of the class. The field initializers read Bubble._mContext, so that context must be set before
 * any field here is touched, or class initialization fails.
 */
package com.synenix.wifindwallpaper.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.synenix.wifindwallpaper.Bubble;
import com.synenix.wifindwallpaper.R;

public class ImageResources {

    // Background Image

    public static final int imgBackground = (R.drawable.backwall);


    // Bubble Images
    public static final Bitmap _img_tether_available = BitmapFactory.decodeResource(Bubble._mContext.getResources(), R.drawable.tether_available);
    public static final Bitmap _img_tether_connected = BitmapFactory.decodeResource(Bubble._mContext.getResources(), R.drawable.tether_connected);

    /**
     * The Wi-Fi bitmaps cover three states: connected, open and protected; Bluetooth has only
     * connected and protected.
     */
    public static final Bitmap img_WifiConnected = BitmapFactory.decodeResource(Bubble._mContext.getResources(), R.drawable.wifi_connected);
    public static final Bitmap img_WifiOpen = BitmapFactory.decodeResource(Bubble._mContext.getResources(), R.drawable.wifi_open);
    public static final Bitmap img_WifiProtected = BitmapFactory.decodeResource(Bubble._mContext.getResources(), R.drawable.wifi_protect);

    public static final Bitmap img_BtConnected = BitmapFactory.decodeResource(Bubble._mContext.getResources(), R.drawable.bt_connected);
    public static final Bitmap img_BtProtected = BitmapFactory.decodeResource(Bubble._mContext.getResources(), R.drawable.bt_protect);

}
