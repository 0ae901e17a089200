package com.bytedance.sdk.account.utils

import kotlin.math.max
import kotlin.math.min

internal fun String.getPathFast(): String? {
    if (length == 0) return null
    val schemeEnd = indexOf("://")
    if (schemeEnd == -1) return null
    
    val pathStart = schemeEnd + 3
    if (pathStart >= length) return ""
    
    val pathEnd = indexOf('/', pathStart)
    if (pathEnd == -1) return ""
    
    val queryStart = indexOf('?', pathEnd)
    val fragmentStart = indexOf('#', pathEnd)
    // The path ends at whichever of '?' or '#' comes first.
    val end = when {
        queryStart != -1 && fragmentStart != -1 -> min(queryStart, fragmentStart)
        queryStart != -1 -> queryStart
        fragmentStart != -1 -> fragmentStart
        else -> length
    }
    return substring(pathEnd, end)
}

/**
 * Collapses runs of '/' and makes sure there is exactly one leading and one trailing slash. For
 * example, "a//b" becomes "/a/b/", and "" becomes "/".
 */
internal fun normalizePath(originalPath: String?): String? {
    if (originalPath == null) return null
    // Starting as true keeps a leading '/' in the input from being doubled.
    var lastWasSlash = true
    val newPath = StringBuilder(originalPath.length + 2)
    newPath.append('/')
    for (i in 0 until originalPath.length) {
        val currentChar = originalPath[i]
        if (currentChar == '/') {
            if (!lastWasSlash) {
                newPath.append('/')
                lastWasSlash = true
            }
        } else {
            newPath.append(currentChar)
            lastWasSlash = false
        }
    }
    if (!lastWasSlash) {
        newPath.append('/')
    }
    return newPath.toString()
}
internal fun getNormalizedPathFast(url: String?): String? {
    return normalizePath(url?.getPathFast())
}

/**
 * Gets the host from a URL
 * Extracts the host portion between :// and the first /, ?, or #, without the port
 */
internal fun String.getHostFast(): String? {
    if (length == 0) return null
    
    // Find the start of the host (after ://)
    val hostStart = indexOf("://")
    if (hostStart == -1) return null
    
    // Move past the ://
    val afterScheme = hostStart + 3
    if (afterScheme >= length) return ""
    
    // Find the end of the host portion
    val pathStart = indexOf('/', afterScheme)
    // max() keeps the search after the scheme when there is no '/' (pathStart == -1).
    val queryStart = indexOf('?', max(afterScheme, pathStart))
    val fragmentStart = indexOf('#', max(afterScheme, pathStart))
    
    // Calculate the end index of the host portion
    val hostEnd = min(
        pathStart.takeIf { it != -1 } ?: length,
        min(
            queryStart.takeIf { it != -1 } ?: length,
            fragmentStart.takeIf { it != -1 } ?: length
        )
    )
    
    return if (hostEnd == -1) {
        substring(afterScheme).stripPort()
    } else {
        // Extract just the host portion
        substring(afterScheme, hostEnd).stripPort()
    }
}

/**
 * Strips the port information from the host string
 * e.g., converts "example.com:8080" to "example.com"
 */
private fun String.stripPort(): String {
    // "[::1]:80" becomes "[::1]", while "[::1]" stays unchanged because its last colon comes
    // before ']'.
    val portStart = lastIndexOf(':')
    // Make sure the colon is after the last closing bracket (for IPv6 addresses)
    val lastBracket = lastIndexOf(']')
    // With no ']', lastBracket is -1, so any colon counts as a port separator.
    return if (portStart != -1 && portStart >= lastBracket) {
        substring(0, portStart)
    } else {
        this
    }
}
