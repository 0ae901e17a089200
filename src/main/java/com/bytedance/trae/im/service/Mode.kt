/*
 * Gives each mode the string value the server uses.
 */
package com.bytedance.trae.im.service

/** A conversation's mode. */
enum class Mode(val value: String) {
    CODE("code"),
    WORK("work"),
}
