/*
 * Wraps android.net.Uri behind IUri so callers never get null: each getter turns a missing part
 * into an empty string. The private constructor makes createUri the only way to build one.
 */
package com.bytedance.salamander.anniex

import android.net.Uri

/**
 * An IUri over a parsed schema; absent parts read as "".
 */
class AnnieXUri private constructor(private val uri: Uri) : IUri {
    override fun getHost(): String = uri.host.orEmpty()
    override fun getPath(): String = uri.path.orEmpty()
    override fun getQueryParameter(k: String): String = uri.getQueryParameter(k).orEmpty()
    override fun getScheme(): String = uri.scheme.orEmpty()

    companion object {
        /**
         * The parsed schema, or null when it has no hierarchical part to read query parameters from.
         */
        fun createUri(schema: String): IUri? {
            val uri = Uri.parse(schema)
            // An opaque schema such as mailto:a is refused, because android.net.Uri throws when
            // asked for an opaque URI's query parameters.
            return if (uri.isHierarchical) AnnieXUri(uri) else null
        }
    }
}
