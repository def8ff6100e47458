/*
 * Shows a single dialog for joining the Wi-Fi network passed in as a serialized NetworkDetails
 * extra, with its security and signal strength. The password field is hidden for open networks.
 * Connect disables the current network, enables the chosen one as secured, with the typed
 * password, or as open, shows a toast and closes. Cancel, back, or a dismissal by cancelling all
 * close the activity.
 */
package com.synenix.wifindwallpaper.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synenix.wifindwallpaper.R;
import com.synenix.wifindwallpaper.model.NetworkDetails;
import com.synenix.wifindwallpaper.utils.Log;
import com.synenix.wifindwallpaper.utils.WifiConnectionUtils;

public class NetworkAuthenticateDialog extends Activity implements
		View.OnClickListener {
	private String TAG = NetworkAuthenticateDialog.class.getSimpleName();
	EditText txt_password;
	TextView lbl_security;
	TextView lbl_strength;
	NetworkDetails networkDetail = null;
	WifiManager wifiManager = null;
	/**
	 * This stays empty when there are no extras, and otherwise becomes the dialog title.
	 */
	String networkName = "";
	NetworkDetails current_conn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		Bundle data = getIntent().getExtras();
		// Without extras nothing is read and no dialog is shown.
		if (data != null) {
			networkDetail = (NetworkDetails) data.getSerializable("networkDetail");
			// When extras exist, "networkDetail" must be among them, since its name is read
			// without a null check.
			networkName = networkDetail.getNetworkName();
			current_conn = (NetworkDetails) data.getSerializable("current_conn");
			// This makes the system call onCreateDialog; the id is not examined there.
			showDialog(1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		LayoutInflater factory = LayoutInflater.from(this);
		// The inflated view has no parent, and the three fields are looked up inside it.
		final View textEntryView = factory.inflate(R.xml.network_dialog, null);
		txt_password = (EditText) textEntryView.findViewById(R.id.password);
		lbl_security = (TextView) textEntryView.findViewById(R.id.security);
		lbl_strength = (TextView) textEntryView.findViewById(R.id.strength);

		// The open-network test also picks the icon and the enable path used below.
		if (networkDetail.isOpenNetwork()) {
			txt_password.setVisibility(View.GONE);
		}

		lbl_security.setText("Security - " + networkDetail.getSecurity());
		lbl_strength.setText("Signal Strength - "
				+ networkDetail.getSignalStrength());

		return new AlertDialog.Builder(this)
				.setTitle(networkName)
				.setView(textEntryView)
				.setIcon(networkDetail.isOpenNetwork() ? R.drawable.wifi_open : R.drawable.wifi_protect)
				.setPositiveButton("Connect",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								/* To Disable Current Connection */
								boolean isDisconnected = WifiConnectionUtils.getInstance().disableNetwork(getBaseContext(),wifiManager);
								// The result of disabling is only logged, and the connection
								// attempt goes ahead either way.
								if(isDisconnected){
									Log.i(TAG,"Current Connection Disabled :"+true);
								}
								else{
									Log.i(TAG,"Current Connection Disabled :"+false);
								}
								/* To Enable New Wifi Connection */

								if (!networkDetail.isOpenNetwork()) {
									/* To Connect Secured Network */
									networkDetail.setConnPassword(txt_password.getText().toString());
									WifiConnectionUtils.getInstance().enableSeucredNetwork(networkDetail, wifiManager);
								} else {
									WifiConnectionUtils.getInstance().enableOpenNetwork(networkDetail, wifiManager);
								}
								// The toast reports only that a connection is being tried, because
								// the enable calls' results are not checked.
								Toast.makeText(getBaseContext(),
										networkName + " trying to connect", Toast.LENGTH_LONG)
										.show();
								closeActivity();
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								closeActivity();
							}
						})
				// Back or a tap outside cancels the dialog without a button, so it also ends here.
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						closeActivity();
					}
				}).create();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onBackPressed() {
		// Back closes the activity directly rather than only dismissing the dialog.
		finish();
	}

	public void closeActivity() {
		finish();
	}
}
