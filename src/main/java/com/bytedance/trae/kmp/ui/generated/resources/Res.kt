/*
 * Empty objects that serve only as receivers for the generated extension accessors.
 */
package com.bytedance.trae.kmp.ui.generated.resources

/** Namespaces for the generated accessors (Res.string.x, Res.drawable.x). */
public object Res {
  public object drawable

  public object string
}
