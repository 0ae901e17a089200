/*
 * Holds the ticket guard runtime configuration as one singleton of delegated properties. Mutable
 * properties built with externalSetting take only an initial value and can be reassigned from
 * outside. Read-only properties built with the ticketSetting* helpers pair a string key with a
 * fallback value. Several underscore-prefixed mutable flags sit beside read-only twins computed by
 * a getter object through Kotlin lazy, and each twin's value stays fixed after its first read. The
 * settings cover remote-error monitoring, the sign cache, key attestation, ticket refresh timing
 * and public-key recovery.
 */
package com.bytedance.android.sdk.bdticketguard.setting

import org.json.JSONObject

/**
 * As a Kotlin object it has exactly one instance, created on first access, so every caller reads
 * and writes the same property state. None of the properties take constructor input; each value
 * comes from its delegate.
 */
internal object TicketGuardSettings : BaseTicketGuardSettings() {

    /**
     * Read-only, keyed by the string given here. The defValue literal is the fallback handed to
     * the delegate, and nothing in this object compares against it.
     */
    val ticketGuardConfigVersion by ticketSettingString(
        key = "ticket_guard_config_version",
        defValue = "<default>"
    )
    /**
     * 是否启用Monitor上报
     */
    var enableLegacyTicketGuardMonitor by externalSetting(true)

    /**
     * 是否启用服务端报错的监控上报
     */
    var enableRemoteErrorMonitor by externalSetting(true)

    /**
     * 是否启用服务端报错的监控上报，当未持有Token实例时
     */
    var enableRemoteErrorMonitorWhenNoToken by externalSetting(true)

    /**
     * 服务端报错需要监控的关键链接
     *
     * @see enableRemoteErrorMonitorWhenNoToken
     */
    var remoteErrorCriticalPaths by externalSetting(emptySet<String>())
    /**
     * 是否启用client data里加一些额外信息
     */
    var enableClientDataExtraInfo by externalSetting(false)

    /**
     * TicketGuard内部使用的ReeSDK实验分组字段
     */
    var _reeAbGroup by externalSetting("")

    /**
     * 是否禁用默认的服务端证书
     */
    var _disableDefaultServerCert by externalSetting(false)

    /**
     * 是否启用访问key的重试机制
     */
    var _enableTicketGuardKeyStorageRetry by externalSetting(false)

    /**
     * 是否启用ECDH优化
     */
    var _enableEcdhOpt by externalSetting(true)

    /**
     * Kotlin lazy runs EnableEcdhOptGetter once, on the first read, and caches what it returns for
     * the life of this object. Assigning _enableEcdhOpt after that first read does not re-run the
     * getter. The default lazy mode is synchronized, so concurrent first reads still invoke the
     * getter only once.
     */
    val enableEcdhOpt by lazy(EnableEcdhOptGetter)

    /**
     * Same lazy pattern as enableEcdhOpt: ReeAbGroupGetter runs once and its result is cached.
     * Anything that must influence this value has to be in place before the first read.
     */
    val reeAbGroup by lazy(ReeAbGroupGetter)

    /**
     * Mutable flag with an initial value of false. It is declared next to the lazily computed
     * enableReeInitOpt, which follows the same underscore and lazy pairing as the other
     * optimisation flags.
     */
    var _enableReeInitOpt by externalSetting(false)

    /**
     * Computed once by EnableReeInitOptGetter on first access and cached afterwards. Like the
     * other lazy values, it is typed by whatever the getter returns.
     */
    val enableReeInitOpt by lazy(EnableReeInitOptGetter)

    /**
     * Lazily cached result of DisableDefaultServerCertGetter. It is read-only, unlike the
     * assignable _disableDefaultServerCert declared above.
     */
    val disableDefaultServerCert by lazy(DisableDefaultServerCertGetter)

    /**
     * Lazily cached result of EnableTicketGuardKeyStorageRetryGetter. It runs once, so a later
     * change to the underscore flag is not reflected after the first read.
     */
    val enableTicketGuardKeyStorageRetry by lazy(EnableTicketGuardKeyStorageRetryGetter)

