/*
 * Themes are keyed by verify type in a HashMap, so getTheme returns null for a type that has none.
 */
package com.bytedance.bdturing;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's configuration of the verification SDK: the page theme of each verify type.
 */
public class BdTuringConfig {
    private final Map<Integer, JSONObject> mThemes = new HashMap<>();

    public JSONObject getTheme(int verifyType) {
        return mThemes.get(verifyType);
    }
}
