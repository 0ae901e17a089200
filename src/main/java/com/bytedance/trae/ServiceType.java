/*
 * Source-retained, so the annotation leaves no trace at runtime; its constants are compile-time
 * strings inlined where used.
 */
package com.bytedance.trae;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 本注解类用于设置服务的类型，只用于代表分类性质，没有额外功能
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ServiceType {
  String BASIC_TEC = "Infra";
  String DRIVE = "Drive";
  String BASIC_SERVICE = "Basic";
  /**
   * Here and on several lines below, the stored value differs from the constant name, so matching
   * by string must use the value.
   */
  String FIRST_PART = "AISDK";
  String DOC = "Doc";
  String UGC = "Social";
  String IM = "Message";
  String DORA = "DORA";
  String MAIN_BOT = "MainBot";
  String OFFICE = "Office";
  String AUDIO = "Audio";
}