    /**
     * 是否在ReeSDK加载失败时重新生成密钥
     */
    var enableReeRegenerateOnLoadFailure by externalSetting(false)

    /**
     * 需要携带TEE公钥请求头的路径前缀
     */
    var enableTeePubKeyHeaderPathPrefix by externalSetting(emptySet<String>())

    // region SignCache
    /**
     * signcache 的内存白名单
     */
    val signCacheMemoryOnlyPathPrefixWhitelist by ticketSettingStringSet(
        key = "sign_cache_memory_only_path_prefix",
        emptySet()
    )
    /**
     * The default is built with setOf, which keeps one copy of any repeated literal, so a path
     * listed twice counts once. A set compares whole strings, so a path with and without a
     * trailing slash appears as two separate entries, and both spellings are listed where needed.
     * Its prefix-matching counterpart above defaults to empty, so only this set has defaults.
     */
    val signCacheMemoryOnlyPathExactWhitelist by ticketSettingStringSet(
        key = "sign_cache_memory_only_path",
        defValue = setOf(
            "/aweme/v1/aweme/stats/",
            "/service/2/app_log/performance/p2/",
            "/passport/token/beat/v2/",
            "/location/submit-v2/",
            "/aweme/v1/efficiency_nearline_info/",
            "/v1/message/send/",

            "/aweme/v2/comment/list/",
            "/webcast/room/enter/",
            "/luckycat/aweme/v1/task/done/read/",
            "/v3/message/get_user_message/",
            "/gkx/api/settings/v3/",
            "/service/2/app_log_forward/",

            "/cloudpush/promotion/keep_alive/",
            "/ri/report/",
            "/common/",
            "/v2/bytesync/api/pipeline/",
            "/webcast/room/enter_backend/",
            "/aweme/v1/multicast/query/",
            "/webcast/room/leave/",

            "/aweme/v1/aweme/post/",
            "/douyin/incentive/feed/vv_diversion/get/",
            "/aweme/v1/comment/list/reply/",
            "/address/sdk/getAddress/",
            "/webcast/user/setting/",
            "/webcast/lottery/melon/lottery_info/",
            "/v1/send_message/p2p/",
            "/aweme/v1/im/conversation/floating_bar/configs/",
            "/aweme/v2/comment/list/stream/",
            "/webcast/im/fetch/v2/history/",
            "/webcast/im/fetch/",
            "/aweme/v2/user/center/sync/",
            "/gkx/api/resource/v7/polling/",
            "/passport/user_info/get_sec_ts/",
            "/aweme/v1/series/watch/record/",
            "/cloudpush/clear_notification/",

            "/aweme/v1/commit/item/digg/",
            "/monitor_browser/collect/batch/",
            "/cloudpush/pull/psort/v2/",
            "/aweme/v1/preload/aweme/detail/",
            "/aweme/v2/user/center/get/",
            "/api/ad/v1/inspire/",
            "/bytelink/fetch/v1/",
            "/aweme/v1/search/vtag/",
            "/aweme/v1/user/profile/other/",
            "/vc/setting/",
            "/service/2/app_alert_check/",
            "/webcast/paid/send_ad_log/",
            "/aweme/v1/im/service/enter_chat/",
            "/effect/api/v3/effect/list/",
            "/src/server/v2/package/",
            "/webcast/paid/get_adv_moment/",
            "/webcast/luckybox/box/list/",
            "/webcast/room/v4/tags/",
            "/passport/account/info/v2/",
            "/bytebench/api/sdk/device/strategy/batch/v2/",
            "/gkx/api/resource/v7/coldstart/",
            "/v1/csb/message/get_by_user/",
            "/ecom/product/detail/preload/list/",
            "/webcast/gamecp/game/get_monitor_info/",
            "/sdi/get_token/",
            "/hybrid/run_cat_task/",
            "/aweme/v2/activity/settings/",
            "/passport/dtrait/sinr/",
            "/effect/api/panel/check/",
            "/promotion/app/lt/v3/",
            "/aweme/v1/series/list/",
            "/omega/edgefeature/",
            "/aweme/v1/series/aweme/",
            "/pilvinen/v1/sseelfk/haku/",
            "/service/settings/v2/",
            "/webcast/gift/list/",
            "/monitor_web/settings/browser-settings/",
            "/luckycat/activity/settings/get_dynamic_settings/",
            "/luckycat/aweme/v1/enhance_pendant/enhance_info/",
            "/mgplatform/api/apps/report_duration/",
            "/v2/conversation/get_info/",
            "/aweme/growth/get_customs_certs/",
            "/luckycat/activity/settings/get_static_settings/",
            "/location/info/",
            "/tfe/api/request_combine/v1/",
            "/luckycat/activity/refresh_act_id/",
            "/aweme/ughun/incentive/task_done/",
            "/webcast/preview/component/",
            "/ecom/product/detail/pack/async/",
            "/ecom/growth/marketing_resource/get/",
            "/service/1/update_token/",
            "/aweme/v1/im/user/friend/recommend/",
            "/aweme/v1/life/mall/impression/",
            "/webcast/gift/effect_game/get/",
            "/webcast/preview/button_info/",
            "/service/2/app_log/data/p0/",
            "/luckycat/aweme/v1/widget/refresh/",
            "/v1/conversation/get_recent_cmd_conv/",
            "/luckycat/crossover/v1/general_get_time_token/",
            "/gkx/api/resource/v7/custom/",
            "/hwm/v1/wm_img/",
            "/mscc/common_setting/",
            "/aweme/v2/live/feed/",
            "/aweme/v1/danmaku/activity/get/",
            "/monitor_web/settings/hybrid-settings/",
            "/service/2/app_log_monitor/",
            "/aweme/v1/play/dash/",
            "/webcast/im/fetch/v2/",
            "/webcast/im/fetch/",
            "/aweme/v1/im/growth/share/list/",
            "/aweme/v1/im/resources/list/aggregation/",
            "/webcast/feed/cache/",
            "/check_version/v7/",
            "/api/v2/resource/asset-sdk/",
            "/webcast/feed/",
            "/appbeta/check_version/public/check_beta/",
            "/model/api/arithmetics/",
            "/webcast/wallet_api/get_user_income/",
            "/live/promotions/pop/v3/",

            "/aweme/v1/search/sug/",
            "/aweme/v1/life/reach/feed/card",
            "/aweme/v1/life/reach/feed/card/",
            "/aweme/v2/search/general/stream/",
            "/aweme/v1/multi/aweme/detail",
            "/aweme/v1/multi/aweme/detail/",
            "/live/promotions/page/top/",
            "/webcast/gift/portal/user_portals/"
        )
    )

