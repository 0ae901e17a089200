/*
 * Exposes each string resource as an extension property on Res.string whose getter returns the
 * matching member of CommonMainString0 on every read.
 */
package com.bytedance.trae.kmp.ui.generated.resources

import org.jetbrains.compose.resources.StringResource

/**
 * Property names match CommonMainString0's members one for one; renaming either side alone breaks
 * the getter.
 */
public val Res.string.trae_attachment_error: StringResource
  get() = CommonMainString0.trae_attachment_error

public val Res.string.trae_attachment_failed: StringResource
  get() = CommonMainString0.trae_attachment_failed

public val Res.string.trae_attachment_remove_accessibility: StringResource
  get() = CommonMainString0.trae_attachment_remove_accessibility

public val Res.string.trae_attachment_retry_accessibility: StringResource
  get() = CommonMainString0.trae_attachment_retry_accessibility

public val Res.string.trae_common_link_copied: StringResource
  get() = CommonMainString0.trae_common_link_copied

public val Res.string.trae_common_loading: StringResource
  get() = CommonMainString0.trae_common_loading
