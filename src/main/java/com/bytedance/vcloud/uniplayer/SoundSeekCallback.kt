/*
 * Declared as a fun interface, so a lambda can receive soundId, seekId and ok.
 */
package com.bytedance.vcloud.uniplayer

fun interface SoundSeekCallback {
    fun invoke(soundId: Int, seekId: Int, ok: Boolean)
}
