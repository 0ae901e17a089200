package com.bytedance.trae.kmp.inputcontext.data

interface InputContextDataClient {
  /**
   * Not suspending, so availability can be checked before any page is loaded.
   */
  fun availability(
    source: ContextSource,
    runtime: InputContextRuntime
  ): DataAvailability

  suspend fun loadPage(request: ContextPageRequest): ContextLoadResult

  suspend fun loadThumbnail(request: ContextThumbnailRequest): ContextThumbnailResult?
}
