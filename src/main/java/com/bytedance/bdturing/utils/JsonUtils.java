/*
 * Puts a long into a JSON object and swallows the checked JSONException, so callers need no try
 * block.
 */
package com.bytedance.bdturing.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static void putValue(JSONObject json, String key, long value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
