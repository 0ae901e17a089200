// Stand-in for the push SDK's JSON helper (com.bytedance.push.utils.GsonUtils): Gson, null on bad input.
package com.bytedance.push.utils;

import com.google.gson.Gson;

public class GsonUtils {
    private static final Gson sGson = new Gson();

    public static <T> T from(String json, Class<T> cls) {
        try {
            return sGson.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object value) {
        return sGson.toJson(value);
    }
}
