// Stand-in for the app's update server (the version check and the APK download, answered from the release a test sets) and its CDN (files served without a token).
package com.bytedance.trae.backend

import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import java.util.concurrent.CopyOnWriteArrayList

class UpdateRoutes(private val backend: LocalBackend) {

    /** A version the server offers: its update version code, name, notes, whether it is forced, its APK. */
    class Release(val updateVersionCode: Int, val versionName: String, val whatsNew: String, val force: Boolean, val apk: ByteArray)

    /** The newest release; null: the server has none. */
    @Volatile
    var latest: Release? = null

    /** Files served without a token, as from the app's CDN (images), by path. */
    val cdnFiles = java.util.concurrent.ConcurrentHashMap<String, ByteArray>()

    /** A CDN file's answer, or null when [request] asks for none. */
    fun cdnFile(request: okhttp3.mockwebserver.RecordedRequest): MockResponse? =
        cdnFiles[request.requestUrl?.encodedPath]?.let { MockResponse().setBody(Buffer().write(it)) }

    /** The installed version code each check came with. */
    val checks = CopyOnWriteArrayList<Int>()

    init {
        backend.route("GET", "/api/update/check") { request, _ ->
            val current = request.requestUrl?.queryParameter("update_version_code")?.toIntOrNull()
                ?: return@route backend.biz(400, "update_version_code required")
            checks += current
            val release = latest?.takeIf { it.updateVersionCode > current }
                ?: return@route backend.biz(200, "ok", emptyMap<String, Any>())
            backend.biz(200, "ok", mapOf(
                "update_version_code" to release.updateVersionCode,
                "version_name" to release.versionName,
                "whats_new" to release.whatsNew,
                "force_update" to release.force,
                "download_url" to backend.url("/api/update/apk?update_version_code=${release.updateVersionCode}"),
            ))
        }
        backend.route("GET", "/api/update/apk") { request, _ ->
            val release = latest?.takeIf { it.updateVersionCode.toString() == request.requestUrl?.queryParameter("update_version_code") }
                ?: return@route MockResponse().setResponseCode(404)
            MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive").setBody(Buffer().write(release.apk))
        }
    }
}
