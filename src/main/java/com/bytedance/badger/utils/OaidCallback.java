/*
 * Result contract for an OAID fetch: the callback gets either the identifier string or an
 * OaidError.
 */
package com.bytedance.badger.utils;

public interface OaidCallback {
    void onSuccess(String oaid);

    void onFailure(OaidError error);
}
