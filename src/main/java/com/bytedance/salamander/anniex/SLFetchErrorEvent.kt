/*
 * Extends the base event with fetch-error info and reports its type as FETCH_ERROR.
 */
package com.bytedance.salamander.anniex

class SLFetchErrorEvent : SLEvent() {
    var event_info = SLFetchErrorEventInfo()

    override fun eventType(): SLEventType {
        return SLEventType.FETCH_ERROR;
    }
}
