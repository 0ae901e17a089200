/*
 * Recovers a key pair by pairing a successfully loaded private key with a public key read from the
 * Android KeyStore through reflection. It reads the KeyStore's keyStoreSpi field and then that
 * object's mKeyStore field. It passes the result to the hidden static
 * AndroidKeyStoreProvider.loadAndroidKeyStorePublicKeyFromKeystore. Only keystore version 1 is
 * accepted, and every failure becomes an Error result.
 */
package com.bytedance.android.sdk.bdticketguard.key

import com.bytedance.android.sdk.bdticketguard.data.KeyPairRecoveryResult
import com.bytedance.android.sdk.bdticketguard.data.RecoverConditionNotMetException
import com.bytedance.android.sdk.bdticketguard.utils.TGResult
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey

/**
 * Recover public key from KeyStore via reflection, supported only on KeyStore version 1
 * */
internal object RecoverPubKeyViaReflect : TeeKeyPairRecoveryMethod() {
    override val name: String
        get() = "reflect"

    override fun recoverKeyPair(
        alias: String?,
        privateKeyResult: TGResult<PrivateKey>,
        publicKeyResult: TGResult<PublicKey>
    ): KeyPairRecoveryResult {
        return try {
            val privk = privateKeyResult.getOrNull()
                ?.let { it } ?: throw RecoverConditionNotMetException("Private key must be successful")

            KeyPairRecoveryResult.Success(recoverPublicKey(alias), privk, false)
        } catch (e: Throwable) {
            KeyPairRecoveryResult.Error(e)
        }
    }

    /**
     * Loads the public key through AndroidKeyStoreProvider using the KeyStore's internal fields.
     * */
    private fun recoverPublicKey(alias: String?): PublicKey {
        val version = getKeyStoreVersion()
        // Any other version throws before any reflection runs, and recoverKeyPair's catch turns
        // that into an Error.
        if (version != 1) {
            throw UnsupportedOperationException("KeyStore1 reflect recovery not supported, current version: $version")
        }

        val keyStore = TeeApi.keyStore
        val keyStoreSpiField = KeyStore::class.java.getDeclaredField("keyStoreSpi")
        keyStoreSpiField.isAccessible = true
        val spiValue = keyStoreSpiField.get(keyStore)
        val storageField = spiValue.javaClass.getDeclaredField("mKeyStore")
        storageField.isAccessible = true
        val storageValue = storageField.get(spiValue)
        // The lookup uses the stored object's runtime class, String and Int, so a method with any
        // other signature makes getDeclaredMethod throw.
        val loadAndroidKeyStorePublicKeyFromKeystoreMethod = Class.forName("android.security.keystore.AndroidKeyStoreProvider")
            .getDeclaredMethod("loadAndroidKeyStorePublicKeyFromKeystore",
                storageValue.javaClass,
                String::class.java,
                Int::class.java)
        loadAndroidKeyStorePublicKeyFromKeystoreMethod.isAccessible = true
        // This is a static call, so the receiver is null. The entry name is USRPKEY_ followed by
        // the alias, so a null alias gives USRPKEY_null.
        val invoke = loadAndroidKeyStorePublicKeyFromKeystoreMethod.invoke(null, storageValue, "USRPKEY_$alias", -1)
        return invoke as PublicKey
    }
}
