/*
 * Defines the shared logic for keystore-backed attestation adapters. Subclasses supply the
 * KeyStore and a KeyPairGenerator. The base class reads the key stored under alias
 * bd_ticket_guard_key_attestation to sign data and to export its public key. Both
 * signWithAttestKey and getAttestationPubKey go through getAttestationKeyStoreOrNull, so a
 * keystore failure is logged and becomes an error code or an empty string. init,
 * getAlternateRequestParams and needUpgradeAttestation are default hooks that subclasses may
 * override.
 */
package com.bytedance.android.sdk.bdticketguard.key.attestation

import android.security.keystore.KeyGenParameterSpec
import android.util.Base64
import com.bytedance.android.sdk.bdticketguard.AttestationSnapshot
import com.bytedance.android.sdk.bdticketguard.RequestParams
import com.bytedance.android.sdk.bdticketguard.TGLog
import com.bytedance.android.sdk.bdticketguard.attestation.AttestSignResult
import com.bytedance.android.sdk.bdticketguard.key.TeeKeyObject
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PrivateKey
import java.security.Signature
import java.security.cert.CertificateException
import java.security.interfaces.ECPublicKey

abstract class BaseAttestationAdapter {

    companion object {
        private const val TAG = "BaseAttestationAdapter"
    }

    abstract val name: String

    /**
     * By default init reports success; an adapter that must install a provider before its keystore
     * works overrides this.
     */
    open fun init(): Boolean = true

    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
    abstract fun getAttestationKeyStore(): KeyStore
    
    @Throws(InvalidAlgorithmParameterException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class)
    abstract fun getKeyPairGenerator(keyGenSpec: KeyGenParameterSpec): KeyPairGenerator

    @Throws(Exception::class)
    open fun getAlternateRequestParams(snapshot: AttestationSnapshot, attestationInfo: AttestationInfo): RequestParams? = null

    open fun needUpgradeAttestation(): Boolean = false
    
    /**
     * Catches Throwable, not just the declared checked exceptions, so any failure loading the
     * keystore is logged and reported as null.
     */
    protected fun getAttestationKeyStoreOrNull(): KeyStore? {
        return try {
            getAttestationKeyStore()
        } catch (e: Throwable) {
            TGLog.e(TAG, "getKeyStoreOrNull error", e)
            null
        }
    }
    
    @Throws(AttestSignResult.AttestSignFailedException::class)
    open fun signWithAttestKey(data: ByteArray): ByteArray {
        // Fails at once with code -9202 when no keystore is available, before any signing attempt.
        val keyStore = getAttestationKeyStoreOrNull() ?: throw AttestSignResult.AttestSignFailedException(-9202, "keystore is null")
        val privateKey = keyStore.getKey("bd_ticket_guard_key_attestation", null) ?: throw AttestSignResult.AttestSignFailedException(-9203, "private key is null")
        // The cast sits outside the retry block, so a non-PrivateKey entry throws
        // ClassCastException without being wrapped.
        val privateKeyTyped = privateKey as PrivateKey

        // retryTimes is the zero-based index of the successful attempt, which equals the number of
        // failures before it; success on the second try gives 1.
        val (retryTimes, result) = try {
            // Up to 3 attempts; the last failure is rethrown
            var lastError: Exception? = null
            var attempt = 0
            var signedPair: Pair<Int, ByteArray>? = null
            while (attempt < 3) {
                try {
                    // A fresh Signature is created on each attempt, so a failed initSign or update
                    // leaves no state behind for the next one.
                    val sig = Signature.getInstance("SHA256withECDSA")
                    sig.initSign(privateKeyTyped)
                    sig.update(data)
                    val signed = sig.sign()
                    // An empty signature counts as a failed attempt and is retried like any thrown
                    // exception.
                    if (signed == null || signed.isEmpty()) throw AttestSignResult.AttestSignFailedException(-9205, "sign is empty")
                    signedPair = attempt to signed
                    break
                } catch (e: Exception) {
                    lastError = e
                    attempt++
                    TGLog.e("RetryWithMaxAttempts", "Attempt $attempt failed, total 3", e)
                }
            }
            // After three failures signedPair is still null and lastError holds the third
            // exception, which the outer catch handles.
            signedPair ?: throw lastError!!
        } catch (e: Exception) {
            TGLog.e(TAG, "signWithAttestKey error after max retries", e)
            // Exceptions of this type, such as the empty-signature -9205, keep their own code;
            // anything else is wrapped as -9204 with its class name and message.
            if (e is AttestSignResult.AttestSignFailedException) throw e
            throw AttestSignResult.AttestSignFailedException(-9204, "signWithAttestKey Failed after 3 retries: ${e::class.java.simpleName} ${e.message}", e)
        }
        TGLog.i(TAG, "signWithAttestKey success after $retryTimes retries")
        return result
    }

    fun getAttestationPubKey(): String {
        // Callers must treat an empty string as a missing key, because no exception is thrown
        // here.
        val keyStore = getAttestationKeyStoreOrNull() ?: return ""
        return try {
            val certificate = keyStore.getCertificate("bd_ticket_guard_key_attestation")
            val publicKey = certificate.publicKey
            // The cast assumes an EC key; any other key type, or a null certificate, lands in the
            // catch and yields an empty string.
            TeeKeyObject.parseBase64PublicKey(publicKey as ECPublicKey, Base64.NO_WRAP)
        } catch (e: Throwable) {
            TGLog.e(TAG, "getAttestationPubKey error", e)
            ""
        }
    }
}
