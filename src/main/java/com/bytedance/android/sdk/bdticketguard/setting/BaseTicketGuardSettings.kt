/*
 * Holds the latest settings JSON and hands out typed setting providers that read from it. Each
 * provider built by the ticketSetting methods calls getLatestSettings on every read. That call
 * pulls a fresh object from settingsGetter when one is set and passes it to updateSettings.
 * Registered listeners run only when the new object differs by reference from the stored one.
 */
package com.bytedance.android.sdk.bdticketguard.setting

import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

internal abstract class BaseTicketGuardSettings {
    /**
     * Optional source polled on each getLatestSettings call; while it is null, the stored object
     * changes only through direct updateSettings calls.
     */
    var settingsGetter: (() -> JSONObject?)? = null
    @Volatile
    private var ticketGuardSettings: JSONObject? = null
    /**
     * A concurrent key set lets listeners be added or removed while another thread iterates, and
     * adding the same lambda instance twice keeps one entry.
     */
    private val settingsChangedListeners: MutableSet<(JSONObject?) -> Unit> = ConcurrentHashMap.newKeySet()
    internal fun getLatestSettings(): JSONObject? {
        settingsGetter?.let { updateSettings(it.invoke()) }
        return ticketGuardSettings
    }

    // Common Define
    fun <T> provide(settingGetter: () -> T): ISettingProvider<T> {
        return SettingProvider(settingGetter)
    }

    fun updateSettings(settingsJson: JSONObject?) {
        // This is an identity check, not equals: a getter returning the same instance, even after
        // mutating it, fires no listeners, while a new instance with equal content fires them all,
        // on the caller's thread.
        if (ticketGuardSettings !== settingsJson) {
            ticketGuardSettings = settingsJson
            settingsChangedListeners.forEach { it(settingsJson) }
        }
    }

    fun addSettingsChangedListener(listener: (JSONObject?) -> Unit) {
        settingsChangedListeners.add(listener)
    }

    fun removeSettingsChangedListener(listener: ((JSONObject?) -> Unit)?) {
        if (listener == null) return
        settingsChangedListeners.remove(listener)
    }

    // =============== External Setting Delegate ==========================
    internal fun <T> externalSetting(defaultValue: T): ExternalSettingDelegate<T> = ExternalSettingDelegate(defaultValue)

    // =============== Ticket Setting Delegate ==========================
    internal fun ticketSettingInt(key: String, defValue: Int): TicketSettingDelegate<Int> {
        // The lambda defers the lookup, so each read sees what settingsGetter returns at that
        // moment rather than a snapshot.
        return TicketSettingDelegate(JsonSettingProviderInt(key, defValue) { getLatestSettings() })
    }

    internal fun ticketSettingBoolean(key: String, defValue: Boolean): TicketSettingDelegate<Boolean> {
        return TicketSettingDelegate(JsonSettingProviderBoolean(key, defValue) { getLatestSettings() })
    }

    internal fun ticketSettingLong(key: String, defValue: Long): TicketSettingDelegate<Long> {
        return TicketSettingDelegate(JsonSettingProviderLong(key, defValue) { getLatestSettings() })
    }

    internal fun ticketSettingString(key: String, defValue: String): TicketSettingDelegate<String> {
        return TicketSettingDelegate(JsonSettingProviderString(key, defValue) { getLatestSettings() })
    }

    internal fun ticketSettingStringSet(key: String, defValue: Set<String>): TicketSettingDelegate<Set<String>> {
        return TicketSettingDelegate(JsonSettingProviderStringSet(key, defValue) { getLatestSettings() })
    }

    internal fun ticketSettingStringList(key: String, defValue: List<String>): TicketSettingDelegate<List<String>> {
        return TicketSettingDelegate(JsonSettingProviderStringList(key, defValue) { getLatestSettings() })
    }

    /**
     * There is no default parameter, so a missing or non-object value reads as null.
     */
    internal fun ticketSettingObject(key: String): TicketSettingDelegate<JSONObject?> {
        return TicketSettingDelegate(JsonSettingProviderObject(key) { getLatestSettings() })
    }
}