    /**
     * Both persistent whitelists default to empty sets. Unless the keyed setting supplies entries,
     * no path is listed for persistent caching, while the memory-only exact set has many default
     * paths.
     */
    val signCachePersistentPathPrefixWhitelist by ticketSettingStringSet(
        key = "sign_cache_persistent_path_prefix",
        emptySet()
    )
    /**
     * This is the exact-path counterpart of the persistent prefix set. It uses the named defValue
     * form, while the prefix set passes its default by position; both forms mean the same
     * argument.
     */
    val signCachePersistentPathExactWhitelist by ticketSettingStringSet(
        key = "sign_cache_persistent_path",
        defValue = emptySet()
    )

    /**
     * This is a count of seconds, while the cleanup interval further down is in milliseconds. Code
     * that mixes the two must convert, for example 43200 seconds is 43,200,000 ms.
     */
    val signCacheMemoryOnlyTtlSeconds by ticketSettingLong(
        key = "sign_cache_memory_only_ttl_seconds",
        defValue = 43200L // 12 hours
    )

    /**
     * This is the same default as the memory-only TTL. With enableSignCachePersistTypes at its
     * default of 1 (binary 001, bit0 only), only the bit0 cache type among the enabled bits 0 and
     * 2 of the default 5 is marked for persistence.
     */
    val signCachePersistentCacheTtlSeconds by ticketSettingLong(
        key = "sign_cache_persistent_cache_ttl_seconds",
        defValue = 43200L // 12 hours
    )

