/*
 * Defines fixed string values in a singleton object, with no logic or state.
 */
package com.bytedance.ies.bullet.service.monitor.utils

/**
 * Each const val is inlined into calling code at compile time, so a changed value only takes
 * effect where that code is recompiled.
 */
object MonitorConstant {
    const val ERR_INVALID_URI = "invalid_url"
    const val ERR_UNREGISTERED_SERVICE = "unregister_service"
    const val ERR_FLOW_SCHEMA_PARSE = "error_flow_schema_parse"
    /**
     * These two values contain spaces instead of underscores, so any code matching them must use
     * the exact text.
     */
    const val ERR_ACT_UNINITED_VIEW = "activity view uninited"
    const val ERR_ACT_INVALID_URI = "activity invalid uri"

    const val JSB_OPEN_WITH_REPLACE = "jsb_open_with_replace"
    const val OPEN_DIALOG_FRAGMENT_WITH_EXP = "open_dialog_fragment_with_exp"
    const val OPEN_DIALOG_FRAGMENT_WITH_NO_ACTIVITY = "open_dialog_fragment_with_no_activity"
    const val APPLICATION_IS_NULL = "application_is_null"

    const val ACTIVITY_IS_NOT_FRAGMENT_ACTIVITY = "activity_is_not_fragment_activity"
    const val NOT_IN_TOP_AND_WITHOUT_DELAY_OPEN = "not_in_top_and_without_delay_open"
}
