// Stand-in for the image loading library's request: loads the picture off the main thread and
// shows it in the view, unless a newer load of that view came first.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageRequest {
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();
    private static final Map<String, Bitmap> CACHE = new HashMap<>();
    private final Context context;
    private Object source;
    private boolean cached = true;
    private String signature = "";
    private Transformation[] transformations = new Transformation[0];

    ImageRequest(Context context, Object source) {
        this.context = context;
        this.source = source;
    }

    public ImageRequest load(Uri uri) {
        source = uri;
        return this;
    }

    // Display options
    public ImageRequest a() {
        return this;
    }

    public ImageRequest b() {
        return this;
    }

    public ImageRequest c() {
        return this;
    }

    public ImageRequest diskCacheStrategy(DiskCacheStrategy cacheMode) {
        // Only RESULT keeps the picture, in an unbounded in-memory map keyed by source and
        // signature, and NONE also skips that map. The library's disk cache modes leave its memory
        // cache to a separate setting.
        cached = cacheMode == DiskCacheStrategy.RESULT;
        return this;
    }

    public ImageRequest signature(StringSignature signature) {
        this.signature = String.valueOf(signature);
        return this;
    }

    public ImageRequest bitmapTransform(Transformation... transformations) {
        this.transformations = transformations;
        return this;
    }

    // Loads the picture into the view
    public void into(final ImageView view) {
        synchronized (Glide.LOADS) {
            Glide.LOADS.put(view, this);
        }
        if (source == null) {
            return;
        }
        final String key = source + "|" + signature;
        final Handler main = new Handler(Looper.getMainLooper());
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap picture = cached ? CACHE.get(key) : null;
                if (picture == null) {
                    picture = load();
                    if (picture == null) {
                        return;
                    }
                    for (Transformation transformation : transformations) {
                        picture = transformation.transform(picture);
                    }
                    if (cached) {
                        CACHE.put(key, picture);
                    }
                }
                final Bitmap shown = picture;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (Glide.LOADS) {
                            if (Glide.LOADS.get(view) != ImageRequest.this) {
                                return;
                            }
                            Glide.LOADS.remove(view);
                        }
                        view.setImageBitmap(shown);
                    }
                });
            }
        });
    }

    private Bitmap load() {
        try (InputStream in = source instanceof Uri
                ? context.getContentResolver().openInputStream((Uri) source)
                : new URL((String) source).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
