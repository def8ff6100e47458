/*
 * Keeps the shared bubble list Bubble._mAvailableConnList current from Wi-Fi scan results and
 * Bluetooth discovery. switchOn registers two broadcast receivers and starts this thread's polling
 * loop and a ForceScan thread. The receivers write fresh results into the static copy-on-write
 * lists. The loop merges those lists with a tethering entry through BubbleRestriction every
 * LOAD_SCANED_CONN_INTERVAL. The isForceScanning flag is shared with ForceScan: it is raised
 * before a forced scan and lowered when its results arrive, and while it is up the loop keeps the
 * last Wi-Fi list instead of polling.
 */
package com.synenix.wifindwallpaper.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.synenix.wifindwallpaper.Bubble;
import com.synenix.wifindwallpaper.model.ClownBubble;
import com.synenix.wifindwallpaper.model.NetworkDetails;
import com.synenix.wifindwallpaper.utils.AppConstants;
import com.synenix.wifindwallpaper.utils.BluetoothConnectionUtils;
import com.synenix.wifindwallpaper.utils.BubbleRestriction;
import com.synenix.wifindwallpaper.utils.Log;
import com.synenix.wifindwallpaper.utils.TetheringUtils;
import com.synenix.wifindwallpaper.utils.WifiConnectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BroadcastReceiverService extends Thread {

    public static final String TAG = BroadcastReceiverService.class.getSimpleName();
    /**
     * Loop condition for run. switchOn sets it before start, and switchOff clears it, which ends
     * the loop at its next check after the current sleep.
     */
    private static Boolean _running = false;
    public static Boolean isForceScanning = false;
    private static WifiManager _mainWifi;

    public WifiReceiver _wifiReceiver = new WifiReceiver();
    public BtReceiver _btReceiver = new BtReceiver();

    public Context _context;
    private WifiConnectionUtils wifiUtils;
    private BluetoothConnectionUtils btUtils;
    private BluetoothAdapter btAdapter;
    private List<ScanResult> _wifiList;
    /**
     * Static, and reset by each constructor. These lists are copy-on-write because the receivers
     * replace their contents on the main thread while run reads them on this thread.
     */
    private static CopyOnWriteArrayList<NetworkDetails> _wifiScanResult;
    private static CopyOnWriteArrayList<NetworkDetails> _btScanResult;
    private ForceScan forceScan;

    /**
     * The default Bluetooth adapter is null on devices without Bluetooth, and run and clearBubbles
     * check for that.
     */
    public BroadcastReceiverService(Context context) {
        _wifiScanResult = new CopyOnWriteArrayList<NetworkDetails>();
        _btScanResult = new CopyOnWriteArrayList<NetworkDetails>();
        _context = context;
        wifiUtils = WifiConnectionUtils.getInstance();
        btUtils = BluetoothConnectionUtils.getInstance();
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        _mainWifi = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Registering first means results that arrive during the loop's first pass already reach the
     * receivers. Thread.start may run only once per instance, so switchOn must not be called
     * twice.
     */
    public void switchOn() {
        brodcastRegisterSerive();
        _running = true;
        start();
        Log.i(TAG, "::Brodcast receiver Service Initialized");
        forceScan = new ForceScan(_mainWifi);
        forceScan.start();
    }

    public void switchOff() {
        _running = false;
        synchronized (this) {
            notify();
        }
    }

    /**
     * unregisterReceiver throws if the receiver was not registered, so destroy must follow a
     * switchOn. Interrupting ForceScan makes its sleep throw, which ends that thread.
     */
    public void destroy() {
        brodcastUnRegisterService();
        if (forceScan != null)
            forceScan.destroy();
    }

    @Override
    public void run() {
        while (_running) {
            clearBubbles();
            // Discovery stops on its own. Restarting it on each pass keeps BtReceiver supplied
            // with found-device and discovery-finished events.
            if (btAdapter != null && !btAdapter.isDiscovering())
                btAdapter.startDiscovery();
            // Scanning Wifi Networks
            if (!isForceScanning) {
                _wifiList = null;
                List<NetworkDetails> wifiResults = wifiUtils.findWifiConnections(_wifiList, _mainWifi, _context);
                // Resetting the Array List it and inserting again
                _wifiScanResult.clear();
                _wifiScanResult.addAll(wifiResults);
            }
            // Adding Default Stuffs
            Bubble._mAvailableConnList.clear();
            // The list is cleared and refilled on every pass: one tethering entry first, then
            // whatever BubbleRestriction keeps from the Wi-Fi and Bluetooth lists.
            Bubble._mAvailableConnList.add(addTetheringDefault());
            List<NetworkDetails> _collectedBubbleList = BubbleRestriction.doBubbleRestriction(_wifiScanResult, _btScanResult);
            Bubble._mAvailableConnList.addAll(_collectedBubbleList);
            Log.i(TAG, "Size After added to the Bubble list :: " + Bubble._mAvailableConnList.size());
            try {
                // An interrupt only logs a warning, and the loop carries on while _running is
                // true.
                sleep(AppConstants.LOAD_SCANED_CONN_INTERVAL); // Scanning Interval Time
            } catch (Exception e) {
                Log.w(TAG, "Object might be interrupted. problem While scanning connection");
            }
        }
    }

    public void brodcastRegisterSerive() {
        // Brodcast Register For Wifi;
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        _context.registerReceiver(_wifiReceiver, filter1);
        // Broadcast Register For Bluetooth
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(BluetoothDevice.ACTION_FOUND);
        filter2.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        _context.registerReceiver(_btReceiver, filter2);
    }

    public void brodcastUnRegisterService() {
        _context.unregisterReceiver(_wifiReceiver);
        _context.unregisterReceiver(_btReceiver);
    }


    // Class For Wifi Scanner
    class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Runs on every scan-results broadcast, including those from ForceScan's scans. It
            // replaces the Wi-Fi list and clears isForceScanning so that run resumes its own
            // polling.
            _wifiList = null;
            List<NetworkDetails> wifiResults = wifiUtils.findWifiConnections(_wifiList, _mainWifi, _context);
            // Resetting the Array List it and inserting again
            _wifiScanResult.clear();
            _wifiScanResult.addAll(wifiResults);
            isForceScanning = false;
        }
    }

    // Bluetooth recevier
    class BtReceiver extends BroadcastReceiver {
        /**
         * Holds the devices found during the current discovery. They are published to
         * _btScanResult only when discovery finishes and then emptied, so a partial scan does not
         * replace the previous list.
         */
        List<NetworkDetails> collectBTDevices = new ArrayList<NetworkDetails>();
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                Log.i(TAG, "** ACTION FOUND ***");
                NetworkDetails btResults = btUtils.findBluetoothDevices(_context, intent);
                collectBTDevices.add(btResults);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.i(TAG, "** ACTION_DISCOVERY_FINISHED ***");
                // Resetting the Array List it and inserting again
                _btScanResult.clear();
                _btScanResult.addAll(collectBTDevices);
                // Resetting the List For Next Scan
                collectBTDevices.clear();
            }
        }
    }

    /**
     * With no clown bubbles, a disabled "Tether" entry is built. Otherwise the loop has no break,
     * so the last bubble named "Tether" wins, using TetheringUtils.networkDetails when its name is
     * set and the bubble's own details otherwise. Bubbles with no "Tether" among them yield a
     * blank NetworkDetails.
     */
    public NetworkDetails addTetheringDefault() {
        NetworkDetails nd = new NetworkDetails();
        if (!Bubble._mClownBubbleList.isEmpty()) {
            for (ClownBubble cb : Bubble._mClownBubbleList) {
                if ("Tether".equals(cb.getConn().getNetworkName())) {
                    if (TetheringUtils.networkDetails.getNetworkName() != null) {
                        nd = TetheringUtils.networkDetails;
                    } else {
                        nd = cb.getConn();
                    }
                }
            }
        } else {
            nd.setNetworkName("Tether");
            nd.setConnSettingsType(AppConstants.CONN_TYPE_TETHER);
            nd.setNetworkType("Tether");
            nd.setIsConnEnabled(false);
        }
        return nd;
    }

    /**
     * When Wi-Fi is disabled or there is no Bluetooth adapter, this empties the shared bubble list
     * and that radio's results. run rebuilds the bubble list later in the same pass.
     */
    public void clearBubbles() {
        if (!_mainWifi.isWifiEnabled()) {
            Bubble._mAvailableConnList.clear(); // Clearing the available bubble list
            _wifiScanResult.clear();
            Log.i(TAG, ":: Wifi Service is in Disabled :: ");
        }
        if (btAdapter == null) {
            Bubble._mAvailableConnList.clear(); // Clearing the available bubble list
            _btScanResult.clear();
            Log.i(TAG, ":: Bluetooth Serivice in Disabled :: ");
        }
    }
}
