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

    /** The object under key, put there first when json has none. */
    public static JSONObject get(JSONObject json, String key) {
        JSONObject value = json.optJSONObject(key);
        if (value == null) {
            value = new JSONObject();
            put(json, key, value);
        }
        return value;
    }

    /** Puts the value's text under key (filters hold strings); a null value puts nothing. */
    public static void append(JSONObject json, String key, Object value) {
        if (json != null && value != null) {
            put(json, key, String.valueOf(value));
        }
    }
}
