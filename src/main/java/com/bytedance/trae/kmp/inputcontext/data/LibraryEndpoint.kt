package com.bytedance.trae.kmp.inputcontext.data

object LibraryEndpoint {
  const val RESOURCE_URL = "/api/ide/v1/get_resource_url"

  /**
   * Returns a host-relative path; sessionId goes through encodePathSegment before insertion.
   */
  fun sessionArtifacts(sessionId: String): String =
    "/api/remote/v1/chat_sessions/${sessionId.encodePathSegment()}/artifact_mentions"
}
