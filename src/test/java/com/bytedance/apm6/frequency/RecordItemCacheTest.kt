/*
 * Checks the per-thread record item cache: it hands out the same free item until that item is in
 * use, then a second one, then none while both are busy.
 */
package com.bytedance.apm6.frequency

import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class RecordItemCacheTest {

    @Test
    fun eachThreadHasAtMostTwoItemsInUse() {
        val first = RecordItemCache.getCacheItem()
        assertSame(first, RecordItemCache.getCacheItem())
        first.isUsing = true
        val second = RecordItemCache.getCacheItem()
        assertNotSame(first, second)
        second.isUsing = true
        assertNull(RecordItemCache.getCacheItem())
        first.isUsing = false
        // Freeing the first item makes the cache return it again, ahead of the second.
        assertSame(first, RecordItemCache.getCacheItem())
    }
}
