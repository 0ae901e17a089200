/*
 * onCreate registers a picker contract and launches it only on first creation. A recreated
 * activity therefore waits for the pending result instead of opening a second picker. Either
 * contract's result goes to deliver. deliver builds a MediaItem for each URI with mediaItem, sets
 * the result and finishes.
 */
package com.bytedance.trae.conversation.mediachoose.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.trae.conversation.databinding.TraeMediaChooseActivityBinding
import com.bytedance.trae.conversation.mediachoose.model.MediaItem

/**
 * Lets the user choose up to "trae_media_choose_max_count" (a Long, 20 by default) photos and
 * videos with the system media picker and hands them back under "trae_media_choose_result_selected"
 * as MediaItems; nothing chosen cancels.
 */
class MediaChooseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TraeMediaChooseActivityBinding.inflate(layoutInflater).root)
        // The Long extra is narrowed to Int. With no extra, the default 20 becomes 20 and selects
        // the multi-item picker.
        val maxCount = intent.getLongExtra(EXTRA_MAX_COUNT, DEFAULT_MAX_COUNT).toInt()
        // Registration has to happen here, before the activity starts, as the Activity Result API
        // requires. PickMultipleVisualMedia only accepts a limit above 1, so a limit of 1 or less
        // uses the single-item picker.
        val chooser = if (maxCount > 1) {
            registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(maxCount), ::deliver)
        } else {
            // The single-item picker yields a nullable Uri. listOfNotNull turns a dismissal into
            // an empty list, and deliver reports that as a cancel.
            registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { deliver(listOfNotNull(it)) }
        }
        if (savedInstanceState == null) {
            chooser.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))
        }
    }

    private fun deliver(uris: List<Uri>) {
        // Each URI costs a content-resolver query plus a type lookup on the calling thread.
        val items = uris.map(::mediaItem)
        if (items.isEmpty()) {
            setResult(Activity.RESULT_CANCELED)
        } else {
            setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(EXTRA_RESULT_SELECTED, ArrayList(items)))
        }
        finish()
    }

    /** Name and size from the provider's openable columns, type from the resolver. */
    private fun mediaItem(uri: Uri): MediaItem {
        var name: String? = null
        // -1 marks an unknown size. It stays when the query returns no cursor, no row, no SIZE
        // column or a null size.
        var size = -1L
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                name = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME).takeIf { it >= 0 }?.let(cursor::getString)
                size = cursor.getColumnIndex(OpenableColumns.SIZE).takeIf { it >= 0 && !cursor.isNull(it) }?.let(cursor::getLong) ?: -1L
            }
        }
        return MediaItem(
            uri = uri,
            fileName = name ?: uri.lastPathSegment.orEmpty(),
            mimeType = contentResolver.getType(uri) ?: "application/octet-stream",
            sizeBytes = size,
        )
    }

    companion object {
        private const val EXTRA_MAX_COUNT = "trae_media_choose_max_count"
        private const val EXTRA_RESULT_SELECTED = "trae_media_choose_result_selected"
        private const val DEFAULT_MAX_COUNT = 20L
    }
}
