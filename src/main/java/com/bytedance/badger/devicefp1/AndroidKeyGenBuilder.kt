/*
 * Builds a key-generation spec with the platform KeyGenParameterSpec.Builder. The setters pass
 * their arrays to one shared builder and return this for chaining, and buildSpec returns whatever
 * has been set so far.
 */
package com.bytedance.badger.devicefp1

import android.security.keystore.KeyGenParameterSpec
import java.security.spec.AlgorithmParameterSpec

internal class AndroidKeyGenBuilder(
    keyName: String,
    keySize: Int
) : KeySpecBuilder(keyName, keySize) {
    /**
     * Created on first use, so every setter call made before buildSpec goes into this same
     * builder.
     */
    private val builder by lazy {
        KeyGenParameterSpec.Builder(keyName, keySize)
    }

    override fun setDigests2(vararg digests: String): KeySpecBuilder {
        builder.setDigests(*digests)
        return this
    }

    override fun setSignaturePaddings2(vararg paddings: String): KeySpecBuilder {
        builder.setSignaturePaddings(*paddings)
        return this
    }

    override fun buildSpec(): AlgorithmParameterSpec {
        return builder.build()
    }
}
