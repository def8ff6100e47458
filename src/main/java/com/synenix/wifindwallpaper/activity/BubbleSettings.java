/*
 * Builds the wallpaper's preference screen from R.xml.settings and stores it in the file named by
 * BubbleWallpaperService.SHARED_PREFS_NAME. Preference clicks lead to toggling Wi-Fi, setting the
 * Bluetooth bubble flag, picking a gallery image, opening the bundled-image chooser or opening a
 * web page. A picked gallery image's path is posted to this activity's Handler and saved to the
 * preferences. handleMessage then loads the bitmap and installs it as the Bubble custom background
 * only while "useImagePref" is checked. At creation the Wi-Fi and Bluetooth checkboxes are set
 * from the system Wi-Fi state and the static Bluetooth flag.
 */
package com.synenix.wifindwallpaper.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.synenix.wifindwallpaper.Bubble;
import com.synenix.wifindwallpaper.BubbleWallpaperService;
import com.synenix.wifindwallpaper.R;
import com.synenix.wifindwallpaper.service.ConnInfoCollector;
import com.synenix.wifindwallpaper.utils.AppConstants;
import com.synenix.wifindwallpaper.utils.BubbleUtil;
import com.synenix.wifindwallpaper.utils.WifiConnectionUtils;

public class BubbleSettings extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener, Handler.Callback {
	/**
	 * This type makes ACTION_GET_CONTENT offer images.
	 */
	private static final String IMAGE_MIME_TYPE = "image/*";
	private static final String TAG = BubbleSettings.class.getSimpleName();
	/**
	 * Created with this activity as its Callback, so every message it gets goes to handleMessage.
	 */
	private Handler mHandler = null;
	
	// For WifiManager Instance
	private WifiManager wifiManager;
	/**
	 * Set by changeBgImagePref just before loadBgBitmap reads it, so those two calls must stay in
	 * that order.
	 */
	private String bgImageString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The file name must be set before the preferences are inflated, so that they read and
		// write the same file the wallpaper service names.
		getPreferenceManager().setSharedPreferencesName(
				BubbleWallpaperService.SHARED_PREFS_NAME);
		// This has to be done BEFORE setting the xml file
		addPreferencesFromResource(R.xml.settings);
		// Each key must exist in R.xml.settings, because the result of findPreference is used
		// without a null check.
		findPreference("wifiPref").setOnPreferenceClickListener(this);
		findPreference("blueToothPref").setOnPreferenceClickListener(this);
		findPreference("useAppImagePref").setOnPreferenceClickListener(this);
		findPreference("bgUserImagePathPref").setOnPreferenceClickListener(this);
		findPreference("useImagePref")
				.setOnPreferenceClickListener(this);
		findPreference("authorPref").setOnPreferenceClickListener(this);
		// onSharedPref... is registered with SharedPreferences
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// This runs after the change listener is registered, so the checkbox writes it makes can
		// already reach onSharedPreferenceChanged.
		updatePreferences(wifiManager);
		mHandler = new Handler(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregister the listeners
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	};

