// Stand-in for the crash SDK's JSON helpers (com.bytedance.crash.util.JSONUtils), absent from the tree.
package com.bytedance.crash.util;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    /** Copies every key of from into to, replacing keys to already has. */
    public static void combineJson(JSONObject to, JSONObject from) {
        if (to == null || from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(to, key, from.opt(key));
        }
    }
}
