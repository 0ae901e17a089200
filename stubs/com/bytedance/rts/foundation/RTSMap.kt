// Stand-in for the runtime foundation's map (com.bytedance.rts.foundation), absent from the tree: an insertion-ordered map.
package com.bytedance.rts.foundation

class RTSMap<K, V> : LinkedHashMap<K, V>()

operator fun <K, V> RTSMap<K, V>.set(key: K, value: V) {
    put(key, value)
}
