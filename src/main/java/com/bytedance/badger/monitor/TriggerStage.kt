/*
 * Names the stage values that a unified report context carries.
 */
package com.bytedance.badger.monitor

enum class TriggerStage {
    login_finished,
    login,
    recollect,
    manual,
    periodic_first,
    periodic,
    custom
}