    /**
     * 按位表示的类型
     * eg: 5 -> 1 + 4 = b101 -> bit0 + bit2
     */
    val enabledSignCacheTypes by ticketSettingInt(
        key = "enabled_sign_cache_types",
        defValue = 5
    )

    /**
     * 按位表示需要持久化的类型
     */
    val enableSignCachePersistTypes by ticketSettingInt(
        key = "enable_sign_cache_persist_types",
        defValue = 1
    )

    /**
     * Boolean read under its key, defaulting to true. The flag is grouped with the sign-cache
     * settings.
     */
    val signCacheEnablePreBootFinish by ticketSettingBoolean(
        key = "sign_cache_enable_pre_boot_finish",
        defValue = true
    )

    /**
     * Keyed boolean defaulting to true. It sits in the sign-cache region beside the verify-failure
     * error-code sets below.
     */
    val enableSignCacheEvictOnFail by ticketSettingBoolean(
        key = "enable_sign_cache_evict_on_fail",
        defValue = true
    )

    /**
     * The value is in milliseconds, unlike the two TTL settings, which are in seconds. 600000 ms
     * is 600 seconds, which equals 10 minutes.
     */
    val signCachePeriodicCleanupIntervalMs by ticketSettingLong(
        key = "sign_cache_periodic_cleanup_interval_ms",
        defValue = 600000L // 600秒 = 10分钟
    )

    /**
     * The codes are held as strings in a set. A lookup must use the text form of a code, because
     * an Int such as 1104 would never match the string "1104".
     */
    val signCacheVerifyFailBlacklistErrorCodesTee by ticketSettingStringSet(
        key = "sign_cache_verify_fail_blacklist_error_codes_tee",
        defValue = setOf("1104", "1105")
    )

    /**
     * A separate code set from the one above, with three default entries instead of two. Like that
     * set, it holds strings, so membership checks compare text.
     */
    val signCacheVerifyFailBlacklistErrorCodesReeHmac by ticketSettingStringSet(
        key = "sign_cache_verify_fail_blacklist_error_codes_ree_hmac",
        defValue = setOf("1203", "1204", "1205")
    )

    // endregion SignCache
    val enableKeyAttestation by ticketSettingBoolean(
        key = "enable_key_attestation",
        defValue = false
    )
    /**
     * This flag defaults to true, while enableKeyAttestation just above defaults to false. The two
     * can therefore differ unless the keyed settings set both.
     */
    val enableLoginAttestation by ticketSettingBoolean(
        key = "enable_login_attestation",
        defValue = true
    )

    /**
     * 首次上报Attestation券的延迟时长
     */
    val keyAttestationInitialDelay: ISettingProvider<Long> by ticketSettingLong(
        key = "key_attestation_initial_delay",
        defValue = 30L
    )

    /**
     * 证书请求失败后重试时的延迟时长
     */
    val keyAttestationRetryInterval: ISettingProvider<Long> by ticketSettingLong(
        key = "key_attestation_retry_delay",
        defValue = 30L
    )

    /**
     * 证书请求失败后重试时的次数
     */
    val keyAttestationMaxAttempts: ISettingProvider<Int> by ticketSettingInt(
        key = "key_attestation_max_attempts",
        defValue = 3
    )

    /**
     * 是否开启key变更检测
     */
    val keyAttestationDetectKeyChange: ISettingProvider<Boolean> by ticketSettingBoolean(
        key = "key_attestation_enable_detect_key_change",
        defValue = true
    )

    /**
     * 是否等待settings更新后再上报
     */
    val keyAttestationEnableWaitForSettings: ISettingProvider<Boolean> by ticketSettingBoolean(
        key = "key_attestation_enable_wait_for_settings",
        defValue = true
    )

    /**
     * 是否优先使用 AccountSdk 提供的初始化参数
     */
    val enablePrioritizeAccountInitParam by ticketSettingBoolean(
        key = "enable_prioritize_account_init_param",
        defValue = true
    )

