package com.bytedance.android.sdk.bdticketguard.key

import com.bytedance.android.sdk.bdticketguard.KeyCreateLogEntry
import com.bytedance.android.sdk.bdticketguard.KeyCreateLogs
import com.bytedance.android.sdk.bdticketguard.TGLog
import com.bytedance.android.sdk.bdticketguard.storage.AtomicPrefs

private const val TAG = "KeyCreateLogManager"

/**
 * Abstract base class for key creation log management
 * Provides common functionality for managing key creation logs
 */
abstract class KeyCreateLogManager<E : KeyCreateLogEntry>(private val prefs: AtomicPrefs, keystoreAlias: String) {
    companion object {
        private const val MAX_RECORD_COUNT = 5
    }

    abstract fun getSpKeyPrefix(): String
    abstract fun createLogEntry(time: Long, createReason: String, pubkey: String?): E
    abstract fun serializeCreateLog(createLogs: List<E>): String
    abstract fun deserializeCreateLog(createLogString: String): List<E>

    /**
     * getSpKeyPrefix() is called while the base class is being constructed, so it must not depend
     * on subclass state.
     */
    private val spKeyCreateLog: String = "${getSpKeyPrefix()}_${keystoreAlias}"
    private val spKeyCreateLogNew: String = "${getSpKeyPrefix()}_new_${keystoreAlias}"
    /**
     * Read at most once; later writes to spKeyCreateLogNew do not change this value.
     */
    private val createLogNewRaw: String by lazy {
        prefs.getStringNonNull(spKeyCreateLogNew, "")
    }

    @Volatile
    private var _createLogCache: MutableList<E>? = null

    @Volatile
    private var createLogStringCache: String? = null
    private fun getLegacyCreateLog(): String {
        return prefs.getStringNonNull(spKeyCreateLog, "")
    }

    /**
     * Load creation log from SharedPreferences with lazy initialization
     * Supports both new format (with reason) and legacy format (timestamp only)
     */
    private fun getCreateLogList(): MutableList<E> {
        // Double-checked locking for thread-safe lazy initialization
        if (_createLogCache == null) {
            synchronized(this) {
                if (_createLogCache == null) {
                    _createLogCache = loadCreateLog()
                }
            }
        }
        // Non-null from here on, because clearCreateLog sets an empty list rather than null.
        return _createLogCache!!
    }

    /**
     * Load creation log data from SharedPreferences
     * This method is only called during lazy initialization
     */
    private fun loadCreateLog(): MutableList<E> {
        // If new format exists, use it
        if (createLogNewRaw.isNotBlank()) {
            return parseNewFormatLog(createLogNewRaw)
        }

        // If new format doesn't exist, migrate legacy data
        return migrateLegacyLog()
    }

    private fun migrateLegacyLog(): MutableList<E> {
        val legacyCreateLog = getLegacyCreateLog()
        // An empty legacy log gives an empty list. A migrated list is only persisted when
        // markCreateLog next saves.
        if (legacyCreateLog.isBlank()) {
            return mutableListOf()
        }

        // Parse legacy format and migrate to new format
        return legacyCreateLog.split(',')
            .mapNotNull { parseLegacyEntry(it) }
            .toMutableList()
    }

    private fun parseLegacyEntry(item: String): E? {
        // Entries without the prefix, or with a non-numeric timestamp, are dropped. Migrated
        // entries get reason "legacy" and no public key.
        return if (item.startsWith("timestamp=")) {
            val timestamp = item.substringAfter("timestamp=").toLongOrNull()
            timestamp?.let { createLogEntry(it, "legacy", null) }
        } else {
            null
        }
    }

    /**
     * Parse new format create log
     */
    private fun parseNewFormatLog(rawLog: String): MutableList<E> {
        return deserializeCreateLog(rawLog).toMutableList()
    }

    /**
     * Mark key creation log with reason and public key
     * Automatically cleans up old records to maintain MAX_RECORD_COUNT
     */
    fun markCreateLog(createReason: String, pubKey: String) {
        val entry = createLogEntry(System.currentTimeMillis(), createReason, pubKey)
        synchronized(this) {
            // Clear string cache when data changes
            createLogStringCache = null
            getCreateLogList().add(entry)
            // Trimming happens before saving, so the stored log never holds more than
            // MAX_RECORD_COUNT entries. For example, 6 entries become 5 once the oldest is
            // removed.
            trimOldRecordsIfNeeded()
            saveCreateLog()
        }
    }

    /**
     * Clean up old records to maintain MAX_RECORD_COUNT limit
     * Removes older entries from the beginning of the list when exceeding the limit
     */
    private fun trimOldRecordsIfNeeded() {
        val createLog = getCreateLogList()
        val currentCount = createLog.size

        if (currentCount > MAX_RECORD_COUNT) {
            val removeCount = currentCount - MAX_RECORD_COUNT
            TGLog.d(TAG, "Trimming $removeCount old records (current: $currentCount, max: $MAX_RECORD_COUNT)")

            // Remove older entries from the beginning of the list
            repeat(removeCount) {
                createLog.removeAt(0)
            }
        }
    }

    /**
     * Save current creation log to SharedPreferences (only in new format)
     * Legacy format has already been preserved during migration
     * Synchronized to prevent clearCreateLog from running concurrently
     */
    private fun saveCreateLog() {
        // If serialization fails, "" is stored. loadCreateLog treats a blank value as absent and
        // falls back to the legacy log.
        val value = try {
            val serialized = serializeCreateLog(getCreateLogList())
            // Invalidate string cache; getCreateLogString rebuilds it newest-first
            this.createLogStringCache = null
            serialized
        } catch (e: Exception) {
            TGLog.e(TAG, "Failed to serialize create log", e)
            ""
        }

        // Shared with other writers of the same prefs so that edits do not interleave.
        synchronized(prefs.moduleLock) {
            prefs.exportSpUnprotected().edit().apply {
                // Only save in new format, legacy format is preserved from migration
                putString(spKeyCreateLogNew, value)
                apply()
            }
        }
    }

    /**
     * Clear the create log cache and remove from SharedPreferences
     * Synchronized with saveCreateLog to prevent data corruption
     */
    fun clearCreateLog() {
        synchronized(this) {
            // An empty list, not null: null would trigger a reload from the createLogNewRaw value
            // cached at first read, which would bring back the cleared entries.
            _createLogCache = mutableListOf()
            createLogStringCache = null
            synchronized(prefs.moduleLock) {
                prefs.exportSpUnprotected().edit().apply {
                    remove(spKeyCreateLogNew)
                    // The legacy key is removed too, so a later load cannot re-migrate it.
                    remove(spKeyCreateLog)
                    apply()
                }
            }
        }
    }

    fun getCreateLogs(): KeyCreateLogs<E> {
        return KeyCreateLogs(getCreateLogList(), getCreateLogString())
    }

    private fun getCreateLogString(): String {
        if (createLogStringCache == null) {
            synchronized(this) {
                if (createLogStringCache == null) {
                    // Generate serialized string with synchronization to prevent race conditions
                    val value = serializeCreateLog(getCreateLogList().reversed())
                    createLogStringCache = value
                }
            }
        }
        // The fallback covers clearCreateLog nulling the cache between the check and the return.
        return createLogStringCache ?: ""
    }
}
