package com.bytedance.kmp.image.utils

import kotlin.jvm.JvmOverloads
import okio.Path

/**
 * JvmOverloads lets Java callers omit the separator, which then defaults to the platform directory
 * separator.
 */
@JvmOverloads
fun String.toUri(separator: String = Path.DIRECTORY_SEPARATOR): Uri {
    // Separators become '/' before parsing, so with separator "\\" the text "C:\\a" yields path
    // "C:/a" and no scheme.
    val data = if (separator == "/") this else this.replace(separator, "/")
    return parseUri(data, this, separator)
}

/**
 * Parses a [String] to a [Uri] without validating characters.
 * The parts are percent decoded, but the '+' sign is not decoded to space.
 */
private fun parseUri(data: String, original: String, separator: String): Uri {
    var canHaveScheme = true
    var fragmentIndex = -1
    var pathIndex = -1
    var queryIndex = -1
    var authorityIndex = -1
    var schemeEndIndex = -1
    var index = 0
    while (index < data.length) {
        when (data[index]) {
            ':' -> {
                // A scheme is recognised only before the first path '/', '?' or '#'.
                if (canHaveScheme && queryIndex == -1 && fragmentIndex == -1) {
                    val secondSlashIndex = index + 2
                    if (secondSlashIndex < original.length
                        && original[index + 1] == '/'
                        && original[secondSlashIndex] == '/'
                    ) {
                        // "scheme://authority" form
                        authorityIndex = index + 3
                        canHaveScheme = false
                        schemeEndIndex = index
                        // The loop's index++ then steps past the second slash, so neither slash
                        // starts the path.
                        index = secondSlashIndex
                    } else if (data == original) {
                        // "scheme:path" form, only when no separator was replaced;
                        // the character after ':' is not scanned
                        pathIndex = index + 1
                        canHaveScheme = false
                        schemeEndIndex = index
                        index = pathIndex
                        // Authority then spans pathIndex to pathIndex, so "mailto:a@b" gives
                        // scheme "mailto", empty authority and path "a@b".
                        authorityIndex = index
                    }
                }
            }

            '?' -> {
                if (queryIndex == -1 && fragmentIndex == -1) {
                    queryIndex = index + 1
                }
            }

            '/' -> {
                if (pathIndex == -1 && queryIndex == -1 && fragmentIndex == -1) {
                    // Without an authority the whole leading part belongs to the path
                    pathIndex = if (authorityIndex == -1) 0 else index
                    canHaveScheme = false
                }
            }

            '#' -> {
                if (fragmentIndex == -1) {
                    fragmentIndex = index + 1
                }
            }
        }
        index++
    }

    // The indexes are in order since they represent the parts of the URI in order
    // This property is used to know the end of a part
    val schemeSpecificPartEndIndex = minOf(if (fragmentIndex == -1) Int.MAX_VALUE else fragmentIndex - 1, data.length)
    val pathEndIndex = minOf(if (queryIndex == -1) Int.MAX_VALUE else queryIndex - 1, schemeSpecificPartEndIndex)

    // Null indicates the part was not found
    val scheme: String?
    val authority: String?
    if (authorityIndex != -1) {
        scheme = data.substring(0, schemeEndIndex)
        authority = data.substring(
            startIndex = authorityIndex,
            endIndex = minOf(if (pathIndex != -1) pathIndex else Int.MAX_VALUE, pathEndIndex)
        )
    } else {
        scheme = null
        authority = null
    }

    val path = if (pathIndex != -1) {
        data.substring(pathIndex, pathEndIndex)
    } else null

    val query = if (queryIndex != -1) {
        data.substring(queryIndex, schemeSpecificPartEndIndex)
    } else null

    val fragment = if (fragmentIndex != -1) {
        data.substring(fragmentIndex, data.length)
    } else null

    // Percent decode every part with one shared scratch buffer,
    // which never needs more than three bytes for each character of the longest part
    val lengths = intArrayOf(
        getLength(scheme),
        getLength(authority),
        getLength(path),
        getLength(query),
        getLength(fragment)
    )
    // A character takes at most three UTF-8 bytes and each "%XX" shrinks three characters to one byte.
    val bytes = ByteArray((lengths.maxOrNull() ?: 0) * 3)

    return Uri(
        data,
        separator,
        scheme?.percentDecode(bytes),
        authority?.percentDecode(bytes),
        path?.percentDecode(bytes),
        query?.percentDecode(bytes),
        fragment?.percentDecode(bytes)
    )
}

/**
 * Percent decode a [String].
 *
 * @param bytes The scratch space to use to decode the string, it should hold at least three bytes for each character
 */
private fun String.percentDecode(bytes: ByteArray): String {
    val length = this.length
    // How many times we should look for a percent character
    val percentSearchLimit = (length - 2).coerceAtLeast(0)
    var index = 0
    var byteIndex = 0
    var anyDecoded = false
    while (true) {
        // A '%' in the last two positions cannot start an escape and is copied literally.
        if (index >= percentSearchLimit) {
            // Nothing was decoded
            if (!anyDecoded) {
                return this
            }
            if (index >= length) {
                // The bytes are read as UTF-8, so "%C3%A9" becomes a single character.
                return bytes.decodeToString(endIndex = byteIndex)
            }
        } else if (this[index] == '%') {
            try {
                // Get the percent encoded byte
                val decoded = substring(
                    startIndex = index + 1,
                    endIndex = index + 3
                ).toInt(16).toByte()
                bytes[byteIndex++] = decoded
                anyDecoded = true
                index += 3
                continue
            } catch (e: NumberFormatException) {
                // This is not a percent encoded byte
            }
        }
        // An invalid escape such as "%zz" keeps the '%'. The text up to the next '%' is copied as
        // its UTF-8 bytes, so a character outside ASCII keeps all of its bytes.
        val textEnd = indexOf('%', index + 1).let { if (it == -1) length else it }
        val textBytes = substring(index, textEnd).encodeToByteArray()
        textBytes.copyInto(bytes, byteIndex)
        byteIndex += textBytes.size
        index = textEnd
    }
}

private fun getLength(value: String?): Int = value?.length ?: 0

/**
 * A parsed URI: the text it was parsed from (separators made '/'), the separator it was written
 * with, and its percent-decoded parts (null for a part it does not have).
 */
class Uri(
    val data: String,
    val separator: String,
    val scheme: String?,
    val authority: String?,
    val path: String?,
    val query: String?,
    val fragment: String?,
) {
    override fun toString(): String = data
}
