/*
 * Turns a settings JSON object into a StandardTokenBlockerConfig. parse reads the nested config
 * object and fills every missing or non-positive timeout and count with a default. It hands the
 * whitelist_l1, whitelist_l2 and blacklist sections to parseDelta, which reads each section's add
 * and remove arrays into ordered path sets through parsePathSet. A missing root or a missing
 * config section yields the disabled config rather than an exception.
 */
package com.ss.android.token.blocker;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StandardTokenBlockerSettingsParser {

    /**
     * Top-level key under which the whole blocker section sits; every other key below is read from
     * inside that nested object, not from the root.
     */
    public static final String KEY_CONFIG = "xtoken_request_blocker_config";

    private static final String KEY_WHITELIST_L2 = "whitelist_l2";
    private static final String KEY_WHITELIST_L1 = "whitelist_l1";
    private static final String KEY_BLACKLIST = "blacklist";
    private static final String KEY_ADD = "add";
    private static final String KEY_REMOVE = "remove";
    private static final String KEY_ENABLE = "enable";
    private static final String KEY_ENABLE_INTERCEPTOR_BLOCK = "enable_interceptor_block";
    private static final String KEY_ENABLE_ADD_HEADER_CALL_BLOCK = "enable_add_header_call_block";
    private static final String KEY_BLOCK_MODE = "block_mode";
    private static final String KEY_REFRESH_WAIT_TIMEOUT_MS = "refresh_wait_timeout_ms";
    private static final String KEY_TTNET_BLOCK_TIMEOUT_MS = "ttnet_block_timout_ms";
    private static final String KEY_TTNET_BLOCK_MAX_COUNT = "ttnet_block_max_count";

    private StandardTokenBlockerSettingsParser() {
    }

    /**
     * Parse the full xtoken_request_blocker_config block from a settings JSON object.
     * Returns a disabled config when the root object is null or has no config key.
     */
    @NonNull
    public static StandardTokenBlockerConfig parse(@Nullable JSONObject root) {
        // A null root and an absent section both short-circuit to the disabled config, so callers
        // never get null back.
        if (root == null) {
            return StandardTokenBlockerConfig.disabled();
        }
        // optJSONObject also yields null when the key holds something other than an object, such
        // as a string, so a malformed section is treated as absent.
        JSONObject config = root.optJSONObject(KEY_CONFIG);
        if (config == null) {
            return StandardTokenBlockerConfig.disabled();
        }

        // A missing key gives the 10000 ms default, and zero or negative values are replaced with
        // it too; for example 0 or -5 both become 10000, while 2500 is kept.
        long refreshWaitTimeoutMs = config.optLong(KEY_REFRESH_WAIT_TIMEOUT_MS, 10_000L);
        if (refreshWaitTimeoutMs <= 0) {
            refreshWaitTimeoutMs = 10_000L;
        }

        // The second timeout follows the same rule, with the same 10000 ms default.
        long ttnetBlockTimeoutMs = config.optLong(KEY_TTNET_BLOCK_TIMEOUT_MS, 10_000L);
        if (ttnetBlockTimeoutMs <= 0) {
            ttnetBlockTimeoutMs = 10_000L;
        }

        // Same rule for the count: absent, 0 or -3 all become 100.
        int ttnetBlockMaxCount = config.optInt(KEY_TTNET_BLOCK_MAX_COUNT, 100);
        if (ttnetBlockMaxCount <= 0) {
            ttnetBlockMaxCount = 100;
        }

        // The enable flags default to false and block_mode to 0; unlike the timeouts, block_mode
        // is passed through unchecked, so a negative value reaches the config as is.
        return new StandardTokenBlockerConfig(
                config.optBoolean(KEY_ENABLE, false),
                config.optBoolean(KEY_ENABLE_INTERCEPTOR_BLOCK, false),
                config.optBoolean(KEY_ENABLE_ADD_HEADER_CALL_BLOCK, false),
                config.optInt(KEY_BLOCK_MODE, 0),
                refreshWaitTimeoutMs,
                ttnetBlockTimeoutMs,
                ttnetBlockMaxCount,
                parseDelta(config.optJSONObject(KEY_WHITELIST_L1)),
                parseDelta(config.optJSONObject(KEY_WHITELIST_L2)),
                parseDelta(config.optJSONObject(KEY_BLACKLIST))
        );
    }

    @NonNull
    private static StandardTokenBlockerConfig.PathDelta parseDelta(@Nullable JSONObject object) {
        // An absent or non-object section becomes an empty delta rather than null.
        if (object == null) {
            return StandardTokenBlockerConfig.PathDelta.empty();
        }
        return new StandardTokenBlockerConfig.PathDelta(
                parsePathSet(object.optJSONArray(KEY_ADD)),
                parsePathSet(object.optJSONArray(KEY_REMOVE))
        );
    }

    @NonNull
    private static Set<String> parsePathSet(@Nullable JSONArray array) {
        if (array == null) {
            return new LinkedHashSet<>();
        }
        // LinkedHashSet keeps the order of first appearance and drops repeats, so ["/a", "/b",
        // "/a"] becomes {/a, /b}.
        Set<String> result = new LinkedHashSet<>();
        for (int i = 0; i < array.length(); i++) {
            String path = array.optString(i, null);
            // Entries that yield null or an empty string are skipped, so ["", "/a"] gives {/a}.
            if (!TextUtils.isEmpty(path)) {
                result.add(path);
            }
        }
        return result;
    }
}
