/*
 * Orders zip entries by name in natural, case-sensitive string order.
 */
package com.bytedance.badger.module

import java.util.Comparator
import java.util.zip.ZipEntry

class ZipEntryNameComparator : Comparator<ZipEntry> {
    override fun compare(o1: ZipEntry, o2: ZipEntry): Int {
        return compareValues(o1.name, o2.name)
    }
}
