/*
 * Forwards Wi-Fi and Bluetooth broadcasts to the single observer given to init, which must be
 * called before start. start registers for scan results, network and Wi-Fi state changes, and
 * Bluetooth discovery and adapter state. mAreIntentsRegistered keeps registration and
 * unregistration paired.
 */
package com.synenix.wifindwallpaper.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.synenix.wifindwallpaper.utils.Log;

public class ConnInfoReceiver extends BroadcastReceiver {

	private final String TAG = "ConnInfoReciever";
	private Context mContext = null;

	/**
	 * Both flags are true here, so all six actions are registered.
	 */
	private boolean mIsWifiEnabled = true;
	private boolean mIsBTEnabled = true;
	private boolean mAreIntentsRegistered = false;
	private ConnInfoReceiverObserver mObserver = null;

	public interface ConnInfoReceiverObserver {
		void onReceiverEvent(Intent intent);
	}

	public void init(Context ctx, ConnInfoReceiverObserver observer) {
		mContext = ctx;
		mObserver = observer;
	}

	/**
	 * stop runs first and always leaves the flag false, so the guarded block always runs and
	 * registration uses a fresh filter.
	 */
	public void start() {
		stop();
		if (!mAreIntentsRegistered) {
			IntentFilter filter = new IntentFilter();
			updateWifiFilters(filter);
			updateBluetoothFilters(filter);
			mContext.registerReceiver(this, filter);
			mAreIntentsRegistered = true;
		}
	}

	public void stop() {
		unRegisterIntents();
	}

	private void updateWifiFilters(IntentFilter filter) {
		if (mIsWifiEnabled) {			
			filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		}
	}

	private void updateBluetoothFilters(IntentFilter filter) {
		if (mIsBTEnabled) {
			filter.addAction(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		}
	}

	/**
	 * The guard avoids calling unregisterReceiver on a receiver that is not registered, which
	 * throws.
	 */
	public void unRegisterIntents() {
		if (mAreIntentsRegistered) {
			mContext.unregisterReceiver(this);
			mAreIntentsRegistered = false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(TAG, "Intent: " + intent.getAction());
		if (mObserver != null) {
			mObserver.onReceiverEvent(intent);
		}
	}

}
