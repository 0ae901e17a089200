/*
 * Signs data with a key pair held in the configured KeyStore provider, computes HMACs with a
 * KeyStore secret key, and checks the current public key and a saved signature against baselines
 * kept in the configured preferences store (config.sp). The comparison methods reach the key pair
 * through getKeyPairAndSave, and the HMAC method reaches its key through obtainHmacKey. Both look
 * first in process-wide static maps keyed by alias, then in the KeyStore, and finally generate a
 * new key, sleeping between retries. Comparison results that match are memoised per alias for the
 * rest of the process. Each step's TeeResult is recorded in a TeeMonitor and reported through the
 * configured TractEvent once the public method finishes; the HMAC path is sampled.
 */
package com.bytedance.bd_sec_tee.core;

import android.annotation.SuppressLint;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.bd_sec_tee.core.model.TeeConfig;
import com.bytedance.bd_sec_tee.core.model.TeeResult;
import com.bytedance.bd_sec_tee.core.model.TeeResult.KeySource;
import com.bytedance.bd_sec_tee.core.monitor.TeeMonitor;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import org.json.JSONObject;

import static com.bytedance.bd_sec_tee.core.model.TeeResult.KeySource.ANDROID_KEYSTORE;
import static com.bytedance.bd_sec_tee.core.model.TeeResult.KeySource.EXTERNAL;
import static com.bytedance.bd_sec_tee.core.model.TeeResult.KeySource.MEMORY;
import static com.bytedance.bd_sec_tee.core.model.TeeResult.KeySource.SYSTAM;
import static com.bytedance.bd_sec_tee.core.model.TeeResult.KeySource.SYSTAM_SELF;
import static com.bytedance.bd_sec_tee.core.model.TeeResult.ResultType.KEYPAIR_ERROR;
import static com.bytedance.bd_sec_tee.core.model.TeeResult.ResultType.KEYPAIR_NEW;
import static com.bytedance.bd_sec_tee.core.model.TeeResult.ResultType.KEYPAIR_SUCCESS;
import static com.bytedance.bd_sec_tee.core.model.TeeResult.ResultType.PUB_COMPARE_EQUAL;
import static com.bytedance.bd_sec_tee.core.model.TeeResult.ResultType.PUB_COMPARE_NOT_EQUAL;
import static com.bytedance.bd_sec_tee.core.model.TeeResult.ResultType.SECRET_DERIVE_FAIL;
import static com.bytedance.bd_sec_tee.core.model.TeeResult.ResultType.SECRET_DERIVE_SUCCESS;
import static com.bytedance.bd_sec_tee.core.model.TeeResult.ResultType.SIGN_EQUAL;
import static com.bytedance.bd_sec_tee.core.model.TeeResult.ResultType.SIGN_NEW;
import static com.bytedance.bd_sec_tee.core.model.TeeResult.ResultType.SIGN_NOT_EQUAL;
import static com.bytedance.bd_sec_tee.core.model.TeeResult.ResultType.VERIFY_FAIL;
import static com.bytedance.bd_sec_tee.core.model.TeeResult.ResultType.VERIFY_SUCCESS;

/**
 * TEE/KeyStore 签名提供者。
 * 进程内缓存优先：一次加载/创建后，整个进程复用。
 */
public final class TeeProvider {

    /** 错误码常量 */
    public static final class ErrorCode {
        /**
         * Failures use negative codes, and callers in this class treat errorCode 0 as success and
         * anything else as failure. The -1000 range covers support, KeyStore, key generation and
         * HMAC problems, -2000 covers signing and -3000 covers verification.
         */
        public static final int UNSUPPORTED = -1000;
        public static final int KEYSTORE_ERROR = -1001;
        public static final int KEY_GENERATION_ERROR = -1002;
        public static final int SIGN_ERROR = -2000;
        public static final int VERIFY_ERROR = -3000;
        public static final int HMAC_ERROR = -1006;
        public static final int SECRET_KEY_NOT_FOUND = -1007;
    }

    /** 调用阶段常量 */
    public enum TeeStage {
        /** 加载或生成密钥对 */
        LOAD_KEYPAIR("load_keypair"),
        /** 计算签名 */
        SIGN("sign"),
        /** 签名时计算签名对比 */
        SIGN_COMPARE("sign_compare"),
        /** 比对公钥 */
        PUBLIC_COMPARE("public_compare"),
        /** 基于HMAC密钥导出用于签名的素材 */
        DERIVE_SIGN("derive_sign"),
        /** 基于HMAC密钥导出用于签名的素材时加载或生成密钥对 */
        DERIVE_LOAD_SECRET("derive_load_secret"),
        /** 校验 */
        VERIFY_SIGN("verify_sign"),
        VERIFY_COMPARE("verify_compare");

        public final String value;

        TeeStage(String value) {
            this.value = value;
        }
    }

//    ========= 事件参数常量 =============//
    public static final String M_ComparePublicKeyWithLocal = "comparePublicKeyWithLocal";
    /**
     * These are method keys under which TeeMonitor groups recorded stages. Each public check
     * passes the same key to recordMethodStage and to reportByMethod, so the report and the
     * clearing of stages address the same group.
     */
    public static final String M_CompareSignWithLocal = "compareSignWithLocal";
    public static final String M_SecretDerivationAndSign = "secretDerivationAndSign";//基于HMAC密钥导出用于签名的素材

//    ========= 日志接口 =============//
    public interface Logger {
        /**
         * Optional diagnostics sink. When config.logger is null the log helpers drop every
         * message, and all messages go out under the fixed TAG.
         */
        void d(String tag, String msg);

        void i(String tag, String msg);

        void w(String tag, String msg);

        void e(String tag, String msg, Throwable tr);
    }

    //    ========= 本地事件埋点接口 =============//
    public interface TractEvent {
        /**
         * Receives one event per report, named by monitor.getEventName, with parameters built from
         * the caller name, the key-pair alias and one method key. Anything it throws is swallowed
         * by reportByMethod.
         */
        void onEvent(String eventName, JSONObject params);
    }


    /**
     * Key pairs by alias, shared by every instance in the process. An entry is added after a
     * successful load or generation and removed whenever loading, signing or verifying throws, so
     * a later call goes back to the KeyStore.
     */
    private static final ConcurrentHashMap<String, KeyPair> keyPairCache = new ConcurrentHashMap<>();

    /**
     * Static and keyed by alias, so the first baseline read from preferences or passed in is shared
     * by every instance with the same alias. It is only re-read from preferences while absent.
     */
    private static final ConcurrentHashMap<String, byte[]> BASE_PUBLIC_CACHE = new ConcurrentHashMap<>();

