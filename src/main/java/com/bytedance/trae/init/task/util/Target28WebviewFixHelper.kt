/*
 * Picks the WebView data directory for the current process on Android 9 and later; it must run
 * before the process first uses WebView, since setDataDirectorySuffix only works before then.
 */
package com.bytedance.trae.init.task.util

import android.app.Application
import android.os.Build
import android.webkit.WebView
import java.io.File
import java.io.RandomAccessFile

/**
 * From Android 9 two processes may not share one WebView data directory. A process other than the
 * main one gets a directory of its own (suffixed with its name); the main process keeps the default
 * one unless another process holds its lock, and then takes a suffixed one too.
 */
object Target28WebviewFixHelper {

    fun initWebViewDataDirectory(isMainProcess: Boolean, application: Application) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        // With no process name, nothing is changed.
        val process = Application.getProcessName() ?: return
        if (!isMainProcess) {
            // A non-main process named exactly like the package keeps the default directory:
            // "pkg:remote" gets that suffix, "pkg" gets none.
            if (process != application.packageName) WebView.setDataDirectorySuffix(process)
            return
        }
        if (isDefaultDirectoryLocked(application)) WebView.setDataDirectorySuffix(process)
    }

    private fun isDefaultDirectoryLocked(application: Application): Boolean {
        val lockFile = File(application.dataDir, "app_webview/webview_data.lock")
        if (!lockFile.exists()) return false
        // tryLock gives null when another process holds the lock, which means the directory is
        // taken; a lock gained here is released at once, and use closes the file.
        return RandomAccessFile(lockFile, "rw").use { file ->
            val lock = file.channel.tryLock() ?: return true
            lock.release()
            false
        }
    }
}
