package com.synenix.wifindwallpaper.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.EditText;

import com.synenix.wifindwallpaper.utils.TetheringUtils;

/**
 * Show a dialog to the user to pick the USB or Poratble Wifi
 * to do respective tethering
 *
 */

public class TetherDialog extends Activity implements DialogInterface.OnClickListener,
		DialogInterface.OnCancelListener {
	
	/**
	 * The option list and the network-name prompt both report to onClick, or to onCancel, on this
	 * activity, so it stays open until one of them ends it.
	 */
	private String TAG = TetherDialog.class.getSimpleName();
	private WifiManager wifiManager = null;
	private TetheringUtils tetherUtils;
	private AlertDialog.Builder builder = null;
	private DialogInterface dialog = null;
	private AlertDialog alert = null;
	private EditText input;
	
	
	/**
	 * Actvivity on create event
	 * This will call callTetherOptionDialog() to show
	 * dialog [USB or Portable Wifi]
	 *
	 * Create the WifiManager
	 * create the tetheringUtils
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		tetherUtils = TetheringUtils.getInstance();
		callTetherOptionDialog(wifiManager);
	
	}
	
	/**
	 * 
	 * This will create the Dialogs and push it onto the screen
	 * 
	 * @param wifiManager
	 */
	public void callTetherOptionDialog(WifiManager wifiManager){
		// Array positions become the indexes onClick receives: 0 is USB, 1 is the portable
		// hotspot.
		final String[] items = {"USB tethering", "Poratble Wi-Fi hotspot"};
		builder = new AlertDialog.Builder(this);
		builder.setTitle("Pick Tether Option");
		// With -1 nothing is preselected, and a tap on an item calls onClick at once with its
		// index, with no confirm button.
		builder.setSingleChoiceItems(items, -1, this);
		builder.setNegativeButton("Cancel", this);
		builder.setOnCancelListener(this);
		alert = builder.create();
		alert.show();
	}

	
	/**
	 * Dialog will perfrom action as per the user selection
	 * This will listen to user click event and perform respective actions
	 * WHICH_BUTTON = -1 [Ok button]
	 * WHICH_BUTTON = -2 [Cancel button]
	 * WHICH_BUTTON = 0 [USB option selected]
	 * WHICH_BUTTON = 1 [Portable wifi option selected]
	 * 
	 */
	@Override
	public void onClick(DialogInterface dialog, int item) {
		this.dialog = dialog;
		switch (item) {		
			case DialogInterface.BUTTON_NEGATIVE:
				finish();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				// The positive button exists only on the name prompt, so input has already been
				// created by the time this runs.
				String networkName = input.getText().toString();
				// An empty name falls back to "Android" instead of being passed on.
				if(networkName.equals("")){
					networkName  = "Android";
				}
				tetherUtils.doWifiTethering(wifiManager, networkName,getBaseContext());
				finish();
				break;
			case 0:
				tetherUtils.doUSBTethering(this);
				dialog.dismiss();
				finish();
				break;
			case 1:
				// The activity is not finished here, because it must stay alive to receive the
				// prompt's Ok or Cancel.
				callWifiTetherInputDialog();
				dialog.dismiss();
				break;
			default :
				dialog.dismiss();
				finish();
				break;
		}
	}
	
	/**
	 * This method will prompt the user to enter
	 * the network name to turn on wifi hotspotting
	 * 
	 */
	private void callWifiTetherInputDialog(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Enter Network Name");
		input = new EditText(this);
		alert.setView(input);
		alert.setPositiveButton("Ok",this);
		alert.setNegativeButton("Cancel",this);
		alert.setOnCancelListener(this);
		alert.show();
	}

	/**
	 * Back or a tap outside the option list or the name prompt cancels it without onClick, so the
	 * activity ends here.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * When the back button is pressed
	 * 
	 */
	@Override
	public void onBackPressed(){
		System.out.println("activity clled ::::");
		// The alert field only ever holds the option list. The name prompt is built from a local
		// builder.
		if(alert!=null){
			alert.dismiss();
		}
		finish();
	}
}
