// Stand-in for the image library's transformation: changes a loaded picture.
package com.b.a.d;

import android.graphics.Bitmap;

public interface g {
    Bitmap a(Bitmap picture);
}
