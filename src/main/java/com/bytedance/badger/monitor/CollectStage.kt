/*
 * The constant names are lower case, so name() yields collect_pre, collect_finished and
 * report_finished exactly as written.
 */
package com.bytedance.badger.monitor

/**
 * How far a collection got when it was reported: before collecting, collected, or reported.
 */
enum class CollectStage {
    collect_pre,
    collect_finished,
    report_finished
}
