/*
 * Crops images loaded through Glide to a fixed rectangle given at construction. Glide compares
 * transformations with equals and hashCode, and it folds the bytes from updateDiskCacheKey into
 * its cache keys.
 */
package com.jalnelin.player.transform;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class CropTransformation extends BitmapTransformation {
    private int x, y, width, height ;

    public CropTransformation(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || CropTransformation.class != o.getClass()) return false;

        CropTransformation other = (CropTransformation) o;
        return x==other.x && y==other.y;
    }


    @Override public int hashCode() {
        return x * 31 + y; // this is done as per contract that states objects that are equal must have same hash code
    }

    /**
     * The rectangle is cut from the source at (x, y) with the stored width and height, ignoring
     * outWidth and outHeight; Bitmap.createBitmap throws IllegalArgumentException if the rectangle
     * runs past the source edges.
     */
    @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        return Bitmap.createBitmap(toTransform, x, y, width, height);
    }

    @Override public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Eight bytes hold x then y as big-endian ints, so (160, 90) writes 00 00 00 A0 00 00 00
        // 5A.
        final ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.putInt(this.x);
        buffer.putInt(this.y);
        messageDigest.update(buffer.array());
    }
}
