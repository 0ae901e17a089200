/*
 * Turns an editor document plus uploaded images and attachments into an ordered list of context
 * query items and a bracketed string joining their payloads. Text, project-file selections, images
 * and attachments are each encoded through the codec one segment at a time. Other reference
 * sources are serialized with Gson as EXTERNAL items. A missing path, URL or contact type makes
 * compose return NotReady at once, so no partial list is ever produced.
 */
package com.bytedance.trae.conversation.inputcontext

import com.bytedance.trae.conversation.model.QueryItem
import com.bytedance.trae.kmp.inputcontext.data.ComposeInputQueryRequest
import com.bytedance.trae.kmp.inputcontext.data.ComposeInputQueryResult
import com.bytedance.trae.kmp.inputcontext.data.ContextQueryItem
import com.bytedance.trae.kmp.inputcontext.data.ContextQueryItemKind
import com.bytedance.trae.kmp.inputcontext.data.DataUnavailableReason
import com.bytedance.trae.kmp.inputcontext.data.InputContextCodec
import com.bytedance.trae.kmp.inputcontext.data.InputSegment
import com.google.gson.Gson

internal class InputContextSendComposer(
  private val codec: InputContextCodec,
) {
  fun compose(
    editor: InputContextEditorDocument,
    images: List<InputContextUploadedImage>,
    attachments: List<InputContextUploadedAttachment>,
  ): ComposeInputQueryResult {
    // Item order is all editor parts in document order, then images, then attachments, and the
    // encoded string follows the same order.
    val items = buildList {
      editor.parts.forEach { part ->
        when (part) {
          is InputContextEditorPart.Text -> add(codecItem(InputSegment.Text(part.value)))
          is InputContextEditorPart.Reference -> {
            val selection = part.selection
            when (selection.source) {
              ContextSource.PROJECT_FILES -> add(codecItem(InputSegment.Selection(selection.toProjectFileSelection())))
              ContextSource.LIBRARY -> {
                // This return leaves compose itself, not just the lambda, because forEach and
                // buildList are inline; a null or blank path makes the whole result NotReady.
                val path = selection.path?.takeIf { it.isNotBlank() } ?: return ComposeInputQueryResult.NotReady(DataUnavailableReason.NOT_READY)
                add(nativeItem(QueryItem.mentionArtifact(selection.id, path = path, title = selection.title)))
              }
              // A skill without a command falls back to its title.
              ContextSource.SKILLS -> add(nativeItem(QueryItem.skill(selection.id, selection.command ?: selection.title)))
              // Unlike skills, a plugin without a command falls back to its id, not its title.
              ContextSource.PLUGINS -> add(
                nativeItem(
                  QueryItem.plugin(
                    id = selection.id,
                    command = selection.command ?: selection.id,
                    title = selection.title,
                    iconUrl = selection.thumbnail,
                    tagThemeColor = selection.tagThemeColor,
                  ),
                ),
              )
              ContextSource.LARK_DOCS -> {
                // Same early exit as the library path: a null or blank URL aborts compose with
                // NotReady.
                val url = selection.url?.takeIf { it.isNotBlank() } ?: return ComposeInputQueryResult.NotReady(DataUnavailableReason.NOT_READY)
                add(nativeItem(QueryItem.feishuDoc(url = url, title = selection.title)))
              }
              ContextSource.LARK_CONTACTS -> {
                // Only the exact strings "person" and "group" are accepted; any other content
                // type, including null, aborts compose with NotReady.
                val item = when (selection.contentType) {
                  LARK_CONTACT_PERSON_KIND -> QueryItem.feishuPerson(selection.id, selection.title, selection.thumbnail)
                  LARK_CONTACT_GROUP_KIND -> QueryItem.feishuGroup(selection.id, selection.title, selection.thumbnail)
                  else -> return ComposeInputQueryResult.NotReady(DataUnavailableReason.NOT_READY)
                }
                add(nativeItem(item))
              }
            }
          }
        }
      }
      images.forEach { add(codecItem(InputSegment.Image(it.imageId, it.chatSessionId))) }
      attachments.forEach { add(codecItem(InputSegment.Attachment(it.uri, it.filename, it.fileSize, it.chatSessionId))) }
    }
    // For example, payloads a and b give "[a,b]", and with no parts, images or attachments the
    // result is Ready with an empty list and "[]".
    return ComposeInputQueryResult.Ready(
      items = items,
      encoded = items.joinToString(prefix = "[", postfix = "]", separator = ",") { it.payload },
    )
  }

  /**
   * Wraps one segment in its own request, casts the codec result to Ready and takes its sole item;
   * a non-Ready result throws ClassCastException, and zero or several items make single() throw.
   */
  private fun codecItem(segment: InputSegment): ContextQueryItem =
    (codec.composeQuery(ComposeInputQueryRequest(listOf(segment))) as ComposeInputQueryResult.Ready).items.single()

  /**
   * The payload is the Gson JSON of the QueryItem, with no codec involved.
   */
  private fun nativeItem(item: QueryItem): ContextQueryItem =
    ContextQueryItem(
      kind = ContextQueryItemKind.EXTERNAL,
      payload = GSON.toJson(item),
    )

  private companion object {
    val GSON = Gson()

    // Lark contact content types matched against the selection in compose().
    const val LARK_CONTACT_PERSON_KIND: String = "person"
    const val LARK_CONTACT_GROUP_KIND: String = "group"
  }
}
