/*
 * Rebuilds the shared bubble list Bubble._mAvailableConnList on a Handler, driven by two message
 * types and by broadcasts forwarded from ConnInfoReceiver. start registers the receiver and posts
 * a forced Wi-Fi scan after 100 ms. Each scan-results broadcast refreshes the list and reschedules
 * two timers: a self-repeating 4-second list update and a 5-minute forced scan. Every rebuild puts
 * a tethering entry first, an optional Bluetooth entry next, and then the Wi-Fi and Bluetooth
 * details filtered by BubbleRestriction.
 */
package com.synenix.wifindwallpaper.service;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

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

public class ConnInfoCollector implements Handler.Callback, ConnInfoReceiver.ConnInfoReceiverObserver {

	private static final String TAG = ConnInfoCollector.class.getSimpleName();

	private static final int MSG_UPDATE_RESULTS = 10;
	private static final int MSG_FORCE_SCAN = 11;

	/**
	 * 300000 ms is 5 minutes; 4000 ms is 4 seconds.
	 */
	private static final int CONN_INFO_FORCE_SCAN_INTERVAL_IN_MSEC = 300000;
	private static final int CONN_INFO_UPDATE_INTERVAL_IN_MSEC = 4000;
	/**
	 * Read on every rebuild, so a change takes effect at the next update.
	 */
	public static Boolean showBTBubbleToUI = true;

	private Context mContext = null;
	private Handler mHandler = null;
	private boolean mIsStarted = false;
	/**
	 * Set when Wi-Fi turns on so that the next scan-results broadcast skips its immediate rebuild;
	 * cleared after that broadcast.
	 */
	private Boolean mIsStateChanged = false;
	private WifiManager mWifiManager = null;
	private ConnInfoReceiver mConnReceiver = null;
	private static ArrayList<NetworkDetails> mWifiNetWorkDetailList;
	private static ArrayList<NetworkDetails> mBTNetworkDetailList;

	private List<ScanResult> mWifiScanResult;

	/**
	 * The Handler is bound to the Looper of the constructing thread, so construction must happen
	 * on a thread that has one. The bubble list is built once here, before any scan.
	 */
	public ConnInfoCollector(Context ctx) {
		mContext = ctx;
		init();
		updateConnInfo();
	}

	/**
	 * Calling stop first makes start repeatable: the receiver is unregistered before
	 * re-registering, and stale messages are dropped.
	 */
	public void start() {
		stop();
		mConnReceiver.start();
		removeAllMsgs();
		mHandler.sendEmptyMessageDelayed(MSG_FORCE_SCAN, 100); // force scan as soon as possible
		mIsStarted = true;
	}

	public void stop() {
		if (mConnReceiver != null) {
			mConnReceiver.stop();
		}
		removeAllMsgs();
		mIsStarted = false;
	}

	/**
	 * Does nothing before start. Removing the pending message first keeps at most one forced scan
	 * queued.
	 */
	public void forceScan() {
		if (mIsStarted) {
			mHandler.removeMessages(MSG_FORCE_SCAN);
			mHandler.sendEmptyMessage(MSG_FORCE_SCAN);
		}
	}

	private void init() {
		mHandler = new Handler(this);
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		mConnReceiver = new ConnInfoReceiver();
		mConnReceiver.init(mContext, this);
		mWifiNetWorkDetailList = new ArrayList<NetworkDetails>();
		mBTNetworkDetailList = new ArrayList<NetworkDetails>();
	}

	private void removeAllMsgs() {
		mHandler.removeMessages(MSG_FORCE_SCAN);
		mHandler.removeMessages(MSG_UPDATE_RESULTS);
	}

