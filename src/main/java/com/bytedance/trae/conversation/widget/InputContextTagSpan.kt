/*
 * Draws a selected context item as an inline rounded chip inside text, replacing the span's
 * characters with a background, an icon and a title cut to fit. The constructor picks dimensions,
 * colors and padding from the item's source. For contacts with an avatar URL, it starts a Fresco
 * fetch at construction, keeps a center-cropped drawable once decoding finishes, and then asks the
 * weakly held host view to redraw. getSize must run before draw, because it sets displayTitle and
 * measuredWidth, which draw reads. release() closes a fetch still in flight and recycles a loaded
 * bitmap avatar.
 */
package com.bytedance.trae.conversation.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ReplacementSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.bytedance.trae.conversation.R
import com.bytedance.trae.conversation.inputcontext.ContextSource
import com.bytedance.trae.conversation.inputcontext.InputContextSelection
import com.bytedance.trae.conversation.inputcontext.larkContactAvatarUrl
import com.bytedance.trae.conversation.inputcontext.larkDocumentTextColorRes
import com.bytedance.trae.image.fresco.SvgFrescoDecoder
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.image.CloseableBitmap
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequestBuilder

import java.lang.ref.WeakReference

import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Inline chip for a selected input context item, drawn in place of its text.
 */
class InputContextTagSpan(
    context: Context,
    val selection: InputContextSelection,
    @DrawableRes iconRes: Int,
    private val parentView: WeakReference<View>? = null,
) : ReplacementSpan(), InputTagSpan {
    private val appContext = context.applicationContext
    private val resources = context.resources
    private val isProjectFile = selection.source == ContextSource.PROJECT_FILES
    private val isLarkDocument = selection.source == ContextSource.LARK_DOCS
    private val isLarkContact = selection.source == ContextSource.LARK_CONTACTS
    private val isLarkReference = isLarkDocument || isLarkContact
    /**
     * Project files, document and contact references, and LIBRARY items get a transparent
     * background, so only their icon and title are visible.
     */
    private val hasTransparentBackground = isProjectFile || isLarkReference || selection.source == ContextSource.LIBRARY
    /**
     * The sources tested here are mutually exclusive, so each chip matches exactly one branch.
     */
    private val tagHeight = resources.getDimension(
        when {
            isProjectFile -> R.dimen.trae_input_context_project_file_chip_height
            isLarkReference -> R.dimen.trae_input_context_lark_doc_chip_height
            else -> R.dimen.trae_input_context_chip_height
        }
    )
    private val textSize = resources.getDimension(
        if (isLarkReference) {
            R.dimen.trae_input_context_lark_doc_chip_text_size
        } else {
            R.dimen.trae_input_context_chip_text_size
        }
    )
    /**
     * Documents and contacts also count as accent, but the padding branches test isLarkReference
     * first, so the accent paddings reach only SKILLS and PLUGINS.
     */
    private val isAccent = selection.source == ContextSource.SKILLS ||
        selection.source == ContextSource.PLUGINS ||
        selection.source == ContextSource.LARK_DOCS ||
        selection.source == ContextSource.LARK_CONTACTS
    private val paddingStart = resources.getDimension(
        when {
            isProjectFile -> R.dimen.trae_input_context_project_file_chip_padding_horizontal
            isLarkReference -> R.dimen.trae_input_context_lark_doc_chip_padding_horizontal
            isAccent -> R.dimen.trae_input_context_chip_accent_padding_start
            else -> R.dimen.trae_input_context_chip_neutral_padding_start
        }
    )
    private val paddingEnd = resources.getDimension(
        when {
            isProjectFile -> R.dimen.trae_input_context_project_file_chip_padding_end
            isLarkReference -> R.dimen.trae_input_context_lark_doc_chip_padding_end
            isAccent -> R.dimen.trae_input_context_chip_accent_padding_end
            else -> R.dimen.trae_input_context_chip_neutral_padding_end
        }
    )
    /**
     * Project files and document or contact references use the same resource for container and
     * icon size, so the centering offset in draw is zero for them.
     */
    private val iconContainerSize = resources.getDimension(
        when {
            isProjectFile -> R.dimen.trae_input_context_project_file_chip_icon_size
            isLarkReference -> R.dimen.trae_input_context_lark_doc_chip_icon_size
            else -> R.dimen.trae_input_context_chip_icon_container_size
        }
    )
    private val iconSize = resources.getDimension(
        when {
            isProjectFile -> R.dimen.trae_input_context_project_file_chip_icon_size
            isLarkReference -> R.dimen.trae_input_context_lark_doc_chip_icon_size
            else -> R.dimen.trae_input_context_chip_icon_size
        }
    )
    private val iconGap = resources.getDimension(
        when {
            isProjectFile -> R.dimen.trae_input_context_project_file_chip_icon_gap
            isLarkReference -> R.dimen.trae_input_context_lark_doc_chip_icon_gap
            else -> R.dimen.trae_input_context_chip_icon_gap
        }
    )
    private val cornerRadius = resources.getDimension(R.dimen.trae_input_context_chip_radius)
    private val maxWidth = resources.getDimension(R.dimen.trae_input_context_chip_max_width)
    /**
     * mutate() detaches this drawable from the constant state shared with other drawables of the
     * same resource; when it is null, no fallback icon is drawn.
     */
    private val fallbackIcon = ContextCompat.getDrawable(context, iconRes)?.mutate()
    /**
     * Only contacts get a URL; a non-null value here also stops the fallback icon from being drawn
     * in draw.
     */
    private val avatarUrl = if (isLarkContact) larkContactAvatarUrl(selection.thumbnail) else null
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        this.textSize = this@InputContextTagSpan.textSize
        // The document branch must come before isAccent, because documents are accent too; their
        // color comes from content type and URL instead.
        color = ContextCompat.getColor(
            context,
            when {
                selection.source == ContextSource.LARK_DOCS -> {
                    larkDocumentTextColorRes(selection.contentType, selection.url)
                }
                isLarkContact -> com.bytedance.trae.common_ui.R.color.trae_status_primary_default
                isAccent -> com.bytedance.trae.common_ui.R.color.trae_brand_blue_900
                else -> com.bytedance.trae.common_ui.R.color.trae_text_text_default
            }
        )
        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
    }
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = if (hasTransparentBackground) {
            Color.TRANSPARENT
        } else {
            ContextCompat.getColor(
                context,
                if (isAccent) {
                    com.bytedance.trae.common_ui.R.color.trae_brand_blue_100
                } else {
                    com.bytedance.trae.common_ui.R.color.trae_bg_bg_overlay_l2
                }
            )
        }
        style = Paint.Style.FILL
    }

    /**
     * Written by getSize and read by draw; until the first measure it is 0, which gives a
     * zero-width background.
     */
    private var measuredWidth = 0
    /**
     * Starts as the full title; getSize replaces it with the ellipsized form that draw paints.
     */
    private var displayTitle = selection.title
    /**
     * The floor of 1 keeps the resize options and Bitmap.createBitmap from getting a zero size,
     * which createBitmap rejects.
     */
    private val avatarSizePx = iconSize.roundToInt().coerceAtLeast(1)
    private var loadedAvatar: Drawable? = null
    /**
     * Kept so that release() can close a fetch still in flight; each callback path clears it.
     */
    private var activeDataSource: DataSource<CloseableReference<CloseableImage>>? = null

    init {
        if (avatarUrl != null) {
            fetchAvatar(avatarUrl)
        }
    }

    private fun fetchAvatar(url: String) {
        val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
            .setResizeOptions(ResizeOptions(avatarSizePx, avatarSizePx))
            .build()
        // Callbacks run on the UI thread, where the span's fields are read by draw and the view is
        // touched by notifySpanChanged.
        Fresco.getImagePipeline().fetchDecodedImage(request, appContext).also { activeDataSource = it }.subscribe(
            object : BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                override fun onNewResultImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                    // Intermediate results are skipped; only the finished result is turned into a
                    // drawable.
                    if (!dataSource.isFinished) return
                    val result = dataSource.result ?: return
                    // The bitmap path draws into a newly created bitmap, so the pipeline's
                    // reference can be closed right after conversion.
                    try {
                        result.toDrawable()?.let {
                            loadedAvatar = it
                            notifySpanChanged()
                        }
                    } finally {
                        CloseableReference.closeSafely(result)
                    }
                    activeDataSource = null
                }

                // On failure loadedAvatar stays null, so a contact chip keeps showing no icon.
                override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                    activeDataSource = null
                }
            },
            UiThreadImmediateExecutorService.getInstance()
        )
    }

    private fun CloseableReference<CloseableImage>.toDrawable(): Drawable? {
        // A result that is not a bitmap, or whose bitmap was recycled, goes to the SVG factory
        // instead, which may yield null and leave the avatar unset.
        val bitmap = (get() as? CloseableBitmap)?.underlyingBitmap
        return if (bitmap == null || bitmap.isRecycled) {
            SVG_DRAWABLE_FACTORY.createDrawable(get())
        } else {
            BitmapDrawable(resources, bitmap.toCenterCropBitmap(avatarSizePx))
        }
    }

    private fun Bitmap.toCenterCropBitmap(size: Int): Bitmap {
        val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        // For example, a 200x100 bitmap into size 40 gives scale max(0.2, 0.4) = 0.4 and a size of
        // 80x40. The draw rectangle runs from x = -20 to 60, so the sides are cut off by the
        // output bounds.
        val scale = size.toFloat().run { max(this / width, this / height) }
        val scaledWidth = width * scale
        val scaledHeight = height * scale
        val drawRect = RectF(
            (size - scaledWidth) / 2f,
            (size - scaledHeight) / 2f,
            (size + scaledWidth) / 2f,
            (size + scaledHeight) / 2f,
        )
        Canvas(output).drawBitmap(this, null, drawRect, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
        return output
    }

    /**
     * EditText is checked before TextView because it is a subclass. Setting the span again at its
     * current range and flags notifies the editable's span watchers, so the text is measured and
     * drawn again.
     */
    private fun notifySpanChanged() {
        when (val view = parentView?.get()) {
            is EditText -> {
                val editable = view.editableText ?: return
                val start = editable.getSpanStart(this)
                val end = editable.getSpanEnd(this)
                // A span that is no longer attached reports -1, so nothing is set.
                if (start >= 0 && end > start) {
                    editable.setSpan(this, start, end, editable.getSpanFlags(this))
                }
            }
            is TextView -> view.invalidate()
        }
    }

    /**
     * After this call, contact chips draw no icon again, and a fetch that had not finished never
     * delivers.
     */
    fun release() {
        activeDataSource?.close()
        activeDataSource = null
        (loadedAvatar as? BitmapDrawable)?.bitmap?.takeIf { !it.isRecycled }?.recycle()
        loadedAvatar = null
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // For example, a maxWidth of 200 with paddings 8 and 8, a container of 16 and a gap of 4
        // leaves 164 for the title; widths below zero clamp to 0.
        val titleMaxWidth = (maxWidth - paddingStart - iconContainerSize - iconGap - paddingEnd)
            .coerceAtLeast(0f)
        displayTitle = TextUtils.ellipsize(
            selection.title,
            textPaint,
            titleMaxWidth,
            TextUtils.TruncateAt.END,
        ).toString()
        // toInt truncates, so the reported width can be up to one pixel short of the drawn
        // content.
        measuredWidth = (
            paddingStart + iconContainerSize + iconGap + textPaint.measureText(displayTitle) + paddingEnd
            ).toInt()
        return measuredWidth
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        // ascent is negative, so this is the midpoint of the host glyphs; for example, y = 100,
        // ascent = -30 and descent = 8 give 89.
        val textCenterY = y + (paint.fontMetrics.ascent + paint.fontMetrics.descent) / 2f
        // getSize leaves fm unchanged, so a chip taller than the line can extend past top and
        // bottom.
        val rect = RectF(
            x,
            textCenterY - tagHeight / 2f,
            x + measuredWidth,
            textCenterY + tagHeight / 2f
        )
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, backgroundPaint)

        // The icon is centered horizontally inside its container; the chip's text center gives its
        // vertical position.
        val iconLeft = x + paddingStart + (iconContainerSize - iconSize) / 2f
        val iconTop = textCenterY - iconSize / 2f
        // Contacts with an avatar URL show nothing until the avatar has loaded.
        (loadedAvatar ?: fallbackIcon.takeIf { avatarUrl == null })?.let { icon ->
            if (loadedAvatar != null) {
                // A loaded avatar is clipped to a circle, while the fallback icon is drawn square
                // in its bounds.
                icon.drawCircularCenterCrop(canvas, iconLeft, iconTop, iconSize)
            } else {
                icon.setBounds(
                    iconLeft.toInt(),
                    iconTop.toInt(),
                    (iconLeft + iconSize).toInt(),
                    (iconTop + iconSize).toInt(),
                )
                icon.draw(canvas)
            }
        }

        // The chip's own font metrics are used, since its text size differs from the host paint's;
        // the title is centered on the same midpoint as the chip.
        val titleBaseline = textCenterY - (textPaint.fontMetrics.ascent + textPaint.fontMetrics.descent) / 2f
        canvas.drawText(displayTitle, x + paddingStart + iconContainerSize + iconGap, titleBaseline, textPaint)
    }

    private fun Drawable.drawCircularCenterCrop(canvas: Canvas, left: Float, top: Float, size: Float) {
        // Drawables without an intrinsic size report values of 0 or less; falling back to the
        // target size gives a scale of 1 on that axis.
        val sourceWidth = intrinsicWidth.takeIf { it > 0 } ?: size.toInt()
        val sourceHeight = intrinsicHeight.takeIf { it > 0 } ?: size.toInt()
        val scale = max(size / sourceWidth, size / sourceHeight)
        val drawWidth = sourceWidth * scale
        val drawHeight = sourceHeight * scale
        val drawLeft = left + (size - drawWidth) / 2f
        val drawTop = top + (size - drawHeight) / 2f
        // Saving and restoring the canvas keeps the circular clip from cutting off the title drawn
        // afterwards.
        val save = canvas.save()
        canvas.clipPath(Path().apply {
            addCircle(left + size / 2f, top + size / 2f, size / 2f, Path.Direction.CW)
        })
        setBounds(drawLeft.toInt(), drawTop.toInt(), (drawLeft + drawWidth).toInt(), (drawTop + drawHeight).toInt())
        draw(canvas)
        canvas.restoreToCount(save)
    }

    companion object {
        /**
         * One factory is shared by all spans and turns non-bitmap results into drawables.
         */
        private val SVG_DRAWABLE_FACTORY = SvgFrescoDecoder.SvgDrawableFactory()
    }
}
