package com.bytedance.android.sdk.bdticketguard

import android.util.Base64
import com.bytedance.android.sdk.bdticketguard.data.TeeKeyExtras
import com.bytedance.android.sdk.bdticketguard.init.InitTaskState
import java.util.UUID
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Per-request state shared across ticket, key, signing and timing steps. Every field has a
 * default, so a context can be built empty and filled in as the request proceeds. The -1 timing
 * and config defaults mean not yet set.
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
    /**
     * Returns the live object held by signInfo, so changes through it show up in signInfo.
     */
    fun getSignCacheInfo(): SignCacheInfo {
        return signInfo.signCacheInfo
    }

    /**
     * Collects anomalies from the ticket, signature and TEE key data only. Config, REE key and
     * timestamp data are not checked.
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

        // Returns (false, "") when clean. Sections are joined with "; " while each section joins
        // its own items with ", ", e.g. "SignInfo: signError, signBase64 is empty; TeeKeyInfo:
        // publicKey is empty".
        return (anomalies.isNotEmpty()) to if (anomalies.isNotEmpty()) anomalies.joinToString("; ") else ""
    }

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
         * Ticket, tsSign and tsSignRee must all be non-empty; attestTsSign and ticketType are not
         * checked.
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
         * Returns (false, "") when sourcePath and sourceLogId are set and the TEE key matches. The
         * attest-sign fields are never checked.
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
                // Keys are compared as decoded bytes, not as strings. A key that fails to decode,
                // including an empty one, counts as a mismatch because decodesEqual returns false
                // instead of throwing.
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

    class TimeStampInfo(
        var timestamp: Long = 0,
        var timestampSource: Int = 0,
        var compensationMargin: Long = 0,
        var serverTimestamp: Long = 0,
        var flags: Int = 0,
        var extraParams: Map<String, Any> = emptyMap()
    )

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
            if (!isSuccess(containsAliasResult)) {
                anomalies.add("containsAliasError")
            }
            // One successful path is enough: a failed load with a successful create (or the
            // reverse) adds nothing. Only when both fail are both errors listed.
            if (!isSuccess(loadKeyResult) && !isSuccess(createKeyResult)) {
                if (!isSuccess(loadKeyResult)) anomalies.add("loadKeyError")
                if (!isSuccess(createKeyResult)) anomalies.add("createKeyError")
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
         * A teeSignError is reported even when a TEE signature is present.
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

    class SignCacheInfo(
        var cacheConfigType: Int = 0,
        var cacheHitType: Int = 0,
        var cacheSignType: Int = 0,
        var cacheMissReason: String = ""
    )

    /**
     * SOURCE retention keeps this marker out of compiled classes, so it cannot be read by
     * reflection at runtime.
     */
    @Retention(AnnotationRetention.SOURCE) annotation class FullModeOnly
}
