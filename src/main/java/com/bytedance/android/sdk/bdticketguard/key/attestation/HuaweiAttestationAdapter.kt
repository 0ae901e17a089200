/*
 * Adapts attestation to a vendor keystore provider that is loaded by reflection. init registers
 * the HwUniversalKeyStoreProvider class as a security Provider, and does so once.
 * getAttestationKeyStore and getKeyPairGenerator then look up the HwKeystore keystore and the EC
 * generator by name, so they depend on that registration. isApplicable decides whether the adapter
 * can be used. It either tries to instantiate the provider class or, under the older restriction
 * setting, requires a non-empty OS version property.
 */
package com.bytedance.android.sdk.bdticketguard.key.attestation

import android.security.keystore.KeyGenParameterSpec
import android.text.TextUtils
import com.bytedance.android.sdk.bdticketguard.TGLog
import com.bytedance.android.sdk.bdticketguard.setting.TicketGuardSettings
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.Provider
import java.security.Security
import java.security.cert.CertificateException

object HuaweiAttestationAdapter : BaseAttestationAdapter() {
    private const val TAG = "HuaweiAttestationAdapter"
    private const val HW_KEYSTORE_PROVIDER = "HwKeystore"
    private const val HW_KEYGEN_PROVIDER = "HwUniversalKeyStoreProvider"

    /**
     * Volatile so that the unlocked read in init sees a registration completed by another thread.
     */
    @Volatile
    private var initialized = false
    /**
     * Only a non-empty version is cached, so a null result is recomputed on every call.
     */
    private var harmonyOsVersionCache: String? = null

    fun isApplicable(): Boolean {
        if (!TicketGuardSettings.useOldHuaweiAttestRestriction()) {
            return try {
                // Only checks that the provider class can be instantiated; it is not registered
                // here.
                Class.forName("com.huawei.security.keystore.$HW_KEYGEN_PROVIDER").newInstance()
                TGLog.i(TAG, "create hw provider success")
                true
            } catch (e: Throwable) {
                TGLog.w(TAG, "create hw provider failed", e)
                false
            }
        }

        val version = getHarmonyOsVersion()
        return !version.isNullOrEmpty()
    }
    
    override fun init(): Boolean {
        // Double-checked locking: the volatile check skips the lock once installed, and the second
        // check inside the lock stops the provider being registered twice.
        if (initialized) return true
        synchronized(this) {
            if (!initialized) {
                return try {
                    val instance = Class.forName("com.huawei.security.keystore.$HW_KEYGEN_PROVIDER").newInstance()
                    Security.addProvider(instance as Provider)
                    // Looking up the keystore type confirms that the registered provider serves
                    // HwKeystore; on failure initialized stays false, so a later init call tries
                    // again.
                    KeyStore.getInstance(HW_KEYSTORE_PROVIDER)
                    TGLog.i(TAG, "install hw provider success")
                    initialized = true
                    true
                } catch (e: Throwable) {
                    TGLog.e(TAG, "install hw provider failed", e)
                    false
                }
            }
        }
        // Reached when another thread finished installation while this one waited for the lock.
        return true
    }

    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
    override fun getAttestationKeyStore(): KeyStore = KeyStore.getInstance(HW_KEYSTORE_PROVIDER).apply { load(null) }

    @Throws(InvalidAlgorithmParameterException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class)
    override fun getKeyPairGenerator(keyGenSpec: KeyGenParameterSpec): KeyPairGenerator = KeyPairGenerator.getInstance("EC", HW_KEYGEN_PROVIDER).apply { 
        initialize(keyGenSpec)
    }

    override val name = "Huawei"
    
    override fun needUpgradeAttestation(): Boolean {
        return TicketGuardSettings.enableHuaweiAdapterUpgrade()
    }

    // com.huawei.system.BuildEx.getOsBrand
    fun isHarmonyOs(): Boolean {
        return try {
            // getOsBrand is called reflectively as a static method; a missing class or method, or
            // any other failure, counts as false.
            val buildEx = Class.forName("com.huawei.system.BuildEx")
            val getOsBrandMethod = buildEx.getMethod("getOsBrand")
            "harmony" == getOsBrandMethod.invoke(buildEx)
        } catch (e: Throwable) {
            false
        }
    }
    
    fun getHarmonyOsVersion(): String? {
        if (harmonyOsVersionCache != null) return harmonyOsVersionCache
        if (!isHarmonyOs()) return null
        // Read only after the OS brand check passes, so other systems never reach the property
        // lookup.
        val version = getProp("hw_sc.build.platform.version")
        if (version.isNullOrEmpty()) return null
        harmonyOsVersionCache = version
        return version
    }

    /**
     * Reads a system property through SystemProperties.get by reflection. Errors are logged and
     * turned into null, and an empty value also maps to null, so callers handle a single absent
     * case.
     */
    private fun getProp(property: String): String? = runCatching {
        val systemEnv = Class.forName("android.os.SystemProperties")
        val methodGet = systemEnv.getDeclaredMethod("get", String::class.java)
        return@runCatching methodGet.invoke(systemEnv, property) as String
    }.getOrElse { 
        TGLog.e(TAG, "get prop failed", it)
        null
    }?.let { if (TextUtils.isEmpty(it)) null else it }
    
}
