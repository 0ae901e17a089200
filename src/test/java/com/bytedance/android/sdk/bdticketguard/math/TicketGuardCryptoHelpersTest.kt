/*
 * Checks the SDK's own crypto helpers against the platform's providers. HMAC-SHA256 is checked
 * against a known digest in hex. The DER encoder is checked by rebuilding a P-256 public key's
 * SubjectPublicKeyInfo byte for byte and wrapping it in PEM. The curve math is checked by deriving
 * the public point from the private scalar and verifying a platform ECDSA signature by hand. Keys
 * are generated fresh on each run, so every check compares against the platform's own encoding
 * instead of fixed bytes.
 */
package com.bytedance.android.sdk.bdticketguard.math

import com.bytedance.android.sdk.bdticketguard.key.DerEcdsaSignature
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.Signature
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec

@RunWith(RobolectricTestRunner::class)
class TicketGuardCryptoHelpersTest {

    /**
     * Converts hex to bytes two digits at a time, so the string must have an even length.
     */
    private fun hex(s: String) = s.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    @Test
    fun hmacSha256GivesTheKnownDigestInHex() {
        val mac = HmacHelper.hmacSha256("key", "The quick brown fox jumps over the lazy dog")
        // The match only holds if byteArrayToHex writes lowercase digits, two per byte.
        assertEquals(
            "f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8",
            HmacHelper.byteArrayToHex(mac)
        )
    }

    @Test
    fun derEncoderWritesDottedOidsBooleansAndPem() {
        // id-ecPublicKey and prime256v1, as in every P-256 SubjectPublicKeyInfo
        assertArrayEquals(hex("06072a8648ce3d0201"), Asn1DerEncoder.oid("1.2.840.10045.2.1"))
        assertArrayEquals(hex("06082a8648ce3d030107"), Asn1DerEncoder.oid("1.2.840.10045.3.1.7"))
        // A DER boolean is tag 01, length 01, then ff for true or 00 for false.
        assertArrayEquals(hex("0101ff"), Asn1DerEncoder.boolean(true))
        assertArrayEquals(hex("010100"), Asn1DerEncoder.boolean(false))

        val gen = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }
        val pub = gen.generateKeyPair().public as ECPublicKey
        // Builds the 65-byte uncompressed point: byte 0 is 4, X fills bytes 1 to 32, and Y fills
        // bytes 33 to 64.
        val point = ByteArray(65).also { out ->
            out[0] = 4
            // toByteArray can add a leading sign byte, giving 33 bytes, or return fewer than 32
            // bytes. takeLast(32) drops the sign byte, and copyInto right-aligns the value so
            // leading zeros stay in place. For example, a 31-byte X is copied to offset 1 + 32 -
            // 31 = 2.
            fun put(v: BigInteger, at: Int) = v.toByteArray().takeLast(32).toByteArray().let { it.copyInto(out, at + 32 - it.size) }
            put(pub.w.affineX, 1); put(pub.w.affineY, 33)
        }
        val spki = Asn1DerEncoder.sequence(
            Asn1DerEncoder.sequence(Asn1DerEncoder.oid("1.2.840.10045.2.1"), Asn1DerEncoder.oid("1.2.840.10045.3.1.7")),
            Asn1DerEncoder.bitString(point)
        )
        // Byte equality with the platform encoding shows that sequence, oid and bitString
        // (including its unused-bits byte) all produce exact DER.
        assertArrayEquals(pub.encoded, spki)
        val pem = Asn1DerEncoder.pemEncode("PUBLIC KEY", spki)
        // The assertion message is the PEM text itself, so a failure shows what was produced.
        assertTrue(pem, pem.startsWith("-----BEGIN PUBLIC KEY-----\n") && pem.endsWith("-----END PUBLIC KEY-----\n"))
    }

    @Test
    fun curveMathAndDerSignatureVerifyAPlatformEcdsaSignature() {
        val gen = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }
        val pair = gen.generateKeyPair()
        val pub = pair.public as ECPublicKey
        val d = (pair.private as ECPrivateKey).s
        // Q = d·G must reproduce the platform public key's coordinates.
        val q = Secp256r1Math.multiply(d, Secp256r1Math.generator())
        assertEquals(pub.w.affineX, q.affineX)
        assertEquals(pub.w.affineY, q.affineY)
        assertArrayEquals(pub.encoded, Secp256r1Math.toPublicKey(q).encoded)

        val msg = "/passport/ticket_guard/ts".toByteArray()
        val der = Signature.getInstance("SHA256withECDSA").run { initSign(pair.private); update(msg); sign() }
        // Splits the DER signature into its integers r and s.
        val (r, s) = DerEcdsaSignature.decode(der)
        val n = Secp256r1Math.order()
        // This is ECDSA verification by hand. e is the SHA-256 hash read as a positive integer and
        // w = s⁻¹ mod n. The x-coordinate of (e·w)G + (r·w)Q, reduced mod n, must then equal r.
        val e = BigInteger(1, MessageDigest.getInstance("SHA-256").digest(msg))
        val w = s.modInverse(n)
        val x = Secp256r1Math.multiplyTwo(e * w % n, Secp256r1Math.generator(), r * w % n, q).affineX
        assertEquals(r, x.mod(n))
        // Given X and the parity of Y, decompressPoint must recover the same Y.
        val yOdd = q.affineY.testBit(0)
        assertEquals(q.affineY, Secp256r1Math.decompressPoint(q.affineX, yOdd).affineY)
    }
}
