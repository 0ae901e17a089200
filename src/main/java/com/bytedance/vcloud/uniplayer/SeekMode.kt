/*
 * Seek mode codes: Unknown -1, Any 0 (the default), BackWard 1.
 */
package com.bytedance.vcloud.uniplayer

/// Seek 模式
enum class SeekMode(val value: Int) {
  UniSeekModeUnknown(-1),
  UniSeekModeAny(0), //默认
  UniSeekModeBackWard(1);
}
