/*
 * Keeps a cached, typed copy of the account SDK's "common_config" settings object in static fields
 * and serves it through static getters. Most getters first call checkAndUpdateSettings, which
 * fetches the current object through getConfig. Only when that instance differs from the one last
 * seen does it re-read the keys into fields, using the matching DEFAULT_ constant when a key is
 * missing or the whole object is null. Path lists live in SettingsListEntity holders, which
 * validatePath combines as exclude, exact and prefix sets. Two setters install local defaults for
 * the cellular-request config and the non-standard path map; these go live at once unless the last
 * seen config carries its own value.
 */
package com.bytedance.sdk.account.settings.common;

import android.text.TextUtils;

import com.bytedance.sdk.account.impl.BDAccountDelegateInner;
import com.bytedance.sdk.account.log.AccountLog;
import com.bytedance.sdk.account.settings.bean.RequestUseCellularConfig;
import com.bytedance.sdk.account.utils.SettingsEntity;
import com.bytedance.sdk.account.utils.SettingsListEntity;
import com.ss.android.TTAccountConfig;
import com.ss.android.account.TTAccountInit;
import com.ss.android.token.blocker.StandardTokenBlockerConfig;
import com.ss.android.token.blocker.StandardTokenBlockerSettingsParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state is static, so every caller in the process shares one parsed view, and a refresh
 * triggered by any getter changes the values that all other callers see.
 */
public class CommonConfigManager {
    private static final String TAG = "CommonConfigManager";
    /**
     * Name of the sub-object that getConfig extracts from the account settings; every other key in
     * this class is looked up inside that sub-object.
     */
    private static final String KEY_CONFIG = "common_config";
    public static final String KEY_ENABLE_IDENTITY_TOKEN = "enable_identity_token";

    private static final String KEY_ENABLE_NET_REQUREST_MONITOR = "enable_net_request_monitor";
    private static final String KEY_NET_REQUEST_MONITOR_PATH = "net_request_monitor_path";
    private static final String KEY_NET_REQUEST_MONITOR_PATH_PREFIX = "net_request_monitor_path_prefix";
    private static final String KEY_NET_REQUEST_MONITOR_PATH_EXCLUDE = "net_request_monitor_path_exclude";

    public static final String KEY_HEADER_MIX_MONITOR = "header_mix_monitor";
    public static final String KEY_HEADER_MIX_MONITOR_MATCH_TEMPLATE = "header_mix_monitor_match_template";
    /**
     * Being null, this default makes getHeaderMixMonitorMatchTemplate return null when the key is
     * missing or the config is gone, so callers must handle a null template; the token-mix
     * template below behaves the same way.
     */
    public static final String DEFAULT_HEADER_MIX_MONITOR_MATCH_TEMPLATE = null;

    public static final String KEY_TOKEN_MIX_MATCH_TEMPLATE = "token_mix_match_template";
    public static final String DEFAULT_TOKEN_MIX_MATCH_TEMPLATE = null;

    private static final String KEY_ENABLE_PASSPORT_FULL_PATH_TRACK = "enable_passport_full_path_track";
    public static final String KEY_ENABLE_REQUEST_RETRY_INTERCEPTOR = "enable_request_retry_interceptor";
    public static final String KEY_REQUEST_RETRY_INTERCEPTOR_PATH = "request_retry_interceptor_path";
    public static final String KEY_REQUEST_RETRY_INTERCEPTOR_PATH_PREFIX = "request_retry_interceptor_path_prefix";
    public static final String KEY_REQUEST_RETRY_INTERCEPTOR_PATH_EXCLUDE = "request_retry_interceptor_path_exclude";
    private static final String KEY_REQUEST_RETRY_MONITOR_PATH = "request_retry_monitor_path";
    private static final String KEY_REQUEST_RETRY_MONITOR_PATH_PREFIX = "request_retry_monitor_path_prefix";
    private static final String KEY_REQUEST_RETRY_MONITOR_PATH_EXCLUDE = "request_retry_monitor_path_exclude";
    public static final String KEY_ENABLE_REQUEST_RETRY_MONITOR = "enable_request_retry_monitor";

    public static final String KEY_USER_MIX_ENABLE_SAME_TOKEN_CHECK = "user_mix_enable_same_token_check";
    public static final String KEY_USER_MIX_ENABLE_INFO_REVEAL = "user_mix_enable_info_reveal";
    public static final String KEY_USER_MIX_ENABLE_REVEAL_CONDITION_FILTER = "user_mix_enable_reveal_condition_filter";
    public static final String KEY_USER_MIX_ENABLE_STAT_SYNC_REVEAL = "user_mix_enable_stat_sync_reveal";
    public static final String KEY_BD_ACCOUNT_UID_STR_REPLACE = "bd_account_uid_str_replace";
    public static final String KEY_USER_MIX_STAT_SYNC_REVEAL_PATHS = "user_mix_stat_sync_reveal_paths";
    public static final String KEY_SAVE_CONNECTS_INFO_OPT = "save_platform_info_opt";
    public static final int DEFAULT_SAVE_PLATFORM_INFO_OPT = 1;
    public static final String KEY_ENABLE_GROUP_ONE_LOGIN_OPT = "enable_group_one_login_opt";
    public static final String KEY_ENABLE_GROUP_ONE_LOGIN_PRE_GET_TOKEN = "enable_group_one_login_pre_get_token";
    public static final String KEY_COMMON_REQUEST_PARSE_USER_INFO_DECISION = "common_request_parse_user_info_decision";
    public static final String KEY_ENABLE_HEADER_SESSIONID = "enable_header_sessionid";
    public static final String KEY_ENABLE_THIRD_PARTY_BIND_CSRF_OPT = "enable_third_party_bind_csrf_opt";
    public static final String KEY_REQUEST_USE_CELLULAR_CONFIG = "request_use_cellular_config";
    public static final String KEY_ERROR_CODE_TRANSFER = "error_code_transfer";
    public static final String KEY_ENABLE_ACCOUNT_BADGER = "enable_account_badger";
    private static final String KEY_ENABLE_SUPPLEMENT_HEADER_BACKUP = "enable_supplement_header_backup";
    public static final String KEY_ENABLE_TICKET_GUARD_NETWORK_DELEGATE = "enable_ticket_guard_network_delegate";
    public static final String KEY_ENABLE_XACCOUNT_INJECT_NETWORK_SERVICE = "enable_xaccount_inject_network_service";
    public static final String KEY_DEVICE_TRANSFER_LOGOUT_STRATEGY = "device_transfer_logout_strategy";
    public static final String KEY_TOKEN_BEAT_WAIT_INIT_TIMEOUT = "token_beat_wait_init_timeout";
    public static final String KEY_ENABLE_TOKEN_BEAT_COMPENSATE_LOGOUT = "enable_token_beat_compensate_logout";
    public static final String KEY_EXPECT_IDENTITY_TOKEN_PATHS = "expect_identity_token_paths";
    public static final String KEY_IDENTITY_TOKEN_ENABLE_BOOT_REFRESH = "identity_token_enable_boot_refresh";
    public static final String KEY_IDENTITY_TOKEN_ENABLE_FOREGROUND_CHECK = "identity_token_enable_foreground_check";
    public static final String KEY_IDENTITY_TOKEN_FOREGROUND_CHECK_MIN_INTERVAL_FROM_APP_START_MS = "identity_token_foreground_check_min_interval_from_app_start_ms";
    public static final String KEY_IDENTITY_TOKEN_GET_FORCE_TAG_ON_CACHE_PRELOAD = "identity_token_get_force_tag_on_cache_preload";
    /**
     * identity token 过期时间, 单位秒
     */
    public static final String KEY_IDENTITY_TOKEN_EXPIRE_TIME = "identity_token_expire_time";
    /**
     * 86400 seconds is 24 hours; it applies when the expire-time key is missing or the config
     * object is null.
     */
    public static final long DEFAULT_IDENTITY_TOKEN_EXPIRE_TIME_SECONDS = 86400L;

    public static final String KEY_TOKEN_VALIDITY_PERIOD = "token_validity_period";
    public static final long DEFAULT_TOKEN_VALIDITY_PERIOD = 432000L;

    public static final String KEY_IDENTITY_TOKEN_REFRESH_INTERVAL = "identity_token_refresh_interval";
    /**
     * 1800 seconds is 30 minutes; it is used under the same fallback rules as the expire time.
     */
    public static final long DEFAULT_IDENTITY_TOKEN_REFRESH_INTERVAL_SECONDS = 1800L;

