/*
 * Holds the per-request state for ticket-guard signing and turns it into a flat event payload.
 * RequestContext groups mutable sub-objects for tickets, TEE and REE keys, signatures, timestamps
 * and cache results, which other code fills in as a request goes through signing. Three
 * sub-objects have their own hasAnomalies checks, and RequestContext.hasAnomalies merges their
 * results into one flag and message. appendRequestContextParams reads the whole context and writes
 * one JSON key per field, with nullable flags turned into -1/0/1 and tokens masked. A lite context
 * leaves out the TEE reason, key extras, timestamp extras and credential.
 */
package com.bytedance.android.sdk.bdticketguard

import android.util.Base64
import com.bytedance.android.sdk.bdticketguard.data.TeeKeyExtras
import com.bytedance.android.sdk.bdticketguard.init.InitTaskState
import java.util.UUID
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import com.bytedance.android.sdk.bdticketguard.data.putTeeKeyExtras
import com.bytedance.android.sdk.bdticketguard.setting.TicketGuardSettings
import org.json.JSONObject
import java.util.concurrent.ThreadLocalRandom

/**
 * Every field has a default, so a context can be built empty and filled step by step; only uuid is
 * fixed once the context is built, and by default it is drawn from fastInsecureRandomUUID.
 */
class RequestContext(
    // 基础数据类
    var ticketAndTsSign: TicketAndTsSign = TicketAndTsSign(),
    var configInfo: ConfigInfo = ConfigInfo(),
    var teeKeyInfo: TeeKeyInfo = TeeKeyInfo(),
    var reeKeyInfo: ReeKeyInfo = ReeKeyInfo(),
    var signInfo: SignInfo = SignInfo(),
    var timestampInfo: TimeStampInfo = TimeStampInfo(),

    // 配置相关
    var configSignType: Int = -1,
    var isEnableTokenGuard: Boolean? = null,

    // 耗时统计
    var handleConsumerCostTimeNs: Long = 0L,
    var requestDuration: Long = -1L,
    var requestTime: Long = -1L,
    var responseTime: Long = -1L,

    // 令牌管理
    var requestToken: String = "",
    var requestTokenSource: String = "",
    var addedToken: String = "",

    // 请求配置
    var requestUrl: String = "",
    var withTicketGuard: Boolean? = null,
    var addHeaderSource: String = "",


    // 控制标志
    var hasGetTicket: Boolean = false,
    var isTicketInit: Boolean? = null,
    var isRequestContextLite: Boolean = false,

    // 是否走入到请求侧状态管理埋点上报
    var isRequestTrackingPath: Boolean = false,

    val uuid: UUID = fastInsecureRandomUUID()
) {
    fun getSignCacheInfo(): SignCacheInfo {
        return signInfo.signCacheInfo
    }

    /**
     * Only the ticket, signature and TEE key parts are checked, in that order; reeKeyInfo,
     * configInfo and the timing fields are never checked. The current TEE public key is passed
     * down so the ticket's recorded key can be compared with it. Parts are joined with "; " while
     * each part joins its own items with ", ". Example: an empty ticket plus a TEE sign error
     * gives (true, "TicketAndTsSign: ticket is empty, ...; SignInfo: signError, ...").
     */
    fun hasAnomalies(): Pair<Boolean, String> {
        val anomalies = mutableListOf<String>()

        // 检查各个子对象
        val (ticketAndTsSignAnomalied, ticketAndTsSignMsg) = ticketAndTsSign.hasAnomalies(teeKeyInfo.publicKey)
        if (ticketAndTsSignAnomalied) anomalies.add("TicketAndTsSign: $ticketAndTsSignMsg")

        val (signAnomalied, signAnomaliedMsg) = signInfo.hasAnomalies()
        if (signAnomalied) anomalies.add("SignInfo: $signAnomaliedMsg")

        val (teeKeyAnomalied, teeKeyAnomaliedMsg) = teeKeyInfo.hasAnomalies()
        if (teeKeyAnomalied) anomalies.add("TeeKeyInfo: $teeKeyAnomaliedMsg")

        return (anomalies.isNotEmpty()) to if (anomalies.isNotEmpty()) anomalies.joinToString("; ") else ""
    }

    /**
     * Each flag is reported as need_tee, need_ree, need_hmac or need_attest_sign (1 or 0) and is
     * not part of any anomaly check.
     */
    class ConfigInfo(
        var needTee: Boolean = false,
        var needRee: Boolean = false,
        var needHmac: Boolean = false,
        var needAttestSign: Boolean = false
    )

    class TicketAndTsSign(
        var ticket: SensitiveString = SensitiveString.EMPTY,
        var ticketType: String = "",
        var tsSign: SensitiveString = SensitiveString.EMPTY,
        var tsSignRee: SensitiveString = SensitiveString.EMPTY,
        var attestTsSign: SensitiveString = SensitiveString.EMPTY,
        var ticketAssociateInfo: TicketAssociateInfo? = null
    ) {
        /**
         * Reports the ticket, tsSign and tsSignRee if they are empty, and adds the associate-info
         * result only when that info is present. A null ticketAssociateInfo is therefore not an
         * anomaly by itself.
         */
        fun hasAnomalies(currentTeePubKey: String): Pair<Boolean, String> {
            val anomalies = mutableListOf<String>()

            if (ticket.isEmpty()) {
                anomalies.add("ticket is empty")
            }
            if (tsSign.isEmpty()) {
                anomalies.add("tsSign is empty")
            }
            if (tsSignRee.isEmpty()) {
                anomalies.add("tsSignRee is empty")
            }

            // 检查 TicketAssociateInfo
            ticketAssociateInfo?.let { associateInfo ->
                val (hasAssociateInfoAnomalies, associateMsg) = associateInfo.hasAnomalies(currentTeePubKey)
                if (hasAssociateInfoAnomalies) {
                    anomalies.add("TicketAssociateInfo: $associateMsg")
                }
            }

            return (anomalies.isNotEmpty()) to if (anomalies.isNotEmpty()) anomalies.joinToString(", ") else ""
        }

    }

    /**
     * 必要埋点字段
     */
    class TicketAssociateInfo(
        val tsSignTeePubKey: String = "", // 网络生成的时候的公钥 算tee-公钥
        val tsSignReePubKey: String = "", // 网络请求签名时候的公钥 算ree-公钥
        val sourcePath: String = "", // ticket-updateTsSign-event-path
        val sourceLogId: String = "", // ticket-updateTsSign-event-请求的logid
        val updateAttestSignPath: String = "", // ticket-updateAttestSign-event-path
        val updateAttestSignLogId: String = "", // ticket-updateAttestSign-event-请求的logid
        val trackDataVersion: Int = 0 // 本字段Tracker数据版本号
    ) {
        /**
         * Flags an empty sourcePath or sourceLogId, and a TEE public key that does not match the
         * one recorded when the tsSign was obtained. tsSignReePubKey and the attest-sign fields
         * are reported elsewhere but not checked here.
         */
        fun hasAnomalies(currentTeePubKey: String): Pair<Boolean, String> {
            // 比较两个 Base64 字符串解码后的字节是否一致，解码失败视为不一致
            val decodesEqual = { str1: String, str2: String ->
                try {
                    val decodedA = Base64.decode(str1, Base64.DEFAULT)
                    val decodedB = Base64.decode(str2, Base64.DEFAULT)
                    decodedA?.contentEquals(decodedB) ?: false
                } catch (e: Exception) {
                    false
                }
            }

            val anomalies = mutableListOf<String>()

            if (sourcePath.isEmpty()) anomalies.add("sourcePath is empty")
            if (sourceLogId.isEmpty()) anomalies.add("sourceLogId is empty")
            try {
                // The keys are compared as decoded bytes, not as strings. If decoding either one
                // throws, decodesEqual returns false, so the failure is listed as a mismatch.
                if (!decodesEqual(currentTeePubKey, tsSignTeePubKey)) {
                    anomalies.add("tsSignTeePubKey mismatch (current: $currentTeePubKey, tsSign: $tsSignTeePubKey)")
                }
            } catch (e: Exception) {
                TGLog.e("TicketAssociateInfo", "tsSignTeePubKey base64 decode error, currentTeePubKey: $currentTeePubKey, tsSignTeePubKey: $tsSignTeePubKey", e)
                anomalies.add("tsSignTeePubKey base64 decode error, currentTeePubKey: $currentTeePubKey, tsSignTeePubKey: $tsSignTeePubKey")
            }

            return anomalies.isNotEmpty() to if (anomalies.isNotEmpty()) anomalies.joinToString(", ") else ""
        }
    }

    /**
     * serverTimestamp, timestampSource, flags and compensationMargin are always reported. Each
     * extraParams entry is written as "timestamp_extra_<key>", but only for a full (non-lite)
     * context.
     */
    class TimeStampInfo(
        var timestamp: Long = 0,
        var timestampSource: Int = 0,
        var compensationMargin: Long = 0,
        var serverTimestamp: Long = 0,
        var flags: Int = 0,
        var extraParams: Map<String, Any> = emptyMap()
    )

    /**
     * Records the REE key's init states, key-store step results and creation log for reporting
     * only; RequestContext.hasAnomalies does not look at it.
     */
    class ReeKeyInfo(
        var reeInitResult: InitTaskState? = null,
        var encryptionInitResult: InitTaskState? = null,
        var publicKey: String = "",
        var containsAliasResult: TimedResult? = null,
        var createKeyResult: TimedResult? = null,
        var loadKeyResult: TimedResult? = null,
        var isNewKey: Boolean? = null,
        // 关键生成日志
        var createLog: KeyCreateLogs<KeyCreateLogEntryRee>? = null,
    )

    class TeeKeyInfo(
        var initResult: InitTaskState? = null,
        var publicKey: String = "",
        var credential: String = "",
        var certType: String = "",
        var reason: String = "",
        var isNewKey: Boolean? = null,
        var isTeeEverFail: Boolean? = null,
        var containsAliasResult: TimedResult? = null,
        var createKeyResult: TimedResult? = null,
        var loadKeyResult: TimedResult? = null,
        // 关键生成日志
        var createLog: KeyCreateLogs<KeyCreateLogEntryTee>? = null,
        var keyExtras: TeeKeyExtras? = null
    ) {
        /**
         * A null initResult counts as a failure and shows as "initResult is null". A null
         * containsAliasResult also fails, through the nullable isSuccess extension below.
         */
        fun hasAnomalies(): Pair<Boolean, String> {
            val anomalies = mutableListOf<String>()

            // 检查关键字段是否为空
            if (initResult != InitTaskState.SUCCESS) {
                anomalies.add("initResult is $initResult")
            }
            if (publicKey.isEmpty()) {
                anomalies.add("publicKey is empty")
            }
            if (credential.isEmpty()) {
                anomalies.add("credential is empty")
            }

            // 检查各项操作结果是否异常
            if (!containsAliasResult.isSuccess()) {
                anomalies.add("containsAliasError")
            }
            // Load and create are treated as alternatives. A failed load followed by a successful
            // create is not an anomaly, and both errors are listed only when neither step
            // succeeded.
            if (!loadKeyResult.isSuccess() && !createKeyResult.isSuccess()) {
                if (!loadKeyResult.isSuccess()) anomalies.add("loadKeyError")
                if (!createKeyResult.isSuccess()) anomalies.add("createKeyError")
            }

            return (anomalies.isNotEmpty()) to if (anomalies.isNotEmpty()) anomalies.joinToString(", ") else ""
        }
    }

    class SignInfo(
        var ticket: SensitiveString = SensitiveString.EMPTY,
        var teeSign: ByteArray? = null,
        var teeSignBase64: SensitiveString = SensitiveString.EMPTY,
        var reeSign: ByteArray? = null,
        var reeSignBase64: SensitiveString = SensitiveString.EMPTY,
        var hmacSuccess: Boolean = false,
        var hmacSign: ByteArray? = null,
        var reeKeyFrom: String = "",
        var ecdhKeyFrom: String = "",
        var hmacSignBase64: SensitiveString = SensitiveString.EMPTY,
        var timestamp: Long = 0,
        var reqParamTimestampMs: Long = 0,
        var teeSignRetryCount: Int = 0,
        var path: String = "",
        var teeSignError: Throwable? = null,
        var reeSignError: Throwable? = null,
        var hmacSignError: Throwable? = null,
        var isAppBootFinish: Boolean = true,
        var reeOptAbGroup: String = "",
        var signCacheInfo: SignCacheInfo = SignCacheInfo()
    ) {
        /**
         * Checks the TEE signature for an error or an empty Base64 value. The REE and HMAC
         * signatures are treated as alternatives: the item is added only when both are empty, so
         * either one alone is enough.
         */
        fun hasAnomalies(): Pair<Boolean, String> {
            val anomalies = mutableListOf<String>()

            // 检查基础字段
            if (teeSignError != null) {
                anomalies.add("signError")
            }
            if (teeSignBase64.isEmpty()) {
                anomalies.add("signBase64 is empty")
            }

            // 检查签名相关字段
            if (reeSignBase64.isEmpty() && hmacSignBase64.isEmpty()) {
                anomalies.add("ree,hmacSignBase64 is empty")
            }

            return (anomalies.isNotEmpty()) to if (anomalies.isNotEmpty()) anomalies.joinToString(", ") else ""
        }
    }

    /**
     * The four values are written unchanged as cache_config_type, cache_hit_type, cache_sign_type
     * and cache_miss_reason.
     */
    class SignCacheInfo(
        var cacheConfigType: Int = 0,
        var cacheHitType: Int = 0,
        var cacheSignType: Int = 0,
        var cacheMissReason: String = ""
    )

    /**
     * With SOURCE retention the marker is dropped at compile time, so nothing can read it at
     * runtime.
     */
    @Retention(AnnotationRetention.SOURCE) annotation class FullModeOnly
}

