/*
 * String constants naming first-initialization styles, retained only in source, so compiled code
 * keeps just the inlined values.
 */
package com.bytedance.trae;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FirstInitStyle {
  /**
   * 普通场景
   */
  String Normal = "normal";

  String AsyncThreadWhenFirst = "asyncThreadWhenFirst";
}
