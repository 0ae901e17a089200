// Stand-in for the player SDK (video engine not rebuilt; no registry serves it): AB and instance configs keep the
// values set on them by key; the global AB config is one shared instance.
package com.bytedance.vcloud.uniplayer

class UniAbConfig private constructor() : AutoCloseable {
    private val ints = HashMap<Int, Int>()

    fun setUniAbKv(key: UniAbKey, value: Int) {
        ints[key.value] = value
    }

    override fun close() {
        ints.clear()
    }

    companion object {
        fun create(): UniAbConfig = UniAbConfig()
        internal val global = UniAbConfig()
    }
}

class UniInstConfig private constructor() {
    private val ints = HashMap<Int, Int>()

    fun setIntValue(key: InstIntKey, value: Int) {
        ints[key.value] = value
    }

    internal fun intValue(key: InstIntKey): Int? = ints[key.value]

    companion object {
        fun create(): UniInstConfig = UniInstConfig()
    }
}

fun getGlobalAbConfig(): UniAbConfig = UniAbConfig.global

/** The SDK loads its native engine here; there is none to load in this build. */
fun loadLibrary() {}

interface SoundPool

/** A playback manager of one scene; it plays nothing without the native engine. */
class UniAVManager(val scene: String, val abConfig: UniAbConfig?)
