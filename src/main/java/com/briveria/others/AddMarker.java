package com.briveria.others;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.view.View;

import com.briveria.utils.SharedData;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Gives a marker its icon: the user's Facebook picture, or a label drawn on a drawable.
 */
public class AddMarker {
    /**
     * The bitmap this object drew. Pictures loaded through the image loader belong to its cache and
     * are not kept here.
     */
    private Bitmap labelBitmap;

    /**
     * Loads the picture of the user fbId and sets it as the marker's icon once it arrives. The
     * options' postProcessor shapes it; null options take the loader's defaults.
     */
    public AddMarker(final Marker marker, String fbId, Activity activity, DisplayImageOptions options) {
        SharedData.imageLoader.loadImage("https://graph.facebook.com/" + fbId + "/picture?width=200&height=200",
                options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(loadedImage));
                    }
                });
    }

    /**
     * Draws label in the middle of the drawable drawableRes and sets the result as the marker's
     * icon.
     */
    public AddMarker(Marker marker, String label, Activity activity, int drawableRes) {
        Bitmap drawable = BitmapFactory.decodeResource(activity.getResources(), drawableRes);
        labelBitmap = drawable.copy(Bitmap.Config.ARGB_8888, true);
        drawable.recycle();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(labelBitmap.getHeight() / 3f);
        paint.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/century gothic.ttf"));
        new Canvas(labelBitmap).drawText(label, labelBitmap.getWidth() / 2f,
                (labelBitmap.getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(labelBitmap));
    }

    /**
     * Returns a copy of bitmap cropped to the circle that fits inside it.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    public void recycleBitmaps() {
        if (labelBitmap != null) {
            labelBitmap.recycle();
            labelBitmap = null;
        }
    }
}
