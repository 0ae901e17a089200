/*
 * Declares one method that returns a generated identifier as a non-null string.
 */
package com.bytedance.salamander.anniex

interface IUUIDUtils {
    fun generateUUID(): String
}
