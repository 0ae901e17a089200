/*
 * Function object that binds a row's thumbnail by passing the row model and image view to the
 * loader.
 */
package com.bytedance.trae.conversation.inputcontext

import android.widget.ImageView

internal class InputContextThumbnailBinder(
    private val loader: InputContextThumbnailLoader,
) : (InputContextPickerRowModel, ImageView) -> Unit {
    override fun invoke(rowModel: InputContextPickerRowModel, imageView: ImageView) {
        loader.load(rowModel, imageView)
    }
}
