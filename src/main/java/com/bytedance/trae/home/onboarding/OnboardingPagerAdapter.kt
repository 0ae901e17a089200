/*
 * Builds each onboarding page in code and fills it per position. onCreateViewHolder makes a
 * vertical column holding a title, a fixed spacer and a rounded image box, all sized by
 * multiplying dp values by density, and tags the title and image views. onBindViewHolder finds
 * those views by tag and fills them from pages[position]. When the first device locale is English,
 * the title becomes two lines with the second line italic. Any other locale shows only the normal
 * text.
 */
package com.bytedance.trae.home.onboarding

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.home.R
import java.util.Locale
import kotlin.ranges.coerceAtLeast

/**
 * The order of pages sets the adapter positions, and density is the factor that turns dp into
 * pixels for every size here.
 */
class OnboardingPagerAdapter(
    private val pages: List<OnboardingPageData>,
    private val density: Float
) : RecyclerView.Adapter<OnboardingPagerAdapter.PageViewHolder>() {

    /**
     * Cached across binds so the font asset is read once. A failed load leaves it null, so the
     * next English bind tries to load it again.
     */
    private var italicTypeface: Typeface? = null

    class PageViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        val context = parent.context
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        // Top padding: 0.382 of the screen height left after the fixed parts, at least 60dp
        val screenHeightDp = context.resources.displayMetrics.heightPixels / density
        val imageRatioHeight = 132f
        val goldenRatio = 0.382f
        val topSpacingMin = 60f
        val bookshelfHeight = 343f
        /**
         * Example: an 800dp-tall screen gives 800 - 132 - 343 = 325, and 325 × 0.382 ≈ 124.2dp. A
         * 500dp screen gives 25 × 0.382 ≈ 9.6, which is raised to the 60dp minimum.
         */
        val bottomSpacing = screenHeightDp - imageRatioHeight - bookshelfHeight
        val topSpacingDp = (bottomSpacing * goldenRatio).coerceAtLeast(topSpacingMin)
        
        /**
         * Converting to pixels truncates, so 124.2dp at density 2 becomes 248px.
         */
        root.setPadding(0, (topSpacingDp * density).toInt(), 0, 0)

        val title = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f)
            setTextColor(ContextCompat.getColor(context, R.color.onboarding_text_default))
            gravity = Gravity.CENTER
            // onBindViewHolder finds this view by this tag, so the tag strings must match there.
            tag = "title"
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                // 左右间距 24dp
                marginStart = (24 * density).toInt()
                marginEnd = (24 * density).toInt()
            }
        }
        root.addView(title)

        // Spacing between title and image (60dp)
        val spaceTitleToImage = Space(context).apply {
            // Zero width is fine in a vertical column, since only the fixed height separates the
            // title from the image.
            layoutParams = LinearLayout.LayoutParams(0, (60 * density).toInt())
        }
        root.addView(spaceTitleToImage)

        // Rounded Image Container
        val imageContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (203 * density).toInt()
            ).apply {
                marginStart = (40 * density).toInt()
                marginEnd = (40 * density).toInt()
            }
            
            // The drawable has no colour and only supplies the rounded shape.
            // ViewOutlineProvider.BACKGROUND turns that shape into the outline, and clipToOutline
            // crops the CENTER_CROP image to those corners.
            background = GradientDrawable().apply {
                cornerRadius = 24 * density
            }
            clipToOutline = true
            outlineProvider = ViewOutlineProvider.BACKGROUND
        }

        val image = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            tag = "image"
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        imageContainer.addView(image)
        imageContainer.tag = "imageContainer"
        root.addView(imageContainer)

        return PageViewHolder(root)
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        val page = pages[position]
        val context = holder.itemView.context
        // This cast holds because onCreateViewHolder always makes the root a LinearLayout.
        val root = holder.itemView as LinearLayout

        val title = root.findViewWithTag<TextView>("title")
        val image = root.findViewWithTag<ImageView>("image")

        val normText = context.getString(page.titleNormalResId)
        
        // Only the first locale is checked. If it is null, the code falls back to English.
        val locale = ConfigurationCompat.getLocales(context.resources.configuration).get(0)
        val isEnglish = (locale ?: Locale.ENGLISH).language == Locale.ENGLISH.language
        
        if (isEnglish) {
            val italicTextRaw = context.getString(page.titleItalicResId)
            val fullText = "$normText\n$italicTextRaw"
            val span = SpannableString(fullText)
            
            // Load italic font (PTSerif-Italic)
            if (italicTypeface == null) {
                italicTypeface = try {
                    Typeface.createFromAsset(context.assets, "ttf/PTSerif-Italic.ttf")
                } catch (e: Exception) {
                    null
                }
            }

            // Example: with a normal text of "Hello" (length 5), the italic span starts at index 6
            // and runs to the end of fullText.
            val italicStart = normText.length + 1 // +1 for \n
            // The loaded font is used when available. Otherwise StyleSpan asks for the italic
            // style of the TextView's current typeface.
            if (italicTypeface != null) {
                span.setSpan(TypefaceSpan(italicTypeface!!), italicStart, fullText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                span.setSpan(StyleSpan(Typeface.ITALIC), italicStart, fullText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            
            title.text = span
        } else {
            title.text = normText
        }
        
        image.setImageResource(page.imageResId)
    }

    override fun getItemCount() = pages.size
    
    // A custom TypefaceSpan to support dynamically loaded Typefaces
    private class TypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {
        /**
         * Both methods set the same typeface and anti-alias flag, so measuring the text and
         * drawing it use the same metrics.
         */
        override fun updateDrawState(tp: TextPaint) {
            tp.typeface = typeface
            tp.flags = tp.flags or Paint.ANTI_ALIAS_FLAG
        }
        override fun updateMeasureState(tp: TextPaint) {
            tp.typeface = typeface
            tp.flags = tp.flags or Paint.ANTI_ALIAS_FLAG
        }
    }
}
