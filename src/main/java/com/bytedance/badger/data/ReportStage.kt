/*
 * Declaration order gives PARTIAL ordinal 0 and FINAL ordinal 1.
 */
package com.bytedance.badger.data

/**
 * Whether a report is a partial one sent early or the final one.
 */
enum class ReportStage {
    PARTIAL,
    FINAL
}
