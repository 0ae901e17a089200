/*
 * Shared helpers for the account tests: a monitor that records what reaches it, a way to set up
 * the account SDK again with that monitor added to the config the app already set, and a writer
 * for the stored account settings.
 */
package com.bytedance.trae.account

import android.content.Context
import com.bytedance.sdk.account.monitor.api.IAccountMonitor
import com.ss.android.TTAccountConfig
import com.ss.android.account.TTAccountInit
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/** What the host's monitor received: event names with their params. */
class RecordingMonitor : IAccountMonitor {
    /**
     * A thread-safe list, so events added on another thread while a test reads are not lost.
     */
    val events = CopyOnWriteArrayList<Pair<String, JSONObject?>>()

    override fun onEvent(event: String, params: JSONObject?): Boolean = events.add(event to params)

    fun named(event: String) = events.filter { it.first == event }.map { it.second }
}

/** The account SDK set up again as the app set it up, with the host's [monitor] added. */
fun withHostMonitor(monitor: IAccountMonitor) {
    val app = TTAccountInit.getConfig()
    TTAccountInit.init(object : TTAccountConfig {
        // Context and host are copied from the current config, so only the monitor changes.
        override fun getApplicationContext(): Context = app.applicationContext
        override fun host(): String = app.host()
        override fun getMonitor(): IAccountMonitor = monitor
    })
}

/** The account settings the passport handed out. */
fun accountSettings(context: Context, settings: String) {
    // commit writes synchronously, so the settings are stored before the caller reads them;
    // parsing the string first makes malformed JSON fail here.
    context.getSharedPreferences("account_sdk_settings", 0).edit()
        .putString("account_settings_config", JSONObject(settings).toString()).commit()
}
