package com.bytedance.trae.conversation.inputcontext

/**
 * Picker row with a stable id built from source, id and thumbnail, used to reject thumbnail
 * callbacks that belong to a different row.
 */
data class InputContextPickerRowModel(
  val item: ContextItem,
  val stableId: String
) {
  /**
   * Exact string match, so a row whose thumbnail changed rejects callbacks carrying the old id.
   */
  fun acceptsThumbnail(callbackId: String): Boolean = stableId == callbackId

  companion object {
    /**
     * A null thumbnail becomes empty, so null and empty thumbnails give the same id.
     */
    fun from(item: ContextItem): InputContextPickerRowModel =
      InputContextPickerRowModel(
        item = item,
        stableId = "${item.source.name}:${item.id}:${item.thumbnail.orEmpty()}"
      )
  }
}
