/*
 * Shows a cached share image as a preview and lets the user save it to the device gallery,
 * reporting each save outcome to ShareTracker. Callers build the start Intent through createIntent
 * or launch, which pass a file path and tracking fields as extras. onCreate decodes that file off
 * the main thread, then sets the card's gravity once its size is known. A save click asks for the
 * legacy storage permission only when ShareGalleryUtils says it is needed; saveToAlbum then writes
 * on Dispatchers.IO. The bitmap and saveJob fields are shared by saving and onDestroy, which
 * together decide who recycles the bitmap.
 */
package com.bytedance.trae.conversation.chat.share

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.bytedance.trae.common.activity.TraeCommonAppCompatActivity
import com.bytedance.trae.conversation.R
import com.bytedance.trae.conversation.tracker.SharePermissionStatus
import com.bytedance.trae.conversation.tracker.ShareSaveFailureReason
import com.bytedance.trae.conversation.tracker.ShareSaveScene
import com.bytedance.trae.conversation.tracker.ShareTracker
import com.bytedance.trae.conversation.tracker.ShareTrackingContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 分享图片预览页
 * 展示分享图片并提供保存能力。
 */
class ShareImagePreviewActivity : TraeCommonAppCompatActivity() {

    /**
     * Decoded preview image. It is set only after a successful decode in onCreate, read by
     * saveToAlbum and cleared in onDestroy.
     */
    private var bitmap: Bitmap? = null
    /**
     * The running save coroutine, or null. While active it blocks a second save, and onDestroy
     * checks it so it does not recycle a bitmap that is still being written.
     */
    private var saveJob: Job? = null
    /**
     * Registered as a field because the Activity Result API needs registration before the activity
     * starts. It receives the WRITE_EXTERNAL_STORAGE answer requested in handleSaveClick.
     */
    private val savePermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                // A grant continues into the same save path used when no permission is needed.
                saveToAlbum(SharePermissionStatus.AUTHORIZED)
            } else {
                // A denial is tracked as PERMISSION_DENIED and no save is tried.
                trackSaveResult(
                    permissionStatus = SharePermissionStatus.DENIED,
                    success = false,
                    failureReason = ShareSaveFailureReason.PERMISSION_DENIED
                )
                Toast.makeText(
                    this,
                    R.string.trae_share_photo_permission_denied,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.trae_activity_share_image_preview)

        // 设置状态栏颜色
        window.statusBarColor =
            ContextCompat.getColor(this, com.bytedance.trae.common_ui.R.color.trae_bg_bg_base_secondary)

        // 底部导航栏颜色
        window.navigationBarColor =
            ContextCompat.getColor(this, com.bytedance.trae.common_ui.R.color.trae_bg_bg_base_default)

        // The path comes from createIntent. A missing or empty path closes the page before any
        // view or listener is set up.
        val imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH)
        if (imagePath.isNullOrEmpty()) {
            finish()
            return
        }

        val ivPreview = findViewById<ImageView>(R.id.iv_preview)
        val previewCard = findViewById<View>(R.id.preview_card)
        val previewContainer = findViewById<android.widget.FrameLayout>(R.id.preview_container)
        val btnBack = findViewById<View>(R.id.btn_back)
        val btnSave = findViewById<View>(R.id.btn_save)

        btnBack.setOnClickListener { finish() }
        btnSave.setOnClickListener { handleSaveClick() }

        // 异步加载大图，避免阻塞 UI 主线程
        lifecycleScope.launch {
            // decodeFile runs on IO and returns null for a missing or undecodable file, which
            // closes the page below.
            val loadedBitmap = withContext(Dispatchers.IO) {
                BitmapFactory.decodeFile(imagePath)
            }
            if (loadedBitmap == null) {
                finish()
                return@launch
            }
            // Stored before display so a save click can use it right away.
            bitmap = loadedBitmap
            ivPreview.setImageBitmap(loadedBitmap)

            // 通过代码动态处理预览区域布局：
            // 当图片高度比预览区域小时，居中显示；当图片高度比预览区域大时，正常显示（顶部开始）
            // 使用 layout 回调确保在布局完成后再获取高度
            if (previewCard.isLaidOut && !previewCard.isLayoutRequested) {
                // View 已经完成布局，直接获取高度
                val containerHeight = previewContainer.height - previewContainer.paddingTop - previewContainer.paddingBottom
                // Example: a container 1000 px tall with 24 px top and bottom padding gives 952. A
                // 600 px card is centered; a 1400 px card is pinned to the top, horizontally
                // centered.
                val cardHeight = previewCard.height
                val layoutParams = previewCard.layoutParams as FrameLayout.LayoutParams
                if (cardHeight < containerHeight) {
                    layoutParams.gravity = Gravity.CENTER
                } else {
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
                }
                // Reassigning layoutParams requests a new layout pass with the chosen gravity.
                previewCard.layoutParams = layoutParams
            } else {
                // View 还未完成布局，添加布局监听
                previewCard.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // Removed first so the gravity choice runs once. The layoutParams change
                        // below causes another layout, which would otherwise call this again.
                        v.removeOnLayoutChangeListener(this)
                        val containerHeight = previewContainer.height - previewContainer.paddingTop - previewContainer.paddingBottom
                        val cardHeight = previewCard.height
                        val layoutParams = previewCard.layoutParams as FrameLayout.LayoutParams
                        if (cardHeight < containerHeight) {
                            layoutParams.gravity = Gravity.CENTER
                        } else {
                            layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
                        }
                        previewCard.layoutParams = layoutParams
                    }
                })
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // 只有在保存任务未执行时才回收Bitmap，执行中的保存任务结束后自行回收
        if (saveJob == null || saveJob?.isCompleted == true) {
            // Recycled here only when no save is running; otherwise the finally block in
            // saveToAlbum recycles it after the write.
            bitmap?.recycle()
        }
        // Cleared in both cases; a running save keeps its own local reference, bitmapToSave.
        bitmap = null

        // 清理 cacheDir 中过期的 share_image_ 文件
        cleanupOldShareImages()
    }

    /**
     * 清理 cacheDir 中超过 CACHE_MAX_AGE_MS 的 share_image_ 文件。
     */
    private fun cleanupOldShareImages() {
        val cacheDir = this.cacheDir
        // Files last modified before this moment are deleted. Example: now = 100,000,000 ms gives
        // a threshold of 13,600,000 ms.
        val threshold = System.currentTimeMillis() - CACHE_MAX_AGE_MS
        // listFiles returns null when the directory cannot be listed, and then the method returns
        // without deleting anything.
        val filesToDelete = cacheDir.listFiles()
            ?.filter { it.name.startsWith("share_image_") && it.lastModified() < threshold }
            ?: return
        filesToDelete.forEach { it.delete() }
    }

    private fun handleSaveClick() {
        // When the legacy permission is needed, saving waits for the launcher callback instead of
        // running here.
        if (ShareGalleryUtils.needsLegacyWritePermission(this)) {
            savePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return
        }
        // Without a prompt the status is still recorded as AUTHORIZED.
        saveToAlbum(SharePermissionStatus.AUTHORIZED)
    }

    private fun saveToAlbum(permissionStatus: SharePermissionStatus) {
        // Taps during a running save are ignored, so the same bitmap is never written twice at
        // once.
        if (saveJob?.isActive == true) return
        // A bitmap that was never loaded or is already recycled counts as unavailable.
        val bitmapToSave = bitmap?.takeIf { !it.isRecycled }
        if (bitmapToSave == null) {
            trackSaveResult(
                permissionStatus = permissionStatus,
                success = false,
                failureReason = ShareSaveFailureReason.IMAGE_UNAVAILABLE
            )
            showSaveFailedToast()
            return
        }
        // lifecycleScope cancels this coroutine when the activity is destroyed, and the finally
        // block still runs in that case.
        saveJob = lifecycleScope.launch {
            try {
                val result = withContext(Dispatchers.IO) {
                    saveBitmapToGallery(bitmapToSave)
                }
                // On success the result is tracked, a toast is shown, RESULT_OK is set with
                // EXTRA_SAVE_TO_ALBUM_SUCCESS = true, and the page closes.
                if (result) {
                    trackSaveResult(permissionStatus, true)
                    Toast.makeText(this@ShareImagePreviewActivity, R.string.trae_share_saved_to_album, Toast.LENGTH_SHORT).show()
                    setResult(
                        Activity.RESULT_OK,
                        Intent().putExtra(EXTRA_SAVE_TO_ALBUM_SUCCESS, true)
                    )
                    finish()
                    return@launch
                }
                // A false return from the gallery write is reported as WRITE_FAILED.
                trackSaveResult(
                    permissionStatus = permissionStatus,
                    success = false,
                    failureReason = ShareSaveFailureReason.WRITE_FAILED
                )
                showSaveFailedToast()
            } finally {
                // 页面在保存期间已销毁时，由此处回收Bitmap
                if (isDestroyed && !bitmapToSave.isRecycled) {
                    // This covers the case where onDestroy skipped recycling because this job had
                    // not completed.
                    bitmapToSave.recycle()
                }
                // Reset so a later tap can save again and onDestroy sees no pending save.
                saveJob = null
            }
        }
    }

    private fun saveBitmapToGallery(bitmap: Bitmap): Boolean {
        // The gallery write is delegated to ShareGalleryUtils, which returns true on success.
        return ShareGalleryUtils.saveBitmapToGallery(this, bitmap)
    }

    private fun trackSaveResult(
        permissionStatus: SharePermissionStatus,
        success: Boolean,
        failureReason: ShareSaveFailureReason? = null
    ) {
        // Tracking fields are read from the Intent on every call. Missing ids become empty
        // strings.
        val shareTraceId = intent.getStringExtra(EXTRA_SHARE_TRACE_ID).orEmpty()
        val conversationId = intent.getStringExtra(EXTRA_CONVERSATION_ID).orEmpty()
        // The "remote" fallback matches the default ShareTrackingContext used by createIntent.
        val conversationPath = intent.getStringExtra(EXTRA_CONVERSATION_PATH) ?: "remote"
        ShareTracker.trackShareSaveResult(
            scene = ShareSaveScene.IMAGE,
            permissionStatus = permissionStatus,
            saveSuccess = success,
            context = ShareTrackingContext(
                shareTraceId = shareTraceId,
                conversationId = conversationId,
                conversationPath = conversationPath
            ),
            failureReason = failureReason
        )
    }

    private fun showSaveFailedToast() {
        Toast.makeText(this, R.string.trae_share_snapshot_failed, Toast.LENGTH_SHORT).show()
    }

    companion object {
        /** 缓存文件的最大保留时长：24 小时 */
        private const val CACHE_MAX_AGE_MS = 24L * 60 * 60 * 1000
        /**
         * These keys are private, so only createIntent writes them and only this class reads them.
         */
        private const val EXTRA_IMAGE_PATH = "extra_image_path"
        private const val EXTRA_SHARE_URL = "extra_share_url"
        private const val EXTRA_SELECTED_COUNT = "extra_selected_count"
        private const val EXTRA_TOTAL_SHAREABLE_COUNT = "extra_total_shareable_count"
        private const val EXTRA_IS_SELECT_ALL = "extra_is_select_all"
        private const val EXTRA_SHARE_TRACE_ID = "extra_share_trace_id"
        private const val EXTRA_CONVERSATION_ID = "extra_conversation_id"
        private const val EXTRA_CONVERSATION_PATH = "extra_conversation_path"
        /**
         * Public so the caller that receives the result can read the save flag.
         */
        const val EXTRA_SAVE_TO_ALBUM_SUCCESS = "extra_save_to_album_success"

        /**
         * Packs every argument into extras. The defaults give empty tracking ids and path
         * "remote".
         */
        fun createIntent(
            context: Context,
            imagePath: String,
            shareUrl: String = "",
            selectedCount: Int = 0,
            totalShareableCount: Int = 0,
            isSelectAll: Boolean = false,
            trackingContext: ShareTrackingContext = ShareTrackingContext("", "", "remote")
        ): Intent {
            return Intent(context, ShareImagePreviewActivity::class.java).apply {
                putExtra(EXTRA_IMAGE_PATH, imagePath)
                putExtra(EXTRA_SHARE_URL, shareUrl)
                putExtra(EXTRA_SELECTED_COUNT, selectedCount)
                putExtra(EXTRA_TOTAL_SHAREABLE_COUNT, totalShareableCount)
                putExtra(EXTRA_IS_SELECT_ALL, isSelectAll)
                putExtra(EXTRA_SHARE_TRACE_ID, trackingContext.shareTraceId)
                putExtra(EXTRA_CONVERSATION_ID, trackingContext.conversationId)
                putExtra(EXTRA_CONVERSATION_PATH, trackingContext.conversationPath)
            }
        }

        fun launch(
            context: Context,
            imagePath: String,
            shareUrl: String = "",
            selectedCount: Int = 0,
            totalShareableCount: Int = 0,
            isSelectAll: Boolean = false,
            trackingContext: ShareTrackingContext = ShareTrackingContext("", "", "remote")
        ) {
            // Builds the same Intent as createIntent.
            val intent = createIntent(
                context = context,
                imagePath = imagePath,
                shareUrl = shareUrl,
                selectedCount = selectedCount,
                totalShareableCount = totalShareableCount,
                isSelectAll = isSelectAll,
                trackingContext = trackingContext
            )
            // Uses startActivity, so no activity result comes back to this caller. Callers that
            // need EXTRA_SAVE_TO_ALBUM_SUCCESS must start the createIntent Intent for a result
            // themselves.
            context.startActivity(intent)
        }
    }
}