    /**
     * Holds one comparison result per alias, and only results where the current key equalled the
     * baseline and no external key was given. Once an entry exists, calls without an external key
     * return it directly.
     */
    private static final ConcurrentHashMap<String, TeeResult<String>> GLOBAL_COMPARE_RESULT_CACHE = new ConcurrentHashMap<>();

    /**
     * There is one lock for all aliases, so comparisons for different aliases also wait for each
     * other.
     */
    private static final Object GLOBAL_COMPARE_LOCK = new Object();

    /**
     * Holds the compareSignWithLocal result per alias, stored only when the saved signature
     * verified. Mismatches and first-time saves are not kept, so those calls repeat the work.
     */
    private static final ConcurrentHashMap<String, TeeResult<Boolean>> GLOBAL_SIGN_COMPARE_RESULT_CACHE = new ConcurrentHashMap<>();

    private static final Object GLOBAL_SIGN_COMPARE_LOCK = new Object();

    /**
     * HMAC keys by hmacKeyAlias, filled by obtainHmacKey from the KeyStore or from generation.
     * Externally supplied keys are not put here.
     */
    private static final ConcurrentHashMap<String, SecretKey> secretKeyCache = new ConcurrentHashMap<>();

    /**
     * Serialises KeyStore lookup and generation of the HMAC key, so concurrent first calls cannot
     * each generate a key under the same alias.
     */
    private static final Object GLOBAL_DERVIE_LOCK = new Object();

    private final TeeConfig config;

    /**
     * The monitor is per instance, unlike the static caches, so stages recorded by one provider
     * are reported only by that provider.
     */
    private final TeeMonitor monitor;

    /**
     * Preference keys derived from the alias: the alias "device" gives "device_pub" and
     * "device_sign". Instances that share an alias therefore share these entries.
     */
    private final String sp_public_name;
    private final String sp_sign_name;

    /**
     * Counts calls of this instance whose whole load loop failed; it is not shared across
     * instances and not synchronized. Any success resets it to 0, and it is compared with
     * regenFailThreshold to decide on regeneration.
     */
    private int accumulatedFailCountCache = 0;

    /**
     * Records the time the current run of failures began; it is set once per run and cleared
     * together with the counter.
     */
    private long firstFailTimestampCache = 0;

    private final String TAG = "TeeCrypto";

    /**
     * Used only by shouldReport for sampling.
     */
    private final Random random=new Random();

    /**
     * Keys and comparison results live in static maps, so several providers built with the same
     * alias share them. Only the monitor and the failure counters belong to the instance.
     */
    public TeeProvider(@NonNull TeeConfig config) {
        this.config = config;
        this.monitor= new TeeMonitor();
         sp_public_name = config.keyPairAlias + "_pub";
         sp_sign_name = config.keyPairAlias + "_sign";
    }

