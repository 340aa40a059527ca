// Stand-in for the image library's transformation: changes a loaded picture.
package com.bumptech.glide.load;

import android.graphics.Bitmap;

public interface Transformation {
    Bitmap transform(Bitmap picture);
}
