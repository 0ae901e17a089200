/*
 * Supplies the REE-specific parts of the shared key creation log. These are Gson conversion of the
 * entry list and building an entry that records time, reason, public key and free storage. The
 * base class keeps the entries in the given AtomicPrefs under the ree_create_key_log prefix.
 */
package com.bytedance.android.sdk.bdticketguard.key

import com.bytedance.android.sdk.bdticketguard.KeyCreateLogEntryRee
import com.bytedance.android.sdk.bdticketguard.TGLog
import com.bytedance.android.sdk.bdticketguard.TicketGuardEventHelper
import com.bytedance.android.sdk.bdticketguard.gson
import com.bytedance.android.sdk.bdticketguard.storage.AtomicPrefs
import com.google.gson.reflect.TypeToken

/**
 * Manager responsible for recording the history of REE key creation.
 */
internal class ReeKeyCreateLogManager(
    sp: AtomicPrefs,
    keystoreAlias: String
) : KeyCreateLogManager<KeyCreateLogEntryRee>(
    sp = sp,
    keystoreAlias = keystoreAlias
) {

    override fun deserializeCreateLog(createLogString: String): MutableList<KeyCreateLogEntryRee> {
        return try {
            val type = object : TypeToken<List<KeyCreateLogEntryRee>>() {}.type
            // A null parse result and malformed JSON both yield an empty list, so a damaged log
            // starts over instead of failing.
            gson.fromJson<List<KeyCreateLogEntryRee>>(createLogString, type)?.toMutableList() ?: mutableListOf()
        } catch (e: Exception) {
            TGLog.e("KeyCreateLogManager", "Failed to parse create log JSON", e)
            mutableListOf()
        }
    }

    override fun serializeCreateLog(createLogs: MutableList<KeyCreateLogEntryRee>): String {
        return gson.toJson(createLogs)
    }

    override fun createLogEntry(
        time: Long,
        createReason: String,
        pubkey: String?
    ): KeyCreateLogEntryRee {
        val availableAvailable = TicketGuardEventHelper.getSharedPrefsPartitionAvailable()
        return KeyCreateLogEntryRee(
            time = time,
            createReason = createReason,
            pubkey = pubkey.orEmpty(),
            availableStorage = if (availableAvailable < 0L) -1L else availableAvailable / (1024 * 1024)
        )
    }

    override val spKeyPrefix: String
        get() = "ree_create_key_log"
}
