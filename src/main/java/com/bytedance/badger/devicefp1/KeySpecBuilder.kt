/*
 * Declares a builder that stores a key name and size and collects digests and signature paddings
 * through chained setters. Subclasses decide how buildSpec turns these into an
 * AlgorithmParameterSpec.
 */
package com.bytedance.badger.devicefp1

import java.lang.reflect.InvocationTargetException
import java.security.spec.AlgorithmParameterSpec

internal abstract class KeySpecBuilder(
    private val keyName: String,
    private val keySize: Int
) {
    abstract fun setDigests2(vararg digests:String): KeySpecBuilder
    abstract fun setSignaturePaddings2(vararg paddings:String): KeySpecBuilder

    /**
     * The declared exceptions cover subclasses that build the spec through reflection.
     */
    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    abstract fun buildSpec(): AlgorithmParameterSpec

    fun getKeyName(): String{
        return keyName
    }

    fun getKeySize(): Int{
        return keySize
    }

    companion object {
    }
}