    public static final String KEY_ENABLE_SESSION_EXPIRED_NOT_CLEAR_TOKEN = "enable_session_expired_not_clear_token";
    public static final boolean DEFAULT_ENABLE_SESSION_EXPIRED_NOT_CLEAR_TOKEN = false;

    public static final String KEY_NON_STANDARD_PATH_REPLACE_CONFIG = "non_standard_path_replace_config";

    public static final String KEY_TOKEN_STANDARDIZE_ENABLE_ENCRYPTION = "token_standardize_enable_encryption";
    public static final boolean DEFAULT_TOKEN_STANDARDIZE_ENABLE_ENCRYPTION = false;

    public static final String KEY_TOKEN_STANDARDIZE_CLOSE_PLAIN_TEXT = "token_standardize_close_plain_text";
    public static final boolean DEFAULT_TOKEN_STANDARDIZE_CLOSE_PLAIN_TEXT = false;
    public static final boolean DEFAULT_ENABLE_ACCOUNT_BADGER = true;

    public static final String KEY_ENABLE_ACCOUNT_INTERCEPTOR_LIGHT_MODE = "enable_account_interceptor_light_mode";
    public static final boolean DEFAULT_ENABLE_ACCOUNT_INTERCEPTOR_LIGHT_MODE = true;

    public static final String KEY_ENABLE_ACCOUNT_INTERCEPTOR_LOG_OPTIMIZE = "enable_account_interceptor_log_optimize";
    public static final boolean DEFAULT_ENABLE_ACCOUNT_INTERCEPTOR_LOG_OPTIMIZE = true;

    public static final String KEY_ENABLE_INTERCEPTOR_MERGE_SAVE_OPT = "enable_interceptor_merge_save_opt";
    public static final boolean DEFAULT_ENABLE_INTERCEPTOR_MERGE_SAVE_OPT = false;

    public static final String KEY_ENABLE_TWICE_VERIFY_REMOVE_HEADER = "enable_twice_verify_remove_header";
    public static final boolean DEFAULT_ENABLE_TWICE_VERIFY_REMOVE_HEADER = false;

    public static final String KEY_ENABLE_TWICE_VERIFY_LIFE_CYCLE_OBSERVER_OPT = "enable_twice_verify_life_cycle_observer_opt";
    public static final boolean DEFAULT_ENABLE_TWICE_VERIFY_LIFE_CYCLE_OBSERVER_OPT = true;

    public static final String KEY_DELAY_CHECK_TOKEN_SP_TIMEOUT = "delay_check_token_sp_timeout";
    public static final long DEFAULT_DELAY_CHECK_TOKEN_SP_TIMEOUT = 4000L;

    public static final String KEY_AUTH_TOKEN_PROVIDER_WRITE_OPT = "auth_token_provider_write_opt";
    public static final int DEFAULT_AUTH_TOKEN_PROVIDER_WRITE_OPT = 0;

    public static final String KEY_TOKEN_BACKUP_STRATEGY = "token_backup_strategy";
    public static final int DEFAULT_TOKEN_BACKUP_STRATEGY = 0;

    public static final String KEY_ENABLE_TOKEN_UPDATE_OPT = "enable_token_update_opt";
    public static final boolean DEFAULT_ENABLE_TOKEN_UPDATE_OPT = false;

    private static final int DEFAULT_DEVICE_TRANSFER_LOGOUT_STRATEGY = 0;

