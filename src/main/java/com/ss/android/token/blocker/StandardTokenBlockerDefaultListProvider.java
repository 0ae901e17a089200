/*
 * Lookup of built-in list entries by list type (whitelist L1, L2 or blacklist) and token state;
 * pattern lookup answers false unless an implementation overrides it.
 */
package com.ss.android.token.blocker;

import androidx.annotation.NonNull;

public interface StandardTokenBlockerDefaultListProvider {

    int LIST_TYPE_WHITELIST_L1 = 0;
    int LIST_TYPE_WHITELIST_L2 = 1;
    int LIST_TYPE_BLACKLIST = 2;

    boolean contains(int listType, int tokenState, @NonNull String path);

    default boolean containsPattern(int listType, int tokenState, @NonNull String path) {
        return false;
    }
}
