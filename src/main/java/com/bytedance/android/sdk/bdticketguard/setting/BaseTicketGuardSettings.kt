package com.bytedance.android.sdk.bdticketguard.setting

import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

internal abstract class BaseTicketGuardSettings {
    var settingsGetter: (() -> JSONObject?)? = null
    @Volatile
    private var ticketGuardSettings: JSONObject? = null
    /**
     * A concurrent set lets listeners be added or removed while updateSettings iterates; the same
     * lambda instance added twice is kept once.
     */
    private val settingsChangedListeners: MutableSet<(JSONObject?) -> Unit> = ConcurrentHashMap.newKeySet()
    /**
     * Pulls from settingsGetter when one is set, which may fire listeners; otherwise returns the
     * last pushed value.
     */
    internal fun getLatestSettings(): JSONObject? {
        settingsGetter?.let { updateSettings(it.invoke()) }
        return ticketGuardSettings
    }

    // Common Define
    fun <T> provide(settingGetter: () -> T): ISettingProvider<T> {
        return SettingProvider(settingGetter)
    }

    fun updateSettings(settingsJson: JSONObject?) {
        // Compared by reference, so listeners fire only for a different object; pushing the same
        // instance again, even after mutating it, notifies no one. Passing null after a value
        // clears it and notifies.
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
    internal fun ticketSettingInt(settingKey: String, defaultValue: Int): TicketSettingDelegate<Int> {
        // Each typed provider reads through getLatestSettings, so every get() re-polls
        // settingsGetter first.
        return TicketSettingDelegate(JsonSettingProviderInt(settingKey, defaultValue) { getLatestSettings() })
    }

    internal fun ticketSettingBoolean(settingKey: String, defaultValue: Boolean): TicketSettingDelegate<Boolean> {
        return TicketSettingDelegate(JsonSettingProviderBoolean(settingKey, defaultValue) { getLatestSettings() })
    }

    internal fun ticketSettingLong(settingKey: String, defaultValue: Long): TicketSettingDelegate<Long> {
        return TicketSettingDelegate(JsonSettingProviderLong(settingKey, defaultValue) { getLatestSettings() })
    }

    internal fun ticketSettingString(settingKey: String, defaultValue: String): TicketSettingDelegate<String> {
        return TicketSettingDelegate(JsonSettingProviderString(settingKey, defaultValue) { getLatestSettings() })
    }

    internal fun ticketSettingStringSet(settingKey: String, defaultValue: Set<String>): TicketSettingDelegate<Set<String>> {
        return TicketSettingDelegate(JsonSettingProviderStringSet(settingKey, defaultValue) { getLatestSettings() })
    }

    internal fun ticketSettingStringList(settingKey: String, defaultValue: List<String>): TicketSettingDelegate<List<String>> {
        return TicketSettingDelegate(JsonSettingProviderStringList(settingKey, defaultValue) { getLatestSettings() })
    }

    internal fun ticketSettingObject(settingKey: String): TicketSettingDelegate<JSONObject?> {
        return TicketSettingDelegate(JsonSettingProviderObject(settingKey) { getLatestSettings() })
    }
}