    /**
     * Reparses the whole config whenever the instance changes and otherwise does nothing, then
     * reports whether it reparsed.
     */
    private static boolean checkAndUpdateSettings() {
        JSONObject config = getConfig();
        // The test is reference identity, not content. If the settings layer keeps handing back
        // the same JSONObject, nothing is reparsed, while a freshly built object with identical
        // content triggers a full reparse. On the very first call, a null config equals the
        // initial null cache, so the field initializers stay in force and the else branch does not
        // run.
        boolean settingsChanged = cacheSetting != config;
        if (settingsChanged) {
            cacheSetting = config;

            // This runs before the null check, so the parser also receives null when the config
            // disappears, and its result replaces the blocker config in both branches.
            cachedStandardTokenBlockerConfig = StandardTokenBlockerSettingsParser.parse(config);

            // This logs only on a change, so repeated getter calls against an unchanged config add
            // no log lines.
            AccountLog.d(TAG, "common config settings = " + cacheSetting);
            if (null != cacheSetting) {
                // The "overrides" object is passed only to the identity-token entity below; every
                // other key is read from the top level of the config.
                final JSONObject $overrides$ = cacheSetting.optJSONObject("overrides");

                isEnablePassportFullPathTrack = cacheSetting.optBoolean(KEY_ENABLE_PASSPORT_FULL_PATH_TRACK, DEFAULT_ENABLE_PASSPORT_FULL_PATH_TRACK);
                isEnableNetRequestMonitor = cacheSetting.optBoolean(KEY_ENABLE_NET_REQUREST_MONITOR, DEFAULT_ENABLE_NET_REQUEST_MONITOR);
                // Each list holder gets the raw array. optJSONArray yields null for a missing or
                // non-array key, which is the same input the else branch passes when the whole
                // config is gone.
                netRequestMonitorPathEntity.updateSettings(cacheSetting.optJSONArray(KEY_NET_REQUEST_MONITOR_PATH));
                netRequestMonitorPathPrefixEntity.updateSettings(cacheSetting.optJSONArray(KEY_NET_REQUEST_MONITOR_PATH_PREFIX));
                netRequestMonitorPathExcludeEntity.updateSettings(cacheSetting.optJSONArray(KEY_NET_REQUEST_MONITOR_PATH_EXCLUDE));
                isEnableRequestRetryInterceptor = cacheSetting.optBoolean(KEY_ENABLE_REQUEST_RETRY_INTERCEPTOR, DEFAULT_ENABLE_REQUEST_RETRY_INTERCEPTOR);
                requestRetryInterceptorPathEntity.updateSettings(cacheSetting.optJSONArray(KEY_REQUEST_RETRY_INTERCEPTOR_PATH));
                requestRetryInterceptorPathPrefixEntity.updateSettings(cacheSetting.optJSONArray(KEY_REQUEST_RETRY_INTERCEPTOR_PATH_PREFIX));
                requestRetryInterceptorPathExcludeEntity.updateSettings(cacheSetting.optJSONArray(KEY_REQUEST_RETRY_INTERCEPTOR_PATH_EXCLUDE));
                isEnableRequestRetryMonitor = cacheSetting.optBoolean(KEY_ENABLE_REQUEST_RETRY_MONITOR, DEFAULT_ENABLE_REQUEST_RETRY_MONITOR);
                requestRetryMonitorPathEntity.updateSettings(cacheSetting.optJSONArray(KEY_REQUEST_RETRY_MONITOR_PATH));
                requestRetryMonitorPathPrefixEntity.updateSettings(cacheSetting.optJSONArray(KEY_REQUEST_RETRY_MONITOR_PATH_PREFIX));
                requestRetryMonitorPathExcludeEntity.updateSettings(cacheSetting.optJSONArray(KEY_REQUEST_RETRY_MONITOR_PATH_EXCLUDE));
                isUserMixEnableSameTokenCheck = cacheSetting.optBoolean(KEY_USER_MIX_ENABLE_SAME_TOKEN_CHECK, DEFAULT_USER_MIX_ENABLE_SAME_TOKEN_CHECK);
                isUserMixEnableInfoReveal = cacheSetting.optBoolean(KEY_USER_MIX_ENABLE_INFO_REVEAL, DEFAULT_USER_MIX_ENABLE_INFO_REVEAL);
                isUserMixEnableRevealConditionFilter = cacheSetting.optBoolean(KEY_USER_MIX_ENABLE_REVEAL_CONDITION_FILTER, DEFAULT_USER_MIX_ENABLE_REVEAL_CONDITION_FILTER);
                isUserMixEnableStatSyncReveal = cacheSetting.optBoolean(KEY_USER_MIX_ENABLE_STAT_SYNC_REVEAL, DEFAULT_USER_MIX_ENABLE_STAT_SYNC_REVEAL);
                isBDAccountUidStrReplace = cacheSetting.optBoolean(KEY_BD_ACCOUNT_UID_STR_REPLACE, DEFAULT_BD_ACCOUNT_UID_STR_REPLACE);
                userMixStatSyncRevealPathsEntity.updateSettings(cacheSetting.optJSONArray(KEY_USER_MIX_STAT_SYNC_REVEAL_PATHS));
                isEnableGroupOneLoginOpt = cacheSetting.optBoolean(KEY_ENABLE_GROUP_ONE_LOGIN_OPT, DEFAULT_ENABLE_GROUP_ONE_LOGIN_OPT);
                isEnableGroupOneLoginPreGetToken = cacheSetting.optBoolean(KEY_ENABLE_GROUP_ONE_LOGIN_PRE_GET_TOKEN, DEFAULT_ENABLE_GROUP_ONE_LOGIN_PRE_GET_TOKEN);
                // optInt falls back to the default when the key is missing or not numeric.
                // org.json truncates a fractional number, so a value of 2.7 is stored as 2.
                commonRequestParseUserInfoDecision = cacheSetting.optInt(KEY_COMMON_REQUEST_PARSE_USER_INFO_DECISION, DEFAULT_COMMON_REQUEST_PARSE_USER_INFO_DECISION);
                isEnableHeaderSessionId = cacheSetting.optBoolean(KEY_ENABLE_HEADER_SESSIONID, DEFAULT_ENABLE_HEADER_SESSIONID);
                isEnableThirdPartyBindCsrfOpt = cacheSetting.optBoolean(KEY_ENABLE_THIRD_PARTY_BIND_CSRF_OPT, DEFAULT_ENABLE_THIRD_PARTY_BIND_CSRF_OPT);
                // The fallback is whatever default is set when this refresh runs. A later
                // setDefaultRequestUseCellularConfig reaches this field directly only when the key
                // is absent or not an object.
                requestUseCellularConfig = RequestUseCellularConfig.fromJson(cacheSetting.optJSONObject(KEY_REQUEST_USE_CELLULAR_CONFIG), defaultRequestUseCellularConfig);
                // The raw object is kept. optJSONObject gives null when the key is absent or holds
                // a non-object, so getErrorCodeTransfer can return null on either branch.
                errorCodeTransfer = cacheSetting.optJSONObject(KEY_ERROR_CODE_TRANSFER);
                isEnableAccountBadger = cacheSetting.optBoolean(KEY_ENABLE_ACCOUNT_BADGER, DEFAULT_ENABLE_ACCOUNT_BADGER);
                isEnableInjectNetworkService = cacheSetting.optBoolean(KEY_ENABLE_XACCOUNT_INJECT_NETWORK_SERVICE, DEFAULT_ENABLE_INJECT_NETWORK_SERVICE);
                deviceTransferLogoutStrategy = cacheSetting.optInt(KEY_DEVICE_TRANSFER_LOGOUT_STRATEGY, DEFAULT_DEVICE_TRANSFER_LOGOUT_STRATEGY);
                tokenBeatWaitInitTimeout = cacheSetting.optInt(KEY_TOKEN_BEAT_WAIT_INIT_TIMEOUT, DEFAULT_TOKEN_BEAT_WAIT_INIT_TIMEOUT);
                isEnableHeaderMixMonitor = cacheSetting.optBoolean(KEY_HEADER_MIX_MONITOR, DEFAULT_ENABLE_HEADER_MIX_MONITOR);
                // optString returns the null default only when the key is missing. A present
                // non-string value, such as the number 12, comes back as its string form "12".
                headerMixMonitorMatchTemplate = cacheSetting.optString(KEY_HEADER_MIX_MONITOR_MATCH_TEMPLATE, DEFAULT_HEADER_MIX_MONITOR_MATCH_TEMPLATE);
                isEnableTicketGuardNetworkDelegate = cacheSetting.optBoolean(KEY_ENABLE_TICKET_GUARD_NETWORK_DELEGATE, DEFAULT_ENABLE_TICKET_GUARD_NETWORK_DELEGATE);
                isEnableSupplementHeaderBackup = cacheSetting.optBoolean(KEY_ENABLE_SUPPLEMENT_HEADER_BACKUP, DEFAULT_ENABLE_SUPPLEMENT_HEADER_BACKUP);
                savePlatformInfoOpt = cacheSetting.optInt(KEY_SAVE_CONNECTS_INFO_OPT, DEFAULT_SAVE_PLATFORM_INFO_OPT);
                isTokenStandardizeEnableEncryption = cacheSetting.optBoolean(KEY_TOKEN_STANDARDIZE_ENABLE_ENCRYPTION, DEFAULT_TOKEN_STANDARDIZE_ENABLE_ENCRYPTION);
                isTokenStandardizeClosePlainText = cacheSetting.optBoolean(KEY_TOKEN_STANDARDIZE_CLOSE_PLAIN_TEXT, DEFAULT_TOKEN_STANDARDIZE_CLOSE_PLAIN_TEXT);
                // optLong follows the same fallback and coercion rules as optInt, but for a 64-bit
                // value.
                tokenValidityPeriod = cacheSetting.optLong(KEY_TOKEN_VALIDITY_PERIOD, DEFAULT_TOKEN_VALIDITY_PERIOD);
                // Unlike the plain fields, the identity-token flag is a SettingsEntity that is
                // updated in place from both the top-level config and the overrides object.
                // SettingsEntity decides how these combine with the local value from
                // setDefaultEnableIdentityToken.
                SettingsEntity.updateFromJsonBoolean(isEnableIdentityToken, KEY_ENABLE_IDENTITY_TOKEN, cacheSetting, $overrides$);
                CommonConfigManager.identityTokenRefreshIntervalSeconds = cacheSetting.optLong(CommonConfigManager.KEY_IDENTITY_TOKEN_REFRESH_INTERVAL, DEFAULT_IDENTITY_TOKEN_REFRESH_INTERVAL_SECONDS);
                CommonConfigManager.identityTokenExpireTimeSeconds = cacheSetting.optLong(CommonConfigManager.KEY_IDENTITY_TOKEN_EXPIRE_TIME, DEFAULT_IDENTITY_TOKEN_EXPIRE_TIME_SECONDS);
                isEnableTwiceVerifyRemoveHeader = cacheSetting.optBoolean(KEY_ENABLE_TWICE_VERIFY_REMOVE_HEADER, DEFAULT_ENABLE_TWICE_VERIFY_REMOVE_HEADER);
                isIdentityTokenEnableForegroundCheck = cacheSetting.optBoolean(KEY_IDENTITY_TOKEN_ENABLE_FOREGROUND_CHECK, DEFAULT_IDENTITY_TOKEN_ENABLE_FOREGROUND_CHECK);
                expectIdentityTokenPathsEntity.updateSettings(cacheSetting.optJSONArray(CommonConfigManager.KEY_EXPECT_IDENTITY_TOKEN_PATHS));
                isIdentityTokenEnableBootRefresh = cacheSetting.optBoolean(KEY_IDENTITY_TOKEN_ENABLE_BOOT_REFRESH, DEFAULT_IDENTITY_TOKEN_ENABLE_BOOT_REFRESH);
                isIdentityTokenGetForceTagOnCachePreload = cacheSetting.optBoolean(KEY_IDENTITY_TOKEN_GET_FORCE_TAG_ON_CACHE_PRELOAD, DEFAULT_IDENTITY_TOKEN_GET_FORCE_TAG_ON_CACHE_PRELOAD);
                identityTokenForegroundCheckMinIntervalFromAppStartMs = cacheSetting.optLong(KEY_IDENTITY_TOKEN_FOREGROUND_CHECK_MIN_INTERVAL_FROM_APP_START_MS, DEFAULT_IDENTITY_TOKEN_FOREGROUND_CHECK_MIN_INTERVAL_FROM_APP_START_MS);
                // The presence of the key, not its validity, picks the branch. A key holding an
                // empty array or a non-array value makes parse return an empty map, and that empty
                // map hides the local defaults. Only a missing key falls back to a copy of
                // defaultNonStandardPathReplaceConfig.
                if (cacheSetting.has(KEY_NON_STANDARD_PATH_REPLACE_CONFIG)) {
                    nonStandardPathReplaceConfig = parseNonStandardPathReplaceConfig(cacheSetting.optJSONArray(KEY_NON_STANDARD_PATH_REPLACE_CONFIG));
                } else {
                    nonStandardPathReplaceConfig = getDefaultNonStandardPathReplaceConfigCopy();
                }
                enableAccountInterceptorLightMode = cacheSetting.optBoolean(KEY_ENABLE_ACCOUNT_INTERCEPTOR_LIGHT_MODE, DEFAULT_ENABLE_ACCOUNT_INTERCEPTOR_LIGHT_MODE);
                enableAccountInterceptorLogOptimize = cacheSetting.optBoolean(KEY_ENABLE_ACCOUNT_INTERCEPTOR_LOG_OPTIMIZE, DEFAULT_ENABLE_ACCOUNT_INTERCEPTOR_LOG_OPTIMIZE);
                isEnableInterceptorMergeSaveOpt = cacheSetting.optBoolean(KEY_ENABLE_INTERCEPTOR_MERGE_SAVE_OPT, DEFAULT_ENABLE_INTERCEPTOR_MERGE_SAVE_OPT);
                isEnableTwiceVerifyLifeCycleObserverOpt = cacheSetting.optBoolean(KEY_ENABLE_TWICE_VERIFY_LIFE_CYCLE_OBSERVER_OPT, DEFAULT_ENABLE_TWICE_VERIFY_LIFE_CYCLE_OBSERVER_OPT);
                delayCheckTokenSpTimeout = cacheSetting.optLong(KEY_DELAY_CHECK_TOKEN_SP_TIMEOUT, DEFAULT_DELAY_CHECK_TOKEN_SP_TIMEOUT);
                authTokenProviderWriteOpt = cacheSetting.optInt(KEY_AUTH_TOKEN_PROVIDER_WRITE_OPT, DEFAULT_AUTH_TOKEN_PROVIDER_WRITE_OPT);
                isEnableTokenUpdateOpt = cacheSetting.optBoolean(KEY_ENABLE_TOKEN_UPDATE_OPT, DEFAULT_ENABLE_TOKEN_UPDATE_OPT);
                tokenBackupStrategy = cacheSetting.optInt(KEY_TOKEN_BACKUP_STRATEGY, DEFAULT_TOKEN_BACKUP_STRATEGY);
                tokenMixMatchTemplate = cacheSetting.optString(KEY_TOKEN_MIX_MATCH_TEMPLATE, DEFAULT_TOKEN_MIX_MATCH_TEMPLATE);
                isEnableSessionExpiredNotClearToken = cacheSetting.optBoolean(KEY_ENABLE_SESSION_EXPIRED_NOT_CLEAR_TOKEN, DEFAULT_ENABLE_SESSION_EXPIRED_NOT_CLEAR_TOKEN);
                isEnableTokenBeatCompensateLogout = cacheSetting.optBoolean(KEY_ENABLE_TOKEN_BEAT_COMPENSATE_LOGOUT, DEFAULT_ENABLE_TOKEN_BEAT_COMPENSATE_LOGOUT);
                // A missing or non-object blocker entry reaches updateIllegalLoginBlockerConfig as
                // null, which leaves all three illegal-login flags false and both path sets empty.
                updateIllegalLoginBlockerConfig(cacheSetting.optJSONObject(KEY_ILLEGAL_LOGIN_BLOCKER));
            } else {
                // This branch runs only when a config had been cached and getConfig now returns
                // null. Each field is put back to its default, so no value from the vanished
                // config survives.
                isEnablePassportFullPathTrack = DEFAULT_ENABLE_PASSPORT_FULL_PATH_TRACK;
                isEnableNetRequestMonitor = DEFAULT_ENABLE_NET_REQUEST_MONITOR;
                netRequestMonitorPathEntity.updateSettings(null);
                netRequestMonitorPathPrefixEntity.updateSettings(null);
                netRequestMonitorPathExcludeEntity.updateSettings(null);
                isEnableRequestRetryInterceptor = DEFAULT_ENABLE_REQUEST_RETRY_INTERCEPTOR;
                requestRetryInterceptorPathEntity.updateSettings(null);
                requestRetryInterceptorPathPrefixEntity.updateSettings(null);
                requestRetryInterceptorPathExcludeEntity.updateSettings(null);
                isEnableRequestRetryMonitor = DEFAULT_ENABLE_REQUEST_RETRY_MONITOR;
                requestRetryMonitorPathEntity.updateSettings(null);
                requestRetryMonitorPathPrefixEntity.updateSettings(null);
                requestRetryMonitorPathExcludeEntity.updateSettings(null);
                isUserMixEnableSameTokenCheck = DEFAULT_USER_MIX_ENABLE_SAME_TOKEN_CHECK;
                isUserMixEnableInfoReveal = DEFAULT_USER_MIX_ENABLE_INFO_REVEAL;
                isUserMixEnableRevealConditionFilter = DEFAULT_USER_MIX_ENABLE_REVEAL_CONDITION_FILTER;
                isUserMixEnableStatSyncReveal = DEFAULT_USER_MIX_ENABLE_STAT_SYNC_REVEAL;
                isBDAccountUidStrReplace = DEFAULT_BD_ACCOUNT_UID_STR_REPLACE;
                userMixStatSyncRevealPathsEntity.updateSettings(null);
                isEnableGroupOneLoginOpt = DEFAULT_ENABLE_GROUP_ONE_LOGIN_OPT;
                isEnableGroupOneLoginPreGetToken = DEFAULT_ENABLE_GROUP_ONE_LOGIN_PRE_GET_TOKEN;
                commonRequestParseUserInfoDecision = DEFAULT_COMMON_REQUEST_PARSE_USER_INFO_DECISION;
                isEnableHeaderSessionId = DEFAULT_ENABLE_HEADER_SESSIONID;
                isEnableThirdPartyBindCsrfOpt = DEFAULT_ENABLE_THIRD_PARTY_BIND_CSRF_OPT;
                // The default is taken as it stands now. Because cacheSetting is null from here
                // on, a later setDefaultRequestUseCellularConfig call also replaces this live
                // value directly.
                requestUseCellularConfig = defaultRequestUseCellularConfig;
                isEnableAccountBadger = DEFAULT_ENABLE_ACCOUNT_BADGER;
                errorCodeTransfer = null;
                isEnableInjectNetworkService = DEFAULT_ENABLE_INJECT_NETWORK_SERVICE;
                deviceTransferLogoutStrategy = DEFAULT_DEVICE_TRANSFER_LOGOUT_STRATEGY;
                tokenBeatWaitInitTimeout = DEFAULT_TOKEN_BEAT_WAIT_INIT_TIMEOUT;
                isEnableHeaderMixMonitor = DEFAULT_ENABLE_HEADER_MIX_MONITOR;
                headerMixMonitorMatchTemplate = DEFAULT_HEADER_MIX_MONITOR_MATCH_TEMPLATE;
                isEnableTicketGuardNetworkDelegate = DEFAULT_ENABLE_TICKET_GUARD_NETWORK_DELEGATE;
                isEnableSupplementHeaderBackup = DEFAULT_ENABLE_SUPPLEMENT_HEADER_BACKUP;
                savePlatformInfoOpt = DEFAULT_SAVE_PLATFORM_INFO_OPT;
                isTokenStandardizeEnableEncryption = DEFAULT_TOKEN_STANDARDIZE_ENABLE_ENCRYPTION;
                isTokenStandardizeClosePlainText = DEFAULT_TOKEN_STANDARDIZE_CLOSE_PLAIN_TEXT;
                tokenValidityPeriod = DEFAULT_TOKEN_VALIDITY_PERIOD;
                isEnableIdentityToken.restoreDefault();
                identityTokenRefreshIntervalSeconds = DEFAULT_IDENTITY_TOKEN_REFRESH_INTERVAL_SECONDS;
                identityTokenExpireTimeSeconds = DEFAULT_IDENTITY_TOKEN_EXPIRE_TIME_SECONDS;
                isEnableTwiceVerifyRemoveHeader = DEFAULT_ENABLE_TWICE_VERIFY_REMOVE_HEADER;
                isIdentityTokenEnableForegroundCheck = DEFAULT_IDENTITY_TOKEN_ENABLE_FOREGROUND_CHECK;
                expectIdentityTokenPathsEntity.updateSettings(null);
                isIdentityTokenEnableBootRefresh = DEFAULT_IDENTITY_TOKEN_ENABLE_BOOT_REFRESH;
                isIdentityTokenGetForceTagOnCachePreload = DEFAULT_IDENTITY_TOKEN_GET_FORCE_TAG_ON_CACHE_PRELOAD;
                identityTokenForegroundCheckMinIntervalFromAppStartMs = DEFAULT_IDENTITY_TOKEN_FOREGROUND_CHECK_MIN_INTERVAL_FROM_APP_START_MS;
                // A copy rather than the stored default is assigned, so the live map and the
                // default stay distinct instances.
                nonStandardPathReplaceConfig = getDefaultNonStandardPathReplaceConfigCopy();
                enableAccountInterceptorLightMode = DEFAULT_ENABLE_ACCOUNT_INTERCEPTOR_LIGHT_MODE;
                enableAccountInterceptorLogOptimize = DEFAULT_ENABLE_ACCOUNT_INTERCEPTOR_LOG_OPTIMIZE;
                isEnableInterceptorMergeSaveOpt = DEFAULT_ENABLE_INTERCEPTOR_MERGE_SAVE_OPT;
                isEnableTwiceVerifyLifeCycleObserverOpt = DEFAULT_ENABLE_TWICE_VERIFY_LIFE_CYCLE_OBSERVER_OPT;
                delayCheckTokenSpTimeout = DEFAULT_DELAY_CHECK_TOKEN_SP_TIMEOUT;
                authTokenProviderWriteOpt = DEFAULT_AUTH_TOKEN_PROVIDER_WRITE_OPT;
                isEnableTokenUpdateOpt = DEFAULT_ENABLE_TOKEN_UPDATE_OPT;
                tokenBackupStrategy = DEFAULT_TOKEN_BACKUP_STRATEGY;
                tokenMixMatchTemplate = DEFAULT_TOKEN_MIX_MATCH_TEMPLATE;
                isEnableSessionExpiredNotClearToken = DEFAULT_ENABLE_SESSION_EXPIRED_NOT_CLEAR_TOKEN;
                isEnableTokenBeatCompensateLogout = DEFAULT_ENABLE_TOKEN_BEAT_COMPENSATE_LOGOUT;
                updateIllegalLoginBlockerConfig(null);
            }
        }
        // Callers in this class ignore the result; it is true only on calls that actually re-read
        // the config.
        return settingsChanged;
    }

