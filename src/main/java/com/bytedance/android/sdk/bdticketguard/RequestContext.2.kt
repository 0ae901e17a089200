package com.bytedance.android.sdk.bdticketguard

import com.bytedance.android.sdk.bdticketguard.data.putTeeKeyExtras
import com.bytedance.android.sdk.bdticketguard.setting.TicketGuardSettings
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ThreadLocalRandom

/**
 * A null result counts as not successful.
 */
fun TimedResult?.isSuccess(): Boolean = this?.isSuccess() ?: false

/**
 * Writes one request's signing, key, cache, timestamp and token state into flat event fields.
 * Fields guarded by isRequestContextLite are written only for full contexts.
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
        // Both values come from the TEE key info, not the REE one. They feed the tee_alias_* and
        // tee_keypair_* fields.
        val reeContainAliasTime = key.containsAliasResult
        val reeLoadAliasRecord = key.loadKeyResult

        jsonObject.put("sign_path", signInfo.path)
        jsonObject.put("sign_ticket", ticket)
        jsonObject.put("ticket_type", ticketAndTsSign.ticketType)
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
        jsonObject.put("cache_config_type", signCacheInfo.cacheConfigType)
        jsonObject.put("cache_hit_type", signCacheInfo.cacheHitType)
        jsonObject.put("cache_sign_type", signCacheInfo.cacheSignType)
        jsonObject.put("cache_miss_reason", signCacheInfo.cacheMissReason)
        jsonObject.put("ree_sign", signInfo.reeSignBase64.toString())
        jsonObject.put("hmac_sign", signInfo.hmacSignBase64.toString())

        // err info
        jsonObject.put("ree_sign_error_desc", signInfo.reeSignError.summarize())
        jsonObject.put("hmac_sign_error_desc", signInfo.hmacSignError.summarize())
        // Plain 1/0 here, so unlike the nullable flags this field never reports -1.
        jsonObject.put("is_feed_ready", if (signInfo.isAppBootFinish) 1 else 0)
        jsonObject.put("hmac_success", signInfo.hmacSuccess.toEventValue())

        // ---- other info
        // tee sign & key info
        jsonObject.put("tee_req_sign", signInfo.teeSignBase64.toString())
        jsonObject.put("tee_req_sign_error_desc", signInfo.teeSignError.summarize())
        jsonObject.put("tee_pub", key.publicKey)
        jsonObject.put("tee_create_error_desc", key.createKeyResult?.throwable.summarize())
        jsonObject.put("tee_alias_load_error", reeContainAliasTime?.throwable.summarize())
        // 0 means no alias check was recorded.
        jsonObject.put("tee_alias_load_timestamp", reeContainAliasTime?.timestamp ?: 0L)
        jsonObject.put("tee_keypair_load_error", reeLoadAliasRecord?.throwable.summarize())
        jsonObject.put("tee_keypair_load_timestamp", reeLoadAliasRecord?.timestamp ?: 0L)
        jsonObject.put("tee_is_new_key", key.isNewKey.toEventValue())
        // Reports whether the key used for the TS sign matches the current key without repeating
        // it. A missing key gives "null", an equal one gives "same", and any other value is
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

        // -1 when there is no associate info.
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

        jsonObject.put("tee_init_result", key.initResult.toString())
        jsonObject.put("tee_cert_type", key.certType)

        jsonObject.put("server_timestamp", timestampInfo.serverTimestamp.toString())
        // Read when the event is built, not when the request ran, so it can be compared with
        // server_timestamp.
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
        jsonObject.put("added_token", mask(addedToken))
        jsonObject.put("request_token", mask(requestToken))
        jsonObject.put("request_token_source", requestTokenSource)

        jsonObject.put("enable_ree_init_opt", if (TicketGuardSettings.enableReeInitOpt) 1 else 0)
        jsonObject.put("enable_ecdh_opt", if (TicketGuardSettings.enableEcdhOpt) 1 else 0)

        // 外部配置策略
        jsonObject.put("config_sign_type", configSignType)
        jsonObject.put("is_enable_token_guard", isEnableTokenGuard.toEventValue())

        // A lite context skips the creation reason, key extras, timestamp extras and credential.
        if (!isRequestContextLite) {
            jsonObject.put("tee_create_reason", key.reason)
            jsonObject.putTeeKeyExtras(key.keyExtras)

            // Each extra gets a "timestamp_extra_" prefix, so key "a" becomes "timestamp_extra_a".
            // A later put with the same name overwrites the earlier one.
            for ((k, v) in timestampInfo.extraParams.entries) {
                jsonObject.put("timestamp_extra_$k", v)
            }

            jsonObject.put("tee_credential", key.credential)
        }
    }
}

/**
 * Three-state encoding: true is 1, false is 0 and null is -1. The inner call resolves to the
 * non-null overload.
 */
private fun Boolean?.toEventValue(): Int {
    val value = this
    val defValue = -1
    return value?.toEventValue() ?: defValue
}

internal fun Throwable?.summarize(): String = TGLog.summarizeException(this)

// Random version-4 UUID built from ThreadLocalRandom; not meant for security use
internal fun fastInsecureRandomUUID(): UUID {
    return ThreadLocalRandom.current().let {
        // The 0xF000 mask clears the version nibble and 0x4000 sets it to 4. The low word keeps 62
        // random bits and gets top bits 10, the IETF variant.
        UUID(
            it.nextLong().and(0xF000L.inv()) or 0x4000L,
            it.nextLong().and(4611686018427387903L) or 9223372036854775808u.toLong(),
        )
    }
}

private fun Boolean.toEventValue(): Int = if (this) 1 else 0
