/*
 * Entry point that runs loadLibrary on first access to the object, before any method runs. It
 * returns the global config and builds sound pools and AV managers.
 */
package com.bytedance.vcloud.uniplayer

import com.bytedance.vcloud.impl.UniSoundPoolImpl

@Keep
 object UniKitService {

  @Keep fun getAbConfig(): UniAbConfig {
    return getGlobalAbConfig()
  }

  @Keep fun newSoundPool(tag: String): SoundPool {
    return UniSoundPoolImpl(tag, UniInstConfig.create())
  }

  /**
   * When the caller omits abConfig, null is passed on.
   */
  @Keep fun newAVManager(scene: String, abConfig: UniAbConfig? = null): UniAVManager {
    return UniAVManager(scene, abConfig)
  }

  init {
    loadLibrary()
  }
}
