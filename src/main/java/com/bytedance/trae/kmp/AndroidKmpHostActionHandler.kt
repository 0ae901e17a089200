/*
 * Carries out host-side actions for shared cross-platform code on Android: copying to the
 * clipboard, showing and dismissing toasts, forced logout, sharing text, opening URLs and
 * exporting files. The toast methods choose between a short toast on the application context and
 * an inline toast attached to the current activity's views. That inline work is posted to the UI
 * thread, and a short toast is used instead when no activity is available. Navigation-overlay
 * toasts take their top margin from a visible title bar found by walking the view tree. Generic
 * exports copy a file URI into the public Downloads folder, while HTML artifacts go through
 * FileDownloadHelper, whose callback reports analytics and shows a result toast.
 */
package com.bytedance.trae.kmp

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.bytedance.trae.applog.api.IApplog
import com.bytedance.trae.cn.R
import com.bytedance.trae.common.widget.CustomToast
import com.bytedance.trae.common.widget.InlineToast
import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.conversation.products.FileDownloadHelper
import com.bytedance.trae.kmp.host.KmpFileExportRequest
import com.bytedance.trae.kmp.host.KmpHostActionHandler
import com.bytedance.trae.kmp.host.KmpHtmlArtifactExportRequest
import com.bytedance.trae.kmp.host.KmpToastStyle
import com.bytedance.trae.login.api.ForceLogoutUtils
import com.bytedance.trae.utils.logger.FLogger
import java.io.File
import java.net.URI
import org.json.JSONObject

