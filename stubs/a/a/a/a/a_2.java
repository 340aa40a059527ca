// Stand-in for an image transformation library's blur: shrinks and regrows the picture, smoothing it.
package a.a.a.a;

import android.content.Context;
import android.graphics.Bitmap;

import com.b.a.d.g;

public final class a_2 implements g {
    public a_2(Context context) {
    }

    @Override
    public Bitmap a(Bitmap picture) {
        Bitmap small = Bitmap.createScaledBitmap(picture, Math.max(1, picture.getWidth() / 10), Math.max(1, picture.getHeight() / 10), true);
        return Bitmap.createScaledBitmap(small, picture.getWidth(), picture.getHeight(), true);
    }
}