    /**
     * Checks for an exact string match against the configured list, with no prefix or exclude
     * handling, unlike validatePath. For example, with a list of ["/a/b"], "/a/b" gives true and
     * "/a/b/c" gives false.
     */
    public static boolean isExpectIdentityTokenPath(String path) {
        checkAndUpdateSettings();
        return expectIdentityTokenPathsEntity.getTotal().contains(path);
    }

    /**
     * Returns null at each stage that has nothing to offer: before the account config is
     * initialized, when the settings object is absent, or when that object has no "common_config"
     * sub-object. A null result resets fields to defaults only if a non-null config had been
     * cached before.
     */
    protected static JSONObject getConfig() {
        TTAccountConfig config = TTAccountInit.getConfigMayNull();
        if (null == config) {
            return null;
        }
        // The settings instance is looked up from the application context on every call, and a
        // null settings object is mapped to null rather than dereferenced.
        JSONObject settingsConfig = BDAccountDelegateInner.getSettingsInstance(config.getApplicationContext()).getAccountSettingsConfig();
        return null == settingsConfig ? null : settingsConfig.optJSONObject(KEY_CONFIG);
    }

    /**
     * This getter and most of those below share one pattern: refresh if the config instance
     * changed, then return the cached field. Each call therefore still costs a getConfig lookup
     * even when nothing changed.
     */
    public static boolean isEnableFullPathTrack() {
        checkAndUpdateSettings();
        return isEnablePassportFullPathTrack;
    }

