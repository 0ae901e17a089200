package com.bytedance.badger.dtrait.api

/**
 * Three stage markers, whose ordinals follow the order DtraitPre, DtraitFinish, ReportFinish.
 */
enum class BadgerStage {
    DtraitPre, DtraitFinish, ReportFinish
}
