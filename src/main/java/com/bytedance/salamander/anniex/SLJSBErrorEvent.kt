/*
 * Extends the base event with JSB-error info and reports its type as JSB_ERROR.
 */
package com.bytedance.salamander.anniex

class SLJSBErrorEvent : SLEvent() {
    var event_info = SLJSBErrorEventInfo()

    override fun eventType(): SLEventType {
        return SLEventType.JSB_ERROR;
    }
}