    public static boolean isEnableNetRequestMonitor() {
        checkAndUpdateSettings();
        return isEnableNetRequestMonitor;
    }

    public static boolean isEnableRequestRetryInterceptor() {
        checkAndUpdateSettings();
        return isEnableRequestRetryInterceptor;
    }

    public static boolean isEnableRequestRetryMonitor() {
        checkAndUpdateSettings();
        return isEnableRequestRetryMonitor;
    }

    public static boolean isUserMixEnableSameTokenCheck() {
        checkAndUpdateSettings();
        return isUserMixEnableSameTokenCheck;
    }

    public static boolean isUserMixEnableInfoReveal() {
        checkAndUpdateSettings();
        return isUserMixEnableInfoReveal;
    }

    public static boolean isUserMixEnableRevealConditionFilter() {
        checkAndUpdateSettings();
        return isUserMixEnableRevealConditionFilter;
    }

    public static boolean isUserMixEnableStatSyncReveal() {
        checkAndUpdateSettings();
        return isUserMixEnableStatSyncReveal;
    }

    public static boolean isBDAccountUidReplace() {
        checkAndUpdateSettings();
        return isBDAccountUidStrReplace;
    }

    public static boolean isEnableGroupOneLoginOpt() {
        checkAndUpdateSettings();
        return isEnableGroupOneLoginOpt;
    }

    public static boolean isIdentityTokenGetForceTagOnCachePreload() {
        checkAndUpdateSettings();
        return isIdentityTokenGetForceTagOnCachePreload;
    }

    public static long getIdentityTokenForegroundCheckMinIntervalFromAppStartMs() {
        checkAndUpdateSettings();
        return identityTokenForegroundCheckMinIntervalFromAppStartMs;
    }

    public static boolean isEnableGroupOneLoginPreGetToken() {
        checkAndUpdateSettings();
        return isEnableGroupOneLoginPreGetToken;
    }

    public static int getCommonRequestParseUserInfoDecision() {
        checkAndUpdateSettings();
        return commonRequestParseUserInfoDecision;
    }

    public static boolean isEnableHeaderSessionId() {
        checkAndUpdateSettings();
        return isEnableHeaderSessionId;
    }

    public static boolean isEnableThirdPartyBindCsrfOpt() {
        checkAndUpdateSettings();
        return isEnableThirdPartyBindCsrfOpt;
    }

    /**
     * The value is read through SettingsEntity.get rather than a plain field, so the result is
     * whatever the entity derives from the remote value, the overrides and the local value.
     */
    public static boolean isEnableIdentityToken() {
        checkAndUpdateSettings();
        return isEnableIdentityToken.get();
    }

    public static long getIdentityTokenRefreshIntervalSeconds() {
        checkAndUpdateSettings();
        return identityTokenRefreshIntervalSeconds;
    }

    public static long getIdentityTokenExpireTimeSeconds() {
        checkAndUpdateSettings();
        return identityTokenExpireTimeSeconds;
    }

    public static boolean isIdentityTokenEnableForegroundCheck() {
        checkAndUpdateSettings();
        return isIdentityTokenEnableForegroundCheck;
    }

    /**
     * Returns a shared instance, either the one parsed from the config or the current default
     * object; the same reference comes back until the next refresh or default change.
     */
    public static RequestUseCellularConfig getRequestUseCellularConfig() {
        checkAndUpdateSettings();
        return requestUseCellularConfig;
    }

    public static int getDeviceTransferLogoutStrategy() {
        checkAndUpdateSettings();
        return deviceTransferLogoutStrategy;
    }

    public static int getTokenBeatWaitInitTimeout() {
        checkAndUpdateSettings();
        return tokenBeatWaitInitTimeout;
    }

    public static int getSavePlatformInfoOpt() {
        checkAndUpdateSettings();
        return savePlatformInfoOpt;
    }

    /**
     * The four validate methods read the path holders directly and never call
     * checkAndUpdateSettings. They therefore use the lists from the latest refresh that some other
     * getter triggered; before any refresh, the holders keep their constructor state.
     */
    public static boolean validateNetRequestMonitorPath(String path) {
        return validatePath(path, netRequestMonitorPathEntity, netRequestMonitorPathPrefixEntity, netRequestMonitorPathExcludeEntity);
    }

    public static boolean validateRequestRetryInterceptorPath(String path) {
        return validatePath(path, requestRetryInterceptorPathEntity, requestRetryInterceptorPathPrefixEntity, requestRetryInterceptorPathExcludeEntity);
    }

    public static boolean validateRequestRetryMonitorPath(String path) {
        return validatePath(path, requestRetryMonitorPathEntity, requestRetryMonitorPathPrefixEntity, requestRetryMonitorPathExcludeEntity);
    }

    /**
     * User-mix reveal paths have no prefix or exclude lists, so validatePath reduces to an exact
     * match here.
     */
    public static boolean validateUserMixStatSyncRevealPaths(String path) {
        return validatePath(path, userMixStatSyncRevealPathsEntity, null, null);
    }

    public static boolean isEnableAccountBadger() {
        checkAndUpdateSettings();
        return isEnableAccountBadger;
    }

    /**
     * 错误码转换配置
     */
    public static JSONObject getErrorCodeTransfer() {
        // Returns the shared JSONObject itself, not a copy. It is null when the key is missing or
        // not an object, or when the config is gone.
        checkAndUpdateSettings();
        return errorCodeTransfer;
    }

    public static boolean isEnableInjectNetworkService() {
        checkAndUpdateSettings();
        return isEnableInjectNetworkService;
    }

    public static boolean isEnableSupplementHeaderBackup() {
        checkAndUpdateSettings();
        return isEnableSupplementHeaderBackup;
    }

