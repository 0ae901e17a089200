/*
 * Holds shared constants for the token code: polling intervals in milliseconds, preference file
 * and key names, HTTP header names, request and monitoring values, server paths, and integer codes
 * for token expiration state. The class has no methods or state, so other classes read these
 * values directly, and the protected ones are visible only within the package and to subclasses.
 */
package com.ss.android.token;

public class TokenConstants {

    /**
     * Five minutes: 5 * 60 * 1000 = 300,000 ms, and the L suffix makes the product a long.
     */
    protected static final long GET_TOKEN_INTERVAL = 5 * 60 * 1000L;
    /**
     * Ten minutes, 600,000 ms, written as seconds times minutes times milliseconds.
     */
    protected static final long UPDATE_TOKEN_INTERVAL = 60 * 10 * 1000L;
    /**
     * One minute, 60,000 ms.
     */
    protected static final long UPDATE_CHECK_STATUS_INTERVAL = 60 * 1000L;

    /* Key for storing TokenObject in SharedPreference */
    protected static final String TOKEN_SHARED_FILE = "token_shared_preference";

    static final String HEADER_NEED_SIGN_PATH = "bd-ticket-guard-need-sign-path";
    // token beat
    protected static final String TOKEN_TLB_TAG = "token-tlb-tag";
    // First time launch
    protected static final String X_FIRST_LAUNCH = "first-launch";
    // First time when request to beat.
    protected static final String X_FIRST_REQUEST_BEAT = "first_beat";
    // token sdk version
    public static final String SDK_VERSION = "sdk-version";
    protected static final String SDK_VERSION_VALUE = "2";
    /**
     * Some header names differ from keys below only in letter case, such as X_TT_TOKEN versus
     * TICKET_NAME_X_TT_TOKEN; HTTP header names compare case-insensitively, but Java string
     * equality does not.
     */
    public static final String X_TT_TOKEN = "X-Tt-Token";
    protected static final String X_TT_TOKEN_LAST = "x-tt-token-last";
    public static final String X_TT_TOKEN_TIMESTAMP = "x-tt-token-timestamp";
    protected static final String X_TT_TOKEN_SIGN = "X-Tt-Token-Sign";
    protected static final String X_TT_LOGID = "X-Tt-Logid";
    protected static final String DEFAULT_TOKEN = "change.token";
    protected static final String INVOKE_API_ERROR = "token_beat_not_poll";
    protected static final String CONFIG_API_ERROR = "token_beat_not_config";
    protected static final String SDK_VERSION_ERROR = "sdk-version-not-add";

    protected static final String TOKEN_ENCRYPTED = "token_encrypted";
    protected static final String TRACK_DATA = "track_data";
    protected static final String ATTEST_TS_SIGN = "attest_ts_sign";
    protected static final String TS_SIGN = "ts_sign";

    public static final String SESSION_LOGOUT = "sdk_expired_logout";

    /**
     * ERROR_MSG holds the text description, so lookups through it use that key rather than
     * anything message-like.
     */
    public static final String ERROR_CODE= "error_code";
    public static final String ERROR_MSG= "description";
    public static final String POLLING_SCENE = "polling";
    public static final String NORMAL = "normal";
    public static final String BOOT_SCENE = "boot";
    public static final String BEAT_SCENE_SESSION_EXPIRE = "session_expire";
    /**
     * Same text as X_FIRST_REQUEST_BEAT, so either constant matches the same key.
     */
    public static final String FIRST_BEATE_KEY = "first_beat";
    public static final String MONITOR_PARAM_CONFIG_VERSION = "token_config_version";
    public static final String STATUS_SUCCESS="success";
    public static final String STATUS_ERROR="error";
    public static final String BEAT_URL = "/passport/token/beat/v2/";


    /**
     * Expiration states are four distinct ints: -2 not initialised, -1 unknown, 0 expired and 1
     * valid, so only the valid state is positive.
     */
    public static final int TOKEN_EXPIRATION_UNKNOWN = -1;
    public static final int TOKEN_EXPIRATION_EXPIRED = 0;
    public static final int TOKEN_EXPIRATION_VALID = 1;
    public static final int TOKEN_EXPIRATION_NOT_INITED = -2;

    public static final String KEY_ATTEST_TS_SIGN_DIRTY_FLAG = "attest_ts_sign_dirty_flag";


    //get user_id need
    public static final String ACCOUNT_INFO_URL = "/passport/account/info/v2/";
    public static final String ACCOUNT_SDK_VERSION = "passport-sdk-version";
    /**
     * Includes the separator, so a host can follow directly without adding slashes.
     */
    public static final String SCHEME = "https://";
    public static final String WAP_LOGIN_SCENE = "wap_login";

    protected static final String MFA_TOKEN = "mfa_token";
    protected static final String PASSPORT_SDK_SIGN = "passport-sdk-sign";
    protected static final String PASSPORT_SDK_SETTINGS = "passport-sdk-settings";
    protected static final String PASSPORT_SDK_SIGN_CHECK_RESULT = "passport-sdk-sign-check-result";

    public static final String X_TT_PASSPORT_MFA_TOKEN = "x-tt-passport-mfa-token";
    public static final String X_TT_PASSPORT_VERIFY_PORTRAIT = "x-tt-passport-verify-portrait";
    public static final String X_TT_PASSPORT_VERIFY_PORTRAIT_OUTER = "x-tt-passport-verify-portrait-outer";

    //登出参数
    public static final String FRONTIER_LOGOUT = "frontier";
    public static final String LOGOUT_FROM_KEY = "logout_from";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_DATA = "data";
    public static final String USER_LOGOUT_URL_PATH_NEW = "/passport/user/logout/";

    public static final String TICKET_NAME_X_TT_TOKEN = "x-tt-token";
    /**
     * Same value as TICKET_NAME_X_TT_TOKEN above.
     */
    public static final String X_TT_TOKEN_TICKET_NAME = "x-tt-token";
    public static final String COOKIE_KEY_SESSION_ID = "sessionid";
    public static final String TICKET_NAME_SEC_USER_ID = "sec_user_id";
    public static final String X_TT_PASSPORT_TRACE_ID = "x-tt-passport-trace-id";

    public static final String SCENE_KEY = "scene";


}
