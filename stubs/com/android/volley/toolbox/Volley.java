// Stand-in for the networking library's queue factory: gives the app's own request queue.
package com.android.volley.toolbox;

import android.content.Context;

import com.torbeto.RequestQueue;

public final class Volley {
    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue();
    }
}
