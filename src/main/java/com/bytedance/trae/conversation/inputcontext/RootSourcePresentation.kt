/*
 * Pairs a title string resource with an icon drawable resource.
 */
package com.bytedance.trae.conversation.inputcontext

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

internal data class RootSourcePresentation(
    @StringRes val titleRes: Int,
    @DrawableRes val iconRes: Int,
)
