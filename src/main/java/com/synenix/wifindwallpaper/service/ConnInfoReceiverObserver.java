/*
 * Abstract, package-private BroadcastReceiver subclass declaring no members of its own.
 */
package com.synenix.wifindwallpaper.service;

import android.content.BroadcastReceiver;

abstract class ConnInfoReceiverObserver extends BroadcastReceiver {
}
