// Stand-in for the app's shrunk copy of Gson: hands on to the real Gson.
package com.google.a;

import com.google.gson.Gson;

public final class e {
    private final Gson gson = new Gson();

    // To JSON
    public String a(Object object, Class<?> type) {
        return gson.toJson(object, type);
    }

    // From JSON
    public <T> T a(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
