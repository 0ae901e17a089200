package com.bytedance.trae.conversation.widget

import android.content.Context

/**
 * dp to px
 */
fun Float.dp(context: Context): Float {
    // Example: 8f at density 2.75 gives 22px.
    return this * context.resources.displayMetrics.density
}

/** A skill's tag in a sent message or the input. */
class SkillTagSpan(context: Context, text: String, @androidx.annotation.DrawableRes iconRes: Int) : CustomTagSpan(
    context,
    text,
    iconRes,
    androidx.core.content.ContextCompat.getColor(context, com.bytedance.trae.common_ui.R.color.trae_brand_blue_100),
    androidx.core.content.ContextCompat.getColor(context, com.bytedance.trae.common_ui.R.color.trae_brand_blue_900),
)

/** A plugin as its tag shows it: its name, label and icon (the bundled one where no URL is given). */
data class PluginTagItem(
    val name: String,
    val displayName: String,
    @androidx.annotation.DrawableRes val iconResId: Int,
    val iconUrl: String?,
    val tagThemeColor: String?,
)

/** A plugin's tag, drawn with its bundled icon. */
class PluginTagSpan(
    context: Context,
    text: String,
    @androidx.annotation.DrawableRes iconRes: Int,
    val item: PluginTagItem,
    val iconUrl: String?,
    val parentView: java.lang.ref.WeakReference<android.view.View>?,
) : CustomTagSpan(
    context,
    text,
    iconRes,
    androidx.core.content.ContextCompat.getColor(context, com.bytedance.trae.common_ui.R.color.trae_brand_blue_100),
    androidx.core.content.ContextCompat.getColor(context, com.bytedance.trae.common_ui.R.color.trae_brand_blue_900),
)
