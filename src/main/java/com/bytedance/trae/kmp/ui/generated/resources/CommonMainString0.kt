/*
 * Holds one StringResource handle for each string in the common source set. Each handle is made by
 * its __res_init_ function on first read and reused afterwards, under the same synchronized lazy
 * rule as the drawable handles.
 */
package com.bytedance.trae.kmp.ui.generated.resources

import org.jetbrains.compose.resources.StringResource

internal object CommonMainString0 {
  public val trae_attachment_error: StringResource by lazy { __res_init_trae_attachment_error() }

  public val trae_attachment_failed: StringResource by lazy { __res_init_trae_attachment_failed() }

  public val trae_attachment_remove_accessibility: StringResource by
      lazy { __res_init_trae_attachment_remove_accessibility() }

  public val trae_attachment_retry_accessibility: StringResource by
      lazy { __res_init_trae_attachment_retry_accessibility() }

  public val trae_common_link_copied: StringResource by
      lazy { __res_init_trae_common_link_copied() }

  public val trae_common_loading: StringResource by lazy { __res_init_trae_common_loading() }
}
