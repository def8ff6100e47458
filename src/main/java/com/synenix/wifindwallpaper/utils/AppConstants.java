/*
 * Holds shared constants for the wallpaper: connection type codes, preference keys, request codes,
 * asset folder names, bubble defaults, scan timings, and the display strings for network, security
 * and signal types. Besides the finals it has mutable static counters. BubbleRestriction extends
 * this class and reads and rewrites those counters each time it caps the bubbles, so they act as
 * shared working state rather than settings.
 */
package com.synenix.wifindwallpaper.utils;

public class AppConstants {


    // Connection Type
    public static final int CONN_TYPE_WIFI = 1;
    public static final int CONN_TYPE_BT = 2;
    public static final int CONN_TYPE_TETHER = 3;


    // Preferences Key
    public static final String AUTHOR_PREF_KEY = "authorPref";
    /**
     * Keys are plain strings, and BubbleUtil's preference getters return "" or -1 for any key that
     * was never written.
     */
    public static final String WIFI_PREF_KEY = "wifiPref";
    public static final String BLUETOOTH_PREF_KEY = "blueToothPref";
    public static final String BG_IMAGE_USER_PREF_KEY = "useImagePref";
    public static final String BG_USER_IMAGE_PATH_PREF_KEY = "bgUserImagePathPref";
    public static final String BG_APP_IMAGE_PREF_KEY = "useAppImagePref";
    public static final String BG_APP_IMAGE_RES_PREF_KEY = "bgAppImageResPref";


    //Request Code
    public static final int CHOOSE_WIFI_REQUEST = 1;
    public static final int CHOOSE_BT_REQUEST = 2;
    public static final int CHOOSE_APP_BG_IMAGE_REQUEST = 3;
    public static final int CHOOSE_BG_IMAGE_REQUEST = 4;

    public static final String CONN_SETTINGS_BUBBLE = "ConnSettings";
    public static final String DEFAULT_IMG = "default_bubble";


    // Folders
    public static final String APP_THUMBNAIL_PATH = "app_thumbnails";
    public static final String APP_BACKGROUND_PATH = "app_backgrounds";


    /**
     * A new bubble starts at (150, 150) unless another position is chosen.
     */
    public static final int DEFAULT_BUBBLE_START_XPOSITION = 150;
    public static final int DEFAULT_BUBBLE_START_YPOSITION = 150;


    public static final int DEFAULT_ALPHA = 70;


    // Below Frequency is in Milli Sec.
    public static final int LOAD_SCANED_CONN_INTERVAL = 200000;
    /**
     * Both intervals are in milliseconds: 200000 is 200 seconds and 600000 is ten minutes.
     */
    public static final int CONN_SCAN_INTERVAL = 600000;


    // Bubble Restriction ( Wifi (L1) + Bluetooth (L2) )
    public static int reqL1 = 5;
    /**
     * reqL1 caps the Wi-Fi bubbles at 5 and reqL2 the Bluetooth bubbles at 4 in BubbleRestriction.
     * They are not final, so changing one at runtime changes every later cap.
     */
    public static int reqL2 = 4;
    public static int reqL3 = 3;

    /**
     * doBubbleRestriction rewrites lag and L1Ex on each call. lag counts the free slots carried
     * from the Wi-Fi pass to the Bluetooth pass, and L1Ex counts the Wi-Fi networks beyond reqL1.
     */
    public static int lag;
    public static int L1Ex;
    public static int L2Ex;
    public static int req = 10;


    public static final int GALLERY_IMAGE_CHOOSEN = 5021;

    // Connection Name
    public static final String CONN_NAME_BT = "Bluetooth";
    public static final String CONN_NAME_TETHER = "Tether";


    // Network Type
    public static final String NW_TYPE_BT = "BlueTooth";
    /**
     * NW_TYPE_BT is "BlueTooth", which differs from CONN_NAME_BT, so compare network types against
     * this constant and not against the connection name.
     */
    public static final String NW_TYPE_WIFI = "Wifi";
    public static final String NW_TYPE_TETHER = "Tether";
    public static final String NW_TYPE_MOBILE = "Mobile";


    // Security Type
    public static final String SECURITY_TYPE_WPA = "WPA";
    public static final String SECURITY_TYPE_OPEN = "OPEN";
    public static final String SECURITY_TYPE_WPA2 = "WPA2";
    public static final String SECURITY_TYPE_WEP = "WEP";


    //Signal Strength Type
    public static final String SIG_STRENGTH_EXCELLENT = "Excellent";
    public static final String SIG_STRENGTH_GOOD = "Good";
    public static final String SIG_STRENGTH_NORMAL = "Normal";
    public static final String SIG_STRENGTH_POOR = "Poor";


    public static final String WIFI_TETHERING_HOTSPOT = "Poratble Wi-Fi hotspot";
    public static final String USB_TETHERING_HOTSPOT = "USB tethering";

}
