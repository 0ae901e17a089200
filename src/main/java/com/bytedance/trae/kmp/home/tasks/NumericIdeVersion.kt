package com.bytedance.trae.kmp.home.tasks

internal object NumericIdeVersion {
    // Compares dot-separated numeric versions; missing segments count as 0.
    fun isGreaterOrEqual(version: String?, minimum: String): Boolean {
        // An unparseable version on either side never passes.
        val current = parse(version) ?: return false
        val required = parse(minimum) ?: return false
        val max = maxOf(current.size, required.size)
        for (index in 0 until max) {
            val result = current.getOrElse(index) { 0 }.compareTo(required.getOrElse(index) { 0 })
            if (result != 0) return result > 0
        }
        // Equal versions pass, e.g. "1.2" against "1.2.0".
        return true
    }

    // Each segment keeps only its leading digits; a segment without any makes the whole version invalid.
    private fun parse(raw: String?): List<Int>? {
        val value = raw?.trim().orEmpty()
        if (value.isEmpty()) return null
        // "1.2rc.3" parses to [1, 2, 3]; "1..2" or an Int-overflowing segment gives null.
        return value.split('.').map { segment ->
            segment.takeWhile(Char::isDigit).takeIf { it.isNotEmpty() }?.toIntOrNull() ?: return null
        }
    }
}
