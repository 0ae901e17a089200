package com.bytedance.trae.hotfix

/**
 * Hot patches come from the patch server through the maker's patch SDK, which this build does not
 * hold: init marks the patch support ready and loads no patch.
 */
object ReparoHotPatchImpl {
    @Volatile
    var initialized: Boolean = false
        private set

    fun init() {
        initialized = true
    }
}
