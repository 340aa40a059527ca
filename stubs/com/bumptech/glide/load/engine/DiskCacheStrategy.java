// Stand-in for the image library's cache modes: RESULT keeps the loaded picture, NONE loads afresh.
package com.bumptech.glide.load.engine;

public enum DiskCacheStrategy {
    RESULT, NONE
}
