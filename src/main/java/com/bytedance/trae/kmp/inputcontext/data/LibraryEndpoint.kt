package com.bytedance.trae.kmp.inputcontext.data

object LibraryEndpoint {
  const val RESOURCE_URL = "/api/ide/v1/get_resource_url"

  /**
   * Returns a host-relative path; sessionId goes through encodePathSegment before insertion.
   */
  fun sessionArtifacts(sessionId: String): String =
    "/api/remote/v1/chat_sessions/${sessionId.encodePathSegment()}/artifact_mentions"
}

/** Percent-encodes every UTF-8 byte outside the unreserved URL characters, so the value stays one path segment. */
internal fun String.encodePathSegment(): String = encodeToByteArray().joinToString("") { byte ->
  val c = byte.toInt() and 0xff
  if (c.toChar().isLetterOrDigit() && c < 0x80 || c.toChar() in "-_.~") c.toChar().toString() else "%" + "%02X".format(c)
}
