// Stand-in for the maker's native REE crypto library (zdplib): a P-256 key given as the hex of its private scalar signs
// (SHA256withECDSA, DER) and agrees keys (ECDH) through the platform's JCA; public keys are hex uncompressed points.
package net.bytedance.zdplib

import com.bytedance.android.sdk.bdticketguard.math.Secp256r1Math
import java.math.BigInteger
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.ECPrivateKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

class DeltaSignerVerifier(privateKey: String) {
    private val d = BigInteger(privateKey, 16)
    private val key: PrivateKey = KeyFactory.getInstance("EC").generatePrivate(
        ECPrivateKeySpec(d, Secp256r1Math.toPublicKey(Secp256r1Math.generator()).params)
    )

    val publicKeyUncompressed: String = uncompressedHex(Secp256r1Math.multiply(d, Secp256r1Math.generator()))

    fun Sign(msg: ByteArray): ByteArray = Signature.getInstance("SHA256withECDSA").run {
        initSign(key); update(msg); sign()
    }

    fun createDelta(otherPublicKey: String): Delta {
        val other = Secp256r1Math.Point.fromAffine(BigInteger(otherPublicKey.substring(2, 66), 16), BigInteger(otherPublicKey.substring(66, 130), 16))
        val secret = KeyAgreement.getInstance("ECDH").run {
            init(key); doPhase(Secp256r1Math.toPublicKey(other), true); generateSecret()
        }
        return Delta(publicKeyUncompressed, MessageDigest.getInstance("SHA-256").digest(secret))
    }

    companion object {
        fun uncompressedHex(p: Secp256r1Math.Point): String =
            "04" + p.affineX.toString(16).padStart(64, '0') + p.affineY.toString(16).padStart(64, '0')
    }
}

/** One agreed key: AES-GCM with a random 12-byte IV in front of the cipher text. */
class Delta(private val publicKey: String, private val aesKey: ByteArray) {
    fun Encrypt(msg: ByteArray): ByteArray {
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        return iv + cipher(Cipher.ENCRYPT_MODE, iv).doFinal(msg)
    }

    fun Decrypt(msg: ByteArray): ByteArray = cipher(Cipher.DECRYPT_MODE, msg.copyOf(12)).doFinal(msg, 12, msg.size - 12)

    fun GetPublicKey(): String = publicKey

    fun loadAesKey(): ByteArray = aesKey.copyOf()

    private fun cipher(mode: Int, iv: ByteArray) =
        Cipher.getInstance("AES/GCM/NoPadding").apply { init(mode, SecretKeySpec(aesKey, "AES"), GCMParameterSpec(128, iv)) }
}
