/*
 * Error code and optional message for a failed OAID fetch. The cause parameter is accepted but not
 * stored.
 */
package com.bytedance.badger.utils;

public final class OaidError {
    final int code;
    final String message;

    OaidError(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
    }

    /**
     * Code -7001 gets a fixed text. Otherwise, code -9007 with message timeout gives "error: -9007
     * (timeout)", and a null or empty message gives just "error: -9007".
     */
    public String describe() {
        if (code == -7001) {
            return "user not login";
        }
        if (message == null || message.isEmpty()) {
            return "error: " + code;
        }
        return "error: " + code + " (" + message + ")";
    }
}
