// Stand-in for the maker's analytics SDK (AppLog): init keeps the config and a device id kept on
// the device across starts; events and the external A/B version are written to the log (there is
// no collection server).
package com.bytedance.applog

import android.content.Context
import android.util.Log
import org.json.JSONObject
import java.util.UUID

object AppLog {
    private const val TAG = "AppLog"

    @Volatile
    private var config: InitConfig? = null

    @Volatile
    private var did: String = ""

    private var externalAbVersion: String? = null

    fun init(context: Context, config: InitConfig) {
        val prefs = context.getSharedPreferences("applog_stats", Context.MODE_PRIVATE)
        did = prefs.getString("device_id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("device_id", it).apply()
        }
        this.config = config
    }

    fun hasStarted(): Boolean = config != null

    fun getDid(): String = did

    fun setExternalAbVersion(vid: String) {
        externalAbVersion = vid
    }

    fun onEventV3(event: String, params: JSONObject?) {
        val config = config ?: return
        Log.d(TAG, "${config.aid}/${config.channel} $event ab=$externalAbVersion ${params ?: ""}")
    }

    /** A new analytics instance, separate from this default one. */
    fun newInstance(): IAppLogInstance = object : IAppLogInstance {}
}
