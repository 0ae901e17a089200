package com.bytedance.trae.kmp.artifacts.html

import com.bytedance.trae.kmp.log.KmpALog

fun buildSessionPreviewUrl(sessionPreviewUrl: String, pathSearchHash: String): String? {
  val sessionUrl = ParsedPreviewUrl.parse(sessionPreviewUrl) ?: return null
  val basePath = if (sessionUrl.path.endsWith('/')) sessionUrl.path else "${sessionUrl.path}/"
  val relativePath = pathSearchHash.trimStart('/')
  return "${sessionUrl.scheme}://${sessionUrl.authority}$basePath$relativePath"
}

fun appendOrReplaceQueryParam(
  url: String,
  name: String,
  value: String,
): String {
  val parsed = ParsedPreviewUrl.parse(url) ?: return url
  val entries = parsed.query?.split('&').orEmpty()
    .filterNot { entry -> entry.substringBefore('=') == name }
  val updatedEntries = entries + "${percentEncodeQuery(name)}=${percentEncodeQuery(value)}"
  return parsed.copy(query = updatedEntries.filter { it.isNotEmpty() }.joinToString("&"))
    .toExternalForm()
}

private fun percentEncodeQuery(value: String): String {
  val result = StringBuilder()
  value.encodeToByteArray().forEach { rawByte ->
    val byte = rawByte.toInt() and 0xff
    if (byte.isUnreservedQueryByte()) {
      result.append(byte.toChar())
    } else {
      result.append('%')
      result.append(byte.toString(16).uppercase().padStart(2, '0'))
    }
  }
  return result.toString()
}

private fun Int.isUnreservedQueryByte(): Boolean =
  this in 'A'.code..'Z'.code ||
    this in 'a'.code..'z'.code ||
    this in '0'.code..'9'.code ||
    this == '-'.code ||
    this == '.'.code ||
    this == '_'.code ||
    this == '~'.code

internal fun String.splitFirst(delimiter: Char): Pair<String, String?> {
  val index = indexOf(delimiter)
  if (index < 0) return this to null
  return substring(0, index) to substring(index + 1)
}

internal fun logLocalFailure(
  operation: String,
  stage: String,
  message: String,
  fields: Map<String, Any?>,
) {
  KmpALog.error(
    tag = "KMP.HtmlLinkPreview",
    operation = operation,
    fields = linkedMapOf<String, Any?>(
      "stage" to stage,
      "logid" to "unavailable",
      "error_message" to message,
    ).apply {
      putAll(fields)
    },
  )
}
