/*
 * Holds a mutable JSB name and a protocol version that defaults to -1.
 */
package com.bytedance.salamander.anniex

class SLInfoCategory {
    var jsb_name = ""
    var jsb_protocol_version = -1
}
