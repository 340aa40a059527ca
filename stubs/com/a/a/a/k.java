// Stand-in for the networking library's queue factory: gives the app's own request queue.
package com.a.a.a;

import android.content.Context;

import com.torbeto.m;

public final class k {
    public static m a(Context context) {
        return new m();
    }
}