    public static boolean isTokenStandardizeEnableEncryption() {
        checkAndUpdateSettings();
        return isTokenStandardizeEnableEncryption;
    }

    public static boolean isTokenStandardizeClosePlainText() {
        checkAndUpdateSettings();
        return isTokenStandardizeClosePlainText;
    }

    public static boolean isEnableTwiceVerifyRemoveHeader() {
        checkAndUpdateSettings();
        return isEnableTwiceVerifyRemoveHeader;
    }

    public static boolean isIdentityTokenEnableBootRefresh() {
        checkAndUpdateSettings();
        return isIdentityTokenEnableBootRefresh;
    }

    public static long getTokenValidityPeriod() {
        checkAndUpdateSettings();
        return tokenValidityPeriod;
    }

    public static boolean isAccountInterceptorLightModeEnabled() {
        checkAndUpdateSettings();
        return enableAccountInterceptorLightMode;
    }

    public static boolean isAccountInterceptorLogOptimizeEnabled() {
        checkAndUpdateSettings();
        return enableAccountInterceptorLogOptimize;
    }

    public static boolean isEnableInterceptorMergeSaveOpt() {
        checkAndUpdateSettings();
        return isEnableInterceptorMergeSaveOpt;
    }

    public static boolean isEnableTwiceVerifyLifeCycleObserverOpt() {
        checkAndUpdateSettings();
        return isEnableTwiceVerifyLifeCycleObserverOpt;
    }

    public static long getDelayCheckTokenSpTimeout() {
        checkAndUpdateSettings();
        return delayCheckTokenSpTimeout;
    }

    public static int getAuthTokenProviderWriteOpt() {
        checkAndUpdateSettings();
        return authTokenProviderWriteOpt;
    }

    /**
     * This stays StandardTokenBlockerConfig.disabled() until the first refresh that sees a config
     * instance differing from the cached one.
     */
    public static StandardTokenBlockerConfig getStandardTokenBlockerConfig() {
        checkAndUpdateSettings();
        return cachedStandardTokenBlockerConfig;
    }

    public static boolean isEnableTokenUpdateOpt() {
        checkAndUpdateSettings();
        return isEnableTokenUpdateOpt;
    }

    public static int getTokenBackupStrategy() {
        checkAndUpdateSettings();
        return tokenBackupStrategy;
    }

    public static String getHeaderMixMonitorMatchTemplate() {
        checkAndUpdateSettings();
        return headerMixMonitorMatchTemplate;
    }

    public static boolean isEnableHeaderMixMonitor() {
        checkAndUpdateSettings();
        return isEnableHeaderMixMonitor;
    }

    public static String getTokenMixMatchTemplate() {
        checkAndUpdateSettings();
        return tokenMixMatchTemplate;
    }

    public static boolean isEnableTicketGuardNetworkDelegate() {
        checkAndUpdateSettings();
        return isEnableTicketGuardNetworkDelegate;
    }

    public static boolean isEnableSessionExpiredNotClearToken() {
        checkAndUpdateSettings();
        return isEnableSessionExpiredNotClearToken;
    }

    public static boolean isEnableTokenBeatCompensateLogout() {
        checkAndUpdateSettings();
        return isEnableTokenBeatCompensateLogout;
    }

    /**
     * Monitoring is true in both mode 1 and mode 2, and dropping only in mode 2, so drop being
     * true always implies monitor being true.
     */
    public static boolean isIllegalLoginMonitorEnabled() {
        checkAndUpdateSettings();
        return isIllegalLoginMonitorEnabled;
    }

    public static boolean isIllegalLoginDropEnabled() {
        checkAndUpdateSettings();
        return isIllegalLoginDropEnabled;
    }

    /**
     * Returns false whenever neither mode is active. Otherwise the decision is delegated to
     * IllegalLoginPathMatcher with the configured add and remove sets.
     */
    public static boolean isIllegalLoginPath(String path) {
        checkAndUpdateSettings();
        if (!isIllegalLoginEnabled) {
            return false;
        }
        return IllegalLoginPathMatcher.isLoginPath(path, illegalLoginAddPathSet, illegalLoginRemovePathSet);
    }

    /**
     * 返回配置中该路径对应的替换路径, 没有配置时返回空串
     */
    public static String replaceNonStandardPath(String path) {
        // Null and empty inputs both return "" before any refresh, so they never touch the
        // settings.
        if (TextUtils.isEmpty(path)) {
            return path == null ? "" : path;
        }
        checkAndUpdateSettings();
        // The map is never null: it starts empty and every assignment stores a map. The lookup is
        // exact, so with an entry of {"path":"/a","replace_path":"/b"}, "/a" returns "/b" and
        // "/a/x" returns "".
        String replacePath = nonStandardPathReplaceConfig.get(path);
        return TextUtils.isEmpty(replacePath) ? "" : replacePath;
    }

    /**
     * 设置本地默认的非标接口配置
     */
    public static void setDefaultNonStandardPathRepalceConfig(Map<String, String> config) {
        // Copying the caller's map means later edits to it do not reach this class; null becomes
        // the immutable empty map.
        defaultNonStandardPathReplaceConfig = config == null ? Collections.emptyMap() : new HashMap<>(config);
        // This checks the last cached config without refreshing. If that config carries its own
        // path list, the default is only stored, and it is used once a later refresh finds the key
        // missing or the config gone.
        if (cacheSetting == null || !cacheSetting.has(KEY_NON_STANDARD_PATH_REPLACE_CONFIG)) {
            // 替换非标接口配置为默认配置
            nonStandardPathReplaceConfig = new HashMap<>(defaultNonStandardPathReplaceConfig);
        }
    }

    /**
     * Although declared below the code that reads them, these are compile-time constants and are
     * inlined, so their position does not change the values the fields start with.
     */
    private static final boolean DEFAULT_ENABLE_PASSPORT_FULL_PATH_TRACK = false;
    private static final boolean DEFAULT_ENABLE_NET_REQUEST_MONITOR = false;
    public static final boolean DEFAULT_ENABLE_REQUEST_RETRY_MONITOR = false;
    public static final boolean DEFAULT_ENABLE_REQUEST_RETRY_INTERCEPTOR = false;
    public static final boolean DEFAULT_USER_MIX_ENABLE_SAME_TOKEN_CHECK = false;
    public static final boolean DEFAULT_USER_MIX_ENABLE_INFO_REVEAL = false;
    public static final boolean DEFAULT_USER_MIX_ENABLE_REVEAL_CONDITION_FILTER = true;
    public static final boolean DEFAULT_USER_MIX_ENABLE_STAT_SYNC_REVEAL = false;
    public static final boolean DEFAULT_BD_ACCOUNT_UID_STR_REPLACE = false;
    public static final boolean DEFAULT_ENABLE_GROUP_ONE_LOGIN_OPT = true;
    public static final boolean DEFAULT_ENABLE_GROUP_ONE_LOGIN_PRE_GET_TOKEN = true;
    public static final int DEFAULT_COMMON_REQUEST_PARSE_USER_INFO_DECISION = 1;
    public static final boolean DEFAULT_ENABLE_HEADER_SESSIONID = false;
    public static final boolean DEFAULT_ENABLE_HEADER_MIX_MONITOR = false;
    public static final boolean DEFAULT_ENABLE_THIRD_PARTY_BIND_CSRF_OPT = false;
    private static final boolean DEFAULT_ENABLE_SUPPLEMENT_HEADER_BACKUP = false;
    public static final boolean DEFAULT_ENABLE_ACCOUNT_TOKEN_PREINIT_V2 = false;
    public static final boolean DEFAULT_ENABLE_TOKEN_BEAT_COMPENSATE_LOGOUT = false;

    /**
     * 60 * 1000 evaluates to 60000.
     */
    private static final int DEFAULT_TOKEN_BEAT_WAIT_INIT_TIMEOUT = 60 * 1000;

    /**
     * These are values of the "enable" field inside the blocker object. 0 turns the feature off, 1
     * enables monitoring only, and 2 enables monitoring plus dropping; any other number is treated
     * like 0.
     */
    private static final int ILLEGAL_LOGIN_MODE_DISABLED = 0;
    private static final int ILLEGAL_LOGIN_MODE_MONITOR = 1;
    private static final int ILLEGAL_LOGIN_MODE_DROP = 2;

    public static final boolean DEFAULT_ENABLE_INJECT_NETWORK_SERVICE = true;

    public static final boolean DEFAULT_ENABLE_TICKET_GUARD_NETWORK_DELEGATE = true;


