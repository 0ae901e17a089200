/*
 * Recovers a key pair by pairing a successfully loaded private key with an EC public key rebuilt
 * from a Base64 X.509 backup kept in the sp preferences under a per-alias key. Every failure,
 * including a failed private key, comes back as an Error result instead of being thrown.
 */
package com.bytedance.android.sdk.bdticketguard.key

import android.util.Base64
import com.bytedance.android.sdk.bdticketguard.data.KeyPairRecoveryResult
import com.bytedance.android.sdk.bdticketguard.data.RecoverConditionNotMetException
import com.bytedance.android.sdk.bdticketguard.utils.TGResult
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec

/**
 * Recovers the public key from a backup stored in SP
 * */
internal object RecoverPubKeyFromSp : TeeKeyPairRecoveryMethod() {
    override fun recoverKeyPair(
        alias: String?,
        privateKeyResult: TGResult<PrivateKey>,
        publicKeyResult: TGResult<PublicKey>
    ): KeyPairRecoveryResult {
        return try {
            // A missing private key throws RecoverConditionNotMetException, which the catch below
            // turns into an Error.
            val privk = privateKeyResult.getOrNull()
                ?.let { it } ?: throw RecoverConditionNotMetException("Private key must be successful")

            KeyPairRecoveryResult.Success(recoverPublicKey(alias), privk, true)
        } catch (e: Throwable) {
            KeyPairRecoveryResult.Error(e)
        }
    }

    override val name: String
        get() = "storage"

    fun recoverPublicKey(alias: String?): PublicKey {
        // A null alias gives the key tee_backup_key_ with nothing appended.
        val spKey = "tee_backup_key_${alias.orEmpty()}"
        // A null sp counts as a missing entry and ends in IllegalStateException.
        val encode = sp?.getString(spKey, null)
        return if (encode != null) {
            val decode = Base64.decode(encode, Base64.NO_WRAP)
            val keySpec = X509EncodedKeySpec(decode)
            val pubk = KeyFactory.getInstance("EC").generatePublic(keySpec)
            pubk
        } else {
            throw IllegalStateException("No backup public key found in SP for alias: $alias")
        }
    }
}
