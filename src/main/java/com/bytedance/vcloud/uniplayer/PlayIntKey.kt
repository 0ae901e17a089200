package com.bytedance.vcloud.uniplayer

/**
 * This shares 25001 with InstIntKey.START_PLAY_TIME_MS, and the two ids must stay equal.
 */
enum class PlayIntKey(val value: Int) {
  START_PLAY_TIME_MS(25001), //设置 setDataSource 后的，第一次 start 的时候提前 seek 到的位置。 TODO 确认 ms 还是 sec
}
