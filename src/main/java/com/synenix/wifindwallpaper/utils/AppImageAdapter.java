/*
 * Adapts a list of bitmaps for a list widget, showing each one as a centered image with vertical
 * padding and a border drawable.
 */
package com.synenix.wifindwallpaper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.synenix.wifindwallpaper.R;

import java.util.List;

public class AppImageAdapter extends ArrayAdapter<Bitmap> {

    private int mGalleryItemBackground;
    private Context myContext;
    private List<Bitmap> myImages;

    public AppImageAdapter(Context c, int resource, List<Bitmap> imageList) {

        super(c, resource, imageList);
        myContext = c;
        myImages = imageList;
    }

    public int getCount() {

        // The count comes from the same list that was handed to the superclass, so adding to or
        // removing from that list changes what is shown.
        return myImages.size();
    }

    public long getItemId(int position) {
        return (position);
    }

    /**
     * A new ImageView is built on every call and convertView is never reused, so no state carries
     * over from a recycled row.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageView image = new ImageView(getContext());

        image.setImageBitmap(myImages.get(position));

        image.setPadding(0, 15, 0, 15);

        image.setScaleType(ImageView.ScaleType.CENTER);

        image.setMaxWidth(myImages.get(position).getWidth());

        image.setBackgroundResource(R.drawable.image_border);

        return image;
    }


}
