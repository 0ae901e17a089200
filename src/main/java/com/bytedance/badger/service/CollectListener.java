/*
 * Callback contract for one sensor collection: the listener gets either a JSON result or an error
 * string.
 */
package com.bytedance.badger.service;

import org.json.JSONObject;

public interface CollectListener {
    void onCompleted(JSONObject result);
    void onError(String error);
}
