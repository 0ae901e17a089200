/*
 * Holds one mutable exception text field, which starts with a non-null default.
 */
package com.bytedance.salamander.anniex

class JsInfo {
    var exception: String = ""
}
