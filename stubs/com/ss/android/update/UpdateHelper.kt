// Stand-in for the maker's update SDK (com.ss.android.update): asks the update server (the
// configured check address, through okhttp) for a version newer than the installed one, downloads
// its APK into the cache and hands it to the package installer; prompt events go to the log.
package com.ss.android.update

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.FileProvider
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.File
import kotlin.concurrent.thread

class UpdateHelper private constructor() {

    /** Reports a download's progress (0–100) and end, on the download thread. */
    interface DownloadListener {
        fun onProgress(percent: Int)
        fun onCompleted(apk: File)
        fun onFailed(error: Throwable)
    }

    private val client = OkHttpClient()

    /** The newer version the last check found (the server's data), or null. */
    @Volatile
    private var latest: JSONObject? = null

    /** Asks the update server whether a newer version is out (blocking); true when one is. */
    fun checkUpdate(): Boolean {
        val config = UpdateSDK.getConfig()?.updateConfig ?: return false
        val url = config.checkUrl.toHttpUrl().newBuilder()
            .addQueryParameter("update_version_code", config.updateVersionCode.toString()).build()
        val body = client.newCall(request(config, url.toString())).execute().use { if (it.isSuccessful) it.body?.string() else null }
        val data = body?.let { JSONObject(it).optJSONObject("data") }
        latest = data?.takeIf { it.optInt("update_version_code") > config.updateVersionCode }
        return latest != null
    }

    fun isRealCurrentVersionOut(): Boolean = latest != null

    fun isForceUpdate(): Boolean = latest?.optBoolean("force_update") == true

    fun getWhatsNew(): String? = latest?.optString("whats_new")

    fun getAlreadyDownloadTips(): String = "${latest?.optString("version_name").orEmpty()} is downloaded and ready to install."

    /** The newer version's APK when its download finished. */
    fun getUpdateReadyApk(): File? = apkFile()?.takeIf { it.isFile }

    /** Downloads the newer version's APK on a thread of its own. */
    fun startDownload(listener: DownloadListener? = null) {
        val config = UpdateSDK.getConfig()?.updateConfig ?: return
        val target = apkFile() ?: return
        val url = latest?.optString("download_url").orEmpty()
        thread(isDaemon = true, name = "update-download") {
            try {
                target.parentFile?.mkdirs()
                val part = File(target.path + ".part")
                client.newCall(request(config, url)).execute().use { response ->
                    check(response.isSuccessful) { "download failed: HTTP ${response.code}" }
                    val body = response.body!!
                    val total = body.contentLength()
                    var done = 0L
                    body.byteStream().use { input ->
                        part.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                output.write(buffer, 0, n)
                                done += n
                                if (total > 0) listener?.onProgress((done * 100 / total).toInt())
                            }
                        }
                    }
                }
                check(part.renameTo(target)) { "cannot store ${target.name}" }
                listener?.onProgress(100)
                listener?.onCompleted(target)
            } catch (e: Exception) {
                Log.w(TAG, "download failed", e)
                listener?.onFailed(e)
            }
        }
    }

    /** Opens the package installer on the APK (shared through the update file provider). */
    fun installApk(context: Context, apk: File) {
        val uri = FileProvider.getUriForFile(context, context.packageName + ".update.fileprovider", apk)
        context.startActivity(
            Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION),
        )
    }

    /** This stand-in posts no update notifications, so there is none to cancel. */
    fun cancelNotifyAvai() {}

    fun cancelNotifyReady() {}

    fun clickUpdateButton(autoUpdate: Boolean) = Log.d(TAG, "update clicked, auto=$autoUpdate")

    fun clickCloseButton(autoUpdate: Boolean) = Log.d(TAG, "close clicked, auto=$autoUpdate")

    fun showUpdateDialogScene(shown: Boolean) = Log.d(TAG, "update dialog shown=$shown")

    private fun apkFile(): File? {
        val config = UpdateSDK.getConfig()?.updateConfig ?: return null
        val version = latest?.optInt("update_version_code") ?: return null
        return File(config.context.cacheDir, "update/$version.apk")
    }

    private fun request(config: UpdateConfig, url: String): Request =
        Request.Builder().url(url).apply { config.headers().forEach { (name, value) -> header(name, value) } }.build()

    companion object {
        private const val TAG = "UpdateHelper"
        private val instance = UpdateHelper()

        @JvmStatic
        fun getInstance(): UpdateHelper = instance
    }
}