	/**
	 * Clears the customized background state when the user image preference
	 * is unchecked.
	 */
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// This runs for a change to any key. While the user-image box is unchecked, every
		// preference write clears the custom flag and stores -1, a value no list position written
		// by ChooseAppBgImage can take.
		CheckBoxPreference cbp = (CheckBoxPreference) findPreference("useImagePref");
		if (!cbp.isChecked()) {
			Bubble._mCheckedCustomizeBGImage = false;
			// Clear
			BubbleUtil.putIntToPreference(this,"bgAppImageResPref",-1);
		}
		if ("bgUserImagePathPref".equals(key)) { // Path to bg image
			
		}
	}

	/**
	 * For Wifi and Bluetooth Prefs
	 */
	public boolean onPreferenceClick(Preference prefs) {
		Intent imageDialog = new Intent(Intent.ACTION_GET_CONTENT);
		// The listener runs after a checkbox preference has toggled itself, so the branches below
		// read the new checked state.
		if (prefs.getKey().equals("wifiPref")) {
			doWifiSettings();
		} else if (prefs.getKey().equals("blueToothPref")) {
			doBluetoothSettings();
		} else if (prefs.getKey().equals("bgUserImagePathPref")) {
			imageDialog.setType(IMAGE_MIME_TYPE);
			// The chosen image comes back through onActivityResult under CHOOSE_BG_IMAGE_REQUEST.
			startActivityForResult(imageDialog, AppConstants.CHOOSE_BG_IMAGE_REQUEST);
		} else if (prefs.getKey().equals("useAppImagePref")) {
			startActivity(new Intent(getBaseContext(),ChooseAppBgImage.class));
		} else if (prefs.getKey().equals("authorPref")) {
			// Go to web.
			String url = "http://www.studio.example";
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(url));
			startActivity(browserIntent);
		} else {
			// Return now --- that is, without processing the preferences as changed
			return false;
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case AppConstants.CHOOSE_BG_IMAGE_REQUEST:
			// Cancelled picks and results without data are ignored.
			if (resultCode == RESULT_OK) {
				if (null != data) {
					doBgImageSettings(data);
				}
			}
			break;
		default:
			break;
		}
	}

	public void doWifiSettings() {
		CheckBoxPreference wifiCheckBox = (CheckBoxPreference) findPreference("wifiPref");
		if (wifiCheckBox.isChecked()) {
			WifiConnectionUtils.getInstance().doWifiConnectionEnable(
					getBaseContext(), wifiManager);
		} else {
			WifiConnectionUtils.getInstance().doWifiConnectionDisable(
					getBaseContext(), wifiManager);
		}
	}

	public void doBluetoothSettings() {
		CheckBoxPreference bluetoothCheckBox = (CheckBoxPreference) findPreference("blueToothPref");
		if (bluetoothCheckBox.isChecked()) {
			// This static flag is also what updatePreferences reads back into the checkbox the
			// next time the screen is created.
			ConnInfoCollector.showBTBubbleToUI = true;
		} else {
			ConnInfoCollector.showBTBubbleToUI = false;
		}
		// Block until the new settings is saved to the SharedPreferences
		findPreference("blueToothPref").getEditor().commit();
	}
	
	public void doBgImageSettings(Intent data) {
		String selectedImagePath = BubbleUtil.uriToFilePath(getBaseContext(), data.toUri(0));
		// If the URI cannot be turned into a path, nothing is posted and no preference is written.
		if (selectedImagePath != null) {
			Message msg = new Message();
			Bundle tmpBundle = new Bundle();
			tmpBundle.putString("bgUserImagePathPref",selectedImagePath);
			msg.setData(tmpBundle);
			// The message is handled after this method returns, so the path commits below have
			// already run when the bitmap is loaded.
			msg.what = AppConstants.GALLERY_IMAGE_CHOOSEN;
			mHandler.sendMessage(msg);
			// Both writes go to the same preferences file, and each one can fire
			// onSharedPreferenceChanged with the key "bgUserImagePathPref".
			findPreference("bgUserImagePathPref").getEditor()
				.putString("bgUserImagePathPref",selectedImagePath)
				.commit();
			SharedPreferences settings = getPreferenceManager().getSharedPreferences();
			SharedPreferences.Editor editor = settings.edit();
		    editor.putString("bgUserImagePathPref",selectedImagePath);
		    editor.commit();
		}		
	}

	public void updatePreferences(WifiManager wifiManager) {
		// Wifi preference
		CheckBoxPreference wifiCheckBox = (CheckBoxPreference) findPreference("wifiPref");
		// The stored Wi-Fi value always follows the system state when the screen opens, not the
		// user's last click.
		if (wifiManager.isWifiEnabled()) {
			wifiCheckBox.setChecked(true);
			// Block until the new settings is saved to the SharedPreferences
			findPreference("wifiPref").getEditor().commit();
		} else {
			wifiCheckBox.setChecked(false);
			// Block until the new settings is saved to the SharedPreferences
			findPreference("wifiPref").getEditor().commit();
		}
		// Bluetooth preference
		CheckBoxPreference bluetoothCheckBox = (CheckBoxPreference) findPreference("blueToothPref");
		if (ConnInfoCollector.showBTBubbleToUI) {
			bluetoothCheckBox.setChecked(true);
			// Block until the new settings is saved to the SharedPreferences
			findPreference("blueToothPref").getEditor().commit();
		} else {
			bluetoothCheckBox.setChecked(false);
			// Block until the new settings is saved to the SharedPreferences
			findPreference("blueToothPref").getEditor().commit();
		}	
	}
	
	private void changeBgImagePref(String imageInSDCardPath, Boolean useCustomizeImage) {
		// The flag comes from "useImagePref" when the message is handled; with it unchecked the
		// path is still saved but the image is not loaded.
		if (useCustomizeImage) {
			bgImageString = imageInSDCardPath;
			Boolean imageValid = loadBgBitmap();
			// The flag is set and the app image index is cleared only when decoding succeeds, so a
			// failed load keeps the earlier background state.
			if (imageValid) {
				Bubble._mCheckedCustomizeBGImage = true;
				// Clear
				BubbleUtil.putIntToPreference(this,"bgAppImageResPref",-1);
			}
		} else {
			Bubble._mCheckedCustomizeBGImage = false;
		}
	}
	
	private Boolean loadBgBitmap(){
		Boolean ret = false;
		// The decode size is bounded by the larger screen side. The file path is loaded with false
		// and a null asset manager, where ChooseAppBgImage passes true and an AssetManager for
		// asset paths.
		Bitmap tmpBm = BubbleUtil.imageFilePathToBitmap(getBaseContext(),
				bgImageString,Math.max(Bubble._mScreenWidth, Bubble._mScreenHeight),false,null);
		if (tmpBm != null) {
			// The scaled bitmap goes through a static setter, so it is shared by whatever reads
			// Bubble's background.
			Bubble.setCustomizeBGImage(new Bubble().scaleBgBitmap(tmpBm));
			ret = true;
		}
		return ret;
	}

	/**
	 * Handles the background image change posted by doBgImageSettings.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean bMessageHandled = false;
		// Other message codes return false and fall through to the Handler's own handling.
		if (msg.what == AppConstants.GALLERY_IMAGE_CHOOSEN) {
			CheckBoxPreference cbp = (CheckBoxPreference) findPreference("useImagePref");
			String selectedImagePath = msg.getData().getString("bgUserImagePathPref");
			changeBgImagePref(selectedImagePath, cbp.isChecked());
			bMessageHandled = true;
		}
		return bMessageHandled;
	}
}
