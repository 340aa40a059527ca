// Stand-in for the image loading library: loads an http URL or a content/file Uri into an ImageView.
package com.b.a;

import android.content.Context;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

public final class e_2 {
    // The latest load of each view
    static final Map<ImageView, ImageRequest> LOADS = new WeakHashMap<>();
    final Context context;

    private e_2(Context context) {
        this.context = context;
    }

    public static e_2 a(Context context) {
        return new e_2(context);
    }

    public static e_2 b(Context context) {
        return new e_2(context);
    }

    // Clears a pending load
    public static void a(ImageView view) {
        synchronized (LOADS) {
            LOADS.remove(view);
        }
    }

    public ImageRequest a(String url) {
        return new ImageRequest(context, url);
    }

    // A load whose source is given next
    public ImageRequest a(Class<?> sourceType) {
        return new ImageRequest(context, null);
    }
}
