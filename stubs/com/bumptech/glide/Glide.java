// Stand-in for the image loading library: loads an http URL or a content/file Uri into an ImageView.
package com.bumptech.glide;

import android.content.Context;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

public final class Glide {
    // The latest load of each view
    static final Map<ImageView, ImageRequest> LOADS = new WeakHashMap<>();
    final Context context;

    private Glide(Context context) {
        this.context = context;
    }

    public static Glide with(Context context) {
        return new Glide(context);
    }

    // Clears a pending load
    public static void clear(ImageView view) {
        synchronized (LOADS) {
            LOADS.remove(view);
        }
    }

    public ImageRequest load(String url) {
        return new ImageRequest(context, url);
    }

    // A load whose source is given next
    public ImageRequest from(Class<?> sourceType) {
        return new ImageRequest(context, null);
    }
}
