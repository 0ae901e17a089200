/*
 * Shows an update prompt dialog with release notes or an already-downloaded tip, then installs,
 * downloads or dismisses based on the user's choice. onCreate inflates the views first because
 * bindData writes text into them, and only then wires the buttons. All update state comes from the
 * UpdateHelper singleton. Confirming installs a ready APK if one exists. Otherwise it checks
 * connectivity, then starts a background download or, for forced updates, hands off to the
 * progress dialog. Cancel and back both go through cancelClick, which exits the app when the
 * update is forced.
 */
package com.bytedance.trae.update.dialogs

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import com.bytedance.trae.update.bits.impl.R
import com.ss.android.update.IUpdateConfig
import com.ss.android.update.UpdateHelper
import com.ss.android.update.UpdateSDK
import com.ss.android.update.UpdateStrategyManager
import java.io.File

/**
 * autoUpdate is passed to every click report to the helper and to the progress dialog.
 */
class UpdateDialog(
    val ctx: Context,
    val autoUpdate: Boolean,
) : Dialog(ctx) {
    private var btCancel: TextView? = null
    private var btConfirm: TextView? = null
    private var tvContent: TextView? = null
    private var helper: UpdateHelper = UpdateHelper.getInstance()
    private var sp: SharedPreferences? = null
    private var iUpdateConfig: IUpdateConfig? = null

    companion object {
        val TAG = "UpdateDialog"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initUI()
        bindData()
        initAction()
    }

    private fun initUI() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.trae_update_dialog)
        val window = this.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.CENTER)
        // Touching outside the dialog cannot dismiss it, so the buttons and back are the only ways
        // out.
        setCanceledOnTouchOutside(false)
        btCancel = findViewById<TextView>(R.id.tvDialogCancel)
        btConfirm = findViewById<TextView>(R.id.btnDialogConfirm)
        tvContent = findViewById<TextView>(R.id.tvDialogContent)
    }

    private fun bindData() {
        helper = UpdateHelper.getInstance()
        iUpdateConfig = UpdateSDK.getConfig()
        val context = this.context
        sp = context.getSharedPreferences("upgrade_dialog.prefs", Context.MODE_PRIVATE)
        val btnConfirmText = context.resources.getString(R.string.trae_update_now)
        btConfirm?.text = btnConfirmText

        val updateInfo = helper.getWhatsNew()
        // A downloaded APK takes priority, so the user sees the ready-to-install tip instead of
        // the what's-new text.
        val contentText = if (helper.getUpdateReadyApk() != null) {
            helper.getAlreadyDownloadTips()
        } else {
            updateInfo
        }
        // Null or empty content leaves whatever text the layout defines.
        if (contentText.isNullOrEmpty()) {
            return
        }
        tvContent?.text = contentText
    }

    private fun initAction() {
        btCancel?.setOnClickListener {
            cancelClick()
        }
        btConfirm?.setOnClickListener {
            confirmClick()
        }
    }

    private fun confirmClick() {
        // If isRealCurrentVersionOut returns false, the click does nothing and the dialog stays
        // open.
        if (!helper.isRealCurrentVersionOut()) {
            return
        }
        helper.cancelNotifyAvai()
        val downloadedFile = helper.getUpdateReadyApk()
        if (downloadedFile != null) {
            val isForce = helper.isForceUpdate()
            installReadyApk(downloadedFile, isForce)
            return
        }
        val forceUpdate = helper.isForceUpdate()
        downloadApkFile(forceUpdate)
    }

    private fun installReadyApk(readyApkFile: File, forceUpdate: Boolean) {
        helper.cancelNotifyReady()
        helper.installApk(this.context, readyApkFile)
        helper.clickUpdateButton(autoUpdate)
        // Only non-forced updates notify the strategy manager through applyUpdateBySelf.
        if (!forceUpdate) {
            UpdateStrategyManager.getInstance().applyUpdateBySelf()
        }
    }

    private fun downloadApkFile(forceUpdate: Boolean) {
        // The check runs before cancel(), so without a network the dialog stays open and only the
        // toast appears.
        if (!isNetworkAvailable()) {
            Toast.makeText(this.context, R.string.trae_update_network_error, Toast.LENGTH_LONG).show()
            return
        }

        cancel()
        // A non-forced update downloads in the background with a short toast. A forced update
        // opens the progress dialog instead.
        if (!forceUpdate) {
            helper.startDownload()
            Toast.makeText(context, R.string.trae_update_downloading_bg, Toast.LENGTH_SHORT).show()
        } else {
            UpdateMainDialog.showProcessDialog(autoUpdate)
        }
        helper.clickUpdateButton(autoUpdate)
        if (!forceUpdate) {
            UpdateStrategyManager.getInstance().applyUpdateBySelf()
        }
    }

    /**
     * Returns false if the service, the active network or its capabilities are missing; otherwise
     * it reports whether the network declares internet capability.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        if (connectivityManager == null) {
            return false
        }
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    private fun cancelClick() {
        // The close click is reported before the dialog is dismissed.
        helper.clickCloseButton(autoUpdate)
        cancel()
        if (helper.isForceUpdate()) {
            // If any link in this config chain is null, the forced-exit step is silently skipped.
            val iUpdateForceExit = iUpdateConfig?.updateConfig?.getiUpdateForceExit()
            iUpdateForceExit?.forceExitApp(context)
        } else {
            UpdateStrategyManager.getInstance().applyUpdateCancel()
        }
    }

    override fun show() {
        super.show()
        // sp is non-null here because super.show() runs onCreate, and therefore bindData, on the
        // first show.
        val editor = sp?.edit()
        // Each show overwrites the stored value with the current epoch milliseconds.
        editor?.putLong("last_show_timestamp", System.currentTimeMillis())
        editor?.apply()

        helper.showUpdateDialogScene(true)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back follows the cancel path, so on a forced update it also tries to exit the app.
        cancelClick()
    }
}
