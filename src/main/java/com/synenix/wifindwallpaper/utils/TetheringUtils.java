/*
 * Switches USB tethering and the Wi-Fi hotspot on and off through platform methods that are found
 * by reflection on ConnectivityManager and WifiManager. The USB pair first lists interfaces with
 * one hidden method. They then tether or untether the first entry with another method and treat a
 * status of 0 as success. The Wi-Fi pair call setWifiApEnabled with a fresh open
 * WifiConfiguration. Reflection errors are logged or printed and turn into a FALSE result, while
 * the instance wrappers show a Toast and, on success, record the mode in the shared static
 * networkDetails.
 */
package com.synenix.wifindwallpaper.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.synenix.wifindwallpaper.model.NetworkDetails;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TetheringUtils {
	
	/**
	 * Created on the first getInstance call and reused after that; getInstance is synchronized so
	 * that two threads cannot each create one.
	 */
	private static TetheringUtils instance = null;
	private static String TAG = TetheringUtils.class.getSimpleName();	
	/**
	 * Shared by every caller of the class; doUSBTethering and doWifiTethering write to it only on
	 * success, so a failed attempt leaves the earlier flags in place.
	 */
	public static NetworkDetails networkDetails = new NetworkDetails();

	private static final String GET_TETHERABLEIFACES = "getTetherableIfaces";	
	private static final String GET_TETHEREDIFACES = "getTetheredIfaces";
	/**
	 * Holds the last status returned by the reflected tether or untether call, or -1 when no
	 * interface was listed. It is public and static, so the on and off paths share it, and the
	 * result checks in both USB methods read it.
	 */
	public static int code = -1;
	
	
	// STATIC (SINGLETON) DATA
	// Application instance (Singleton)
	public static synchronized TetheringUtils getInstance() {	        
		if (null == instance) {
			instance = new TetheringUtils();
	     }	    	 
		 return instance;
	 }
	
    /**
     * API TO ON USB TETHERING
     */
	private Boolean doUSBTetherOn(Context _context)
	{
		Boolean isUSBEnabled = Boolean.FALSE;
		String[] usbIfaces = null;
		ConnectivityManager connManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getDeclaredMethods covers only the runtime class's own methods, and the loop takes the
		// first one whose name matches, whatever its parameters.
		Method[] connManagerMethods = connManager.getClass().getDeclaredMethods();
    	for (Method method: connManagerMethods) 
    	{
    		if(GET_TETHERABLEIFACES.equals(method.getName())){    			
    			try {
    				// Invoked with no arguments; any reflection failure returns FALSE before
    				// tethering is tried.
    				usbIfaces = (String[]) method.invoke(connManager);

    			} catch (IllegalArgumentException e) {
    				Log.e(TAG, "IllegalArgumentException::"+e);
    				return isUSBEnabled;
    			} catch (IllegalAccessException e) {
    				Log.e(TAG, "IllegalAccessException::"+e);
    				return isUSBEnabled;
    			} catch (InvocationTargetException e) {
    				Log.e(TAG, "InvocationTargetException::"+e);
    				return isUSBEnabled;
    			}
    			break;
    		}	    		        		
    	}
		for (Method method: connManagerMethods) {
			if (method.getName().equals("tether")) {
				try {
					// Only the first tetherable interface is tethered; no list (the lookup found no
					// method) or an empty one sets code to -1, which is reported as failure.
					if(usbIfaces!=null && usbIfaces.length!=0){
						code = (Integer)method.invoke(connManager, usbIfaces[0]);    					
					}else{
						code = -1;
					}			
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "IllegalArgumentException::"+e);
					return isUSBEnabled;
				} catch (IllegalAccessException e) {
					Log.e(TAG, "IllegalAccessException::"+e);
					return isUSBEnabled;
				} catch (InvocationTargetException e) {
					Log.e(TAG, "InvocationTargetException::"+e);
					return isUSBEnabled;
				}
				break;
			}
		}

		// 0 is the only status taken as success; for example, an empty interface list sets -1 and
		// so gives FALSE.
		if (code != 0) {
			Log.i(TAG, "Problem While Tethering USB");
			isUSBEnabled = Boolean.FALSE;    			
		} else {
			Log.i(TAG, "USB Successfully Tethered");
			isUSBEnabled = Boolean.TRUE;    			
		}
		
		return isUSBEnabled;
	}

    /**
     * API TO DO USB TETHERING OFF
     */
	public static Boolean doUSBTetherOff(Context _context){
		
		Boolean isUSBEnabled = Boolean.FALSE;
		String[] usbIfaces = null;
		ConnectivityManager connManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Follows the same reflection pattern as doUSBTetherOn, but the list comes from
		// getTetheredIfaces, which holds the interfaces already in use rather than those that
		// could be tethered.
		Method[] connManagerMethods = connManager.getClass().getDeclaredMethods();
    	for (Method method: connManagerMethods) 
    	{
    		if(GET_TETHEREDIFACES.equals(method.getName())){
    			
    			try {
    				usbIfaces = (String[]) method.invoke(connManager);
    			} catch (IllegalArgumentException e) {
    				Log.e(TAG, "IllegalArgumentException::"+e);
    				return isUSBEnabled;
    			} catch (IllegalAccessException e) {
    				Log.e(TAG, "IllegalAccessException::"+e);
    				return isUSBEnabled;
    			} catch (InvocationTargetException e) {
    				Log.e(TAG, "InvocationTargetException::"+e);
    				return isUSBEnabled;
    			}
    			break;
    		}
    	}
		for (Method method: connManagerMethods) {
			if (method.getName().equals("untether")) {
				try {
					// Only the first tethered interface is released; no list or an empty one leaves
					// USB reported as failed.
					if(usbIfaces!=null && usbIfaces.length!=0){
						code = (Integer) method.invoke(connManager, usbIfaces[0]);
					}else{
						code = -1;
					}
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "IllegalArgumentException::"+e);
					return isUSBEnabled;
				} catch (IllegalAccessException e) {
					Log.e(TAG, "IllegalAccessException::"+e);
					return isUSBEnabled;
				} catch (InvocationTargetException e) {
					Log.e(TAG, "InvocationTargetException::"+e);
					return isUSBEnabled;
				}
				break;
			}
		}

		// Here TRUE means the untether call returned 0, so the off step succeeded, whatever the
		// variable's name says.
		if (code != 0) {
			Log.i(TAG, "Problem While UNTethering USB");
			isUSBEnabled = Boolean.FALSE;	    			
		} else {
			Log.i(TAG, "USB Successfully UnTethered");
			isUSBEnabled = Boolean.TRUE;	    			
		}
		
		return isUSBEnabled;

	}

    /**
     * API TO DO WIFI TETEHING
     */
	public static Boolean doWifiTetherOn(WifiManager wifiManager,String networkName){
		boolean methodFound= false;
		Boolean bResult = Boolean.FALSE;
		
    	// Client Wi-Fi is switched off before the hotspot is requested, and it stays off if the
    	// hotspot call fails.
    	if(wifiManager.isWifiEnabled()){
            wifiManager.setWifiEnabled(Boolean.FALSE);
        }
        
		try {
			// getMethod finds only a public method with exactly this signature (WifiConfiguration,
			// boolean); a missing method throws NoSuchMethodException, which is caught and leaves
			// the result FALSE.
			Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			if(method !=null){
				WifiConfiguration netConfig = new WifiConfiguration();
				methodFound= true;				
    			//TO SET WIFI TETHER NETWORK
				netConfig.SSID = networkName ;
				netConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				// The true argument asks for the access point to start; the Boolean the call
				// returns becomes this method's result.
				bResult = (Boolean) method.invoke(wifiManager, netConfig, true);
			}
			if(!methodFound){
				Log.d(TAG,"Your phone's API does not contain setWifiApEnabled method to configure an access point");
			}
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();

		} catch (InvocationTargetException e) {
			e.printStackTrace();

		} catch (SecurityException e) {
			e.printStackTrace();

		} catch (NoSuchMethodException e) {
			e.printStackTrace();

		}
		
		return bResult;
	}

    /**
     * API TO STOP WIFI TETHERING AND RE-ENABLE WIFI
     */
	public static Boolean doWifiTetherOff(WifiManager wifiManager){
	      
		 // The hotspot is stopped first and its result is ignored; the returned value says only
		 // whether re-enabling client Wi-Fi was accepted.
		 _doWifiTetherOff(wifiManager);
	      
	     return wifiManager.setWifiEnabled(Boolean.TRUE);
	}

    /**
     * API TO FORMAT AUTHENTICATE STRING
     */
	public static String formatAuthenticateString(String text) {
		// Wraps the text in double quotes, so Home becomes "Home"; a null text becomes the word
		// null in quotes, because StringBuffer appends it that way.
		StringBuffer sb = new StringBuffer();
		sb.append("\"").append(text).append("\"");
		
		return sb.toString();	
	}

    /**
     * API TO START USB TETHER USING UTIL CLASS
     */
	public void doUSBTethering(Context context){
		
		if(doUSBTetherOn(context)){
			Toast.makeText(context, "USB Tethered", Toast.LENGTH_LONG).show();
			networkDetails.setIsUSBTethered(Boolean.TRUE);
			networkDetails.setIsConnEnabled(Boolean.TRUE);	
		}else{
			Toast.makeText(context, "USB not able to Tethered", Toast.LENGTH_LONG).show();
		}
	}

    /**
     * API TO START WIFI TETHER USING UTIL CLASS
     */
	public void doWifiTethering(WifiManager wifiManager,String networkName, Context context){
		
		if(doWifiTetherOn(wifiManager,networkName)){
			Toast.makeText(context, "Wi-Fi Tethered", Toast.LENGTH_LONG).show();
			// Marks the connection as Wi-Fi by clearing the USB flag.
			networkDetails.setIsUSBTethered(Boolean.FALSE);	    			
			networkDetails.setIsConnEnabled(Boolean.TRUE);
		}else{
			Toast.makeText(context, "Wifi not able to Tethered", Toast.LENGTH_LONG).show();
		}	        			
	}
	
    /**
     * API TO STOP WIFI TETHER
     */
	public static Boolean _doWifiTetherOff(WifiManager wifiManager){
		Boolean bResult = Boolean.FALSE;
		try {
			Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			if(method !=null){
				WifiConfiguration netConfig = new WifiConfiguration();
				netConfig.SSID = "Dummy";
				netConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				// false asks for the access point to stop; the configuration built above is built
				// the same way as in doWifiTetherOn and is only passed along.
				bResult = (Boolean) method.invoke(wifiManager, netConfig, false);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();

		} catch (InvocationTargetException e) {
			e.printStackTrace();

		} catch (SecurityException e) {
			e.printStackTrace();

		} catch (NoSuchMethodException e) {
			e.printStackTrace();

		}
        return bResult;
	}
}