    private static final String KEY_ILLEGAL_LOGIN_BLOCKER = "illegal_login_blocker";
    private static final String KEY_ILLEGAL_LOGIN_ENABLE = "enable";
    private static final String KEY_ILLEGAL_LOGIN_ADD_PATH_LIST = "add_login_path_list";
    private static final String KEY_ILLEGAL_LOGIN_REMOVE_PATH_LIST = "remove_login_path_list";

    /**
     * Holds the config instance from the last refresh. It is compared by reference in
     * checkAndUpdateSettings and read by both default setters to decide whether their default goes
     * live; it is null before any config is seen and after the config disappears.
     */
    private static JSONObject cacheSetting;

    private static StandardTokenBlockerConfig cachedStandardTokenBlockerConfig = StandardTokenBlockerConfig.disabled();

    private static JSONObject errorCodeTransfer = null;

    /**
     * These holder references never change; each refresh replaces their contents through
     * updateSettings, and validatePath reads them through getTotal.
     */
    public static final SettingsListEntity netRequestMonitorPathEntity = new SettingsListEntity(null, true);
    public static final SettingsListEntity netRequestMonitorPathPrefixEntity = new SettingsListEntity(null, false);
    public static final SettingsListEntity netRequestMonitorPathExcludeEntity = new SettingsListEntity(null, true);
    public static final SettingsListEntity requestRetryInterceptorPathEntity = new SettingsListEntity(null, true);
    public static final SettingsListEntity requestRetryInterceptorPathPrefixEntity = new SettingsListEntity(null, false);
    public static final SettingsListEntity requestRetryInterceptorPathExcludeEntity = new SettingsListEntity(null, true);
    public static final SettingsListEntity requestRetryMonitorPathEntity = new SettingsListEntity(null, true);
    public static final SettingsListEntity requestRetryMonitorPathPrefixEntity = new SettingsListEntity(null, false);
    public static final SettingsListEntity requestRetryMonitorPathExcludeEntity = new SettingsListEntity(null, true);
    public static final SettingsListEntity userMixStatSyncRevealPathsEntity = new SettingsListEntity(null, true);

    public static final SettingsListEntity expectIdentityTokenPathsEntity = new SettingsListEntity(null, true);

    private static boolean isEnablePassportFullPathTrack = DEFAULT_ENABLE_PASSPORT_FULL_PATH_TRACK;
    private static boolean isEnableNetRequestMonitor = DEFAULT_ENABLE_NET_REQUEST_MONITOR;
    private static boolean isEnableRequestRetryInterceptor = DEFAULT_ENABLE_REQUEST_RETRY_INTERCEPTOR;
    private static boolean isEnableRequestRetryMonitor = DEFAULT_ENABLE_REQUEST_RETRY_MONITOR;
    private static boolean isUserMixEnableSameTokenCheck = DEFAULT_USER_MIX_ENABLE_SAME_TOKEN_CHECK;
    private static boolean isUserMixEnableInfoReveal = DEFAULT_USER_MIX_ENABLE_INFO_REVEAL;
    private static boolean isUserMixEnableRevealConditionFilter = DEFAULT_USER_MIX_ENABLE_REVEAL_CONDITION_FILTER;
    private static boolean isUserMixEnableStatSyncReveal = DEFAULT_USER_MIX_ENABLE_STAT_SYNC_REVEAL;
    private static boolean isBDAccountUidStrReplace = DEFAULT_BD_ACCOUNT_UID_STR_REPLACE;
    private static boolean isEnableGroupOneLoginOpt = DEFAULT_ENABLE_GROUP_ONE_LOGIN_OPT;
    private static boolean isEnableGroupOneLoginPreGetToken = DEFAULT_ENABLE_GROUP_ONE_LOGIN_PRE_GET_TOKEN;
    private static int commonRequestParseUserInfoDecision = DEFAULT_COMMON_REQUEST_PARSE_USER_INFO_DECISION;
    /**
     * Public and writable, but each refresh that sees a new config instance overwrites it, so an
     * assignment from outside lasts only until then. The same holds for the other public non-final
     * flags below.
     */
    public static boolean isEnableHeaderSessionId = DEFAULT_ENABLE_HEADER_SESSIONID;
    public static boolean isEnableThirdPartyBindCsrfOpt = DEFAULT_ENABLE_THIRD_PARTY_BIND_CSRF_OPT;

    public static final boolean DEFAULT_IDENTITY_TOKEN_ENABLE_BOOT_REFRESH = true;
    public static final boolean DEFAULT_IDENTITY_TOKEN_GET_FORCE_TAG_ON_CACHE_PRELOAD = true;
    public static final boolean DEFAULT_IDENTITY_TOKEN_ENABLE_FOREGROUND_CHECK = true;
    /**
     * Constructed with false, then updated in place by setDefaultEnableIdentityToken and by every
     * refresh; the entity object itself is never replaced.
     */
    public static SettingsEntity<Boolean> isEnableIdentityToken = new SettingsEntity<>(false);
    private static long identityTokenRefreshIntervalSeconds = DEFAULT_IDENTITY_TOKEN_REFRESH_INTERVAL_SECONDS;
    private static long identityTokenExpireTimeSeconds = DEFAULT_IDENTITY_TOKEN_EXPIRE_TIME_SECONDS;
    private static boolean isIdentityTokenEnableBootRefresh = CommonConfigManager.DEFAULT_IDENTITY_TOKEN_ENABLE_BOOT_REFRESH;
    private static boolean isIdentityTokenGetForceTagOnCachePreload = CommonConfigManager.DEFAULT_IDENTITY_TOKEN_GET_FORCE_TAG_ON_CACHE_PRELOAD;
    /**
     * The default it copies is declared further down but is a compile-time constant, so this field
     * starts at 5000 ms (5 seconds) rather than 0.
     */
    private static long identityTokenForegroundCheckMinIntervalFromAppStartMs = CommonConfigManager.DEFAULT_IDENTITY_TOKEN_FOREGROUND_CHECK_MIN_INTERVAL_FROM_APP_START_MS;

    public static final long DEFAULT_IDENTITY_TOKEN_FOREGROUND_CHECK_MIN_INTERVAL_FROM_APP_START_MS = 5000L;

    public static boolean isEnableAccountBadger = CommonConfigManager.DEFAULT_ENABLE_ACCOUNT_BADGER;
    /**
     * Because the field is volatile, a write by setDefaultRequestUseCellularConfig is visible to
     * later reads on other threads. It must stay declared before requestUseCellularConfig: static
     * initializers run in textual order, and the next field copies this one, which would otherwise
     * still be null.
     */
    private static volatile RequestUseCellularConfig defaultRequestUseCellularConfig = RequestUseCellularConfig.getDefault();
    private static RequestUseCellularConfig requestUseCellularConfig = defaultRequestUseCellularConfig;
    public static boolean isEnableInjectNetworkService = CommonConfigManager.DEFAULT_ENABLE_INJECT_NETWORK_SERVICE;
    private static int deviceTransferLogoutStrategy = DEFAULT_DEVICE_TRANSFER_LOGOUT_STRATEGY;
    private static int tokenBeatWaitInitTimeout = DEFAULT_TOKEN_BEAT_WAIT_INIT_TIMEOUT;
    private static boolean isEnableHeaderMixMonitor = DEFAULT_ENABLE_HEADER_MIX_MONITOR;

    private static String headerMixMonitorMatchTemplate = null;

    public static boolean isEnableTicketGuardNetworkDelegate = DEFAULT_ENABLE_TICKET_GUARD_NETWORK_DELEGATE;

    private static boolean isEnableSupplementHeaderBackup = DEFAULT_ENABLE_SUPPLEMENT_HEADER_BACKUP;

    private static boolean isEnableTwiceVerifyRemoveHeader = CommonConfigManager.DEFAULT_ENABLE_TWICE_VERIFY_REMOVE_HEADER;

    private static int savePlatformInfoOpt = DEFAULT_SAVE_PLATFORM_INFO_OPT;
    private static boolean isTokenStandardizeEnableEncryption = DEFAULT_TOKEN_STANDARDIZE_ENABLE_ENCRYPTION;
    private static boolean isTokenStandardizeClosePlainText = DEFAULT_TOKEN_STANDARDIZE_CLOSE_PLAIN_TEXT;
    private static long tokenValidityPeriod = CommonConfigManager.DEFAULT_TOKEN_VALIDITY_PERIOD;
    private static boolean enableAccountInterceptorLightMode = CommonConfigManager.DEFAULT_ENABLE_ACCOUNT_INTERCEPTOR_LIGHT_MODE;
    private static boolean enableAccountInterceptorLogOptimize = CommonConfigManager.DEFAULT_ENABLE_ACCOUNT_INTERCEPTOR_LOG_OPTIMIZE;

