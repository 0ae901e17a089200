/*
 * Gathers the string keys shared across the account SDK: column names for the shared-account
 * table, HTTP header names, cookie names, and keys for local parameters and query strings. Every
 * field is a compile-time constant, so the values are inlined into the classes that use them, and
 * changing a value takes effect only once those classes are recompiled.
 */
package com.bytedance.sdk.account.constants;

/**
 * 常量类
 */
public class AccountConstants {

    /**
     * 分享账户表字段
     */
    public interface AccountShareCols {
        /**
         * Fields declared in an interface are implicitly public static final, so these column
         * names behave like the constants in the outer class.
         */
        String USER_NAME = "user_name";
        String ACCOUNT_ONLINE = "account_online";
        String ACCOUNT_EXTRA = "account_extra";
        String ACCOUNT_TYPE = "account_type";
        String SEC_USER_ID = "sec_user_id";
        String USER_AVATAR = "user_avatar";
        String FROM_INSTALL_ID = "from_install_id";
        String USER_SESSION = "user_session";
    }

    // 经过验证的旁路Token
    public static final String BYPASS_TOKEN_VALUE = "1";

    // 旁路Token
    public static final String HEADER_BYPASS_TOKEN = "x-uc-bypass-token";

    // 多Sessionid Ticket Key
    public static final String MULTI_SID_KEY = "x-tt-multi-sids";
    // x-tt-token
    public static final String X_TT_TOKEN = "x-tt-token";

    // 私有化多Sessionid Ticket Key
    public static final String SEC_MULTI_SID_KEY = "x-tt-multi-sids-sec";

    /**
     * An alias of X_TT_TOKEN, so both names hold the same header string, "x-tt-token".
     */
    public static final String HEADER_X_TT_TOKEN = X_TT_TOKEN;
    public static final String HEADER_LOGID = "x-tt-logid";

    /**
     * The header form uses a hyphen, while COOKIE_D_TICKET below uses an underscore; each spelling
     * belongs only to its own place, header or cookie.
     */
    public static final String HEADER_D_TICKET = "d-ticket";

    public static final String HEADER_D_TICKET_SEC_UID = "d-ticket-sec-uid";
    public static final String HEADER_SEC_USER_ID = "x-uc-sec-uid";

    public static final String HEADER_TLB_TAG_RESULT = "x-tt-passport-tlb-tag-result";

    public static final String HEADER_DEVICE_TRANSFER_DECISION = "x-tt-passport-device-transfer-decision";
    public static final String HEADER_IP_MATCH_RESULT = "x-tt-passport-ip-match-result";

    /**
     * Header names are lowercase throughout this class, a form that matches directly against
     * HTTP/2 headers, which must be lowercase.
     */
    public static final String HEADER_SESSION_SIGN = "x-tt-session-sign";

    public static final String HEADER_SESSION_ID = "x-tt-passport-session-id";

    //组件化时本地参数中的key。
    @Deprecated
    public static final String KEY_REQUEST_FROM_ACCOUNT_SDK = "request_from_account_sdk";
    //feature中存储的key。
    public static final String KEY_IS_FROM_TTACCOUNTSDK = "is_from_ttaccountsdk";
    //组件化url中的标志
    public static final String FROM_TTACCOUNTSDK_FLAG = KEY_IS_FROM_TTACCOUNTSDK + "=1";
    /**
     * A key for local request parameters, like KEY_REQUEST_FROM_ACCOUNT_SDK, not a header name.
     */
    public static final String LOCAL_PARAMS_SKIP_NETWORK_CHECK = "local_account_sdk_skip_network_check";

    //用于标识是否做AuthState校验
    public static final String HEADER_AUTH_STATE = "x-tt-passport-auth-state";
    //标识多登登录
    public static final String QUERY_PARAM_MULTI_LOGIN = "multi_login";

    /**
     * The CSRF token travels under this header name.
     */
    public static final String CSRF_TOKEN_KEY = "x-tt-passport-csrf-token";
    /**
     * 账户同步-分享账户信息table字段。
     */
    public static final String ACCOUNT_SYNC_SHARE_ACCOUNT_INFO_KEY = "account_sync_share_account_info";

    /**
     * Cookie names, looked up by exact name in a cookie store or a Cookie header.
     */
    public static final String COOKIE_KEY_SESSION_ID = "sessionid";
    public static final String COOKIE_KEY_SESSION_TLB_TAG = "session_tlb_tag";
    public static final String COOKIE_KEY_TOKEN_TLB_TAG = "token_tlb_tag";
    public static final String COOKIE_D_TICKET = "d_ticket";

    public static final String USE_NEW_TOKEN_EXPIRE_RULE = "use_new_token_expire_rule";
}
