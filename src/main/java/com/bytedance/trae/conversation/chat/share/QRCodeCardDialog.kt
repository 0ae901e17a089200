/*
 * Shows a full-screen dialog that turns the share URL passed to newInstance into a styled QR code
 * and lets the user save it to the photo album. onCreate reads the URL from the arguments.
 * onViewCreated renders the bitmap into qrBitmap, and onDestroyView recycles it. A save starts in
 * handleSaveClick, which either asks for the legacy storage permission through
 * savePermissionLauncher or calls saveQrCodeToAlbum directly; the write then runs on the IO
 * dispatcher against a copy of the bitmap. Callers learn results through onQrGenerationResult,
 * which only fires from onViewCreated and so must be set before the view is created, and through
 * onSaveResult.
 */
package com.bytedance.trae.conversation.chat.share

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.bytedance.trae.conversation.R
import com.bytedance.trae.conversation.tracker.SharePermissionStatus
import com.bytedance.trae.conversation.tracker.ShareSaveFailureReason
import com.github.alexzhirkevich.customqrgenerator.QrData
import com.github.alexzhirkevich.customqrgenerator.QrErrorCorrectionLevel
import com.github.alexzhirkevich.customqrgenerator.vector.QrCodeDrawable
import com.github.alexzhirkevich.customqrgenerator.vector.QrVectorOptions
import com.github.alexzhirkevich.customqrgenerator.vector.style.QrVectorBallShape
import com.github.alexzhirkevich.customqrgenerator.vector.style.QrVectorColor
import com.github.alexzhirkevich.customqrgenerator.vector.style.QrVectorColors
import com.github.alexzhirkevich.customqrgenerator.vector.style.QrVectorFrameShape
import com.github.alexzhirkevich.customqrgenerator.vector.style.QrVectorLogo
import com.github.alexzhirkevich.customqrgenerator.vector.style.QrVectorLogoPadding
import com.github.alexzhirkevich.customqrgenerator.vector.style.QrVectorLogoShape
import com.github.alexzhirkevich.customqrgenerator.vector.style.QrVectorPixelShape
import com.github.alexzhirkevich.customqrgenerator.vector.style.QrVectorShapes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 分享二维码弹窗
 * 显示二维码并提供保存功能
 */
class QRCodeCardDialog : DialogFragment() {

