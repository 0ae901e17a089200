/*
 * Registers a Java security provider named AndroidKeyStore that serves a key store and an EC key
 * pair generator, both backed by one static map from alias to key pair. The generator makes P-256
 * pairs through another installed EC provider and files each under the alias of its
 * KeyGenParameterSpec. The store reads those entries back and gives a one-certificate chain that
 * only wraps the public key. The map lives in the companion, so keys outlast a single store or
 * test, and a reused alias replaces the earlier pair.
 */
package com.bytedance.android.sdk.bdticketguard

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.security.spec.ECGenParameterSpec
import java.util.Collections
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

/**
 * The host's "AndroidKeyStore" provider, which Robolectric lacks: EC keys generated for a KeyGenParameterSpec are kept
 * in memory under its alias, the private key never leaves the store's entries.
 */
class HostAndroidKeyStore : Provider("AndroidKeyStore", "1.0", "in-memory Android keystore of the test host") {
    init {
        // The security framework creates these classes by name, so both must stay public nested
        // classes with no-argument constructors.
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyPairGenerator.EC", Generator::class.java.name)
    }

    class Generator : KeyPairGeneratorSpi() {
        private var alias: String? = null
        override fun initialize(keysize: Int, random: SecureRandom?) = Unit
        override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // Any other spec type throws ClassCastException. Only the alias is taken from the
            // spec; its key size, digests and challenge are not read.
            alias = (params as KeyGenParameterSpec).keystoreAlias
        }

        override fun generateKeyPair(): KeyPair =
            KeyPairGenerator.getInstance("EC", Security.getProviders("KeyPairGenerator.EC").first { it !is HostAndroidKeyStore }).apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
                .also { keys[alias!!] = it }
    }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]?.private
        /**
         * The certificate is built afresh from the stored public key on each call.
         */
        override fun engineGetCertificate(alias: String): Certificate? = keys[alias]?.let { PublicKeyCertificate(it.public) }
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = engineGetCertificate(alias)?.let { arrayOf(it) }
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        /**
         * Enumerates the live key set of the concurrent map, which stays usable while entries
         * change.
         */
        override fun engineAliases() = Collections.enumeration(keys.keys)
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        /**
         * Load and store do nothing, because the map is the only storage.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }

    private class PublicKeyCertificate(private val key: PublicKey) : Certificate("X.509") {
        /**
         * Returns the bare public key encoding, so X509EncodedKeySpec over it rebuilds the key;
         * verify accepts any key.
         */
        override fun getEncoded(): ByteArray = key.encoded
        override fun verify(key: PublicKey) = Unit
        override fun verify(key: PublicKey, sigProvider: String) = Unit
        override fun toString() = "certificate of $key"
        override fun getPublicKey() = key
    }

    companion object {
        val keys = ConcurrentHashMap<String, KeyPair>()

        fun install() {
            // Adding the provider only when none of that name exists keeps repeated installs
            // across tests to a single provider.
            if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(HostAndroidKeyStore())
        }
    }
}
