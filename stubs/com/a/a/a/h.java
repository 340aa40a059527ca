// Stand-in for the networking library's JSON object request: the app's own request class does the work.
package com.a.a.a;

import com.torbeto.l;
import com.torbeto.n;

import org.json.JSONObject;

public class h extends l {
    public h(int method, String url, JSONObject body, n.b_2 listener, n.a_2 errorListener) {
        super(method, url, body, listener, errorListener);
    }
}
