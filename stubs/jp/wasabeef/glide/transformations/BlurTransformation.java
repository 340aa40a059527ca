// Stand-in for an image transformation library's blur: shrinks and regrows the picture, smoothing it.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

public final class BlurTransformation implements Transformation {
    public BlurTransformation(Context context) {
    }

    @Override
    public Bitmap transform(Bitmap picture) {
        Bitmap small = Bitmap.createScaledBitmap(picture, Math.max(1, picture.getWidth() / 10), Math.max(1, picture.getHeight() / 10), true);
        return Bitmap.createScaledBitmap(small, picture.getWidth(), picture.getHeight(), true);
    }
}
