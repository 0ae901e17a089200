package com.bytedance.trae.conversation.network

/**
 * Compares IDE/Trae Work versions like "0.9" with dotted numeric strings.
 *
 * Rules:
 * - Split by '.'
 * - Compare each segment as integers
 * - Missing segments are treated as 0
 * - Non-numeric suffixes are ignored (e.g. "2-beta" uses leading digits "2")
 * - A segment without leading digits makes the version invalid
 */
object IdeVersionComparator {
  fun isGreaterOrEqual(version: String?, minimum: String): Boolean {
    val cur = parse(version) ?: return false
    val min = parse(minimum) ?: return false
    // Missing segments count as 0, so "1.2" equals "1.2.0"; an invalid version on either side
    // gives false.
    return cur.compareTo(min) >= 0
  }

  fun isValid(version: String?): Boolean = parse(version) != null

  private data class Version(val parts: List<Int>) : Comparable<Version> {
    override fun compareTo(other: Version): Int {
      val max = maxOf(parts.size, other.parts.size)
      for (i in 0 until max) {
        val a = parts.getOrElse(i) { 0 }
        val b = other.parts.getOrElse(i) { 0 }
        val cmp = a.compareTo(b)
        if (cmp != 0) return cmp
      }
      return 0
    }
  }

  private fun parse(raw: String?): Version? {
    if (raw.isNullOrBlank()) return null
    val trimmed = raw.trim()
    // An empty segment, as in "1..2" or "1.", has no leading digits and invalidates the version.
    val segments = trimmed.split(".")
    if (segments.isEmpty()) return null
    val parts = segments.map { segment ->
      parsePart(segment) ?: return null
    }
    return Version(parts)
  }

  private fun parsePart(raw: String): Int? {
    val prefix = raw.takeWhile { it.isDigit() }
    if (prefix.isEmpty()) return null
    // Null when the digits overflow Int, e.g. "99999999999", which invalidates the version.
    return prefix.toIntOrNull()
  }
}
