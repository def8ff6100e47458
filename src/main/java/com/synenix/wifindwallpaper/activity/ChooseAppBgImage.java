/*
 * Lists bundled thumbnail images from the "app_thumbnails" assets folder and, on a click, loads
 * the file of the same name from "app_backgrounds" as the Bubble custom background. It saves the
 * clicked position under "bgAppImageResPref" and closes. The decoded thumbnails and their names
 * are kept in static fields, so only the first creation in a process reads the assets.
 */
package com.synenix.wifindwallpaper.activity;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synenix.wifindwallpaper.Bubble;
import com.synenix.wifindwallpaper.R;
import com.synenix.wifindwallpaper.utils.AppImageAdapter;
import com.synenix.wifindwallpaper.utils.BubbleUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChooseAppBgImage extends Activity 
				implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
	private ListView myGallery;
	/**
	 * List positions index this array, and the background for a position is looked up by the same
	 * file name in "app_backgrounds".
	 */
	private static String[] imgNames = null;
    private static List<Bitmap> mImageList = new ArrayList<Bitmap>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_app_bg_image);
		myGallery = (ListView)findViewById(R.id.list);
		
		// Populate the Imagelist
		if (mImageList.isEmpty()) {
			AssetManager am = getBaseContext().getAssets();
			// The empty default keeps imgNames non-null if listing the assets throws.
			String[] files = new String[0];
			imgNames = files;
			Display display = BubbleUtil.getDisplay(getBaseContext());
			try {
				files = am.list("app_thumbnails");
				imgNames = files;
				String imgFile = null;
				for (int i=0; i<imgNames.length; ++i) {
					imgFile = "app_thumbnails/"+imgNames[i];
					// Thumbnail i is added at position i, matching imgNames[i], and is bounded by
					// the larger display side.
					mImageList.add(BubbleUtil.imageFilePathToBitmap(getBaseContext(),imgFile,
							Math.max(display.getWidth(),display.getHeight()),true,am)
							);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		myGallery.setAdapter(new AppImageAdapter(this, R.xml.image_list, mImageList));
		myGallery.setOnItemSelectedListener(this);
		myGallery.setOnItemClickListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The image is replaced only when Bubble already has a background; otherwise the click
		// just closes the screen.
		if (Bubble.backgroundImage() != null) {
			Display display = BubbleUtil.getDisplay(getBaseContext());
			String imgFile = "app_backgrounds/"+imgNames[pos];
			Bitmap tmpBm = BubbleUtil.imageFilePathToBitmap(getBaseContext(),imgFile,
					Math.max(display.getWidth(),display.getHeight()),true,getBaseContext().getAssets());
			if (tmpBm != null) {
				Bubble.setCustomizeBGImage(new Bubble().scaleBgBitmap(tmpBm));
				Bubble._mCheckedCustomizeBGImage = true;
				// The stored position is reset to -1 by BubbleSettings when the user-image setting
				// takes over.
				BubbleUtil.putIntToPreference(this,"bgAppImageResPref",pos);
			}
		}
		// The activity closes whether or not the background loaded.
		finish();
	}

}
