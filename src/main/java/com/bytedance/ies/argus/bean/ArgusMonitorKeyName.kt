/*
 * Holds the monitor key name for the security event type.
 */
package com.bytedance.ies.argus.bean

object ArgusMonitorKeyName {

    const val SEC_EVENT_TYPE = "sec_event"
}
