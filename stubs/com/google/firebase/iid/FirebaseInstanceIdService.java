// Stand-in for the push SDK's token service (push is not rebuilt).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.UUID;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Fetches a token and caches it
    public static void a(FirebaseInstanceId id) {
        id.token = new h.a_2(UUID.randomUUID().toString(), d.g);
    }
}