    /**
     * 构建 KeyGenParameterSpec，创建和重建 KeyPair 使用
     *
     * @return KeyGenParameterSpec
     */
    private KeyGenParameterSpec getParameterSpec(@NonNull String alias) {
        // 创建KeyPair使用
        return new KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_SIGN)
                .setDigests(KeyProperties.DIGEST_SHA256)
                .build();
    }

    /**
     * 从KeyStore中加载已经存在的KeyPair
     *
     * @return KeyPair
     */
    @Nullable
    private KeyPair getKeyPairWithAlias(@NonNull KeyStore keyStore, @NonNull String alias) throws Exception {
        // getEntry returns null for an unknown alias. An entry of another kind under this alias
        // fails the cast with ClassCastException, which getKeyPairAndSave handles as a failed
        // attempt.
        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
        KeyPair keyPair = null;
        if (entry != null) {
            logD("getOrCreateKeyPair: use existing key alias");
            // The KeyStore entry holds the private key and its certificate, so the public key is
            // taken from the certificate.
            keyPair = new KeyPair(entry.getCertificate().getPublicKey(), entry.getPrivateKey());
        }
        return keyPair;
    }

    /**
     * 创建并返回一个新的KeyPair对象
     *
     * @return KeyPair
     */
    @Nullable
    private KeyPair createNewKeyPair(@NonNull String alias) throws Exception {
        // The spec from getParameterSpec sets only purpose and digest. Curve, key size and
        // certificate fields are left to provider defaults, unlike generateKeyPair.
        KeyPairGenerator generator = KeyPairGenerator.getInstance(config.keyPairAlgorithm, config.keyStoreProvider);
        KeyGenParameterSpec spec = getParameterSpec(alias);
        generator.initialize(spec);
        logD("getOrCreateKeyPair: generating new key alias");
        return generator.generateKeyPair();
    }

    /**
     * 获取公私钥对（优先进程内缓存），若同alias再次进入则复用
     */
    private TeeResult<KeyPair> getKeyPairAndSave() {
        // Every elapsed time in the results is measured from here, so a cache hit reports close to
        // 0 ms.
        long time = System.currentTimeMillis();
        KeyPair cached = keyPairCache.get(config.keyPairAlias);
        if (cached != null) {
            return TeeResult.okWith(TeeStage.LOAD_KEYPAIR, cached, System.currentTimeMillis() - time, config.keyPairAlias, KEYPAIR_SUCCESS, KeySource.MEMORY);
        }
        if (!ensureSupportedInternal()) {
            return TeeResult.failWith(TeeStage.LOAD_KEYPAIR, ErrorCode.UNSUPPORTED, "TEE requires Android M (23+)", System.currentTimeMillis() - time, config.keyPairAlias, KEYPAIR_ERROR);
        }
        // No lock is held in this method. Concurrent callers that both miss the cache can both go
        // on to the KeyStore, and keyPairCache keeps whichever pair is put last.
        KeyPair cached2 = keyPairCache.get(config.keyPairAlias);
        if (cached2 != null) {
            return TeeResult.okWith(TeeStage.LOAD_KEYPAIR, cached2, System.currentTimeMillis() - time, config.keyPairAlias, KEYPAIR_SUCCESS, KeySource.MEMORY);
        }

        // 优先从 KeyStore 加载或新建；失败按预设策略重试，达到阈值可触发自重新生成
        int maxAttempts = Math.max(1, config.maxAttempts);
        Exception lastException = null;
        KeySource fromWhere =null;
        // Because the bound is <=, the loop runs maxAttempts + 1 times. A config.maxAttempts of 0
        // or 1 gives 2 tries, and 3 gives 4. Only an exception moves on to the next try, since
        // every path inside the try returns.
        for (int i = 0; i <=maxAttempts ; i++) {
            try {
                KeyStore keyStore = getKeyStore();
                KeyPair keyPair=null;
                // A missing alias is generated at once (SYSTAM). Otherwise the existing entry is
                // loaded (ANDROID_KEYSTORE), and if that yields null a key is generated after all
                // (SYSTAM_AGAIN). fromWhere records which step produced the pair.
                if(!keyStore.containsAlias(config.keyPairAlias)){
                     keyPair=createNewKeyPair(config.keyPairAlias);
                     fromWhere=KeySource.SYSTAM;
                }

                if (keyPair==null){
                    keyPair= getKeyPairWithAlias(keyStore, config.keyPairAlias);
                    fromWhere=KeySource.ANDROID_KEYSTORE;
                }

                if (keyPair==null){
                    keyPair=createNewKeyPair(config.keyPairAlias);
                    fromWhere=KeySource.SYSTAM_AGAIN;
                }

                // On success the failure run is reset, the pair is cached for the process, and its
                // public key is written to preferences; that write is how
                // comparePublicKeyWithLocal later finds a baseline. The type is KEYPAIR_NEW even
                // for a loaded pair, and i is passed as the attempt index.
                if (keyPair != null) {
                    accumulatedFailCountCache = 0;
                    firstFailTimestampCache = 0;
                    keyPairCache.put(config.keyPairAlias, keyPair);
                    savePublicKeyToSp(keyPair.getPublic());
                    return TeeResult.okWith(TeeStage.LOAD_KEYPAIR, keyPair, System.currentTimeMillis() - time, config.keyPairAlias, KEYPAIR_NEW, i, fromWhere);
                }

                // Reached only when generation returned null. The method then ends without further
                // tries and without regeneration.
                return TeeResult.failWith(TeeStage.LOAD_KEYPAIR, ErrorCode.KEY_GENERATION_ERROR, "keyPair is null", System.currentTimeMillis() - time, config.keyPairAlias, KEYPAIR_NEW, i, fromWhere);
            } catch (Exception e) {
                // Evicting before the backoff ensures that no pair cached by a concurrent caller
                // survives a failed attempt.
                keyPairCache.remove(config.keyPairAlias);
                lastException = e;
                logE("getKeyPair load attempt error", e);
                sleepBackoff();
            }
        }

        // 长时间失败计数
        if (firstFailTimestampCache == 0) {
            firstFailTimestampCache = System.currentTimeMillis();
        }
        // The counter grows once per failed call, not once per attempt. With regenOnFail set and
        // regenFailThreshold 3, the third consecutive failed call of this instance regenerates; a
        // threshold of 0 or 1 regenerates on the first failed call.
        accumulatedFailCountCache++;

        // 达到自重新生成阈值，尝试重新生成密钥对
        if (config.regenOnFail && accumulatedFailCountCache >= Math.max(1, config.regenFailThreshold)) {
            // Regeneration uses generateKeyPair with the same alias and the same maxAttempts + 1
            // tries and backoff, and a success is tagged SYSTAM_SELF. If every try fails, the
            // counter stays at or above the threshold, so each later failed call regenerates
            // again.
            for (int i = 0; i <= maxAttempts; i++) {
                try {
                    KeyPair regenerated = generateKeyPair();
                    accumulatedFailCountCache = 0;
                    firstFailTimestampCache = 0;
                    keyPairCache.put(config.keyPairAlias, regenerated);
                    savePublicKeyToSp(regenerated.getPublic());
                    return TeeResult.okWith(TeeStage.LOAD_KEYPAIR, regenerated, System.currentTimeMillis() - time, config.keyPairAlias, KEYPAIR_NEW, i, SYSTAM_SELF);
                } catch (Exception e) {
                    lastException = e;
                    keyPairCache.remove(config.keyPairAlias);
                    logE("generateKeyPair attempt error", e);
                    sleepBackoff();
                }
            }
        }

        // lastException is the last exception from either loop, and string concatenation puts its
        // class and message into the error text.
        return TeeResult.failWith(TeeStage.LOAD_KEYPAIR, ErrorCode.KEYSTORE_ERROR, "getKeyPair failed: " + lastException, System.currentTimeMillis() - time, config.keyPairAlias, KEYPAIR_ERROR);
    }


    /**
     * 使用私钥签名
     *
     * @param data 签名数据
     * @return TeeResult<byte[]> 签名结果
     */
    private TeeResult<byte[]> sign(@NonNull byte[] data) {
        long time = System.currentTimeMillis();
        Exception lastException = null;
        int maxAttempts = Math.max(1, config.maxAttempts);
        // Loading here also records the load as a stage under the sign-compare key. Within this
        // class, sign is called only from compareSignWithLocal.
        TeeResult<KeyPair> result = getKeyPairAndSave();

        recordMethodStage(M_CompareSignWithLocal, result);

        // A failed load is passed on with its own stage, code, message and key source, not as a
        // SIGN failure.
        if (result.errorCode != 0 || result.data == null || result.data.getPublic() == null) {
            return TeeResult.failWith(result.stage, result.errorCode, result.errorMsg, System.currentTimeMillis() - time, config.keyPairAlias, result.result, result.retryCount, result.keySource);
        }

        // Each try builds a new Signature for config.signatureAlgorithm and uses the private key
        // from this single load. An exception evicts the alias from keyPairCache, which only
        // affects later calls; the remaining tries here keep using result.data.
        for (int i = 0; i <= maxAttempts; i++) {
            try {
                Signature signature = Signature.getInstance(config.signatureAlgorithm);
                signature.initSign(result.data.getPrivate());
                signature.update(data);
                byte[] sig = signature.sign();
                return TeeResult.okWith(TeeStage.SIGN, sig, System.currentTimeMillis() - time, config.keyPairAlias, SIGN_NEW, i, result.keySource);
            } catch (Exception e) {
                lastException = e;
                logE("sign error attempt", e);
                keyPairCache.remove(config.keyPairAlias);
                sleepBackoff();
            }
        }
        return TeeResult.failWith(TeeStage.SIGN, ErrorCode.SIGN_ERROR, "sign error: " + lastException, System.currentTimeMillis() - time, config.keyPairAlias, SIGN_NEW);
    }


    /**
     * 使用公钥验签
     *
     * @param data      原始数据
     * @param signature 签名
     * @return TeeResult<Boolean> 验签结果
     */
    private TeeResult<Boolean> verify(@NonNull String verify, @NonNull byte[] data, @NonNull byte[] signature) {
        long time = System.currentTimeMillis();
        Exception lastException = null;
        TeeResult<KeyPair> result = getKeyPairAndSave();
        if (result.errorCode != 0 || result.data == null) {
            return TeeResult.failWith(result.stage, result.errorCode, result.errorMsg, System.currentTimeMillis() - time, config.keyPairAlias, result.result);
        }

        int maxAttempts = Math.max(1, config.maxAttempts);
        // A signature that does not verify still produces a successful result: the type is
        // VERIFY_SUCCESS and the data is false. Only exceptions are retried, and each one also
        // evicts the cached key pair. After maxAttempts + 1 exceptions the result is VERIFY_FAIL.
        for (int i = 0; i <= maxAttempts; i++) {
            try {
                Signature sig = Signature.getInstance(config.signatureAlgorithm);
                sig.initVerify(result.data.getPublic());
                sig.update(data);
                boolean ok = sig.verify(signature);
                return TeeResult.okWith(TeeStage.VERIFY_SIGN, ok, System.currentTimeMillis() - time, config.keyPairAlias, VERIFY_SUCCESS, i);
            } catch (Exception e) {
                lastException = e;
                logE("verify error attempt", e);
                keyPairCache.remove(config.keyPairAlias);
                sleepBackoff();
            }
        }
        return TeeResult.failWith(TeeStage.VERIFY_SIGN, ErrorCode.VERIFY_ERROR, "verify error: " + lastException, System.currentTimeMillis() - time, config.keyPairAlias, VERIFY_FAIL);
    }

    /**
     * 基于HMAC密钥导出用于签名的素材
     *
     * @param data 原始数据
     * @return TeeResult<byte[]> 导出结果
     */
    public TeeResult<byte[]> secretDerivationAndSign(@NonNull String methodName, @NonNull byte[] data) {
        // With no external key, the HMAC key comes from secretKeyCache, the KeyStore, or fresh
        // generation.
        return secretDerivationAndSign(methodName, data, null);
    }

    /**
     * The output is the MAC of data under the secret key using config.hmacAlgorithm; no asymmetric
     * key is involved. The key-loading result is recorded first, then the final HMAC result. The
     * report in finally runs for every outcome but is sampled.
     */
    public TeeResult<byte[]> secretDerivationAndSign(@NonNull String methodName, @NonNull byte[] data, @Nullable javax.crypto.SecretKey secretKey) {
        long time = System.currentTimeMillis();
        try {
            TeeResult<SecretKey> derivaResult = obtainHmacKey(secretKey);
            recordMethodStage(M_SecretDerivationAndSign, derivaResult);
            if (derivaResult.errorCode != 0 || derivaResult.data == null) {
                // A key failure keeps the loader's stage, code, retry count and key source, but is
                // labelled with hmacKeyAlias and SECRET_DERIVE_FAIL.
                return TeeResult.failWith(derivaResult.stage, derivaResult.errorCode, derivaResult.errorMsg, System.currentTimeMillis() - time, config.hmacKeyAlias, SECRET_DERIVE_FAIL, derivaResult.retryCount, derivaResult.keySource);
            }

            SecretKey hmac = derivaResult.data;
            Exception lastException = null;
            int maxAttempts = Math.max(1, config.maxAttempts);
            // A new Mac is created for each try. Unlike the signing paths, a failed try does not
            // evict the key from its cache.
            for (int i = 0; i <= maxAttempts; i++) {
                try {
                    Mac mac = Mac.getInstance(config.hmacAlgorithm);
                    mac.init(hmac);
                    byte[] out = mac.doFinal(data);
                    TeeResult<byte[]> successResult = TeeResult.okWith(TeeStage.DERIVE_SIGN, out, System.currentTimeMillis() - time, config.hmacKeyAlias, SECRET_DERIVE_SUCCESS, i);
                    recordMethodStage(M_SecretDerivationAndSign, successResult);
                    return successResult;
                } catch (Exception e) {
                    lastException = e;
                    logE("hmac error attempt", e);
                    sleepBackoff();
                }
            }
            TeeResult<byte[]> failResult = TeeResult.failWith(TeeStage.DERIVE_SIGN, ErrorCode.HMAC_ERROR, "hmac error: " + lastException, System.currentTimeMillis() - time, config.hmacKeyAlias, SECRET_DERIVE_FAIL);
            recordMethodStage(M_SecretDerivationAndSign, failResult);
            return failResult;
        } finally {
            // Only this report is sampled. With sampleRate 25, about a quarter of calls report. A
            // skipped report does not call clearMethodStages for this key.
            reportByMethod(M_SecretDerivationAndSign, methodName, true);
        }
    }

    /**
     * 检查当前TEE公钥是否和本地保存的一致
     *
     * @return TeeResult<String> 检查结果
     */
    public TeeResult<String> comparePublicKeyWithLocal(@NonNull String methodName) {
       // Without an external key the preferences baseline is used, and an earlier equal result may
       // be returned from the cache.
       return comparePublicKeyWithLocal(methodName,null );
    }

    /**
     * The baseline is the given key if there is one, otherwise the shared per-alias baseline. With
     * no baseline, the current key is loaded or created and returned, and that load writes the
     * future baseline to preferences. On success the data is the Base64 form of the current public
     * key.
     */
    public TeeResult<String> comparePublicKeyWithLocal(@NonNull String methodName, @Nullable PublicKey publicKey) {
        boolean external = publicKey != null;

        // 如果不是外部传入的，才读缓存
        if (!external) {
            // A hit here returns before the try block, so nothing is recorded or reported for it.
            TeeResult<String> cached = GLOBAL_COMPARE_RESULT_CACHE.get(config.keyPairAlias);
            if (cached != null) return cached;
        }

        // The cache is checked again under the lock because another thread may have stored an
        // equal result while this one waited.
        synchronized (GLOBAL_COMPARE_LOCK) {
            // 再查一次缓存
            if (!external) {
                TeeResult<String> cached = GLOBAL_COMPARE_RESULT_CACHE.get(config.keyPairAlias);
                if (cached != null) return cached;
            }

            long time = System.currentTimeMillis();

            try {
                // 1. 获取 basePublic
                if (BASE_PUBLIC_CACHE.get(config.keyPairAlias) == null) {
                    byte[] fromSp = getPublicKeyFromSp();
                    if (fromSp != null) BASE_PUBLIC_CACHE.put(config.keyPairAlias, fromSp);
                }

                // ✅ 优先使用外部传入的 publicKey 作为对比公钥
                if (external) {
                    // The external key replaces the shared baseline for this alias, so later calls
                    // without a key also compare against it.
                    BASE_PUBLIC_CACHE.put(config.keyPairAlias, publicKey.getEncoded());
                }

                byte[] baseBytes = BASE_PUBLIC_CACHE.get(config.keyPairAlias);
                // DISK is chosen whenever this call had no external key, even if the in-memory
                // baseline came from an earlier external key.
                KeySource keySource = external ? KeySource.EXTERNAL : (baseBytes != null ? KeySource.DISK : null);

                // A null or zero-length baseline takes the first-time branch below.
                if (baseBytes != null && baseBytes.length != 0) {
                    // The baseline is recorded as a LOAD_KEYPAIR stage before the current key is
                    // loaded, so it comes ahead of the comparison result.
                    recordMethodStage(M_ComparePublicKeyWithLocal,
                            TeeResult.okWith(
                                    TeeStage.LOAD_KEYPAIR,
                                    toBase64(baseBytes),
                                    System.currentTimeMillis() - time,
                                    config.keyPairAlias,
                                    KEYPAIR_SUCCESS,
                                    keySource
                            )
                    );

                    // 2. 加载或生成当前秘钥
                    TeeResult<KeyPair> result = getKeyPairAndSave();

                    if (result.errorCode == 0 && result.data != null && result.data.getPublic() != null) {
                        byte[] currentBytes = result.data.getPublic().getEncoded();
                        // The encoded forms are compared byte for byte; for public keys these are
                        // normally X.509 SubjectPublicKeyInfo bytes. A pair regenerated under the
                        // alias therefore gives NOT_EQUAL. Both outcomes use okWith with errorCode
                        // 0 and differ only in result type.
                        boolean equal = Arrays.equals(currentBytes, baseBytes);

                        TeeResult<String> finalResult;
                        String base64Key = toBase64(currentBytes);

                        if (!equal) {
                            finalResult = TeeResult.okWith(
                                    TeeStage.PUBLIC_COMPARE,
                                    base64Key,
                                    System.currentTimeMillis() - time,
                                    config.keyPairAlias,
                                    PUB_COMPARE_NOT_EQUAL,
                                    result.retryCount,
                                    keySource
                            );
                        } else {
                            finalResult = TeeResult.okWith(
                                    TeeStage.PUBLIC_COMPARE,
                                    base64Key,
                                    System.currentTimeMillis() - time,
                                    config.keyPairAlias,
                                    PUB_COMPARE_EQUAL,
                                    result.retryCount,
                                    keySource
                            );
                        }

                        recordMethodStage(M_ComparePublicKeyWithLocal, finalResult);

                        // 只有当【不是外部传入】  并且 【结果一致】 才缓存
                        if (!external && equal) {
                            GLOBAL_COMPARE_RESULT_CACHE.put(config.keyPairAlias, finalResult);
                        }

                        return finalResult;
                    } else {
                        // Key loading failed. The result is labelled PUBLIC_COMPARE but carries
                        // the loader's code, message, type and key source.
                        TeeResult<String> failResult = TeeResult.failWith(
                                TeeStage.PUBLIC_COMPARE,
                                result.errorCode,
                                result.errorMsg,
                                System.currentTimeMillis() - time,
                                config.keyPairAlias,
                                result.result,
                                result.retryCount,
                                result.keySource
                        );
                        recordMethodStage(M_ComparePublicKeyWithLocal, result);
                        return failResult;
                    }

                } else {
                    // 第一次获取，直接生成
                    TeeResult<KeyPair> result = getKeyPairAndSave();
                    // Nothing is compared or cached on this path. A pair loaded from the KeyStore
                    // was just written to preferences. A pair served from keyPairCache was written
                    // when it was first loaded, provided a store was configured.
                    recordMethodStage(M_ComparePublicKeyWithLocal, result);

                    if (result.errorCode == 0 && result.data != null && result.data.getPublic() != null) {
                        String base64Key = toBase64(result.data.getPublic().getEncoded());

                        // The stage and type are those of the key load, for example LOAD_KEYPAIR
                        // with KEYPAIR_NEW, not a PUBLIC_COMPARE type.
                        return TeeResult.okWith(
                                result.stage,
                                base64Key,
                                System.currentTimeMillis() - time,
                                config.keyPairAlias,
                                result.result,
                                result.retryCount,
                                result.keySource
                        );
                    } else {
                        return TeeResult.failWith(
                                result.stage,
                                result.errorCode,
                                result.errorMsg,
                                System.currentTimeMillis() - time,
                                config.keyPairAlias,
                                result.result,
                                result.retryCount,
                                result.keySource
                        );
                    }
                }

            } catch (Exception e) {
                // Any exception escaping the steps above, including from the external key, ends
                // here with KEYSTORE_ERROR and type PUB_COMPARE_NOT_EQUAL.
                logE("isCurrentPublicKeySameAs error", e);
                TeeResult<String> error = TeeResult.failWith(
                        TeeStage.PUBLIC_COMPARE,
                        ErrorCode.KEYSTORE_ERROR,
                        "isCurrentPublicKeySameAs error: " + e,
                        System.currentTimeMillis() - time,
                        config.keyPairAlias,
                        PUB_COMPARE_NOT_EQUAL
                );
                recordMethodStage(M_ComparePublicKeyWithLocal, error);
                return error;
            } finally {
                // This runs for every path through the try, without sampling.
                reportByMethod(M_ComparePublicKeyWithLocal, methodName);
            }
        }
    }


    private void reportByMethod(@NonNull String methodName, @NonNull String caller) {
        reportByMethod(methodName, caller, false);
    }

    /**
     * Sends one event built from the caller and method key, then clears that key's stages. Nothing
     * is sent without a TractEvent, and with checkRate set shouldReport must also agree. If
     * anything throws, the event is dropped and the stages are left uncleared.
     */
    private void reportByMethod(@NonNull String methodName, @NonNull String caller, boolean checkRate) {
        if (config.tractEvent == null) return;
        if (checkRate && !shouldReport()) return;
        try {

            config.tractEvent.onEvent(monitor.getEventName(),
                    monitor.getMethodParams(caller, config.keyPairAlias, methodName));

            monitor.clearMethodStages(methodName);
        } catch (Throwable t) {
            // 事件上报失败，避免打断主流程
        }
    }


    private boolean shouldReport() {
        // sampleRate acts as a percentage because nextInt(100) returns 0 to 99. A rate of 0 never
        // reports, 100 or more always reports, and 10 reports about one call in ten.
        return random.nextInt(100) < config.sampleRate;
    }


    /**
     * Without a TractEvent nothing could be reported, so stages are not collected at all.
     */
    private void recordMethodStage(@NonNull String methodName, @NonNull TeeResult<?> result) {
        if (config.tractEvent == null) return;
        monitor.recordMethodStage(methodName, result);
    }

    /**
     * Base64 转换
     */
    private String toBase64(byte[] data) {
        // Base64.DEFAULT inserts line breaks. Every decoder in this class uses the same flag, so
        // stored strings round-trip.
        if (data == null) return null;
        return Base64.encodeToString(data, Base64.DEFAULT);
    }



    /**
     * 保存公钥
     */
    private void savePublicKeyToSp(@Nullable PublicKey key) {
        // Nothing is written without a key or a store. The stored text is the Base64 of the key's
        // encoded bytes, the form that parsePublicKeyFromBase64 reads.
        if (key == null || config.sp == null) {
            return;
        }
        try {
            String publicString = toBase64(key.getEncoded());
            config.sp.edit().putString(sp_public_name, publicString).apply();
        } catch (Exception e) {
            logE("savePublicKeyToSp error", e);
        }
    }


    /**
     * 清除公钥
     */
    private void clearSpPublicKey() {
        // A null config.sp makes this call throw NullPointerException, which the catch logs like
        // any other failure.
        try {
            config.sp.edit().remove(sp_public_name).apply();
        } catch (Exception e) {
            logE("clearSpPublicKey error", e);
        }
    }

    @Nullable
    private byte[] getPublicKeyFromSp() {
        if (config.sp == null) {
            return null;
        }
        // Returns null when there is no saved value or the text does not decode; Base64.decode
        // throws IllegalArgumentException on bad input, and the catch turns that into null.
        try {
            String base64PublicKey =config.sp.getString(sp_public_name, null);
            if (base64PublicKey != null) {
                return Base64.decode(base64PublicKey, Base64.DEFAULT);
            }
        } catch (Exception e) {
            logE("getPublicKeyFromSp error", e);
            return null;
        }
        return null;
    }


    /**
     * 检查当前计算的签名是否和本地保存的一致
     *
     * @return TeeResult<Boolean> 检查结果
     */
    public TeeResult<Boolean> compareSignWithLocal(@NonNull String methodName, @NonNull byte[] data) {
        // This check is outside the try, so a hit returns without reporting. The second check,
        // under the lock, is inside the try, so a hit there is still reported by finally.
        TeeResult<Boolean> cached = GLOBAL_SIGN_COMPARE_RESULT_CACHE.get(config.keyPairAlias);
        if (cached != null) {
            return cached;
        }

        try {
            synchronized (GLOBAL_SIGN_COMPARE_LOCK) {
                TeeResult<Boolean> cached2 = GLOBAL_SIGN_COMPARE_RESULT_CACHE.get(config.keyPairAlias);
                if (cached2 != null) {
                    return cached2;
                }
                long time = System.currentTimeMillis();

            // The stored signature is from an earlier call. It counts as equal when it verifies
            // with the current public key over the same data.
            byte[] baseSign = getSignatureFromSp();
            if (baseSign != null && baseSign.length != 0) {
                // 当前计算签名
                TeeResult<byte[]> result = sign(data);

                if (result.errorCode == 0 && result.data != null) {
                    // The fresh signature only shows that the pair loads and signs; its bytes are
                    // never compared. Verification of the saved signature decides equality, using
                    // the pair that sign just cached.
                    TeeResult<Boolean> verified = verify(M_CompareSignWithLocal, data, baseSign);
                    // A verify failure with a non-zero errorCode counts as not equal, the same as
                    // a signature that does not verify.
                    boolean equal = verified.errorCode == 0 && Boolean.TRUE.equals(verified.data);
                    TeeResult<Boolean> success;
                    if (!equal) {
                        // With the saved signature cleared, the next call takes the first-time
                        // branch and saves a signature made with the current key. That signature
                        // is checked on the call after.
                        clearSpSign();
                        success = TeeResult.okWith(TeeStage.SIGN_COMPARE, false, System.currentTimeMillis() - time, config.keyPairAlias, SIGN_NOT_EQUAL);
                    } else {
                        success = TeeResult.okWith(TeeStage.SIGN_COMPARE, equal, System.currentTimeMillis() - time, config.keyPairAlias, SIGN_EQUAL);
                    }

                    // Only a match is cached, and from then on every non-cached path is skipped
                    // and this same result object is returned for the alias.
                    if (equal) {
                       GLOBAL_SIGN_COMPARE_RESULT_CACHE.put(config.keyPairAlias, success);
                    }

                    recordMethodStage(M_CompareSignWithLocal, success);

                    return success;
                } else {
                    TeeResult<Boolean> fail = TeeResult.failWith(result.stage, result.errorCode, result.errorMsg, System.currentTimeMillis() - time, config.keyPairAlias, result.result, result.retryCount, result.keySource);
                    recordMethodStage(M_CompareSignWithLocal, fail);
                    return fail;
                }
            } else {
                //第一次保存签名
                TeeResult<byte[]> result = sign(data);
                // The sign result is recorded before saving. The call returns true with the sign
                // stage and type and is not cached, so the next call verifies what was saved here.
                recordMethodStage(M_CompareSignWithLocal, result);
                if (result.errorCode == 0 && result.data != null) {
                    saveSignatureToSp(result.data);
                    return TeeResult.okWith(result.stage, true, System.currentTimeMillis() - time, config.keyPairAlias, result.result, result.retryCount, result.keySource);
                } else {
                    return TeeResult.failWith(result.stage, result.errorCode, result.errorMsg, System.currentTimeMillis() - time, config.keyPairAlias, result.result, result.retryCount);
                }
            }
            }
        } finally {
            reportByMethod(M_CompareSignWithLocal, methodName);
        }
    }

    /**
     * 保存签名
     */
    private void saveSignatureToSp(@Nullable byte[] sign) {
        // Nothing is written for a null signature or a missing store. getSignatureFromSp decodes
        // this text on the next call.
        if (sign == null || config.sp == null) {
            return;
        }
        try {
            String signString = toBase64(sign);
            config.sp.edit().putString(sp_sign_name, signString).apply();
        } catch (Exception e) {
            logE("saveSignatureToSp error", e);
        }
    }

    /**
     * 清除签名
     */
    private void clearSpSign() {
        // As with clearSpPublicKey, a null config.sp throws NullPointerException, which is caught
        // and logged.
        try {
            config.sp.edit().remove(sp_sign_name).apply();
        } catch (Exception e) {
            logE("clearSpSign error", e);
        }
    }

    @Nullable
    private byte[] getSignatureFromSp() {
        if (config.sp == null) {
            return null;
        }
        // The decoding rules match getPublicKeyFromSp. Text that does not decode gives null, which
        // compareSignWithLocal treats as a first call.
        try {
            String base64Sign = config.sp.getString(sp_sign_name, null);
            if (base64Sign != null) {
                return Base64.decode(base64Sign, Base64.DEFAULT);
            }
        } catch (Exception e) {
            logE("getSignatureFromSp error", e);
            return null;
        }
        return null;
    }


    private KeyStore getKeyStore() throws Exception {
        // A new KeyStore object is created and loaded on each call. load(null) initialises
        // providers such as AndroidKeyStore, which need no stream or password.
        KeyStore ks = KeyStore.getInstance(config.keyStoreProvider);
        ks.load(null);
        return ks;
    }



    /**
     * 分别加载公钥与私钥并组装成 KeyPair
     */
    private KeyPair loadKeyPairSeparated(boolean fromPubToPub, String keyPairAlias) throws Exception {
        // With fromPubToPub true, both halves come from keyPairAlias. Otherwise the private key
        // comes from keyPairAlias and the public key from config.keyPairAlias's certificate. The
        // result is null if either half is missing, and the boolean result is only logged.
        if (keyPairAlias == null) {
            return null;
        }
        logD("loadKeyPairSeparated# start....");
        KeyStore ks = getKeyStore();
        PublicKey pubKey = null;
        PrivateKey privKey = null;
        boolean result;
        KeyPair newPair = null;

        if (fromPubToPub) {
            // 公钥与私钥都从传入的 alias 读取
            Certificate cert = ks.getCertificate(keyPairAlias);
            if (cert != null) pubKey = cert.getPublicKey();
            privKey = (PrivateKey) ks.getKey(keyPairAlias, null);

            result = privKey != null && pubKey != null;
            logD("loadKeyPairSeparated# swap keypair result?" + result);
        } else {
            // 私钥从传入的 alias 读取，公钥从配置的 alias 读取
            privKey = (PrivateKey) ks.getKey(keyPairAlias, null);
            Certificate cert = ks.getCertificate(config.keyPairAlias);
            if (cert != null) pubKey = cert.getPublicKey();

            result = privKey != null && pubKey != null;
            logD("loadKeyPairSeparated# keypair result?" + result);
        }

        if (pubKey != null && privKey != null) {
            newPair = new KeyPair(pubKey, privKey);
        }

        return newPair;
    }

    private void sleepBackoff() {
        // A negative backoff counts as 0, which skips sleeping. Each retry loop sleeps after every
        // failed try, including the last. With maxAttempts 2 and 500 ms, a full failure blocks for
        // 3 × 500 ms = 1.5 s. An interrupt only ends the sleep early.
        long sleepMs = Math.max(0, config.retryBackoffMs);
        if (sleepMs > 0) {
            try {
                Thread.sleep(sleepMs);
            } catch (InterruptedException ignored) {
            }
        }
    }

    // KeyStore 预处理修复结果缓存
    private static volatile Boolean KEYSTORE_FIX_RESULT = null;
    /**
     * KEYSTORE_FIX_RESULT stays null until the first precheck and then holds the answer for the
     * process. It is volatile, so the unlocked read sees a value set under this lock.
     */
    private static final Object KEYSTORE_FIX_LOCK = new Object();

    /**
     * Probes once per process whether a KeyStore can be created and loaded, using double-checked
     * locking. When config.enableKeyStoreFix is off, true is cached without probing.
     */
    @SuppressLint("PrivateApi")
    private boolean precheckKeyStore() {
        if (KEYSTORE_FIX_RESULT != null) return KEYSTORE_FIX_RESULT;
        if (!config.enableKeyStoreFix) {
            KEYSTORE_FIX_RESULT = true;
            return true;
        }
        synchronized (KEYSTORE_FIX_LOCK) {
            if (KEYSTORE_FIX_RESULT != null) return KEYSTORE_FIX_RESULT;
            try {
                // 轻量探测：创建/读取 keystore
                getKeyStore();
                KEYSTORE_FIX_RESULT = true;
                return true;
            } catch (Throwable t) {
                // 失败则返回 false 并缓存
                try {
                    // On failure, and only when a context is configured, reflection writes that
                    // context into the mInitialApplication field of the current
                    // android.app.ActivityThread. Reflection errors are ignored. False is still
                    // cached, so this process never probes again.
                    if (config.context != null) {
                        // 通过反射将 context 注入 ActivityThread.mInitialApplication
                        Class<?> at = Class.forName("android.app.ActivityThread");
                        Object mCurrentActivityThread = at.getDeclaredMethod("currentActivityThread").invoke(null);
                        Field mInitialApplication = at.getDeclaredField("mInitialApplication");
                        mInitialApplication.setAccessible(true);
                        mInitialApplication.set(mCurrentActivityThread, config.context);
                    }
                } catch (Exception ignored) {
                }
                KEYSTORE_FIX_RESULT = false;
                return false;
            }
        }
    }

    /**
     * Reverses the stored public-key form: Base64 text of X.509-encoded bytes, as produced by
     * toBase64(key.getEncoded()). Empty input or any decoding or key-spec error gives null.
     * config.keyPairAlgorithm must match the key's algorithm for KeyFactory to accept it.
     */
    public PublicKey parsePublicKeyFromBase64(String base64PublicKey) {
        if (TextUtils.isEmpty(base64PublicKey)) {
            return null;
        }
        try {
            byte[] pubBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pubBytes);
            KeyFactory kf = KeyFactory.getInstance(config.keyPairAlgorithm);
            return kf.generatePublic(keySpec);
        } catch (Exception e) {
            logE("Failed to decode public key", e);
            return null;
        }
    }


    /**
     * 生成秘钥对并存入 KeyStore
     */
    private KeyPair generateKeyPair() throws Exception {
        // getKeyPairAndSave calls this with the configured alias after repeated failures. A null
        // alias throws, and that counts as one failed try there.
        if (config.keyPairAlias == null) {
            throw new IllegalStateException("keyPairAlias is null");
        }

        // 指定 provider
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(
                config.keyPairAlgorithm,
                config.keyStoreProvider
        );

        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                config.keyPairAlias,
                KeyProperties.PURPOSE_SIGN
        ).setDigests(KeyProperties.DIGEST_SHA256);

        // Without useP256Curve no curve is set, so the provider's default applies.
        if (config.useP256Curve) {
            // 优先使用 P-256
            builder.setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"));
        }

        // The certificate fields are fixed: the subject CN equals the alias, the serial number is
        // 1, and the validity window is constant.
        if (config.withCertAttrs) {
            builder.setCertificateSubject(new X500Principal("CN=" + config.keyPairAlias))
                    .setCertificateSerialNumber(BigInteger.ONE)
                    .setCertificateNotBefore(new Date(0L))
                    .setCertificateNotAfter(new Date(2461449600000L));
        }

        kpg.initialize(builder.build());
        logI("generateKeyPair: alias=" + config.keyPairAlias);
        return kpg.generateKeyPair();
    }

    /**
     * 基于 KeyStore 的 HMAC 密钥获取或创建 SecretKey。
     */
    private TeeResult<SecretKey> obtainHmacKey(@Nullable SecretKey externalSecretKey) {
        // The configuration is checked before anything else, so even an external key is refused
        // when hmacKeyAlias, hmacAlgorithm or keyStoreProvider is empty. After that the lookup
        // order is external key, secretKeyCache, then the KeyStore entry and generation under the
        // lock.
        long time = System.currentTimeMillis();
        if (TextUtils.isEmpty(config.hmacKeyAlias) || TextUtils.isEmpty(config.hmacAlgorithm) || TextUtils.isEmpty(config.keyStoreProvider)) {
            return TeeResult.failWith(TeeStage.DERIVE_LOAD_SECRET, ErrorCode.KEYSTORE_ERROR, "derivation# error, hmacKeyAlias or hmacAlgorithm null.", System.currentTimeMillis() - time, config.hmacKeyAlias, SECRET_DERIVE_FAIL);
        }

        // An external key is returned as is and is not cached.
        if (externalSecretKey != null) {
            return TeeResult.okWith(TeeStage.DERIVE_LOAD_SECRET, externalSecretKey, System.currentTimeMillis() - time, config.hmacKeyAlias, SECRET_DERIVE_SUCCESS, EXTERNAL);
        }

        SecretKey cached = secretKeyCache.get(config.hmacKeyAlias);
        if (cached != null) {
            return TeeResult.okWith(TeeStage.DERIVE_LOAD_SECRET, cached, System.currentTimeMillis() - time, config.hmacKeyAlias, SECRET_DERIVE_SUCCESS, MEMORY);
        }
        if (!ensureSupportedInternal()) {
            return TeeResult.failWith(TeeStage.DERIVE_LOAD_SECRET, ErrorCode.UNSUPPORTED, "TEE requires Android M (23+)", System.currentTimeMillis() - time, config.hmacKeyAlias, SECRET_DERIVE_FAIL);
        }

        synchronized (GLOBAL_DERVIE_LOCK) {
            try {
                SecretKey cachedAgain = secretKeyCache.get(config.hmacKeyAlias);
                if (cachedAgain != null) {
                    return TeeResult.okWith(TeeStage.DERIVE_LOAD_SECRET, cachedAgain, System.currentTimeMillis() - time, config.hmacKeyAlias, SECRET_DERIVE_SUCCESS, MEMORY);
                }

                KeyStore indexKeyStore = getKeyStore();

                if (indexKeyStore.containsAlias(config.hmacKeyAlias)) {
                    KeyStore.Entry entry = indexKeyStore.getEntry(config.hmacKeyAlias, null);
                    // An entry that is not a secret key, or one whose key is null, is logged and
                    // then replaced by a new key generated under the same alias.
                    if (entry instanceof KeyStore.SecretKeyEntry) {
                        SecretKey key = ((KeyStore.SecretKeyEntry) entry).getSecretKey();
                        if (key != null) {
                            secretKeyCache.put(config.hmacKeyAlias, key);
                            return TeeResult.okWith(TeeStage.DERIVE_LOAD_SECRET, key, System.currentTimeMillis() - time, config.hmacKeyAlias, SECRET_DERIVE_SUCCESS, ANDROID_KEYSTORE);
                        }
                    }
                    logW("obtainHmacKey: alias exists but not SecretKey, re-generating...");
                }

                KeyGenerator generator = KeyGenerator.getInstance(
                        config.hmacAlgorithm,
                        config.keyStoreProvider
                );
                // The spec requests a 256-bit key usable for signing and verifying with SHA-256.
                // config.hmacAlgorithm must be a KeyGenerator algorithm that the provider accepts
                // for this spec.
                KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                        config.hmacKeyAlias,
                        KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY
                ).setKeySize(256)
                        .setDigests(KeyProperties.DIGEST_SHA256)
                        .build();
                generator.init(spec);
                SecretKey secretKey = generator.generateKey();
                if (secretKey == null) {
                    return TeeResult.failWith(TeeStage.DERIVE_LOAD_SECRET, ErrorCode.SECRET_KEY_NOT_FOUND, "hmac key not found", System.currentTimeMillis() - time, config.hmacKeyAlias, SECRET_DERIVE_FAIL);
                }
                if (!(secretKey instanceof SecretKey)) {
                    secretKey = new SecretKeySpec(secretKey.getEncoded(), config.hmacAlgorithm);
                }
                // The key is cached here. With a persistent provider such as AndroidKeyStore,
                // later processes find it through the containsAlias path instead of generating it
                // again.
                secretKeyCache.put(config.hmacKeyAlias, secretKey);
                return TeeResult.okWith(TeeStage.DERIVE_LOAD_SECRET, secretKey, System.currentTimeMillis() - time, config.hmacKeyAlias, SECRET_DERIVE_SUCCESS, SYSTAM);
            } catch (Throwable ex) {
                secretKeyCache.remove(config.hmacKeyAlias);
                // Any Throwable, Errors included, becomes KEYSTORE_ERROR with the full stack trace
                // as its message. This method does not retry; the caller retries only the HMAC
                // computation.
                return TeeResult.failWith(TeeStage.DERIVE_LOAD_SECRET, ErrorCode.KEYSTORE_ERROR, "obtainHmacKey error: " + Log.getStackTraceString(ex), System.currentTimeMillis() - time, config.hmacKeyAlias, SECRET_DERIVE_FAIL);
            }
        }
    }

    /**
     * 内部日志输出
     */
    private void logD(String msg) {
        // All four log helpers forward to config.logger and do nothing when it is null.
        if (config.logger != null) {
            config.logger.d(TAG, msg);
        }
    }

    private void logI(String msg) {
        if (config.logger != null) {
            config.logger.i(TAG, msg);
        }
    }

    private void logW(String msg) {
        if (config.logger != null) {
            config.logger.w(TAG, msg);
        }
    }

    private void logE(String msg, @Nullable Throwable tr) {
        if (config.logger != null) {
            config.logger.e(TAG, msg, tr);
        }
    }

    /**
     * 检查当前系统是否支持 TEE
     *
     * @return true 支持 false 不支持
     */
    private boolean ensureSupportedInternal() {
        // Returns true for every device, so the UNSUPPORTED branches in getKeyPairAndSave and
        // obtainHmacKey are not taken.
        return true;
    }
}