    companion object {
        const val TAG = "QRCodeCardDialog"
        private const val ARG_SHARE_URL = "arg_share_url"

        fun newInstance(shareUrl: String): QRCodeCardDialog {
            return QRCodeCardDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_SHARE_URL, shareUrl)
                }
            }
        }
    }

    private var shareUrl: String = ""
    private var qrBitmap: Bitmap? = null

    var onQrGenerationResult: ((Boolean) -> Unit)? = null
    var onSaveResult: ((SharePermissionStatus, Boolean, ShareSaveFailureReason?) -> Unit)? = null

    /**
     * Created as a field initializer so the launcher is registered before the fragment starts, as
     * the Activity Result API requires. A grant continues the save with AUTHORIZED status. A
     * denial reports DENIED with PERMISSION_DENIED and shows a toast only while still attached.
     */
    private val savePermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            saveQrCodeToAlbum(SharePermissionStatus.AUTHORIZED)
        } else {
            onSaveResult?.invoke(
                SharePermissionStatus.DENIED,
                false,
                ShareSaveFailureReason.PERMISSION_DENIED
            )
            context?.let {
                Toast.makeText(it, R.string.trae_share_photo_permission_denied, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Trae_FullScreenDialog)
        // A missing argument becomes an empty string, which onViewCreated treats as nothing to
        // encode.
        shareUrl = arguments?.getString(ARG_SHARE_URL).orEmpty()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.trae_dialog_qrcode_card, container, false)
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Setting the field to null after recycling keeps the recycled bitmap from being reused;
        // the next onViewCreated renders a fresh one.
        qrBitmap?.recycle()
        qrBitmap = null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        val btnClose = view.findViewById<View>(R.id.btn_close)
        val ivQrCode = view.findViewById<ImageView>(R.id.iv_qrcode)
        val pbLoading = view.findViewById<ProgressBar>(R.id.pb_loading)
        val btnSaveQrCode = view.findViewById<View>(R.id.btn_save_qrcode)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvSubtitle = view.findViewById<TextView>(R.id.tv_subtitle)
        
        // 关闭按钮
        btnClose.setOnClickListener {
            dismiss()
        }
        
        tvTitle.setText(R.string.trae_share_product_name)
        tvSubtitle.setText(R.string.trae_share_product_subtitle)

        // With an empty URL no code is rendered, the loading indicator stays visible and false is
        // reported.
        if (shareUrl.isNotEmpty()) {
            // 生成二维码
            val size = (218 * resources.displayMetrics.density).toInt() // 转换为px
            qrBitmap = generateQrBitmap(shareUrl, size)
            if (qrBitmap != null) {
                pbLoading.visibility = View.GONE
                ivQrCode.setImageBitmap(qrBitmap)
            }
            onQrGenerationResult?.invoke(qrBitmap != null)
        } else {
            onQrGenerationResult?.invoke(false)
        }

        // 存入图片按钮
        btnSaveQrCode.setOnClickListener {
            handleSaveClick()
        }
    }

    private fun generateQrBitmap(content: String, size: Int): Bitmap {
        // Load center logo
        val logo = ContextCompat.getDrawable(requireContext(), R.drawable.trae_ic_qr_center_logo)
        
        // Draws dark modules as circles, uses rounded finder patterns and puts the logo on a
        // padded white rounded tile in the centre. The error correction level sets how much of the
        // symbol may be unreadable, which matters because the logo covers part of it.
        val options = QrVectorOptions.Builder()
            .setPadding(0.1f) // 增加边距
            .setFourthEyeEnabled(false) // 关闭第四只眼
            .setLogo(
                QrVectorLogo(
                    drawable = logo,
                    size = 0.1529052f,
                    padding = QrVectorLogoPadding.Natural(0.3f), // 30% 中心留白
                    shape = QrVectorLogoShape.RoundCorners(0.15f), // 15% 圆角
                    backgroundColor = QrVectorColor.Solid(0xFFFFFFFF.toInt())
                )
            )
            .setErrorCorrectionLevel(QrErrorCorrectionLevel.Medium)
            .setColors(
                QrVectorColors(
                    dark = QrVectorColor.Solid(0xFF000000.toInt()),
                    light = QrVectorColor.Solid(0xFFFFFFFF.toInt()),
                    ball = QrVectorColor.Solid(0xFF000000.toInt()),
                    frame = QrVectorColor.Solid(0xFF000000.toInt())
                )
            )
            .setShapes(
                QrVectorShapes(
                    darkPixel = QrVectorPixelShape.Circle(0.8f), // 80%
                    ball = QrVectorBallShape.Circle(0.8f), // 80%
                    frame = QrVectorFrameShape.RoundCorners(0.25f) // 25% 圆角
                )
            )
            .build()

        // QrData.Url encodes the content as a URL payload, and toBitmap rasterises the vector
        // drawable at the requested square size.
        val qrDrawable = QrCodeDrawable(QrData.Url(content), options)
        val qrBitmap = qrDrawable.toBitmap(size, size)

        // 创建一个新的白色背景 Bitmap
        val finalBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(finalBitmap)
        // 填充全白底色
        canvas.drawColor(Color.WHITE)
        // 绘制二维码
        canvas.drawBitmap(qrBitmap, 0f, 0f, null)
        
        // 回收中间的 qrBitmap，释放内存
        qrBitmap.recycle()

        return finalBitmap
    }

    /**
     * 保存二维码图片到相册
     */
    private fun saveBitmapToGallery(bitmap: Bitmap): Boolean {
        val context = context ?: return false
        // Returns false when the fragment is detached. The millisecond timestamp gives each save
        // its own file name; two saves a second apart, for example, get different names.
        return ShareGalleryUtils.saveBitmapToGallery(
            context = context,
            bitmap = bitmap,
            displayName = "trae_share_qr_${System.currentTimeMillis()}.png"
        )
    }

    private var saveJob: Job? = null

    private fun handleSaveClick() {
        val context = context ?: return
        // Only devices for which ShareGalleryUtils reports the legacy write permission go through
        // the permission prompt, and the save then resumes in the launcher callback.
        if (ShareGalleryUtils.needsLegacyWritePermission(context)) {
            savePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return
        }
        saveQrCodeToAlbum(SharePermissionStatus.AUTHORIZED)
    }

    private fun saveQrCodeToAlbum(permissionStatus: SharePermissionStatus) {
        // Ignores taps while a save is still running, so repeated taps don't start parallel
        // writes.
        if (saveJob?.isActive == true) return

        // Works on an immutable copy, so the background write doesn't depend on qrBitmap, which
        // onDestroyView may recycle during the save. A null copy means no image was rendered.
        val bitmapToSave = qrBitmap?.copy(Bitmap.Config.ARGB_8888, false)
        if (bitmapToSave == null) {
            onSaveResult?.invoke(
                permissionStatus,
                false,
                ShareSaveFailureReason.IMAGE_UNAVAILABLE
            )
            showSaveFailedToast()
            return
        }

        // The job belongs to the view lifecycle, so destroying the view cancels it and skips the
        // callback and toasts.
        saveJob = viewLifecycleOwner.lifecycleScope.launch {
            val success = try {
                withContext(Dispatchers.IO) {
                    saveBitmapToGallery(bitmapToSave)
                }
            } finally {
                bitmapToSave.recycle()
            }

            onSaveResult?.invoke(
                permissionStatus,
                success,
                if (success) null else ShareSaveFailureReason.WRITE_FAILED
            )

            if (success) {
                context?.let {
                    Toast.makeText(it, R.string.trae_share_saved_to_album, Toast.LENGTH_SHORT).show()
                }
            } else {
                showSaveFailedToast()
            }
            saveJob = null
        }
    }

    private fun showSaveFailedToast() {
        // Does nothing when the fragment is no longer attached.
        context?.let {
            Toast.makeText(it, R.string.trae_share_snapshot_failed, Toast.LENGTH_SHORT).show()
        }
    }
}
