/*
 * Holds the SDK's remotely updatable settings in one singleton. Each delegated val names a JSON
 * key and a default value, and many of them also name a TimeUnit. updateConfig stores the latest
 * JSON object, and toJson hands that same object back through the KeyedSettings override. toJson
 * returns null until the first update. A BadgerDefaultConfig is kept separately and replaced
 * through setDefaultConfig. deviceFp1CalibrationRules is the only member with its own logic: it
 * turns a JSON string setting into a filtered, sorted list of code and message pairs each time it
 * is read.
 */
package com.bytedance.badger.config

import com.bytedance.badger.BadgerLog
import org.json.JSONObject
import java.util.concurrent.TimeUnit

internal object BadgerConfig : KeyedSettings() {

    @Volatile
    private var configJson: JSONObject? = null

    @Volatile
    var defaultConfig: BadgerDefaultConfig = BadgerDefaultConfig()
        private set

    val enableBadger by property("enable_badger_detector") { true }

    val enableBadgerInitOpt by property("enable_badger_init_opt", false)

    val configVersion by property("config_version", "<default>")

    val detectorFullCollectTimeout by property("detector_full_collect_timeout", 30000L, TimeUnit.MILLISECONDS)

    private val startupCompensateTimeout by property("startup_compensate_timeout", 10000L, TimeUnit.MILLISECONDS)

    private val compensateExpireTimeSeconds by property("compensate_expire_time_seconds", 3600L, TimeUnit.SECONDS)

    val reportMinIntervalSeconds by property("report_main_interval_seconds", 10L, TimeUnit.SECONDS)

    val enableReportIfLoginFailed by property("enable_report_if_login_failed", false)

    val devicefp1BindTimeout by property("devicefp1_bind_timeout", 15000L, TimeUnit.MILLISECONDS)

    val pseudoCodeTimeout by property("pseudo_code_timeout", 15000L, TimeUnit.MILLISECONDS)

    /**
     * The default list holds eight paths, and most of them also appear in the longer default of
     * loginUpdateReportPaths.
     */
    val realTimeReportPaths by property("detector_report_paths",
        listOf(
                "/passport/mobile/login/",
                "/passport/mobile/sms_login/",
                "/passport/auth/login/",
                "/passport/user/recall_login/",
                "/passport/password/reset_by_ticket/",
                "/passport/auth/one_login_with_mask_mobile/",
                "/passport/auth/one_login/",
                "/passport/auth/share_login/"))

    val disabledFeatures by property("disabled_feature_ids", listOf<String>())

    val enableBadgerPreLoginReport by property("enable_badger_pre_login_report") { true }

    val badgerLoginReportInterval by property("badger_login_report_interval", 3600L, TimeUnit.SECONDS)

    val badgerNotLoginReportInterval by property("badger_not_login_report_interval", 1800L, TimeUnit.SECONDS)

    val badgerLoginReportDelay by property("badger_login_report_delay", 30L, TimeUnit.SECONDS)

    val badgerNotLoginReportDelay by property("badger_not_login_report_delay", 15L, TimeUnit.SECONDS)

    val badgerFirstReportTimeout by property("badger_first_report_timeout", 3000L, TimeUnit.MILLISECONDS)

    private val enableLoginCompensate by property("enable_login_compensate", false)

    val badgerEnablePreLoginImmediateReport by property("badger_enable_pre_login_immediate_report", false)

    val badgerEnableBackgroundReport by property("badger_enable_background_report", false)

    val fConfig by property("f_config") { "" }

    val metricsMonitorSampleRate by property("sample_rate", 1000)

    val trackMonitorSampleRate by property("track_sample_rate", 0)

    val badgerCollectSampleRate by property("badger_collect_sample_rate", 0)

    val enableReportUploadRetry by property("enable_report_upload_retry", false)

    val reportUploadImmediatelyRetryCount by property("report_upload_immediately_retry_count", 1)

    val reportUploadRetryCount by property("report_upload_retry_count", 5)

    val reportUploadRetryWaitTime by property("report_upload_retry_wait_time", 30L, TimeUnit.SECONDS)

    val badgerBootReportTimeThreshold by property("badger_boot_report_time_threshold", 50L, TimeUnit.SECONDS)

    val badgerUserActionPaths by property("badger_user_action_paths", listOf<String>())

    val badgerRequestTakingTooLongThreshold by property("badger_request_taking_too_long_threshold",
        15000L, TimeUnit.MILLISECONDS)

    val badgerEnableLocalStorage by property("badger_enable_local_storage", true)

    val disableCompensationTypes by intSetProperties("disable_compensation_types", listOf())

    val deviceFp1UseV3 by property("devicefp1_use_v3", true)

    val deviceFp1TaskMaxTime by property("devicefp1_task_max_time", 60000L, TimeUnit.MILLISECONDS)

    val deviceFp1ProviderType by property("devicefp1_provider_type", 0)

    val deviceFp1RetryInterval by intListProperties("devicefp1_retry_interval", listOf(10, 40, 200))

    val mobileChannelId by property("mobile_channel_id", "MOBILE_CHANNEL_ID")

    val xiaomiTimeout by property("xiaomi_timeout", 8000L, TimeUnit.MILLISECONDS)

    val uuidUseFast by property("uuid_use_fast", true)

    /**
     * No TimeUnit is passed here, unlike most timeouts. The same holds for
     * badgerLoginUpdateInterval, didEmptyTimeout, sensorDataInterval and dtraitCacheExpireTime.
     */
    val sensorTimeout by property("sensor_timeout", 3000L)

    val sensorMaxSampleSize by property("sensor_max_sample_size", 10)

    val sensorSampleDelay by property("sensor_sample_delay", 200)