/**
 * A null result counts as failure. For a non-null receiver the call resolves to TimedResult's own
 * member isSuccess, because a member takes precedence over an extension with the same signature.
 */
fun TimedResult?.isSuccess(): Boolean = this?.isSuccess() ?: false

/**
 * Writes every context field into the given object through JSONObject.put, so any key already
 * present with the same name is replaced. Nullable flags become -1, 0 or 1, throwables become
 * summary strings, and missing associate info becomes "" (or -1 for the version).
 */
internal fun appendRequestContextParams(jsonObject: JSONObject, requestContext: RequestContext) {
    with(requestContext) {
        val signInfo = signInfo
        val ticketAndTsSign = ticketAndTsSign
        val key = teeKeyInfo
        val reeKey = reeKeyInfo
        val configInfo = configInfo
        val ticket = ticketAndTsSign.ticket.toString()
        val teeKeyCreationLog = key.createLog?.createLogString ?: ""
        val reeKeyCreationLog = reeKey.createLog?.createLogString ?: ""
        // These two locals take the TEE key's results, not the REE key's, and feed the
        // tee_alias_load_* and tee_keypair_load_* fields.
        val reeContainAliasTime = key.containsAliasResult
        val reeLoadAliasRecord = key.loadKeyResult

        jsonObject.put("sign_path", signInfo.path)
        jsonObject.put("sign_ticket", ticket)
        jsonObject.put("ticket_type", ticketAndTsSign.ticketType)
        // The sign and request-parameter timestamps are written as strings, while the request
        // timing fields below stay numeric.
        jsonObject.put("sign_timestamp", signInfo.timestamp.toString())
        jsonObject.put("ree_opt_ab_group", signInfo.reeOptAbGroup)

        jsonObject.put("ree_key_from", signInfo.reeKeyFrom)
        jsonObject.put("ecdh_key_from", signInfo.ecdhKeyFrom)
        jsonObject.put("sign_req_param_timestamp_ms", signInfo.reqParamTimestampMs.toString())
        jsonObject.put("sign_retry_count", signInfo.teeSignRetryCount)
        jsonObject.put("handle_consumer_cost_time_ns", handleConsumerCostTimeNs)
        jsonObject.put("request_duration", requestDuration)
        jsonObject.put("request_time", requestTime)
        jsonObject.put("response_time", responseTime)
        jsonObject.put("with_ticket_guard", withTicketGuard.toEventValue())
        jsonObject.put("is_ticket_init", isTicketInit.toEventValue())
        jsonObject.put("add_header_source", addHeaderSource)
        jsonObject.put("has_get_ticket", hasGetTicket.toEventValue())
        jsonObject.put("cache_config_type", getSignCacheInfo().cacheConfigType)
        jsonObject.put("cache_hit_type", getSignCacheInfo().cacheHitType)
        jsonObject.put("cache_sign_type", getSignCacheInfo().cacheSignType)
        jsonObject.put("cache_miss_reason", getSignCacheInfo().cacheMissReason)
        jsonObject.put("ree_sign", signInfo.reeSignBase64.toString())
        jsonObject.put("hmac_sign", signInfo.hmacSignBase64.toString())

        // err info
        jsonObject.put("ree_sign_error_desc", signInfo.reeSignError.summarize())
        jsonObject.put("hmac_sign_error_desc", signInfo.hmacSignError.summarize())
        // isAppBootFinish is reported as 1 or 0 directly; it is non-nullable, so the -1 case
        // cannot occur.
        jsonObject.put("is_feed_ready", if (signInfo.isAppBootFinish) 1 else 0)
        jsonObject.put("hmac_success", signInfo.hmacSuccess.toEventValue())

        // ---- other info
        // tee sign & key info
        jsonObject.put("tee_req_sign", signInfo.teeSignBase64.toString())
        jsonObject.put("tee_req_sign_error_desc", signInfo.teeSignError.summarize())
        jsonObject.put("tee_pub", key.publicKey)
        jsonObject.put("tee_create_error_desc", key.createKeyResult?.throwable.summarize())
        jsonObject.put("tee_alias_load_error", reeContainAliasTime?.throwable.summarize())
        jsonObject.put("tee_alias_load_timestamp", reeContainAliasTime?.timestamp ?: 0L)
        jsonObject.put("tee_keypair_load_error", reeLoadAliasRecord?.throwable.summarize())
        jsonObject.put("tee_keypair_load_timestamp", reeLoadAliasRecord?.timestamp ?: 0L)
        jsonObject.put("tee_is_new_key", key.isNewKey.toEventValue())
        // Avoids repeating a public key that matches the current one. Example: a null recorded key
        // gives "null", a recorded key equal to key.publicKey gives "same", and any other value is
        // written as is.
        val asHvDetail: (String?, String?) -> String = { current, original ->
            when (current) {
                null -> "null"
                original -> "same"
                else -> current
            }
        }
        jsonObject.put("tee_ts_sign", ticketAndTsSign.tsSign.toString())
        jsonObject.put("ree_ts_sign", ticketAndTsSign.tsSignRee.toString())
        jsonObject.put("tee_ts_sign_path", ticketAndTsSign.ticketAssociateInfo?.sourcePath ?: "") // 获取TS签名的path
        jsonObject.put("tee_ts_sign_logid", ticketAndTsSign.ticketAssociateInfo?.sourceLogId ?: "")
        jsonObject.put(
            "tee_ts_sign_pubkey",
            asHvDetail(ticketAndTsSign.ticketAssociateInfo?.tsSignTeePubKey, key.publicKey)
        )
        jsonObject.put(
            "ree_ts_sign_pubkey",
            asHvDetail(ticketAndTsSign.ticketAssociateInfo?.tsSignReePubKey, reeKey.publicKey)
        )

        jsonObject.put("ts_sign_info_version", ticketAndTsSign.ticketAssociateInfo?.trackDataVersion ?: -1)

        // 敏感函数签名信息
        jsonObject.put("attest_ts_sign", ticketAndTsSign.attestTsSign.toString())
        jsonObject.put(
            "attest_ts_sign_path",
            ticketAndTsSign.ticketAssociateInfo?.updateAttestSignPath ?: ""
        ) // 更新敏感函数签名的path
        jsonObject.put(
            "attest_ts_sign_logid",
            ticketAndTsSign.ticketAssociateInfo?.updateAttestSignLogId ?: ""
        )

        jsonObject.put("uuid", uuid.toString())

        val originalUrl = requestUrl.substringBefore('?')
        val urlPrefixLength = originalUrl.count().coerceAtMost(100)
        val url = originalUrl.substring(0, urlPrefixLength)
        jsonObject.put("url", url)

        // content negotiation
        jsonObject.put("need_tee", configInfo.needTee.toEventValue())
        jsonObject.put("need_ree", configInfo.needRee.toEventValue())
        jsonObject.put("need_hmac", configInfo.needHmac.toEventValue())
        jsonObject.put("need_attest_sign", configInfo.needAttestSign.toEventValue())

        jsonObject.put("is_tee_ever_fail", key.isTeeEverFail.toEventValue())

        // For a null initResult, toString on the nullable value gives the text "null", not a
        // missing key.
        jsonObject.put("tee_init_result", key.initResult.toString())
        jsonObject.put("tee_cert_type", key.certType)

        jsonObject.put("server_timestamp", timestampInfo.serverTimestamp.toString())
        // The system time is read when the payload is built, not when the request was made, so it
        // can differ from request_time and response_time.
        jsonObject.put("system_timestamp", System.currentTimeMillis().toString())
        jsonObject.put("timestamp_source", timestampInfo.timestampSource)
        jsonObject.put("timestamp_flags", timestampInfo.flags)
        jsonObject.put("timestamp_compensation_margin", timestampInfo.compensationMargin)

        // ree key detail
        jsonObject.put("ree_init_result", reeKey.reeInitResult.toString())
        jsonObject.put("ree_encryption_init_result", reeKey.encryptionInitResult.toString())
        jsonObject.put("ree_pub_key", reeKey.publicKey)
        jsonObject.put("ree_contains_alias_error", reeKey.containsAliasResult?.throwable.summarize())
        jsonObject.put("ree_create_key_error", reeKey.createKeyResult?.throwable.summarize())
        jsonObject.put("ree_load_key_error", reeKey.loadKeyResult?.throwable.summarize())
        jsonObject.put("ree_is_new_key", reeKey.isNewKey.toEventValue())

        // key creation logs
        jsonObject.put("tee_private_key_create_log", teeKeyCreationLog)
        jsonObject.put("ree_private_key_create_log", reeKeyCreationLog)

        // added token
        jsonObject.put("added_token", addedToken.mask())
        jsonObject.put("request_token", requestToken.mask())
        jsonObject.put("request_token_source", requestTokenSource)

        // The settings are read at the moment the payload is built, so they show the current
        // global values, not the ones in force when the request was signed.
        jsonObject.put("enable_ree_init_opt", if (TicketGuardSettings.enableReeInitOpt) 1 else 0)
        jsonObject.put("enable_ecdh_opt", if (TicketGuardSettings.enableEcdhOpt) 1 else 0)

        // 外部配置策略
        jsonObject.put("config_sign_type", configSignType)
        jsonObject.put("is_enable_token_guard", isEnableTokenGuard.toEventValue())

        // A lite context leaves out the TEE create reason, TEE key extras, timestamp extras and
        // TEE credential. Any of those keys already in jsonObject stays as it was.
        if (!isRequestContextLite) {
            jsonObject.put("tee_create_reason", key.reason)
            putTeeKeyExtras(jsonObject, key.keyExtras)

            for ((k, v) in timestampInfo.extraParams.entries) {
                jsonObject.put("timestamp_extra_$k", v)
            }

            jsonObject.put("tee_credential", key.credential)
        }
    }
}

/**
 * Uses -1 for "unknown". Example: null gives -1, true gives 1 and false gives 0. The inner call
 * resolves to the non-null Boolean overload below because value is smart-cast there.
 */
private fun Boolean?.toEventValue(): Int {
    val value = this
    val defValue = -1
    return value?.toEventValue() ?: defValue
}

/**
 * Null and non-null throwables both go to TGLog.summarizeException, so every *_error_desc field
 * gets whatever that method returns.
 */
internal fun Throwable?.summarize(): String = TGLog.summarizeException(this)

// Random version-4 UUID built from ThreadLocalRandom; not meant for security use
internal fun fastInsecureRandomUUID(): UUID {
    // ThreadLocalRandom gives each thread its own generator, so contexts built on many threads do
    // not contend for one shared random source.
    return ThreadLocalRandom.current().let {
        UUID(
            it.nextLong().and(0xF000L.inv()) or 0x4000L,
            it.nextLong().and(4611686018427387903L) or 9223372036854775808u.toLong(),
        )
    }
}

/**
 * Private to this file, so only the nullable overload and the payload builder here use this 1/0
 * mapping.
 */
private fun Boolean.toEventValue(): Int = if (this) 1 else 0
