/*
 * Background thread that starts a Wi-Fi scan and then sleeps CONN_SCAN_INTERVAL, repeating until
 * interrupted. It raises BroadcastReceiverService.isForceScanning before each scan, and the Wi-Fi
 * receiver lowers it once results arrive.
 */
package com.synenix.wifindwallpaper.service;

import android.net.wifi.WifiManager;

import com.synenix.wifindwallpaper.utils.AppConstants;
import com.synenix.wifindwallpaper.utils.Log;

public class ForceScan extends Thread {
    private static String Tag =  ForceScan.class.getSimpleName();
    private WifiManager _mainWifi;


    public ForceScan(WifiManager _mainWifi){
        this._mainWifi = _mainWifi;

    }

    public void run(){
           Log.i(Tag, ":::::::Force Scanning Activated::::::::");
           while (true)
           {
                   BroadcastReceiverService.isForceScanning = true;
                   _mainWifi.startScan();
                   try {
                          // 600000 ms, i.e. 10 minutes.
                          sleep(AppConstants.CONN_SCAN_INTERVAL);
                   }
                   catch (InterruptedException ex) {
                          // An interrupt that arrives while the thread is not sleeping stays
                          // pending and makes the next sleep throw, so destroy still ends the
                          // loop.
                          ex.printStackTrace();
                          // destroy() interrupts the thread to stop scanning
                          return;
                   }
                }

        }

    /**
     * Interrupting is the only stop signal; run returns from its catch block.
     */
    public void destroy(){
        Log.i(Tag, ":: Force Scanning Thread Interupted ::");
        interrupt();
    }


}
