/*
 * Exposes an init call whose body is empty, so calling it has no effect.
 */
package com.bytedance.trae.hotfix

/**
 * Hot patches come from the patch server through the maker's patch SDK, which this build does not
 * hold: there is no patch to load.
 */
object ReparoHotPatchImpl {
    fun init() {
    }
}
