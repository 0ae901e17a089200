/*
 * A process-wide, in-memory map that several threads may write at once; its entries last only as
 * long as the process.
 */
package com.bytedance.trae.conversation.imageupload

import java.util.concurrent.ConcurrentHashMap

/** Remembers the local source each uploaded resource came from, by the resource's id. */
object ResourceRepoManager {
    private val sources = ConcurrentHashMap<String, String>()

    fun put(oid: String, sourceUri: String) {
        // A blank oid is dropped. A repeated oid replaces its earlier source.
        if (oid.isNotBlank()) sources[oid] = sourceUri
    }
}
