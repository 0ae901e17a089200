/*
 * Starts the update SDK, checks for a newer version on a background thread, and opens UpdateDialog
 * on the UI thread when one exists. showProcessDialog runs a forced download inside a
 * non-cancelable dialog whose button switches between install and retry. All view changes go
 * through runOnUiThread.
 */
package com.bytedance.trae.update.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.network.HostResolver
import com.bytedance.trae.network.HostType
import com.bytedance.trae.platform.api.ISdkCommonHttp
import com.bytedance.trae.update.bits.impl.R
import com.ss.android.update.IUpdateConfig
import com.ss.android.update.UpdateConfig
import com.ss.android.update.UpdateHelper
import com.ss.android.update.UpdateSDK
import java.io.File
import kotlin.concurrent.thread

/**
 * The update flow: the check when the home screen starts, which shows [UpdateDialog] when the
 * update server has a newer version, and the progress dialog of a forced update's download.
 */
object UpdateMainDialog {

    private const val CHECK_PATH = "api/update/check"

    fun checkUpdate(activity: Activity) {
        val context = activity.applicationContext
        // The SDK is initialised again on every check with a new config.
        UpdateSDK.init(object : IUpdateConfig {
            override val updateConfig = UpdateConfig(
                context,
                HostResolver.getBaseUrl(HostType.ONLINE) + CHECK_PATH,
                AppHost.updateVersionCode,
                { mapOf("x-ide-token" to ISdkCommonHttp.getToken()) },
                { AppHost.activityStackManager.currentActivity?.finishAffinity() },
            )
        })
        thread(isDaemon = true, name = "update-check") {
            // Any exception from the check counts as no newer version.
            val newer = runCatching { UpdateHelper.getInstance().checkUpdate() }.getOrDefault(false)
            if (newer) {
                activity.runOnUiThread {
                    // The activity may have been closed during the check, so the dialog is shown
                    // only while it is still alive.
                    if (!activity.isFinishing && !activity.isDestroyed) UpdateDialog(activity, autoUpdate = true).show()
                }
            }
        }
    }

    /** A forced update downloads in front of the user: progress, then install (or retry on failure). */
    fun showProcessDialog(autoUpdate: Boolean) {
        // With no current activity, nothing is shown.
        val activity = AppHost.activityStackManager.currentActivity ?: return
        val helper = UpdateHelper.getInstance()
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.trae_update_progress_dialog)
        // Not cancelable, so the user cannot back out of a forced update.
        dialog.setCancelable(false)
        val progressBar = dialog.findViewById<ProgressBar>(R.id.updateProgressBar)
        val percentText = dialog.findViewById<TextView>(R.id.tvProgressPercent)
        val hint = dialog.findViewById<TextView>(R.id.tv_update_hint)
        val button = dialog.findViewById<TextView>(R.id.btnDialogConfirm)

        // A local function, so that retry repeats exactly the same setup and listener.
        fun download() {
            hint.setText(R.string.trae_update_downloading)
            button.visibility = View.GONE
            helper.startDownload(object : UpdateHelper.DownloadListener {
                override fun onProgress(percent: Int) = activity.runOnUiThread {
                    progressBar.progress = percent
                    percentText.text = "$percent%"
                }

                // Download callbacks may arrive off the UI thread, so every view change is posted
                // to it.
                override fun onCompleted(apk: File) = activity.runOnUiThread {
                    hint.setText(R.string.trae_update_download_completed)
                    button.setText(R.string.trae_update_install)
                    button.visibility = View.VISIBLE
                    button.setOnClickListener { helper.installApk(activity, apk) }
                    // Installation starts immediately. The button stays visible so the user can
                    // start the install again.
                    helper.installApk(activity, apk)
                    helper.clickUpdateButton(autoUpdate)
                }

                override fun onFailed(error: Throwable) = activity.runOnUiThread {
                    hint.setText(R.string.trae_update_download_failed)
                    button.setText(R.string.trae_update_retry)
                    button.visibility = View.VISIBLE
                    // Retry restarts the download and hides the button until the next outcome.
                    button.setOnClickListener { download() }
                }
            })
        }
        // The dialog is shown before the download begins, so the first progress value has a
        // visible target.
        dialog.show()
        download()
    }
}