    /**
     * 是否启用Attestation快照上报
     */
    val enableAttestationSnapshotReport by ticketSettingBoolean(
        key = "enable_attestation_snapshot_report",
        defValue = false
    )

    /**
     * Attestation失败时是否重新生成key
     */
    val enableAttestationRegenKeyIfFailed by ticketSettingBoolean(
        key = "enable_attestation_regen_key_if_failed",
        defValue = false
    )

    /**
     * 需要快照上报的错误码
     */
    val needAttestationSnapshotLocalErrorCodes by ticketSettingString(
        key = "need_attestation_snapshot_local_error_codes",
        defValue = ""
    )
    /**
     * This is one String rather than a string set, unlike the sign-cache error codes. Any
     * splitting into individual codes happens wherever the value is read, and the local-code
     * setting above uses the same form.
     */
    val needAttestationSnapshotRemoteErrorCodes by ticketSettingString(
        key = "need_attestation_snapshot_remote_error_codes",
        defValue = ""
    )

    /**
     * 有上报时是否按成功进行监控
     */
    val enableAttestationMonitorSuccessIfHasReport by ticketSettingBoolean(
        key = "enable_attestation_monitor_success_if_has_report",
        defValue = false
    )

    /**
     * 是否开启华为适配器
     */
    val enableHuaweiAttestationAdapter by ticketSettingBoolean(
        key = "enable_huawei_attestation_adapter",
        defValue = false
    )

    /**
     * 开启华为适配器升级
     */
    val enableHuaweiAdapterUpgrade by ticketSettingBoolean(
        key = "enable_huawei_adapter_upgrade",
        defValue = true
    )

    /**
     * 是否开启荣耀适配器
     */
    val enableHonorAttestationAdapter by ticketSettingBoolean(
        key = "enable_honor_attestation_adapter",
        defValue = false
    )

    /**
     * Paired with the adapter flag declared just before it. This upgrade flag defaults to true
     * while the adapter flag itself defaults to false, so the two need separate settings to line
     * up.
     */
    val enableHonorAdapterUpgrade by ticketSettingBoolean(
        key = "enable_honor_adapter_upgrade",
        defValue = true
    )

    /**
     * 是否通过反射方式使用荣耀适配器
     */
    val enableHonorAttestationReflect by ticketSettingBoolean(
        key = "enable_honor_attestation_reflect",
        defValue = false
    )

    /**
     * 适配器的覆盖方式
     */
    val attestationAdapterOverride by ticketSettingString(
        key = "attestation_adapter_override",
        defValue = ""
    )

    /**
     * 是否由Attestation触发初始化
     */
    val enableAttestationTriggerInit by ticketSettingBoolean(
        key = "enable_attestation_trigger_init",
        defValue = true
    )

    /**
     * 等待key证书请求的超时时长，单位秒
     */
    val attestationWaitForCertRequestTimeoutSeconds by ticketSettingLong(
        key = "attestation_wait_for_cert_request_timeout_seconds",
        defValue = 10L
    )

    /**
     * 荣耀SDK的app id
     */
    val honorSdkAppId by ticketSettingString(
        key = "honor_sdk_app_id",
        defValue = ""
    )

    /**
     * 恢复华为重复生成证书限制
     */
    val useOldHuaweiAttestRestriction by ticketSettingBoolean(
        key = "use_old_huawei_attest_restriction",
        defValue = false
    )

    /**
     * 是否启用Attestation签名修复
     */
    val enableAttestSignFix by ticketSettingBoolean(
        key = "enable_attest_sign_fix",
        defValue = true
    )


    /**
     * AttestationAdapterCompensate 补偿逻辑
     */
    val enableAttestationAdapterCompensate by ticketSettingBoolean(
        key = "enable_attestation_adapter_compensate",
        defValue = false
    )

    /**
     * 是否启用AndroidKeyStore修复
     */
    val enableAndroidKeystoreFix by ticketSettingBoolean(
        key = "enable_android_keystore_fix",
        defValue = false
    )

