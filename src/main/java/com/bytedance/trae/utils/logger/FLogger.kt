/*
 * Mirrors each d/i/w/e call to logcat and appends it to one file, stamped in epoch milliseconds;
 * uploadALog reads that file back and posts the lines from a window of seconds. keep and linesIn
 * both lock the object, so a read never meets a half-written entry.
 */
package com.bytedance.trae.utils.logger

import android.util.Log
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.network.HostResolver
import com.bytedance.trae.network.HostType
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

/**
 * The app's log: every call goes to logcat under its tag and is kept, with its time in
 * milliseconds, as a line of the app's log file (files/alog/app.log), which uploadALog sends.
 */
object FLogger {
    private val httpClient by lazy { OkHttpClient() }

    /**
     * A lazy whose initializer throws is tried again on the next access, so logging before the
     * files dir exists fails only that one call.
     */
    private val logFile: File by lazy {
        File(AppHost.application.filesDir, "alog/app.log").also { it.parentFile?.mkdirs() }
    }

    fun d(tag: String, msg: String, tr: Throwable? = null) {
        Log.d(tag, msg, tr)
        keep("D", tag, msg, tr)
    }

    fun i(tag: String, msg: String, tr: Throwable? = null) {
        Log.i(tag, msg, tr)
        keep("I", tag, msg, tr)
    }

    fun w(tag: String, msg: String, tr: Throwable? = null) {
        Log.w(tag, msg, tr)
        keep("W", tag, msg, tr)
    }

    fun e(tag: String, msg: String, tr: Throwable? = null) {
        Log.e(tag, msg, tr)
        keep("E", tag, msg, tr)
    }

    @Synchronized
    private fun keep(level: String, tag: String, msg: String, tr: Throwable?) {
        val line = "${System.currentTimeMillis()} $level/$tag: $msg" +
            (tr?.let { "\n" + Log.getStackTraceString(it) } ?: "")
        try {
            // A stack trace ends with a newline; trimming it and adding one back ends every entry
            // with exactly one newline, so no blank lines reach the file.
            logFile.appendText(line.trimEnd('\n') + "\n")
        } catch (_: Exception) {
            // Before the Application is attached there is no files dir: the line stays in logcat.
        }
    }

    /**
     * Uploads the lines of the app's log from [startSeconds] to [endSeconds] (both included) under
     * [tag] on a background thread; the completion hears there whether the backend took them.
     */
    fun uploadALog(
        tag: String,
        startSeconds: Long,
        endSeconds: Long,
        completion: ((Boolean) -> Unit)?,
    ) {
        // The file read and the blocking HTTP call run on a new thread, and completion is invoked
        // on that thread, not on the caller's.
        Thread {
            val uploaded = try {
                val body = linesIn(startSeconds, endSeconds).joinToString("\n")
                val url = (HostResolver.getBaseUrl(HostType.ONLINE) + ALOG_UPLOAD_PATH).toHttpUrl()
                    .newBuilder()
                    .addQueryParameter("scene", tag)
                    .addQueryParameter("start", startSeconds.toString())
                    .addQueryParameter("end", endSeconds.toString())
                    .build()
                val request = Request.Builder()
                    .url(url)
                    .post(body.toRequestBody("text/plain; charset=utf-8".toMediaType()))
                    .build()
                // use closes the response; a non-2xx status gives false without reaching the
                // catch.
                httpClient.newCall(request).execute().use { it.isSuccessful }
            } catch (e: Exception) {
                // The failure goes to logcat only, so it never enters the file that a later upload
                // reads.
                Log.w(tag, "log upload for $startSeconds..$endSeconds failed", e)
                false
            }
            completion?.invoke(uploaded)
        }.start()
    }

    /** Lines of the log file written in the window; a stack-trace line goes with the line before it. */
    @Synchronized
    private fun linesIn(startSeconds: Long, endSeconds: Long): List<String> {
        if (!logFile.exists()) return emptyList()
        // inWindow carries over between lines: a line whose first word is not a number, such as a
        // stack-trace line, keeps the decision of the stamped line above it. With window 5..6,
        // stamp 6999 is second 6 and is kept; stamp 7000 is second 7 and is dropped.
        var inWindow = false
        return logFile.readLines().filter { line ->
            line.substringBefore(' ').toLongOrNull()?.let { millis ->
                inWindow = millis / 1000L in startSeconds..endSeconds
            }
            inWindow
        }
    }

    private const val ALOG_UPLOAD_PATH = "monitor/collect/c/alog_upload"
}
