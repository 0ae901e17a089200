package com.bytedance.android.sdk.bdticketguard.key

import android.content.Context
import android.util.Base64
import com.bytedance.android.sdk.bdticketguard.TGLog
import com.bytedance.android.sdk.bdticketguard.gson
import com.bytedance.android.sdk.bdticketguard.math.Secp256r1Math
import com.bytedance.android.sdk.bdticketguard.setting.TicketGuardSettings
import com.bytedance.android.sdk.bdticketguard.storage.AtomicPrefs
import com.bytedance.android.sdk.bdticketguard.util.Base64Obfuscator
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.interfaces.ECPrivateKey
import java.security.spec.ECGenParameterSpec

private const val SERVER_PUB_KEY = "0484da59433e57dcf11abee49e475e183879d1633e7085dd46bb241a2213f7e83fd9bb2f910b21cbf10a01316910876d0f240822bf02b678157fea0a86d90244e8"
private const val SERVER_CERT_SN = "533240336124694022040808462028007165443034493949"

private const val KEY_DATA_VERSION = 2

const val SP_KEY_REE_KEY_COMPOUND = "sp_key_key_compound_ree"
const val SP_KEY_PRIVATE_KEY_REE = "sp_key_private_key_ree"

const val SP_KEY_PUBLIC_KEY_REE = "sp_key_public_key_ree"
/**
 * This holds the same string as spKeyPrefix in ReeKeyCreateLogManager.
 */
const val SP_KEY_REE_CREATE_LOG = "ree_create_key_log"

// 锁对象
internal val SP_LOCK = Any()

// REE密钥保存状态常量
private const val FLAG_STORAGE_UNKNOWN = -3 // 保存状态未知
/**
 * The negative codes mean no save result is known. 0 marks a failed save and 1 a successful one.
 */
private const val FLAG_STORAGE_NOT_WAITED = -2 // 未等待保存
private const val FLAG_STORAGE_NOT_HAPPENED = -1 // 保存未发生
private const val FLAG_STORAGE_FAILED = 0 // 保存失败
private const val FLAG_STORAGE_SUCCESS = 1 // 保存成功

// 保存重试最大次数
private const val SAVE_KEY_MAX_ATTEMPT = 3

// Salt for the REE key compound
private const val REE_KEY_COMPOUND_SALT = -4760742119440155486L
private const val TAG = "ReeKeyHelper"

/**
 * The REE (software) key: a P-256 key pair kept in the SDK's preferences as one obfuscated [ReeKeyStorage] compound,
 * made on first load, and the encryption key it agrees with the server (the built-in server key unless the settings
 * disable it, else the one a cert request hands out), kept in the same compound.
 */
internal class ReeKeyHelper(context: Context) {
    private val sp = AtomicPrefs(context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE), SP_LOCK)

    @Volatile
    var keyPair: ReeKeyPair? = null
        private set

    @Volatile
    var ecdhKey: EcdhKey? = null
        private set

    /** Loads the stored key pair, or makes and stores a new one; true once the key can sign. */
    fun loadOrCreate(): Boolean = synchronized(SP_LOCK) {
        if (keyPair != null) return true
        val stored = runCatching {
            gson.fromJson(String(Base64Obfuscator.deobfuscateBase64(sp.getStringNonNull(SP_KEY_REE_KEY_COMPOUND), REE_KEY_COMPOUND_SALT)), ReeKeyStorage::class.java)
        }.getOrNull()?.takeIf { it.hasBasicKeys() }
        val pair = stored?.let { ReeKeyPair(it.publicKey, it.privateKey) }?.takeIf { runCatching { it.verify() }.getOrDefault(false) }
        if (stored != null && pair != null) {
            keyPair = pair
            ecdhKey = stored.ecdhKey.takeIf { it.isNotEmpty() }?.let { RawEcdhKey(Base64.decode(it, Base64.NO_WRAP), stored.serverCertSn, stored.ecdhKeyFrom) }
            return true
        }
        TGLog.i(TAG, "no stored REE key, create one")
        val scalar = (KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair().private as ECPrivateKey).s.toString(16)
        keyPair = ReeKeyPair(KeySignerVerifier(scalar).getPublicKeyUncompressed(), scalar)
        ecdhKey = null
        return save()
    }

    /** The public key as Base64 of its X.509 encoding. */
    val publicKeyBase64: String
        get() = keyPair!!.publicKey.let {
            val point = Secp256r1Math.Point.fromAffine(BigInteger(it.substring(2, 66), 16), BigInteger(it.substring(66, 130), 16))
            Base64.encodeToString(Secp256r1Math.toPublicKey(point).encoded, Base64.NO_WRAP)
        }

    fun isEncryptionAvailable(): Boolean = ecdhKey != null

    /** The stored encryption key, else one agreed with the built-in server key; false when neither is there. */
    fun tryInitEncryption(): Boolean = when {
        ecdhKey != null -> true
        TicketGuardSettings.disableDefaultServerCert -> false
        else -> agree(SERVER_PUB_KEY, SERVER_CERT_SN, fromCert = false)
    }

    /** Agrees the encryption key with the server key a cert request handed out. */
    fun onServerCert(serverPublicKey: String, serverCertSn: String?): Boolean = agree(serverPublicKey, serverCertSn, fromCert = true)

    private fun agree(serverPublicKey: String, serverCertSn: String?, fromCert: Boolean): Boolean = try {
        val agreement = keyPair!!.deltaSignerVerifier.createKeyAgreement(serverPublicKey)
        ecdhKey = if (fromCert) EcdhKeyFromCert(agreement, serverCertSn) else EcdhKeyFromPub(agreement, serverCertSn)
        save()
    } catch (e: Exception) {
        TGLog.e(TAG, "agree encryption key failed", e)
        false
    }

    private fun save(): Boolean {
        val pair = keyPair ?: return false
        val key = ecdhKey
        val storage = ReeKeyStorage(pair.publicKey, pair.privateKey, key?.exportKeyBase64().orEmpty(),
            (key as? RawEcdhKey)?.from ?: if (key is EcdhKeyFromCert) "cert" else if (key != null) "pub" else "",
            key?.serverCertSn.orEmpty(), KEY_DATA_VERSION)
        val compound = Base64Obfuscator.toObfuscatedBase64(gson.toJson(storage).toByteArray(), REE_KEY_COMPOUND_SALT)
        return sp.writeWithResult { it.putString(SP_KEY_REE_KEY_COMPOUND, compound) }.isSuccess()
    }
}