internal class AndroidKmpHostActionHandler(
    context: Context
) : KmpHostActionHandler {
    /**
     * Keeps the application context so the handler holds no activity; the elvis falls back to the
     * given context when applicationContext returns null.
     */
    private val appContext = context.applicationContext ?: context

    override fun copyToClipboard(text: String) {
        val clipboard = appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
    }

    override fun showToast(message: String, style: KmpToastStyle) {
        // Every non-Default style, BelowNavigation included, becomes a warning-icon overlay toast;
        // belowNavigation is true only for BelowNavigation.
        if (style != KmpToastStyle.Default) {
            showNavigationOverlayToast(
                message = message,
                iconRes = R.drawable.trae_ic_navigation_overlay_warning,
                maxMessageWidthDp = 309,
                belowNavigation = style == KmpToastStyle.BelowNavigation
            )
        } else {
            // The Default style uses a short toast on the application context, which needs no
            // activity or UI-thread posting.
            CustomToast.showShort(appContext, message)
        }
    }

    override fun showSuccessToast(message: String, style: KmpToastStyle) {
        // Success overlays use a tinted checkmark and a 209dp message width, narrower than the
        // 309dp warning width.
        if (style != KmpToastStyle.Default) {
            showNavigationOverlayToast(
                message = message,
                iconRes = R.drawable.trae_ic_checkmark,
                iconTintRes = R.color.trae_status_success_default,
                maxMessageWidthDp = 209,
                belowNavigation = style == KmpToastStyle.BelowNavigation
            )
            return
        }
        val currentActivity = AndroidKmpActivityProvider.currentActivity()
        if (currentActivity == null) {
            CustomToast.showShort(appContext, message)
            return
        }
        // InlineToast touches views, so the call is posted to the activity's UI thread and
        // attached to its android.R.id.content container.
        currentActivity.runOnUiThread {
            InlineToast.show(
                rootView = currentActivity.findViewById<ViewGroup>(android.R.id.content),
                message = message,
                iconRes = R.drawable.trae_ic_checkmark,
                iconTintRes = R.color.trae_status_success_default
            )
        }
    }

    override fun showLoadingToast(message: String, style: KmpToastStyle, toastId: String?) {
        // On the Default path toastId is not used and no progress indicator is shown.
        if (style == KmpToastStyle.Default) {
            CustomToast.showShort(appContext, message)
            return
        }
        val currentActivity = AndroidKmpActivityProvider.currentActivity()
        if (currentActivity == null) {
            CustomToast.showShort(appContext, message)
            return
        }
        currentActivity.runOnUiThread {
            val rootView = currentActivity.findViewById<ViewGroup>(android.R.id.content)
            // The toastId is handed to InlineToast so that dismissToast, which passes an id to
            // InlineToast.dismiss, can pair with this loading toast.
            InlineToast.show(
                rootView = rootView,
                message = message,
                style = InlineToast.Style.NAVIGATION_OVERLAY,
                maxMessageWidthDp = 209,
                showProgress = true,
                topMarginDp = navigationOverlayTopMarginDp(
                    rootView = rootView,
                    belowNavigation = style == KmpToastStyle.BelowNavigation
                ),
                toastId = toastId
            )
        }
    }

    override fun showErrorToast(message: String, style: KmpToastStyle, replacingToastId: String?) {
        // replacingToastId is forwarded only on the overlay path; the Default path below ignores
        // it.
        if (style != KmpToastStyle.Default) {
            showNavigationOverlayToast(
                message = message,
                iconRes = R.drawable.trae_ic_error_circle,
                maxMessageWidthDp = 209,
                belowNavigation = style == KmpToastStyle.BelowNavigation,
                replacingToastId = replacingToastId
            )
            return
        }
        val currentActivity = AndroidKmpActivityProvider.currentActivity()
        if (currentActivity == null) {
            CustomToast.showShort(appContext, message)
            return
        }
        currentActivity.runOnUiThread {
            // Re-checks inside the posted block because the activity can change state before it
            // runs; if it is a different instance, finishing, destroyed or below RESUMED, the
            // toast is dropped with no fallback toast.
            val fragmentActivity = AndroidKmpActivityProvider.currentFragmentActivity()
                ?.takeIf {
                    it === currentActivity &&
                        !it.isFinishing &&
                        !it.isDestroyed &&
                        it.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
                }
                ?: return@runOnUiThread
            // Unlike the other inline toasts, this one uses the provider's toast container rather
            // than android.R.id.content, and it is also dropped silently when that container is
            // null.
            val rootView = AndroidKmpActivityProvider.currentToastContainer(fragmentActivity)
                ?: return@runOnUiThread
            InlineToast.show(
                rootView = rootView,
                message = message,
                iconRes = R.drawable.trae_ic_error_circle,
            )
        }
    }

    override fun dismissToast(toastId: String?) {
        // With no current activity nothing is posted, so the dismiss request is lost.
        val currentActivity = AndroidKmpActivityProvider.currentActivity() ?: return
        currentActivity.runOnUiThread {
            InlineToast.dismiss(toastId)
        }
    }

    override fun forceLogout(reason: String) {
        // The activity may be null here and is passed through unchanged.
        ForceLogoutUtils.performForceLogout(
            activity = AndroidKmpActivityProvider.currentActivity(),
            type = reason
        )
    }

    /**
     * Shared by the warning, success and error overlay paths; iconTintRes defaults to 0 for
     * callers that pass no tint.
     */
    private fun showNavigationOverlayToast(
        message: String,
        iconRes: Int,
        iconTintRes: Int = 0,
        maxMessageWidthDp: Int,
        belowNavigation: Boolean = false,
        replacingToastId: String? = null
    ) {
        val currentActivity = AndroidKmpActivityProvider.currentActivity()
        if (currentActivity == null) {
            CustomToast.showShort(appContext, message)
            return
        }
        currentActivity.runOnUiThread {
            val rootView = currentActivity.findViewById<ViewGroup>(android.R.id.content)
            InlineToast.show(
                rootView = rootView,
                message = message,
                iconRes = iconRes,
                iconTintRes = iconTintRes,
                style = InlineToast.Style.NAVIGATION_OVERLAY,
                maxMessageWidthDp = maxMessageWidthDp,
                topMarginDp = navigationOverlayTopMarginDp(
                    rootView = rootView,
                    belowNavigation = belowNavigation
                ),
                replacingToastId = replacingToastId
            )
        }
    }

    /**
     * Returns a dp margin from the root's padded top. Example: the title bar is at screen y 100
     * with a height of 132px, the root is at y 50 with no padding, and density is 2.75. Then
     * localTop = 232 - 50 = 182px, 182 / 2.75 = 66.18, which truncates to 66, and adding 8 gives
     * 74dp.
     */
    private fun navigationOverlayTopMarginDp(
        rootView: ViewGroup,
        belowNavigation: Boolean
    ): Int {
        // Toasts that are not below navigation sit at the top of the root with no margin.
        if (!belowNavigation) return 0
        // Without a visible title bar, only the fixed 8dp gap is applied.
        val titleBar = findVisibleTitleBar(rootView) ?: return BELOW_NAVIGATION_GAP_DP
        val rootLocation = IntArray(2)
        val titleLocation = IntArray(2)
        rootView.getLocationOnScreen(rootLocation)
        titleBar.getLocationOnScreen(titleLocation)
        val titleBottom = titleLocation[1] + titleBar.height
        // Subtracting the root's paddingTop keeps the margin relative to where the root lays out
        // its children.
        val localTop = titleBottom - rootLocation[1] - rootView.paddingTop
        val density = rootView.resources.displayMetrics.density
        // toInt truncates toward zero, so fractional dp are dropped before the gap is added.
        return (localTop / density).toInt() + BELOW_NAVIGATION_GAP_DP
    }

    /**
     * Depth-first search that visits children from last to first, so later-added (topmost) views
     * are checked first. Views whose isShown is false, including those under hidden ancestors, are
     * skipped along with their subtrees.
     */
    private fun findVisibleTitleBar(root: ViewGroup): TraeTitleBar? {
        for (index in root.childCount - 1 downTo 0) {
            val child = root.getChildAt(index)
            if (!child.isShown) continue
            if (child is TraeTitleBar) return child
            if (child is ViewGroup) {
                findVisibleTitleBar(child)?.let { return it }
            }
        }
        return null
    }

    override fun shareText(text: String) {
        val activity = AndroidKmpActivityProvider.currentActivity()
        val context = activity ?: appContext
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        val chooser = Intent.createChooser(intent, null)
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK; an
        // activity context keeps the chooser in its task.
        if (context !is Activity) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(chooser)
    }

    override fun openExternalUrl(url: String) {
        // A parse failure returns silently without logging.
        val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return
        val activity = AndroidKmpActivityProvider.currentActivity()
        val context = activity ?: appContext
        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
            if (context !is Activity) {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
        // Failures such as ActivityNotFoundException, when no app handles the URI, are logged and
        // not rethrown.
        runCatching { context.startActivity(intent) }
            .onFailure { error ->
                FLogger.e(TAG, "openExternalUrl failed: $url", error)
            }
    }

    override fun exportFile(request: KmpFileExportRequest) {
        // A null result, from a missing or empty source or a failed MediaStore insert, still shows
        // request.fileName. Exceptions, including a non-file sourceUri, are only logged.
        runCatching { copyExportFileToDownloads(appContext, request) }
            .onSuccess { displayPath ->
                CustomToast.showShort(appContext, displayPath ?: request.fileName)
            }
            .onFailure { error ->
                FLogger.e(TAG, "exportFile failed: ${error.message}", error)
            }
    }

    override fun exportHtmlArtifact(request: KmpHtmlArtifactExportRequest) {
        val activity = AndroidKmpActivityProvider.currentFragmentActivity()
        // File(URI) throws for non-file or non-absolute URIs, and getOrNull turns that into the
        // generic fallback below.
        val localFile = runCatching { File(URI(request.sourceUri)) }.getOrNull()
        // Without a fragment activity, whose lifecycleScope the helper needs, or a local source
        // file, the generic Downloads export is used instead.
        if (activity == null || localFile == null) {
            exportFile(request.toGenericExportRequest())
            return
        }
        // A blank savePath falls back to the plain file name.
        val requestFileName = request.savePath
            .takeIf { it.isNotBlank() }
            ?: request.fileName
        FileDownloadHelper().copyCachedFileAndLoading(
            activity,
            localFile,
            request.cliConversationId,
            requestFileName,
            activity.lifecycleScope,
            { resultCode: Int, savedPath: String, _: Long ->
                val isSuccess = resultCode == HTML_EXPORT_SUCCESS_CODE
                trackHtmlArtifactExport(request, isSuccess)
                if (isSuccess) {
                    // Keeps the parent folder: "/storage/emulated/0/Download/a.zip" gives
                    // "/storage/emulated/0/Download", and a path with no slash is kept whole.
                    val downloadDir = savedPath.substringBeforeLast('/', savedPath)
                    CustomToast.showLong(
                        activity,
                        activity.getString(R.string.trae_doc_preview_download_success) + "\n" + downloadDir
                    )
                } else {
                    CustomToast.showLong(activity, R.string.trae_doc_preview_download_failed)
                }
            },
            request.modifiedAtMillis,
        )
    }

    private fun copyExportFileToDownloads(
        context: Context,
        request: KmpFileExportRequest
    ): String? {
        // Throws for non-file URIs, and the exception propagates to exportFile's runCatching.
        val sourceFile = File(URI(request.sourceUri))
        // A missing or zero-length source returns null before any Downloads entry is created.
        if (!sourceFile.exists() || sourceFile.length() == 0L) {
            return null
        }
        // Falls back from the requested name to the source file name, then to "artifact" when both
        // are blank.
        val fileName = request.fileName.ifBlank {
            sourceFile.name.ifBlank { "artifact" }
        }
        // On API 29+ the file goes through MediaStore; IS_PENDING = 1 keeps the entry hidden from
        // other apps until the copy finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, request.mimeType)
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
            val resolver = context.contentResolver
            val itemUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values) ?: return null
            try {
                resolver.openOutputStream(itemUri)?.use { output ->
                    sourceFile.inputStream().use { input -> input.copyTo(output) }
                }
                val doneValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.IS_PENDING, 0)
                }
                // Clearing IS_PENDING publishes the finished entry.
                resolver.update(itemUri, doneValues, null, null)
                // Returns a relative display path such as "Download/report.pdf", not an absolute
                // one.
                return Environment.DIRECTORY_DOWNLOADS + "/" + fileName
            } catch (error: Throwable) {
                // Drop the incomplete MediaStore row before propagating the failure.
                resolver.delete(itemUri, null, null)
                throw error
            }
        }
        // Before API 29 the file is copied straight into the public Downloads directory.
        val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        if (!downloadsDir.exists()) {
            downloadsDir.mkdirs()
        }
        val targetFile = File(downloadsDir, fileName)
        // overwrite = true replaces any existing file with the same name.
        sourceFile.copyTo(targetFile, overwrite = true)
        return targetFile.absolutePath
    }

    /**
     * Keeps only the fields the generic export uses and drops the HTML-specific ones.
     */
    private fun KmpHtmlArtifactExportRequest.toGenericExportRequest(): KmpFileExportRequest {
        return KmpFileExportRequest(
            sourceUri = sourceUri,
            fileName = fileName,
            mimeType = mimeType,
        )
    }

    private fun trackHtmlArtifactExport(request: KmpHtmlArtifactExportRequest, isSuccess: Boolean) {
        // Wrapped so an analytics failure cannot break the export result callback.
        runCatching {
            IApplog.reportEvent(
                "icube_artifact_html_export_click",
                JSONObject().apply {
                    put("status", if (isSuccess) "success" else "fail")
                    put("artifact_type", request.cliType)
                    // The format is always reported as "zip", whatever the request's mimeType.
                    put("export_format", "zip")
                    // A null messageId becomes empty, so the id takes the form "_<artifactPath>".
                    put("artifact_id", "${request.messageId.orEmpty()}_${request.artifactPath}")
                }
            )
        }
    }

    private companion object {
        const val TAG = "AndroidKmpHostAction"
        /**
         * The result code FileDownloadHelper reports for a successful copy.
         */
        const val HTML_EXPORT_SUCCESS_CODE = 0
        /**
         * Added below the title bar, or used alone when no visible title bar is found.
         */
        const val BELOW_NAVIGATION_GAP_DP = 8
    }
}
