/*
 * Converts project file selections to and from strings and builds composed input queries.
 */
package com.bytedance.trae.kmp.inputcontext.data

interface InputContextCodec {
  fun encodeSelection(selection: ProjectFileSelection): String
  fun decodeSelection(value: String): InputContextDecodeResult
  fun composeQuery(request: ComposeInputQueryRequest): ComposeInputQueryResult
}
