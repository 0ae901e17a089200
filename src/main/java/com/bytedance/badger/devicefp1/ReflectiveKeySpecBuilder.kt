/*
 * Builds a KeyGenParameterSpec without its Builder, by looking up a constructor by reflection and
 * passing fixed values for every field this class does not collect. The setters only store copies
 * of their arrays, and nothing is checked until buildSpec runs.
 */
package com.bytedance.badger.devicefp1

import java.lang.reflect.InvocationTargetException
import java.math.BigInteger
import java.security.spec.AlgorithmParameterSpec
import java.util.Date
import javax.security.auth.x500.X500Principal

private class ReflectiveKeySpecBuilder(
    keyName: String,
    keySize: Int
) : KeySpecBuilder(keyName, keySize){
    /**
     * Stays null until a setter is called, and null is then passed to the constructor.
     */
    private var digests: Array<out String>? = null
    private var paddings:Array<out String>? = null
    /**
     * Passed as the second constructor argument; no method in this class changes it from -1.
     */
    private var purpose: Int = -1

    override fun setDigests2(vararg digests: String): KeySpecBuilder {
        // The spread creates a new array, so later changes to the caller's array do not affect
        // this one.
        this.digests = arrayOf(*digests)
        return this
    }

    override fun setSignaturePaddings2(vararg paddings: String): KeySpecBuilder {
        this.paddings = arrayOf(*paddings)
        return this
    }

    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    override fun buildSpec(): AlgorithmParameterSpec {
        // KeyGenParameterSpec is built through its 18-argument constructor, looked up by reflection.
        val keySpec = Class.forName("android.security.keystore.KeyGenParameterSpec")
        // Int::class.java and Boolean::class.java resolve to the primitive types, so the lookup
        // matches only a constructor with primitive int and boolean parameters; otherwise
        // NoSuchMethodException is thrown.
        val constructor = keySpec.getConstructor(
            String::class.java,
            Int::class.java,
            AlgorithmParameterSpec::class.java,
            X500Principal::class.java,
            BigInteger::class.java,
            Date::class.java,
            Date::class.java,
            Date::class.java,
            Date::class.java,
            Date::class.java,
            Int::class.java,
            Array<String>::class.java,
            Array<String>::class.java,
            Array<String>::class.java,
            Array<String>::class.java,
            Boolean::class.java,
            Boolean::class.java,
            Int::class.java
        )

        // The key size goes in the eleventh position, digests in the twelfth and paddings in the
        // fourteenth. The other arguments are fixed values, and a constructor that throws surfaces
        // as InvocationTargetException.
        val keyGenParameterSpec = constructor.newInstance(
            getKeyName(),
            purpose,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            getKeySize(),
            digests,
            null,
            paddings,
            null,
            true,
            false,
            -1
        ) as AlgorithmParameterSpec
        return keyGenParameterSpec
    }
}
