/*
 * Loads images for bubbles and backgrounds, looks up the media details behind a URI, and reads or
 * writes the app's preferences. imageUriToBitmap resolves a URI to a file path with uriToFilePath
 * and passes it to imageFilePathToBitmap. That method first reads only the image bounds, picks a
 * sample size from the screen size held in Bubble's static fields, and then decodes. For files
 * from storage it also rotates the result by the image's EXIF orientation. uriTitle and
 * uriFileSize query the content resolver for content URIs and fall back to a file-name lookup in
 * the internal audio table for other schemes.
 */
package com.synenix.wifindwallpaper.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Display;
import android.view.WindowManager;

import com.synenix.wifindwallpaper.Bubble;

import java.io.FileInputStream;
import java.io.InputStream;

public class BubbleUtil {

    private static final String TAG = "com.obs.android.livewallpaper.utils.BubbleUtil";


    public static Bitmap imageUriToBitmap(Context c, String uri, int maxDimension) {

        String fp = uriToFilePath(c, uri);

        // A null path makes FileInputStream throw; imageFilePathToBitmap catches that, so the
        // result is null.
        return imageFilePathToBitmap(c, fp, maxDimension, false, null);
    }

    /**
     * Divides the image's shorter side by the matching required side and rounds to the nearest
     * whole number. For example, a 4000x3000 image on a 1080x1920 screen gives round(3000/1920) =
     * 2. A 1200x800 image gives round(800/1920) = 0, which BitmapFactory treats as 1.
     */
    public static int calculateInSampleSize(

            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {

                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }

        return inSampleSize;
    }


