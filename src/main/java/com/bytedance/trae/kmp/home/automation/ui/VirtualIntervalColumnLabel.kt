/*
 * Formats an interval column value as its plain decimal string.
 */
package com.bytedance.trae.kmp.home.automation.ui

private object VirtualIntervalColumnLabel : (Long) -> String {
    override fun invoke(value: Long): String = value.toString()
}
