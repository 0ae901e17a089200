/*
 * Base event that holds container and JS sections and reports PV unless a subclass overrides
 * eventType.
 */
package com.bytedance.salamander.anniex

open class SLEvent {
    var container_base = ContainerBase()
    var js_base = JsBase()

    open fun eventType(): SLEventType {
        return SLEventType.PV;
    }
}
