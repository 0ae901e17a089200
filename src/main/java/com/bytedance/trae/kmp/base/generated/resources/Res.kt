/*
 * Resource accessor with empty namespaces for strings, arrays, plurals, drawables and fonts, plus
 * two helpers that pass a path to Compose resources to read its bytes or get its URI.
 */
package com.bytedance.trae.kmp.base.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(ExperimentalResourceApi::class)
internal object Res {
  public object string

  public object array

  public object plurals

  public object drawable

  public object font


  @ExperimentalResourceApi
  public suspend fun readBytes(path: String): ByteArray = readResourceBytes(path)

  @ExperimentalResourceApi
  public fun getUri(path: String): String = getResourceUri(path)
}
