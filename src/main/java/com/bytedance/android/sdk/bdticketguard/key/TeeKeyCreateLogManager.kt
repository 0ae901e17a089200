/*
 * Records TEE key creation events as a JSON list, giving the generic KeyCreateLogManager its
 * storage key prefix, Gson serialization and an entry builder. Each entry holds the creation time,
 * reason, public key and device details taken from Build and the configured device ID getter.
 * Unparseable stored text yields an empty list instead of an exception.
 */
package com.bytedance.android.sdk.bdticketguard.key

import android.os.Build
import com.bytedance.android.sdk.bdticketguard.KeyCreateLogEntryTee
import com.bytedance.android.sdk.bdticketguard.TGLog
import com.bytedance.android.sdk.bdticketguard.gson
import com.bytedance.android.sdk.bdticketguard.init.TicketGuardExtraConfig
import com.bytedance.android.sdk.bdticketguard.storage.AtomicPrefs
import com.google.gson.reflect.TypeToken

/**
 * TEE key creation log manager
 * Used for local caching of TEE key creation logs
 */
class TeeKeyCreateLogManager(
    sp: AtomicPrefs,
    keystoreAlias: String
) : KeyCreateLogManager<KeyCreateLogEntryTee>(sp, keystoreAlias) {

    override val spKeyPrefix: String
        get() = "tee_create_key_log"

    override fun serializeCreateLog(createLogs: MutableList<KeyCreateLogEntryTee>): String {
        return gson.toJson(createLogs)
    }

    override fun deserializeCreateLog(createLogString: String): MutableList<KeyCreateLogEntryTee> {
        return try {
            // The TypeToken subclass keeps the generic element type, which Gson needs to build
            // KeyCreateLogEntryTee objects instead of untyped maps.
            val listType = object : TypeToken<List<KeyCreateLogEntryTee>>() {}.type
            // Gson can return null here, which becomes an empty mutable list.
            gson.fromJson<List<KeyCreateLogEntryTee>>(createLogString, listType)?.toMutableList() ?: mutableListOf()
        } catch (e: Exception) {
            TGLog.e("KeyCreateLogManager", "Failed to parse create log JSON", e)
            mutableListOf()
        }
    }

    override fun createLogEntry(
        time: Long,
        createReason: String,
        pubkey: String?
    ): KeyCreateLogEntryTee {
        // A null pubkey or an unset device ID getter is stored as an empty string.
        return KeyCreateLogEntryTee(
            createTime = time,
            createReason = createReason,
            pubkey = pubkey ?: "",
            modelName = Build.MODEL,
            brand = Build.BRAND,
            sdkVersionCode = Build.VERSION.SDK_INT,
            systemVersion = Build.DISPLAY,
            deviceId = TicketGuardExtraConfig.deviceIdGetter?.invoke() ?: ""
        )
    }
}
