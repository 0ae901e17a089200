// Stand-in for the player SDK (video engine not rebuilt; no registry serves it): a named sound pool with its instance config.
package com.bytedance.vcloud.impl

import com.bytedance.vcloud.uniplayer.SoundPool
import com.bytedance.vcloud.uniplayer.UniInstConfig

class UniSoundPoolImpl(val tag: String, val config: UniInstConfig) : SoundPool