    private static boolean isIdentityTokenEnableForegroundCheck = DEFAULT_IDENTITY_TOKEN_ENABLE_FOREGROUND_CHECK;

    private static boolean isEnableInterceptorMergeSaveOpt = CommonConfigManager.DEFAULT_ENABLE_INTERCEPTOR_MERGE_SAVE_OPT;

    private static boolean isEnableTwiceVerifyLifeCycleObserverOpt = CommonConfigManager.DEFAULT_ENABLE_TWICE_VERIFY_LIFE_CYCLE_OBSERVER_OPT;

    private static long delayCheckTokenSpTimeout = DEFAULT_DELAY_CHECK_TOKEN_SP_TIMEOUT;

    private static int authTokenProviderWriteOpt = DEFAULT_AUTH_TOKEN_PROVIDER_WRITE_OPT;

    private static boolean isEnableTokenUpdateOpt = DEFAULT_ENABLE_TOKEN_UPDATE_OPT;

    private static int tokenBackupStrategy = DEFAULT_TOKEN_BACKUP_STRATEGY;
    private static String tokenMixMatchTemplate = DEFAULT_TOKEN_MIX_MATCH_TEMPLATE;

    /**
     * 会话失效是否清空本地的token信息
     */
    private static boolean isEnableSessionExpiredNotClearToken = CommonConfigManager.DEFAULT_ENABLE_SESSION_EXPIRED_NOT_CLEAR_TOKEN;

    private static boolean isEnableTokenBeatCompensateLogout = CommonConfigManager.DEFAULT_ENABLE_TOKEN_BEAT_COMPENSATE_LOGOUT;

    /**
     * These are written together by updateIllegalLoginBlockerConfig: monitor is true exactly when
     * the feature is enabled, and drop can be true only when monitor is.
     */
    private static boolean isIllegalLoginEnabled = false;
    private static boolean isIllegalLoginMonitorEnabled = false;
    private static boolean isIllegalLoginDropEnabled = false;
    /**
     * Each update replaces these with new unmodifiable sets rather than mutating them, so a set
     * read before a refresh keeps its old contents.
     */
    private static Set<String> illegalLoginAddPathSet = Collections.emptySet();
    private static Set<String> illegalLoginRemovePathSet = Collections.emptySet();

    /**
     * The stored local default, and the live map that replaceNonStandardPath reads. The live map
     * is either parsed from the config or copied from the default, never the default instance
     * itself.
     */
    private static Map<String, String> defaultNonStandardPathReplaceConfig = Collections.emptyMap();
    private static Map<String, String> nonStandardPathReplaceConfig = Collections.emptyMap();

    /**
     * The exclude set wins over everything, then an exact hit in the path list, then any prefix;
     * with no match the result is false. For example, with exclude {"/a/b"}, exact {"/c"} and
     * prefix {"/a"}, "/a/b" gives false, "/c" true, "/a/x" true and "/d" false. A null holder is
     * skipped.
     */
    private static boolean validatePath(String path, SettingsListEntity pathEntity, SettingsListEntity pathPrefixEntity, SettingsListEntity pathExcludeEntity) {
        if (null != pathExcludeEntity && pathExcludeEntity.getTotal().contains(path)) {
            return false;
        }
        if (null != pathEntity && pathEntity.getTotal().contains(path)) {
            return true;
        }
        if (null != pathPrefixEntity) {
            Set<String> pathSet = pathPrefixEntity.getTotal();
            for (String item : pathSet) {
                // The empty check sits inside the loop, so a null or empty path never matches a
                // prefix, although the exclude and exact checks above still apply to it.
                if (!TextUtils.isEmpty(path) && path.startsWith(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets the local value on the shared entity in place without triggering a refresh. What
     * isEnableIdentityToken then returns depends on how SettingsEntity.get weighs this value
     * against the config.
     */
    public static void setDefaultEnableIdentityToken(boolean isEnableIdentityToken) {
        CommonConfigManager.isEnableIdentityToken.setLocalValue(isEnableIdentityToken);
    }

    /**
     * 设置本地移动网络配置
     */
    public static void setDefaultRequestUseCellularConfig(RequestUseCellularConfig config) {
        // The default is stored, and it also becomes the live config when the last config seen
        // is absent or lacks a "request_use_cellular_config" object.
        defaultRequestUseCellularConfig = config;
        // cacheSetting is the last refreshed config, not a freshly fetched one. If the settings
        // have changed but no getter has run yet, the next refresh recomputes the live value from
        // the new config, with this stored default as its fallback.
        if (cacheSetting == null || cacheSetting.optJSONObject(KEY_REQUEST_USE_CELLULAR_CONFIG) == null) {
            requestUseCellularConfig = config;
        }
    }

    /**
     * Clears all flags and starts fresh sets before reading, so a null object or an inactive mode
     * leaves no trace of earlier settings. For example, {"enable":2,"add_login_path_list":[" /x
     * ",""]} sets all three flags true, an add set of {"/x"} and an empty remove set; {"enable":1}
     * gives monitoring without dropping; {"enable":3} disables everything.
     */
    private static void updateIllegalLoginBlockerConfig(JSONObject jsonObject) {
        isIllegalLoginEnabled = false;
        isIllegalLoginMonitorEnabled = false;
        isIllegalLoginDropEnabled = false;
        Set<String> addSet = new HashSet<>();
        Set<String> removeSet = new HashSet<>();

        if (null != jsonObject) {
            int enableValue = jsonObject.optInt(KEY_ILLEGAL_LOGIN_ENABLE, ILLEGAL_LOGIN_MODE_DISABLED);
            isIllegalLoginEnabled = enableValue == ILLEGAL_LOGIN_MODE_MONITOR || enableValue == ILLEGAL_LOGIN_MODE_DROP;
            // The path lists are read only when a mode is active, so in disabled mode both sets
            // end up empty even when lists are configured.
            if (isIllegalLoginEnabled) {
                isIllegalLoginMonitorEnabled = true;
                isIllegalLoginDropEnabled = enableValue == ILLEGAL_LOGIN_MODE_DROP;
                addPaths(addSet, jsonObject.optJSONArray(KEY_ILLEGAL_LOGIN_ADD_PATH_LIST));
                addPaths(removeSet, jsonObject.optJSONArray(KEY_ILLEGAL_LOGIN_REMOVE_PATH_LIST));
            }
        }

        illegalLoginAddPathSet = Collections.unmodifiableSet(addSet);
        illegalLoginRemovePathSet = Collections.unmodifiableSet(removeSet);
    }

    /**
     * Trims each element and drops null or empty results. Duplicates, including ones that differ
     * only by surrounding spaces, collapse into one set entry, and a null array adds nothing.
     */
    private static void addPaths(Set<String> targetSet, JSONArray jsonArray) {
        if (null == jsonArray) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            String path = jsonArray.optString(i, null);
            if (null != path) {
                path = path.trim();
            }
            if (!TextUtils.isEmpty(path)) {
                targetSet.add(path);
            }
        }
    }

    /**
     * This package-private hook runs the blocker update directly, bypassing getConfig and the
     * instance check. It overwrites the same static fields that the getters read.
     */
    static void updateIllegalLoginBlockerConfigForTest(JSONObject config) {
        updateIllegalLoginBlockerConfig(config);
    }

    /**
     * An absent or empty array yields the immutable empty map. Otherwise, non-object entries and
     * entries lacking a non-empty "path" or "replace_path" are skipped, and a repeated path keeps
     * its last replacement. For example,
     * [{"path":"/a","replace_path":"/b"},{"path":"/a","replace_path":"/c"},{"path":"/d"}] gives
     * {"/a":"/c"}.
     */
    private static Map<String, String> parseNonStandardPathReplaceConfig(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() <= 0) {
            return Collections.emptyMap();
        }
        Map<String, String> replaceConfig = new HashMap<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }
            String path = jsonObject.optString("path", null);
            String replacePath = jsonObject.optString("replace_path", null);
            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(replacePath)) {
                replaceConfig.put(path, replacePath);
            }
        }
        return replaceConfig;
    }

    /**
     * 返回本地默认的非标配置副本
     */
    private static Map<String, String> getDefaultNonStandardPathReplaceConfigCopy() {
        // Returns a new HashMap on every call, so the live map never shares an instance with the
        // stored default.
        return new HashMap<>(defaultNonStandardPathReplaceConfig);
    }
}
