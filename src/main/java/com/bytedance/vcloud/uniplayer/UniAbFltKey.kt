package com.bytedance.vcloud.uniplayer

enum class UniAbFltKey(val value: Int) {
  AE_TARGET_LOUDNESS(37001), // UniPlayer响度调整
  ENGINE_KEY_LOW_BOUND(60000), // UniPlayer key 下界，这个值不能被用以set或get
  /**
   * UniPlayer float keys go strictly between 66500 and 67000, and 37001 falls outside that range.
   */
  ENGINE_KEY_FLT_BEGIN(66500), //目前从66808开始
  ENGINE_KEY_FLT_END(67000), // UniPlayer key 上界，这个值不能被用以set或get
}
