package com.bytedance.gkfs.storage

import android.system.Os
import android.system.OsConstants

import java.io.File
import java.io.FileInputStream
import java.io.InputStream

private const val TAG = "GkFSChunkStorage"

/**
 * Read once at file initialization; sysconf returns a Long, narrowed here to Int.
 */
private val PAGE_SIZE: Int = Os.sysconf(OsConstants._SC_PAGE_SIZE).toInt()

// Opening an empty path always fails, so reading through this provider throws
private val UnReadableChunkProvider = { FileInputStream(File("")) } as () -> InputStream
