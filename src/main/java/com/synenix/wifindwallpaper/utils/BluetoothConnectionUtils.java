/*
 * Wraps the default Bluetooth adapter for the bubbles. It turns the radio on or off, turns a
 * discovery broadcast or the bonded set into NetworkDetails records tagged NW_TYPE_BT, and opens
 * or closes RFCOMM links by device address. establishConnection opens a socket through connect and
 * stores it in the static connectedSockets map under its address. removeBond and disConnect take
 * that socket back out and close it, so a link can only be closed after a successful connect in
 * the same process. The two device lookups are instance methods reached through getInstance.
 */
package com.synenix.wifindwallpaper.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import com.synenix.wifindwallpaper.model.NetworkDetails;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BluetoothConnectionUtils {


    private static String TAG = BluetoothConnectionUtils.class.getSimpleName();

    private static Class bluetoothServiceClass;
    private static Object bluetoothService;

    // UUID used for the RFCOMM socket
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    // The sockets connect opened, by device address, until disConnect closes them
    private static final Map<String, BluetoothSocket> connectedSockets = new HashMap<String, BluetoothSocket>();


    private static BluetoothConnectionUtils instance = null;

    /**
     * Creates the single instance lazily; synchronized so that two threads calling at first use
     * cannot each create one.
     */
    public static synchronized BluetoothConnectionUtils getInstance() {

        if (instance == null) {
            instance = new BluetoothConnectionUtils();
            return instance;

        }
        return instance;
    }


    /**
     * Asks the user through the system dialog. FLAG_ACTIVITY_NEW_TASK lets the dialog start from a
     * context that is not an Activity.
     */
    public static void doBluethoothConnectionEnable(Context context) {

        Intent btIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        btIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(btIntent);
    }


    /**
     * Turns the radio on without asking the user. The result only says whether turning on has
     * begun, not that the adapter is already on.
     */
    public static Boolean doBluethoothConnectionEnable() {

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

        return btAdapter.enable();

    }

    public static Boolean doBluethoothConnectionDisable() {

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

        return btAdapter.disable();

    }

    /**
     * Reads the device carried by a discovery broadcast. When the adapter is off or the intent has
     * no device, the record comes back empty rather than null, so callers must check its fields.
     */
    public NetworkDetails findBluetoothDevices(Context context, Intent intent) {

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

        NetworkDetails nd = new NetworkDetails();


        if (btAdapter.isEnabled()) {

            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (device != null) {

                nd.setNetworkName(device.getName());
                nd.setDeviceAddress(device.getAddress());
                nd.setNetworkType(AppConstants.NW_TYPE_BT);
                Log.i(TAG, " New BluetoothDevice Found :::" +
                        device.getName());

            }
        }
        return nd;
    }

    public List<NetworkDetails> findBluetoothPairedDevices() {

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

        // The empty list is immutable and shared. A fresh list replaces it only when at least one
        // device is bonded, so callers must not add to a result they got with nothing bonded.
        List<NetworkDetails> ndList = Collections.emptyList();

        if (btAdapter.isEnabled()) {

            Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();

            if (pairedDevices.size() > 0) {
                ndList = new ArrayList<NetworkDetails>();

                for (BluetoothDevice device : pairedDevices) {
                    NetworkDetails nd = new NetworkDetails();
                    nd.setNetworkName(device.getName());
                    nd.setDeviceAddress(device.getAddress());
                    nd.setNetworkType(AppConstants.NW_TYPE_BT);
                    // Every bonded device is marked connected, whether or not a socket to it is
                    // open.
                    nd.setIsConnected(Boolean.TRUE);
                    ndList.add(nd);
                }
            }
        }
        return ndList;
    }

    /**
     * getRemoteDevice throws for an address that is not a valid Bluetooth address; otherwise the
     * result is whatever connect reports.
     */
    public static Boolean establishConnection(String address) {

        Boolean retValue = Boolean.FALSE;
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = btAdapter.getRemoteDevice(address);
        retValue = connect(btAdapter, device);
        return retValue;

    }

    /**
     * Drops the link that establishConnection made. The platform bond itself stays: removing it
     * takes a privileged system call.
     */
    public static boolean removeBond(Context context, String address) {

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        return disConnect(BluetoothAdapter.getDefaultAdapter(), device);
    }

    private static Boolean connect(BluetoothAdapter btAdapter, BluetoothDevice device) {

        Boolean retStatus = Boolean.FALSE;
        BluetoothSocket tmp = null;

        try {
            tmp = device.createRfcommSocketToServiceRecord(MY_UUID);
        } catch (IOException e) {
            // No socket, so nothing to connect
            return retStatus;
        }

        try {

            // Discovery is cancelled first because an ongoing scan slows down a connection
            // attempt; connect then blocks the calling thread until the link is up or fails.
            btAdapter.cancelDiscovery();
            tmp.connect();
            // Only a socket that actually connected is stored, so disConnect later finds it by the
            // same address.
            connectedSockets.put(device.getAddress(), tmp);
            System.out.println("Successfully Connected BT Deivice:::");
            retStatus = Boolean.TRUE;

        } catch (IOException connectException) {
            // Unable to connect; close the socket and get out
            try {
                // A failed socket is closed so that it does not stay half open; the method reports
                // false either way.
                tmp.close();
                System.out.println("Problect while connecting BT Device ::");
                retStatus = Boolean.FALSE;
            } catch (IOException closeException) {
                retStatus = Boolean.FALSE;
            }
        }
        return retStatus;

    }

    /**
     * Closes the socket that connect opened to the device. Returns false when there is none, or
     * when closing the streams throws and closing the socket then succeeds; otherwise true.
     */
    public static Boolean disConnect(BluetoothAdapter btAdapter, BluetoothDevice device) {

        // The entry is removed before closing, so it is gone even if closing fails, and a second
        // call for the same device returns false.
        BluetoothSocket tmp = connectedSockets.remove(device.getAddress());
        if (tmp == null) {
            return Boolean.FALSE;
        }

        try {

            tmp.getInputStream().close();
            tmp.getOutputStream().close();
            tmp.close();


        } catch (IOException connectException) {
            // Close the socket and get out
            try {
                tmp.close();
                System.out.println("Problect while connecting BT Device ::");

                return Boolean.FALSE;

            } catch (IOException closeException) {
            }
        }

        return Boolean.TRUE;
    }

    /**
     * getDefaultAdapter gives null on a device without Bluetooth; both that case and an adapter
     * that is off give false.
     */
    public static Boolean isBlutoothEnabled() {

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        Boolean retValue = Boolean.FALSE;

        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isEnabled()) {

                retValue = Boolean.TRUE;
            } else {

                retValue = Boolean.FALSE;
            }

        }

        return retValue;

    }


}