	private void addNewMsgs() {
		mHandler.sendEmptyMessageDelayed(MSG_FORCE_SCAN, CONN_INFO_FORCE_SCAN_INTERVAL_IN_MSEC);
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE_RESULTS, CONN_INFO_UPDATE_INTERVAL_IN_MSEC);
	}

	private void printCurrConnectionList() {
		long currTime = System.currentTimeMillis();
		List<ScanResult> accessPointList = mWifiManager.getScanResults();
		if (accessPointList != null) {
			Log.e(TAG, "AccessPoint Update: " + accessPointList.size());
		} else {
			Log.e(TAG, "AccessPoint Update: " + 0);
		}
		Log.d(TAG, "Time taken for a scan is " + (System.currentTimeMillis() - currTime));
	}

	/**
	 * MSG_FORCE_SCAN does not reschedule itself when a scan starts; the scan-results broadcast
	 * sets up the next cycle through addNewMsgs. Since forceBTScan returns false, a retry after 5
	 * minutes happens only when startScan returns false.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean bHandled = true;
		switch (msg.what) {
			case MSG_UPDATE_RESULTS: {
				updateConnInfo();
				mHandler.sendEmptyMessageDelayed(MSG_UPDATE_RESULTS, CONN_INFO_UPDATE_INTERVAL_IN_MSEC);
			}
			break;

			case MSG_FORCE_SCAN: {
				boolean bWifiScanResult = forceWifiScan();
				boolean bBTScanResult = forceBTScan();

				if (!bWifiScanResult && !bBTScanResult) {
					mHandler.sendEmptyMessageDelayed(MSG_FORCE_SCAN, CONN_INFO_FORCE_SCAN_INTERVAL_IN_MSEC);
				}
			}
			break;

			default: {
				bHandled = false;
			}
				break;
		}
		return bHandled;
	}

	/**
	 * Other actions, including the Bluetooth ones ConnInfoReceiver registers, fall through with no
	 * effect. The scan-results path always resets both timers, so an update follows 4 s and a
	 * forced scan 5 min after the latest results.
	 */
	@Override
	public void onReceiverEvent(Intent intent) {
		String action = intent.getAction();

		if (action.equalsIgnoreCase(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
			if (!mIsStateChanged) {
				updateConnInfo();
			}
			removeAllMsgs();
			addNewMsgs();
			mIsStateChanged = false;
		} else if (action.equalsIgnoreCase(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			mWifiNetWorkDetailList.clear();
			// When Wi-Fi is turned off, the list is rebuilt at once with the cleared Wi-Fi list.
			// When it is turned on, the rebuild waits for scan results.
			if (!mWifiManager.isWifiEnabled()) {
				updateConnInfo();
			} else {
				mIsStateChanged = true;
			}
		}
	}

	private boolean forceWifiScan() {
		boolean bResult = mWifiManager.startScan();
		Log.e(TAG, "Starting a Fresh Scan..... " + bResult);
		return bResult;
	}

	private boolean forceBTScan() {
		return false;
	}

	/**
	 * Wi-Fi details are refreshed first so that the filtered list uses this call's results.
	 */
	private void updateConnInfo() {
		collectWifiInfo();
		Bubble._mAvailableConnList.clear(); // Clearing the available bubble list
		Bubble._mAvailableConnList.add(addTetheringDefault());
		if (showBTBubbleToUI) {
			Bubble._mAvailableConnList.add(addBluetoothDefault());
		}
		List<NetworkDetails> _collectedBubbleList = BubbleRestriction.doBubbleRestriction(mWifiNetWorkDetailList,
				mBTNetworkDetailList);
		Bubble._mAvailableConnList.addAll(_collectedBubbleList);
	}

	private void collectWifiInfo() {

		mWifiScanResult = null;
		List<NetworkDetails> wifiResults = WifiConnectionUtils.getInstance().findWifiConnections(mWifiScanResult,
				mWifiManager, mContext);
		// Resetting the Array List it and inserting again
		mWifiNetWorkDetailList.clear();
		mWifiNetWorkDetailList.addAll(wifiResults);
	}

	/**
	 * The first bubble named "Tether" is used, preferring TetheringUtils.networkDetails when its
	 * name is set. A disabled default entry is built only when the clown list is null or empty; a
	 * non-empty list without a "Tether" bubble yields a blank NetworkDetails.
	 */
	public NetworkDetails addTetheringDefault() {
		NetworkDetails nd = new NetworkDetails();
		boolean isBubbleListNullOrEmpty = true;
		if (Bubble._mClownBubbleList != null && !Bubble._mClownBubbleList.isEmpty()) {
			isBubbleListNullOrEmpty = false;
			for (ClownBubble cb : Bubble._mClownBubbleList) {
				if ("Tether".equals(cb.getConn().getNetworkName())) {
					if (TetheringUtils.networkDetails.getNetworkName() != null) {
						nd = TetheringUtils.networkDetails;
					} else {
						nd = cb.getConn();
					}
					break;
				}

			}
		}
		if (isBubbleListNullOrEmpty) {
			nd.setNetworkName("Tether");
			nd.setConnSettingsType(AppConstants.CONN_TYPE_TETHER);
			nd.setNetworkType("Tether");
			nd.setIsConnEnabled(false);
		}
		return nd;
	}

	/**
	 * An existing "Bluetooth" bubble's own details object is returned, with its enabled flag
	 * updated in place from the adapter state. Otherwise a new entry is built with that same
	 * enabled state.
	 */
	public NetworkDetails addBluetoothDefault() {
		NetworkDetails nd = new NetworkDetails();
		Boolean isBtEnabled = BluetoothConnectionUtils.isBlutoothEnabled();

		ClownBubble cbAvailable = null;

		for (ClownBubble cb : Bubble._mClownBubbleList) {
			if ("Bluetooth".equals(cb.getConn().getNetworkName())) {
				if (cb.getConn().getNetworkName() == null) {
					cb.getConn().setNetworkName("Bluetooth");
				}
				cbAvailable = cb;
				break;
			}
		}

		if (cbAvailable != null) {
			nd = cbAvailable.getConn();
			nd.setIsConnEnabled(isBtEnabled);
		} else {
			nd.setNetworkName("Bluetooth");
			nd.setConnSettingsType(AppConstants.CONN_TYPE_BT);
			nd.setNetworkType("BlueTooth");
			nd.setIsConnEnabled(isBtEnabled);
		}

		return nd;
	}

	public boolean isRunning() {
		return mIsStarted;
	}
}
