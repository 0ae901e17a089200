/*
 * Declares accessors for a URI's scheme, host, path and named query parameters, all returning
 * non-null strings.
 */
package com.bytedance.salamander.anniex

interface IUri {
    fun getHost(): String
    fun getPath(): String
    fun getQueryParameter(k: String): String
    fun getScheme(): String
}
