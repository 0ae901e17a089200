/*
 * Passes a resource path straight to the library's byte reader or URI lookup; the nested objects
 * hold no members.
 */
package com.bytedance.kmp.kmpimage.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(ExperimentalResourceApi::class)
internal object Res {
  /**
   * Suspends while the bytes are read, so call it from a coroutine.
   */
  @ExperimentalResourceApi
  public suspend fun readBytes(path: String): ByteArray = readResourceBytes(path)

  @ExperimentalResourceApi
  public fun getUri(path: String): String = getResourceUri(path)

  public object drawable

  public object string

  public object plurals

  public object array

  public object font
}