    public static Bitmap imageFilePathToBitmap(Context c, String fn, int maxDimension, boolean imageFromApp, AssetManager assetManager) {

        Bitmap bmp = null;

		/*
         * This code is used to scale/reduce the Image so that it won't throw OutOfMemory Error
		 */
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Just Read Dimension only for Calculation
        opts.inJustDecodeBounds = true;

        try {

            // imageFromApp switches the source to the asset manager, where fn is an asset path
            // rather than a file path.
            if (!imageFromApp) {

                FileInputStream in = new FileInputStream(fn);
                BitmapFactory.decodeStream(in, null, opts);
                in.close();

            } else {

                InputStream in = assetManager.open(fn);
                BitmapFactory.decodeStream(in, null, opts);
                in.close();

            }

            // After a bounds-only decode, outWidth and outHeight hold the full image size and no
            // pixels have been allocated.
            final int w = opts.outWidth;
            final int h = opts.outHeight;

            Log.e(TAG, " Width: " + w + " Height " + h);

            // This must be reset before the real decode, or the next decode returns null again.
            opts.inJustDecodeBounds = false;

            // Calculate inSampleSize
            opts.inSampleSize = calculateInSampleSize(opts,


                    Bubble._mScreenWidth, Bubble._mScreenHeight);


            Log.e(TAG, " Sample size " + opts.inSampleSize);

            if (!imageFromApp) {

                // numRetries of 1 allows two attempts. After an OutOfMemoryError the second
                // attempt uses double the sample size, for example 2 becomes 4. A null result
                // without an error also spends one attempt.
                int numRetries = 1;

                while (bmp == null && numRetries >= 0) {

                    FileInputStream in = new FileInputStream(fn);
                    try {

                        bmp = BitmapFactory.decodeStream(in, null, opts);
                        numRetries--;

                    } catch (OutOfMemoryError ex) {

                        Log.d(TAG, "OutOfMemoryError: " + ex);

                        bmp = null;

                        // Increase the SampleSize by 2
                        opts.inSampleSize = opts.inSampleSize * 2;

                        Log.e(TAG, "Retry creating again ...SampleSize: " + opts.inSampleSize);

                        // And Try again
                        numRetries--;

                    } finally {
                        // Each attempt opens its own stream, and the finally block closes it
                        // whether or not decoding succeeded.
                        in.close();
                    }

                }

                Log.e(TAG, " New Modified Width: " + opts.outWidth + " Height " + opts.outHeight);


                // Only images from storage are rotated; assets are returned as decoded.
                ExifInterface exif = new ExifInterface(fn);

                // Getting Image Orientation Code Based on Exif if it exists
                int imageOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);


                Matrix matrix = new Matrix();

                switch (imageOrientation) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        // A rotation of -90 degrees turns counterclockwise, which equals the
                        // 270-degree clockwise tag.
                        matrix.postRotate(-90);
                        break;
                    default:
                        // A null matrix means no rotation, so normal orientation and every other
                        // tag value, including flips, leave the bitmap as decoded.
                        matrix = null;
                        break;
                }

                if (matrix != null) {
                    // The rotated copy is built with filtering and the source is recycled because
                    // only the copy is kept. If both decodes failed, bmp is null here, and the
                    // exception this raises is caught below, so the method returns null.
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                    bmp.recycle();
                    bmp = rotatedBitmap;
                }


            } else {

                InputStream in = assetManager.open(fn);
                bmp = BitmapFactory.decodeStream(in, null, opts);
                in.close();
            }
        } catch (Exception e) {

            // Any failure is logged, and the method returns whatever bmp holds at that point,
            // which may be null.
            Log.w(TAG, e.getMessage());
        }

        return bmp;
    }


    /**
     * A content URI is looked up in the DATA column and a file URI gives its path part. Any other
     * scheme, or a content URI with no matching row, gives null.
     */
    public static String uriToFilePath(Context context, String uri) {

        String fp = null;

        // First check is this a content type (part of the Media database, as opposed to just a file)

        if (Uri.parse(uri).getScheme().equals("content")) {

            // get the file path

            String[] p = {MediaStore.MediaColumns.DATA};
            Cursor c = context.getContentResolver().query(Uri.parse(uri), p, null, null, null);

            if (c != null) {

                int col = c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

                if (c.moveToFirst()) {

                    fp = c.getString(col);
                    c.close();
                    return fp;
                }
                c.close();
            }
        }

        if (Uri.parse(uri).getScheme().equals("file")) {

            fp = Uri.parse(uri).getPath();

        }
        return fp;
    }

    /**
     * A content URI has its TITLE column read; any other scheme goes through fileUriTitle.
     */
    public static String uriTitle(Context context, String uri) {

        String title = null;
        String[] p = {MediaStore.MediaColumns.TITLE};
        Uri media = Uri.parse(uri);

        // Try reading directly as a media URI
        if (media.getScheme().equals("content")) {
            final Cursor c = context.getContentResolver().query(media,
                    p, null, null, null);
            if (c != null) {
                int col = c.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE);
                if (c.moveToFirst()) {
                    title = c.getString(col);
                }
                c.close();
            }
        } else {
            title = fileUriTitle(context, uri);
        }

        return title;

    }

    /**
     * Matches only on the bare file name in the internal audio table, so any entry with that name
     * supplies the title, and no match gives null.
     */
    private static String fileUriTitle(Context context, String uri) {

        String title = null;
        String[] p = {MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.TITLE};
        Uri media = Uri.parse(uri);

        // This is a file URI type, therefore sometimes we are able to lookup the Media URI and so data about the file.
        // If not then we won't get anything returned
        String path = media.getPath();
        String name = Uri.parse(path).getLastPathSegment();

        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                p, MediaStore.Audio.Media.DISPLAY_NAME + "=?", new String[]{name}, null);
        if (c != null) {
            int tcol = c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            if (c.moveToFirst()) {
                title = c.getString(tcol);
            }
            c.close();
        }

        return title;

    }

    /**
     * A content URI has its SIZE column read, which is in bytes; any other scheme goes through
     * fileUriFileSize. A lookup that finds nothing gives 0.
     */
    public static long uriFileSize(Context context, String uri) {

        long fs = 0L;

        Uri media = Uri.parse(uri);

        // Now attempt to extract out size information
        if (!media.getScheme().equals("content")) {
            fs = fileUriFileSize(context, uri);
        } else {
            String[] p = {MediaStore.MediaColumns.SIZE};
            final Cursor c = context.getContentResolver().query(media, p, null, null, null);
            if (c != null) {
                int col = c.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
                if (c.moveToFirst()) {
                    fs = c.getLong(col);

                }
                c.close();
            }
        }
        return fs;

    }

    /**
     * Uses the same file-name match as fileUriTitle, but reads the SIZE column.
     */
    private static long fileUriFileSize(Context context, String uri) {

        long fs = 0L;
        String[] p = {MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE};
        Uri media = Uri.parse(uri);

        // This is a file URI type, therefore sometimes we are able to lookup the Media URI and so data about the file.
        // If not then we won't get anything returned
        String path = media.getPath();
        String name = Uri.parse(path).getLastPathSegment();

        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                p, MediaStore.Audio.Media.DISPLAY_NAME + "=?", new String[]{name}, null);
        if (c != null) {
            int scol = c.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
            if (c.moveToFirst()) {
                fs = c.getLong(scol);
            }
            c.close();
        }

        return fs;

    }

    public static Display getDisplay(Context ctx) {
        WindowManager windowMgr = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        return windowMgr.getDefaultDisplay();
    }

    /**
     * All preferences live in the "bubblesettings" file, opened with MODE_PRIVATE. A
     * missing string key reads as "".
     */
    public static String getStringFromPreference(Context ctx, String key) {
        SharedPreferences pref = ctx.getSharedPreferences(
                "bubblesettings", Context.MODE_PRIVATE);
        String propValue = pref.getString(key, "");
        return propValue;
    }

    public static int getIntFromPreference(Context ctx, String key) {
        int defaultValue = -1;
        SharedPreferences pref = ctx.getSharedPreferences(
                "bubblesettings", Context.MODE_PRIVATE);
        int propValue = pref.getInt(key, defaultValue);
        return propValue;
    }

    public static void putIntToPreference(Context ctx, String key, int value) {
        SharedPreferences pref = ctx.getSharedPreferences(
                "bubblesettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(key, value);
        // commit writes to disk synchronously and blocks until the write is done.
        edit.commit();
    }
}
