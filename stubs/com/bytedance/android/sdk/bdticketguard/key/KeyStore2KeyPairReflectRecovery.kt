// Stand-in for the maker's ticket-guard SDK keystore-2 key pair recovery: the private key from the keystore entry, its
// public key from the entry's certificate, else (when asked) from the backup the SDK keeps in its preferences.
package com.bytedance.android.sdk.bdticketguard.key

import com.bytedance.android.sdk.bdticketguard.data.KeyPairRecoveryResult
import com.bytedance.android.sdk.bdticketguard.data.RecoverConditionNotMetException
import com.bytedance.android.sdk.bdticketguard.utils.TGResult
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey

internal object KeyStore2KeyPairReflectRecovery : TeeKeyPairRecoveryMethod() {
    override val name: String
        get() = "keystore2_reflect"

    override fun recoverKeyPair(
        alias: String?,
        privateKeyResult: TGResult<PrivateKey>,
        publicKeyResult: TGResult<PublicKey>
    ): KeyPairRecoveryResult = recoverKeyStore2KeyPairViaReflect(TeeApi.keyStore, alias)

    fun recoverKeyStore2KeyPairViaReflect(
        keyStore: KeyStore,
        alias: String?,
        tryRecoverPubKeyFromStorage: Boolean = true
    ): KeyPairRecoveryResult = try {
        val privateKey = keyStore.getKey(alias, null) as PrivateKey?
            ?: throw RecoverConditionNotMetException("no private key for $alias")
        val certKey = keyStore.getCertificate(alias)?.publicKey
        when {
            certKey != null -> KeyPairRecoveryResult.Success(certKey, privateKey, false)
            tryRecoverPubKeyFromStorage -> KeyPairRecoveryResult.Success(RecoverPubKeyFromSp.recoverPublicKey(alias), privateKey, true)
            else -> throw RecoverConditionNotMetException("no public key for $alias")
        }
    } catch (e: Throwable) {
        KeyPairRecoveryResult.Error(e)
    }
}

/** The Android keystore the TEE keys live in, loaded. */
internal object TeeApi {
    val keyStore: KeyStore
        get() = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
}
