/*
 * Shared string constants: keys, scene names and a log tag, plus an interface of integer codes for
 * error-handling outcomes.
 */
package com.bytedance.constants2;

public class BaseAccountConstants {
    public static final String BOOT_SCENE = "boot";
    public static final String FIRST_BEATE_KEY = "first_beat";
    public static final String FRONTIER_SCENE = "frontier";
    public static final String LOGOUT_FROM_KEY = "logout_from";
    public static final String POLLING_SCENE = "polling";
    public static final String SCENE_KEY = "scene";
    public static final String TAG = "snssdk";
    public static final String WAP_LOGIN_SCENE = "wap_login";

    /**
     * Each outcome has its own code: NOT_INTERCEPT is the only negative value, NO_HANDLER is zero,
     * and the rest run from 1 to 3.
     */
    public interface ErrorHandleResult {
        public static final int IGNORE = 1;
        public static final int NOT_INTERCEPT = -1;
        public static final int NO_HANDLER = 0;
        public static final int REPLACE_NEW_RESPONSE = 3;
        public static final int RETRY = 2;
    }
}