    val enableLoginReport by property("enable_login_report", true)

    val loginGetReportTimeout by property("login_get_report_timeout", 10)

    val reportSizeThreshold by property("report_size_threshold", 0L)

    val badgerLoginUpdateInterval by property("badger_login_update_interval", 15000L)

    val loginUpdateReportBlackPaths by property("login_update_report_black_paths", listOf<String>())

    val didEmptyTimeout by property("badger_did_empty_timeout", 1000L)

    /**
     * The default list holds thirty paths.
     */
    val loginUpdateReportPaths by property("login_update_report_paths",
        listOf(
                "/passport/complex_env/one_login/",
                "/passport/mobile/sms_login/",
                "/passport/auth/one_login_with_mask_mobile/",
                "/passport/auth/validate_mobile_login/",
                "/passport/user/recall_login/",
                "/passport/auth/mobile_auth_login/",
                "/passport/user/login/",
                "/passport/auth/one_login/",
                "/passport/auth/share_login/",
                "/passport/mobile/check_qrconnect/",
                "/passport/device/one_login/",
                "/passport/auth/login/",
                "/passport/cancel/login/",
                "/passport/mobile/login/",
                "/passport/user/login_by_verify_ticket/",
                "/passport/auth/mask_mobile_one_login/",
                "/passport/safe/face_login/",
                "/passport/mobile/cancel_and_register/",
                "/passport/password/reset_by_ticket/",
                "/passport/upsms/login/",
                "/passport/email/quick_login/",
                "/passport/mobile/bind_login/",
                "/passport/web/check_qrconnect/",
                "/passport/mobile/bind_email_login/",
                "/passport/password/reset/",
                "/passport/staff_relation_password/reset_by_ticket/",
                "/passport/mobile/mobile_card_login/",
                "/passport/safe/unlock_login/",
                "/passport/password/reset_by_email_ticket/",
                "/passport/mobile/sms_login_continue/"))

    val loginExtensionReportPaths by property("login_extension_report_paths", listOf<String>())

    val enableEventReport by property("enable_event_report", true)

    val sensorDataInterval by property("sensor_data_interval", 5000L)

    val triggerReportEvents by property("trigger_report_events", listOf("4005", "4008", "4010"))

    val touchMaxCount by property("touch_max_count", 10)

    val eventKeyMaxCount by property("event_key_max_count", 10)

    val sensorMaxGroupCount by property("sensor_max_group_count", 3L)

    val enableRecordSensor by property("enable_record_sensor", true)

    val serviceBindTimeout by property("service_bind_timeout", 10_000L, TimeUnit.MILLISECONDS)

    val enableServerTimeV2 by property("enable_server_time_v2", false)

    val deviceFp1EnableResultCache by property("devicefp1_enable_result_cache", false)

    val deviceFp1EnableStructuredResult by property("devicefp1_enable_structured_result", false)

    val deviceFp1EnableFreqFallback by property("devicefp1_enable_freq_fallback", true)

    val deviceFp1EnableSupportCalibration by property("devicefp1_enable_support_calibration", false)

    /**
     * Raw JSON text that maps code strings to messages. It is private so that callers use the
     * parsed deviceFp1CalibrationRules.
     */
    private val deviceFp1SupportCalibrationRulesRaw by property("devicefp1_support_calibration_rules",
        "{\n  \"-2000\":\"null binding\",\n  \"-2001\":\"service target is null\"\n}")

    /**
     * 3600 * 1000L multiplies an Int by a Long, so the product, 3,600,000, is computed as a Long.
     */
    val dtraitCacheExpireTime by property("dtrait_cache_expire_time", 3600 * 1000L)

    // Rules with codes in [-2999, -2000] and a non-blank message, highest code first
    val deviceFp1CalibrationRules: List<Pair<Int, String>>
        get() {
            // The getter keeps no cache and parses the raw string again on every access.
            return try {
                val jsonObject = JSONObject(deviceFp1SupportCalibrationRulesRaw)
                // toIntOrNull drops keys that are not integers, such as "abc", before sorting.
                // With the default text, the keys -2000 and -2001 sort to [-2000, -2001].
                jsonObject.keys().asSequence()
                    .mapNotNull { it.toIntOrNull() }
                    .sortedDescending()
                    .toList()
                    .mapNotNull { code ->
                        val msg = jsonObject.optString(code.toString())
                        // Codes outside the range are rejected first. For example, -3000 fails
                        // code < -2999 and -1999 fails code > -2000.
                        if (code == Int.MIN_VALUE || code > -2000 || code < -2999) {
                            return@mapNotNull null
                        }
                        // Blank messages are rejected, so a key whose value is "" or only spaces
                        // is left out even when its code is in range.
                        if (msg.isBlank()) {
                            return@mapNotNull null
                        }
                        // With the default text, the result is [(-2000, "null binding"), (-2001,
                        // "service target is null")].
                        code to msg
                    }
            } catch (t: Throwable) {
                BadgerLog.error("BadgerConfig", "parse devicefp1 calibration rules failed", t)
                emptyList()
            }
        }

    /**
     * Returns whatever object updateConfig last stored, so the base class sees the same instance,
     * or null before any update.
     */
    override fun toJson(): JSONObject? {
        return configJson
    }

    /**
     * Replaces the whole reference. Nothing is merged with the previous default config.
     */
    fun setDefaultConfig(defaultConfig: BadgerDefaultConfig) {
        this.defaultConfig = defaultConfig
    }

    /**
     * The log records only the key count, or null, and not the content. The new object then
     * replaces the old one entirely, with no merge and no validation.
     */
    fun updateConfig(config: JSONObject?) {
        BadgerLog.info("BadgerConfig", "updateConfig: ${config?.length()}")
        configJson = config
    }

}
