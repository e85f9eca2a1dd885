package com.mivenia.app;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Helpers giảm mẫu bitmap khi decode (inSampleSize lũy thừa của 2) để không
 * decode ảnh lớn ở kích thước đầy đủ. decodeBytes trả null khi không đọc được
 * kích thước ảnh.
 */
final class ImageUtils {

    /** Cạnh tối đa khi decode icon/avatar. */
    static final int ICON_MAX_PX = 256;
    /** Cạnh tối đa cho ảnh lưu. */
    static final int SAVE_MAX_PX = 2048;

    private ImageUtils() {}

    /**
     * Decode byte[] bitmap, giảm mẫu theo lũy thừa của 2 cho tới khi cả hai cạnh
     * (sau lần giảm kế tiếp) nhỏ hơn maxDimension.
     */
    public static Bitmap decodeBytes(byte[] data, int maxDimension) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        // A zero or negative size means the bounds pass could not read the image, so no full
        // decode is attempted.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize(bounds, maxDimension);
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    /** Decode bitmap từ resource, giảm mẫu theo maxDimension. */
    public static Bitmap decodeResource(Resources res, int resId, int maxDimension) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, bounds);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // If the bounds are unreadable, inSampleSize stays at its default and the resource is
        // decoded unscaled.
        if (bounds.outWidth > 0 && bounds.outHeight > 0) {
            opts.inSampleSize = sampleSize(bounds, maxDimension);
        }
        return BitmapFactory.decodeResource(res, resId, opts);
    }

    /**
     * The result is the largest power of 2 that leaves both edges below 2*maxDimension. Example:
     * 4000x3000 at max 256 gives 8 (4000/16=250 and 3000/16=187 both below 256), which decodes to
     * about 500x375.
     */
    private static int sampleSize(BitmapFactory.Options bounds, int maxDimension) {
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= maxDimension
            || bounds.outHeight / (sample * 2) >= maxDimension) {
            sample *= 2;
        }
        return sample;
    }
}
