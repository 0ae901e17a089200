/*
 * Provides the Res entry point. It offers two pass-throughs to the Compose resources library that
 * fetch raw bytes or a URI by path, plus empty nested objects that serve as receivers for
 * extensions such as Res.drawable.<name>.
 */
package com.bytedance.trae.kmp.artifacts.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

public object Res {
  /**
   * readBytes is a suspend function, so it must be called from a coroutine.
   */
  @ExperimentalResourceApi
  @OptIn(InternalResourceApi::class)
  public suspend fun readBytes(path: String): ByteArray = readResourceBytes(path)

  @ExperimentalResourceApi
  @OptIn(InternalResourceApi::class)
  public fun getUri(path: String): String = getResourceUri(path)

  public object drawable

  public object font

  public object string

  public object plurals

  public object array
}
