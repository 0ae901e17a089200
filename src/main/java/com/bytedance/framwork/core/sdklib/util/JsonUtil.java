/*
 * Null-tolerant emptiness checks for JSON objects and arrays, and a copy of a JSONObject made by
 * reserializing it.
 */
package com.bytedance.framwork.core.sdklib.util;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonUtil {

  public static boolean isEmpty(JSONObject jsonObject) {
    return jsonObject == null || jsonObject.length() <= 0;
  }

  public static boolean isEmpty(JSONArray jsonArray) {
    return jsonArray == null || jsonArray.length() <= 0;
  }


  public static JSONObject deepCopy(JSONObject jsonObject) {
    if (jsonObject == null) {
      return null;
    }
    // Copies by a text round trip; if parsing throws, the same instance is returned instead of a
    // copy.
    try {
      return new JSONObject(jsonObject.toString());
    } catch (Exception ex) {

    }
    return jsonObject;
  }
}