    /**
     * Preload Android keystore
     */
    val enableKeyStorePreload by ticketSettingBoolean(
        key = "enable_key_store_preload",
        defValue = false
    )

    // optimization flags for ticket refresh

    /**
     * 证书券最小刷新间隔，单位秒
     */
    var attestSignMinRefreshInterval by externalSetting(540L)

    /**
     * 刷新静态券的时间阈值，单位秒
     */
    var staticSignRefreshThreshold by externalSetting(600L)

    /**
     * 静态券过期时间，单位秒
     */
    var staticSignExpireTime by externalSetting(86400L)

    /**
     * 静态券刷新逻辑优化
     */
    var enableStaticSignFeedReadyOpt by externalSetting(false)

    /**
     * 是否上报Key Guard相关指标
     */
    val enableKeyGuardStatusMonitor by ticketSettingBoolean(
        key = "enable_key_guard_status_monitor",
        defValue = true
    )

    /**
     * 是否启用 EnsureManager
     */
    val enableEnsureManager by ticketSettingBoolean(
        key = "enable_ensure_manager",
        defValue = true
    )

    /**
     * Keyed Int with a default of 1. The value is only declared here, and how it is applied
     * depends on the code that reads it.
     */
    val ensureSampleRate by ticketSettingInt(
        key = "ensure_sample_rate",
        defValue = 1
    )

    /**
     * 是否启用公钥恢复
     */
    val enablePubKeyRecovery by ticketSettingBoolean(
        key = "bd_ticket_guard_enable_pubkey_recovery",
        defValue = true
    )

    /**
     * 公钥恢复的方式及其校验配置
     */
    val pubKeyRecoveryMethods by ticketSettingStringList(
        key = "bd_ticket_guard_pubkey_recovery_methods",
        defValue = listOf("reflect", "storage", "keystore2_reflect")
    )
    /**
     * This is the only keyed setting with no default argument. Its provider is typed with
     * JSONObject?, so a reader has to handle a null value. It sits beside pubKeyRecoveryMethods,
     * whose default lists three method names.
     */
    val pubKeyRecoveryMethodsVerify: ISettingProvider<JSONObject?> by ticketSettingObject(
        key = "bd_ticket_guard_pubkey_recovery_enable_verify"
    )

    /**
     * 是否对缓存的公钥和证书公钥对比
     */
    val enablePublicKeyCertCompare by ticketSettingBoolean(
        key = "enable_public_key_cert_compare",
        defValue = true
    )

    /**
     * Keyed boolean defaulting to false. It is read through the same ticketSettingBoolean delegate
     * as the other flags.
     */
    val enablePreinitFlipped by ticketSettingBoolean(
        key = "enable_preinit_flipped",
        defValue = false
    )

    /**
     * 是否启用失效查询
     */
    val attestationEnableInvalidateQuery by ticketSettingBoolean(
        key = "key_attestation_enable_invalidate_query",
        defValue = false
    )

    /**
     * 失效查询的最小间隔，单位秒
     */
    val attestationInvalidateQueryMinIntervalSeconds by ticketSettingLong(
        key = "key_attestation_invalidate_query_min_interval_seconds",
        defValue = 7 * 24 * 3600L // 1 week
    )

    /**
     * 失效查询的延迟时长，单位毫秒
     */
    val attestationEnableInvalidateQueryDelayMs by ticketSettingLong(
        key = "key_attestation_enable_invalidate_query_delay_ms",
        defValue = 3000
    )

    /**
     * Keyed boolean defaulting to false. It sits with the attestation settings, near the adapter
     * and SDK app id values above.
     */
    val honorAttestationIgnoreHonorSdkVer by ticketSettingBoolean(
        key = "honor_attestation_ignore_honor_sdk_ver",
        defValue = false
    )

    /**
     * 主线程 sign miss 时走 ree 进行签发
     */
    val enableMainThreadReeSignMissFix by ticketSettingBoolean(
        key = "enable_main_thread_sign_ree_miss_fix",
        defValue = true
    )
}
