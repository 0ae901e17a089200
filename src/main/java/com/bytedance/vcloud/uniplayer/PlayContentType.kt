/*
 * Play content kinds with integer codes: Vod 0, Live 1, Others 99.
 */
package com.bytedance.vcloud.uniplayer

enum class PlayContentType(val value: Int) {
    Vod(0),
    Live(1),
    Others(99); // 其他
}
