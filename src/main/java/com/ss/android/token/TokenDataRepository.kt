/*
 * Keeps the current token object and related values in memory and saves them to a multi-process
 * shared store, with an optional backup copy in a separate SharedPreferences file. In the main
 * process, loadData reads the store once at start-up, falling back to the backup when configured.
 * It then repairs the plain and encoded token fields to match the current configuration and caches
 * the result. The update methods change the cached object under lock and write it back through
 * saveToken. In other processes the getters and updaters defer to tokenObjectProviderHelper or
 * read the shared store directly, and initialize must run first because it sets the lateinit
 * fields these paths use.
 */
package com.ss.android.token

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import com.bytedance.sdk.account.api.IBDAccount
import com.bytedance.sdk.account.devicetransfer.AccountDeviceTransferManager
import com.bytedance.sdk.account.log.AccountLog
import com.bytedance.sdk.account.monitor.AccountMonitorUtil
import com.bytedance.sdk.account.settings.AccountHostSettingsManager
import com.bytedance.sdk.account.settings.common.CommonConfigManager
import com.bytedance.sdk.account.utils.Lazy
import com.bytedance.sdk.account.utils.isNotNullOrEmpty
import com.bytedance.sdk.account.utils.toMaskedString
import kotlin.jvm.JvmStatic
import org.json.JSONObject

internal object TokenDataRepository {

    /**
     * Guards tokenObject and the stored fields so that building, saving and hashing a new token
     * happen as one step; the delayed check runnable also takes it while reading the store back.
     */
    private val lock = Any()

    /**
     * Recomputed by isTokenValid after each main-process update and after loadData; the
     * non-main-process update paths here do not change it.
     */
    @Volatile
    var isTokenValid = false
    /**
     * Used to open the backup preferences file.
     */
    @Volatile
    lateinit var context: Context
    /**
     * Shared store read by non-main-process getters and written by every save path; set in
     * initialize.
     */
    lateinit var multiProcessShared: AuthTokenMultiProcessSharedProvider.MultiProcessShared
    /**
     * Chooses between the in-memory copies (true) and the helper or shared-store path (false) in
     * most public methods.
     */
    @Volatile
    var isMainProcess: Boolean = false
    /**
     * Wall-clock milliseconds of the last save that changed the plain token; loadData also reads
     * it from the store.
     */
    @Volatile
    private var tokenTimestamp: Long = 0

    /**
     * Replaced as a whole by the update methods and loadData, and main-process readers get this
     * reference directly; its hash is set right after it is assigned.
     */
    @Volatile
    private var tokenObject = TokenObject()

    lateinit var accountManager: Lazy<IBDAccount>
    @Volatile
    private var mfaToken = ""

    /**
     * Set only by loadData from the store; saveToken writes the key to the store but does not
     * update this field.
     */
    @Volatile
    private var mDeviceTransferTeePubKey: String = ""

    fun getDeviceTransferTeePubKey(): String = mDeviceTransferTeePubKey

    /**
     * Loaded from the first_beat flag, which defaults to true when absent.
     */
    @Volatile
    private var mIsFirstRequestToken: Boolean = false

    /**
     * Store key for the token's tlb tag, written to both the main and the backup store.
     */
    const val SP_KEY_TOKEN_TLB_TAG = "token_tlb_tag"
    private const val SP_KEY_IS_LOGIN = "is_login"

    // 标准pub key存储
    private const val SP_KEY_DEVICE_TRANSFER_TEE_PUB_KEY = "device_transfer_tee_pub_key"

    /**
     * Set to the current token by saveLastToken and to an empty string by clearLastToken; null
     * until loadData or one of those runs.
     */
    @Volatile
    private var mLastSameUserToken: String? = null

    @Volatile
    lateinit var tokenObjectProviderHelper: TokenObjectProviderHelper
    /**
     * Most recently scheduled store check; only the runnable held here may report, and older ones
     * return when they see a different value.
     */
    @Volatile
    private var delayCheckSpRunnable: Runnable? = null
    /**
     * Posts delayed store checks to the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Milliseconds spent in loadData's locked read, kept for logging.
     */
    var loadTokenDuration = 0L

    /**
     * The main process returns the cached value; other processes read the shared store, which
     * gives an empty string when the key is missing.
     */
    fun getMFAToken(): String {
        return if (isMainProcess) {
            mfaToken
        } else {
            multiProcessShared.getString(TokenConstants.MFA_TOKEN, "")
        }
    }

    fun getTokenObject(): TokenObject {
        return if (isMainProcess) {
            tokenObject
        } else {
            tokenObjectProviderHelper.getTokenObject()
        }
    }

    /**
     * These readers all go through getTokenObject, so they follow the same process split.
     */
    fun getToken(): String {
        return getTokenObject().token
    }

    fun getTsSign(): String {
        return getTokenObject().tsSign
    }

    fun getTokenHash(): String {
        return getTokenObject().getTokenHash()
    }

    fun getLastSameUserToken(): String? {
        return if (isMainProcess) {
            mLastSameUserToken
        } else {
            tokenObjectProviderHelper.getLastSameUserToken()
        }
    }

    /**
     * In other processes this reads the stored timestamp key, which gives 0 if no save ever set
     * it.
     */
    fun getTokenTimestamp(): Long {
        return if (isMainProcess) {
            tokenTimestamp
        } else {
            multiProcessShared.getLong("x-tt-token-timestamp", 0)
        }
    }

    /**
     * Must be called before any other member, since context, multiProcessShared and accountManager
     * are lateinit. tokenObjectProviderHelper is created only for non-main processes, and only the
     * non-main branches read it.
     */
    fun initialize(
        multiProcessShared: AuthTokenMultiProcessSharedProvider.MultiProcessShared,
        sIsMainProcess: Boolean,
        context: Context,
        accountManager: Lazy<IBDAccount>
    ) {
        this.multiProcessShared = multiProcessShared
        isMainProcess = sIsMainProcess
        this.context = context
        this.accountManager = accountManager
        if (!isMainProcess) {
            tokenObjectProviderHelper = TokenObjectProviderHelper(context)
        }

    }

    /**
     * Replaces the whole token object. In the main process the new object may gain an encoded
     * token, is saved, and is then hashed, all under the lock, so concurrent updates run one after
     * another.
     */
    fun updateTokenObject(
        scene: String,
        newTokenObject: TokenObject,
        editor: AuthTokenMultiProcessSharedProvider.Editor?
    ) {
        AccountLog.i(
            "TokenFactory",
            "updateTokenObject begin, scene: " + scene + ", " + newTokenObject.getLoggableString() + ", isMainProcess: " + isMainProcess
        )

        if (isMainProcess) {
            var logTagEnableEncrypt = false
            var logTagClosePlainText = false
            var logTagCleanPlainText = false

            // The config flags are read inside the lock so that the stored form matches the flags
            // used for this exact write.
            synchronized(lock) {
                logTagEnableEncrypt = CommonConfigManager.isTokenStandardizeEnableEncryption()
                logTagClosePlainText = CommonConfigManager.isTokenStandardizeClosePlainText()

                if (logTagEnableEncrypt) {
                    // Mutates newTokenObject, which also becomes the in-memory object. The encoded
                    // field is filled only when the plain token is non-empty and no encoded value
                    // is set yet.
                    generateEncryptToken(newTokenObject)
                    if (logTagClosePlainText) {
                        if (!newTokenObject.getTokenEncrypted().isNullOrEmpty()) {
                            // 标准化配置关闭明文 且 已经加密，可以清理明文
                            logTagCleanPlainText = true
                        }
                    }
                }

                // 可以清理明文时，本地只存储加密后的tokenobject，不存储明文token
                val objectToSaveLocally: TokenObject = if (logTagCleanPlainText) {
                    // A copy with an empty plain token, so the store keeps only the encoded form
                    // while memory keeps the plain token.
                    TokenObject("", newTokenObject.tsSign,
                        newTokenObject.attestTsSign,
                        newTokenObject.trackData,
                        newTokenObject.tokenTlbTag,
                        newTokenObject.isLogin
                    ).also {
                        it.setTokenEncrypted(newTokenObject.getTokenEncrypted())
                    }
                } else {
                    // 不清理明文，原样存储
                    newTokenObject
                }

                // Captured before the swap so that saveToken refreshes the timestamp only when the
                // plain token really changed; an old "a" and a new "a" leave tokenTimestamp
                // unchanged.
                val oldToken = tokenObject.token
                tokenObject = newTokenObject

                // saveToken takes the lock again, which does not block because JVM monitors are
                // reentrant. When a caller editor is passed, the main edits are left for the
                // caller to apply.
                saveToken(scene, objectToSaveLocally, oldToken != tokenObject.token, editor)
                // saveToken does not store the hash; it exists only on the in-memory object.
                generateTokenHash(tokenObject)
            }
            // Evaluated outside the lock against the object just assigned.
            isTokenValid = isTokenValid(tokenObject.token)
            AccountLog.i(
                "TokenFactory",
                "updateTokenObject end, scene: " + scene + tokenObject.getLoggableString() +
                        " isTokenValid: " + isTokenValid + "logTagEnableEncrypt: " +
                        logTagEnableEncrypt + ", logTagClosePlainText: " + logTagClosePlainText + ", logTagCleanPlainText: " + logTagCleanPlainText
            )
        } else {
            // Other processes pass the object to the helper unchanged; no encoding or local save
            // happens here.
            tokenObjectProviderHelper.setTokenObject(newTokenObject)
        }
    }

    /**
     * Same flow as the overload above, but the new object is merged from the current one and the
     * updater inside the lock. Fields the updater leaves alone therefore keep their current
     * values, even if another update ran just before.
     */
    fun updateTokenObject(scene: String, updater: TokenObjectUpdater, editor: AuthTokenMultiProcessSharedProvider.Editor?) {
        AccountLog.i(
            "TokenFactory",
            "updateTokenObjectByBuilder begin, scene: " + scene + ", isMainProcess: " + isMainProcess
        )

        if (isMainProcess) {
            var logTagEnableEncrypt = false
            var logTagClosePlainText = false
            var logTagCleanPlainText = false

            synchronized(lock) {
                // resolve receives the current object, so the updater can base its values on it.
                val actualBuilder = updater.resolve(tokenObject)
                val newTokenObject: TokenObject = buildMergedTokenObject(tokenObject, actualBuilder)

                logTagEnableEncrypt = CommonConfigManager.isTokenStandardizeEnableEncryption()
                logTagClosePlainText = CommonConfigManager.isTokenStandardizeClosePlainText()

                if (logTagEnableEncrypt) {
                    generateEncryptToken(newTokenObject)
                    if (logTagClosePlainText) {
                        if (!newTokenObject.getTokenEncrypted().isNullOrEmpty()) {
                            // 标准化配置关闭明文 且 已经加密，可以清理明文
                            logTagCleanPlainText = true
                        }
                    }
                }

                // 可以清理明文时，本地只存储加密后的tokenobject，不存储明文token
                val objectToSaveLocally: TokenObject = if (logTagCleanPlainText) {
                    TokenObject("", newTokenObject.tsSign,
                        newTokenObject.attestTsSign,
                        newTokenObject.trackData,
                        newTokenObject.tokenTlbTag,
                        newTokenObject.isLogin
                    ).also {
                        it.setTokenEncrypted(newTokenObject.getTokenEncrypted())
                    }
                } else {
                    // 不清理明文，原样存储
                    newTokenObject
                }

                val oldToken = tokenObject.token
                tokenObject = newTokenObject

                saveToken(scene, objectToSaveLocally, oldToken != tokenObject.token, editor)
                generateTokenHash(tokenObject)
            }

            isTokenValid = isTokenValid(tokenObject.token)
            AccountLog.i(
                "TokenFactory",
                "updateTokenObject" +
                        "ByBuilder end, scene: " + scene + tokenObject.getLoggableString() +
                        " isTokenValid: " + isTokenValid + "logTagEnableEncrypt: " +
                        logTagEnableEncrypt + ", logTagClosePlainText: " + logTagClosePlainText + ", logTagCleanPlainText: " + logTagCleanPlainText
            )
        } else {
            // Other processes pass the updater itself, not a merged object, to the helper.
            tokenObjectProviderHelper.updateTokenObject(updater)
        }
    }

    /**
     * Builds each field from the updater when the updater marks it for update, otherwise from
     * base; a null string becomes "" and a null isLogin becomes -1. For example, with base token
     * "t1" and an updater that sets only token "t2", the result keeps base tsSign and tag but gets
     * an empty encoded token and hash.
     */
    fun buildMergedTokenObject(base: TokenObject, updater: TokenObjectUpdater): TokenObject {
        // True only when the token is marked for update and the new value, with null read as "",
        // differs from base. Setting the same token again keeps the old encoded value and hash.
        val tokenUpdated = if (updater.shouldUpdateToken()) {
            (if (updater.token != null) updater.token else "") != base.token
        } else false

        val token = if (updater.shouldUpdateToken()) {
            if (updater.token != null) updater.token else ""
        } else base.token

        val tsSign = if (updater.shouldUpdateTsSign()) {
            if (updater.tsSign != null) updater.tsSign else ""
        } else base.tsSign

        val attestTsSign = if (updater.shouldUpdateAttestTsSign()) {
            if (updater.attestTsSign != null) updater.attestTsSign else ""
        } else base.attestTsSign

        // Track data is copied as is, null included, unlike the string fields.
        val ticketTrackData = if (updater.shouldUpdateTrackData()) updater.trackData else base.trackData

        val tokenTlbTag = if (updater.shouldUpdateTokenTlbTag()) {
            if (updater.tokenTlbTag != null) updater.tokenTlbTag else ""
        } else base.tokenTlbTag

        val isLogin = if (updater.shouldUpdateIsLogin()) {
            if (updater.isLogin != null) updater.isLogin else -1
        } else base.isLogin

        val newObject = TokenObject(token, tsSign, attestTsSign, ticketTrackData, tokenTlbTag, isLogin)

        // tokenObject 明文加密储存
        // 1. 如果设置新的加密token，更新加密token
        // 2. 如果不设置新的加密token
        // | 2.1 明文token发生变化，清空加密token
        // | 2.2 明文token未发生变化，沿用原加密token
        val tokenEncrypted = if (updater.shouldUpdateTokenEncrypted()) {
            updater.tokenEncrypted
        } else {
            if (tokenUpdated) "" else base.getTokenEncrypted()
        }

        // Same rule as for the encoded token: an explicit hash wins, otherwise a changed token
        // clears it, otherwise the base hash is kept.
        val tokenHash = if (updater.shouldUpdateTokenHash()) {
            updater.tokenHash
        } else {
            if (tokenUpdated) "" else base.getTokenHash()
        }

        newObject.setTokenEncrypted(tokenEncrypted)
        newObject.setTokenHash(tokenHash)

        return newObject
    }

    // saveToken is for main process only
    // 所有存储token的方法都通过这个方法存储,是否正常见check_result事件
    private fun saveToken(scene: String, tokenObj: TokenObject, syncUpdateTs: Boolean = true, outerEditor: AuthTokenMultiProcessSharedProvider.Editor? = null) {
        // With no caller editor this method applies its own edits and schedules a delayed check.
        // With a caller editor the main edits stay pending for the caller, and only the backup
        // editor is applied here.
        val needCommit =  outerEditor == null
        val editor = outerEditor ?: multiProcessShared.edit()

        // token_shared_preference_backup
        val backupEditor = if (CommonConfigManager.getTokenBackupStrategy() > 0) {
            // A positive backup strategy mirrors every field written below into the separate
            // backup file, so that loadData can fall back to it.
            getBackupSp().edit()
        } else {
            null
        }

        // 明文token
        editor.putString(TokenConstants.X_TT_TOKEN, tokenObj.token)
        // 加密token
        editor.putString(TokenConstants.TOKEN_ENCRYPTED, tokenObj.getTokenEncrypted())
        editor.putString(TokenConstants.TS_SIGN, tokenObj.tsSign)
        editor.putString(TokenConstants.ATTEST_TS_SIGN, tokenObj.attestTsSign)
        editor.putString(SP_KEY_TOKEN_TLB_TAG, tokenObj.tokenTlbTag)

        // backup
        backupEditor?.putString(TokenConstants.X_TT_TOKEN, tokenObj.token)
        backupEditor?.putString(TokenConstants.TOKEN_ENCRYPTED, tokenObj.getTokenEncrypted())
        backupEditor?.putString(TokenConstants.TS_SIGN, tokenObj.tsSign)
        backupEditor?.putString(TokenConstants.ATTEST_TS_SIGN, tokenObj.attestTsSign)
        backupEditor?.putString(SP_KEY_TOKEN_TLB_TAG, tokenObj.tokenTlbTag)


        // Only a changed plain token refreshes the timestamp. loadData's repair saves pass false,
        // so they keep the loaded time.
        if (syncUpdateTs) {
            tokenTimestamp = System.currentTimeMillis()
            editor.putLong("x-tt-token-timestamp", tokenTimestamp)
            backupEditor?.putLong("x-tt-token-timestamp", tokenTimestamp)
        }

        tokenObj.trackData?.let { trackData ->
            val dataStr = trackData.serialized
            editor.putString(TokenConstants.TRACK_DATA, dataStr)
            backupEditor?.putString(TokenConstants.TRACK_DATA, dataStr)
        }
        // Runs after the block above, so null track data, or data that serialises to empty, still
        // overwrites the stored entry with "" instead of leaving stale data.
        if (TextUtils.isEmpty(tokenObj.trackData?.serialized)) {
            editor.putString(TokenConstants.TRACK_DATA, "")
            backupEditor?.putString(TokenConstants.TRACK_DATA, "")
        }

        // 同步设备级公钥
        var deviceLevelPubKey = ""
        // The key entry is written on every save. It holds the fetched key when the transfer
        // feature is on, and an empty string otherwise or when fetching throws, which clears any
        // earlier stored key.
        if (AccountDeviceTransferManager.isEnableDeviceTransferLogout()) {
            try {
                deviceLevelPubKey = AccountDeviceTransferManager.getPublicKey()
            } catch (e: java.lang.Exception) {
                deviceLevelPubKey = ""
                AccountLog.w("TokenFactory", "get device transfer tee pub key error", e)
            }
        }

        editor.putString(SP_KEY_DEVICE_TRANSFER_TEE_PUB_KEY, deviceLevelPubKey)
        editor.putInt(SP_KEY_IS_LOGIN, tokenObj.isLogin)

        backupEditor?.putString(SP_KEY_DEVICE_TRANSFER_TEE_PUB_KEY, deviceLevelPubKey)
        backupEditor?.putInt(SP_KEY_IS_LOGIN, tokenObj.isLogin)


        // 检测token值是否命中异常模板
        checkAndMonitorTokenValue(tokenObj.token, "save")

        // Applying and scheduling happen under the lock, so the expected values are registered
        // together with the write. apply writes asynchronously, which is why the check reads the
        // store back later.
        if (needCommit) {
            synchronized(lock) {
                editor.apply()
                backupEditor?.apply()
                delayCheckSp(scene, tokenObj.token, tokenObj.tsSign, tokenObj.tokenTlbTag)
            }
        } else {
            // Backup writes do not wait for the caller's editor, so they can land before the
            // caller applies the main edits.
            backupEditor?.apply()
        }
    }

    /**
     * Schedules one main-thread check that re-reads the stored token, ts sign and tag after the
     * configured timeout and reports how each compares with what was saved. A timeout of zero or
     * less disables the check. Each call cancels the previous pending check, so a burst of saves
     * produces one report, for the last save.
     */
    private fun delayCheckSp(scene: String, expectToken: String, expectTsSign: String, expectTokenTlbTag: String) {
        // 延迟检测
        val checkTimeout = CommonConfigManager.getDelayCheckTokenSpTimeout()
        if (checkTimeout <= 0) {
            return
        }

        delayCheckSpRunnable?.let {
            handler.removeCallbacks(it)
        }

        val checkOnScheduleTime = SystemClock.elapsedRealtime()

        val checkSpRunnable = object : Runnable {
            override fun run() {
                val checkIntervalTime: Long
                var currentToken: String
                var currentTsSign: String
                var currentTokenTlbTag: String
                synchronized(lock) {
                    // A runnable that ran before it could be removed finds a newer one stored here
                    // and exits without reporting.
                    if (delayCheckSpRunnable != this) {
                        AccountLog.i("TokenFactory","delayCheckSp(), skip stale runnable, scene: $scene")
                        return
                    }

                    // The real delay since scheduling, which can exceed the configured timeout
                    // when the main thread is busy.
                    checkIntervalTime = SystemClock.elapsedRealtime() - checkOnScheduleTime
                    AccountLog.i("TokenFactory","delayCheckSp(), start, scene: $scene, checkInterval: $checkIntervalTime")
                    currentToken = multiProcessShared.getString(TokenConstants.X_TT_TOKEN, "")
                    currentTsSign = multiProcessShared.getString(TokenConstants.TS_SIGN, "")
                    currentTokenTlbTag = multiProcessShared.getString(
                        SP_KEY_TOKEN_TLB_TAG,
                        ""
                    )
                }

                // Joins the per-field codes from checkValue, for example
                // "x-tt-token=0,ts_sign=1,token-tlb-tag=0" when only the ts sign was read back
                // empty.
                val checkResult = "x-tt-token=" + checkValue(expectToken, currentToken) +
                        ",ts_sign=" + checkValue(expectTsSign, currentTsSign) +
                        ",token-tlb-tag=" + checkValue(expectTokenTlbTag, currentTokenTlbTag)
                AccountLog.i("TokenFactory",
                    "delayCheckSp(), start, scene: $scene, checkResult: $checkResult"
                )
                try {
                    val jsonObject = JSONObject()
                    jsonObject.put("scene", scene)
                    jsonObject.put("check_result", checkResult)
                    jsonObject.put("check_interval", checkIntervalTime)
                    AccountMonitorUtil.onEventV3("passport_token_sp_check_result", jsonObject)
                } catch (e: Exception) {
                    AccountLog.e("TokenFactory","delayCheckSp error", e)
                }
            }
        }

        delayCheckSpRunnable = checkSpRunnable
        handler.postDelayed(checkSpRunnable, checkTimeout)
    }

    /**
     * Returns 0 when the values are equal, -1 when the expected value is empty but the stored one
     * is not, 1 when the stored value is empty but the expected one is not, and 2 when both are
     * non-empty and differ.
     */
    private fun checkValue(expect: String, spValue: String): Int {
        return if (expect == spValue) {
            0
        } else if (expect.isEmpty()) {
            -1
        } else if (spValue.isEmpty()) {
            1
        } else {
            2
        }
    }

    /**
     * A plain copy of the stored token fields from either the shared store or the backup file, so
     * that loadData can switch to the backup by swapping one object.
     */
    private data class TokenSnapshot(
        val tokenEncrypted: String,
        val token: String,
        val tokenTlbTag: String,
        val isLogin: Int,
        val tsSign: String,
        val attestTsSign: String,
        val trackDataString: String,
    ) {
        /**
         * A snapshot counts as holding a token when either the plain or the encoded form is
         * non-empty.
         */
        fun hasToken(): Boolean = token.isNotEmpty() || tokenEncrypted.isNotEmpty()
    }

    /**
     * Missing keys read as "", and isLogin reads as -1.
     */
    private fun loadTokenSnapshot(sp: AuthTokenMultiProcessSharedProvider.MultiProcessShared): TokenSnapshot {
        return TokenSnapshot(
            tokenEncrypted = sp.getString(TokenConstants.TOKEN_ENCRYPTED, ""),
            token = sp.getString(TokenConstants.X_TT_TOKEN, ""),
            tokenTlbTag = sp.getString(SP_KEY_TOKEN_TLB_TAG, ""),
            isLogin = sp.getInt(SP_KEY_IS_LOGIN, -1),
            tsSign = sp.getString(TokenConstants.TS_SIGN, ""),
            attestTsSign = sp.getString(TokenConstants.ATTEST_TS_SIGN, ""),
            trackDataString = sp.getString(TokenConstants.TRACK_DATA, ""),
        )
    }

    /**
     * Same keys and defaults for a platform SharedPreferences, with null results from getString
     * turned into "".
     */
    private fun loadTokenSnapshot(sp: SharedPreferences): TokenSnapshot {
        return TokenSnapshot(
            tokenEncrypted = sp.getString(TokenConstants.TOKEN_ENCRYPTED, "") ?: "",
            token = sp.getString(TokenConstants.X_TT_TOKEN, "") ?: "",
            tokenTlbTag = sp.getString(SP_KEY_TOKEN_TLB_TAG, "") ?: "",
            isLogin = sp.getInt(SP_KEY_IS_LOGIN, -1),
            tsSign = sp.getString(TokenConstants.TS_SIGN, "") ?: "",
            attestTsSign = sp.getString(TokenConstants.ATTEST_TS_SIGN, "") ?: "",
            trackDataString = sp.getString(TokenConstants.TRACK_DATA, "") ?: "",
        )
    }

    /**
     * Separate private preferences file, used only when the backup strategy is positive.
     */
    private fun getBackupSp(): SharedPreferences {
        val spName = "token_shared_preference_backup"
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE)
    }

    /**
     * Returns true when the token contains any non-empty entry of the comma-separated configured
     * template, and logs and reports the hit. An empty token or a blank template returns false.
     * For example, template "ab,,cd" matches token "xcdx" on "cd", and the empty middle entry is
     * skipped.
     */
    private fun checkAndMonitorTokenValue(token: String, checkEventKeyActionValue: String): Boolean {
        if (TextUtils.isEmpty(token)) {
            return false
        }
        var containsSensativeStr = false
        val template = CommonConfigManager.getTokenMixMatchTemplate()
        if (!template.isNullOrBlank()) {
            val templates = template.split(",")
            for (str in templates) {
                if (str.isNotNullOrEmpty() && token.contains(str)) {
                    containsSensativeStr = true
                    break
                }
            }
        }
        if (containsSensativeStr) {
            AccountLog.e(
                "TokenFactory",
                "x-tt-token value error, template=" + template + ", scene=" + checkEventKeyActionValue + ", token=" + TokenFactory.getMixVal(token)
            )
            AccountMonitorUtil.onTokenValueError(token, template, checkEventKeyActionValue)
        }
        return containsSensativeStr
    }

    /**
     * Stores the current token as the last same-user token, both in memory and under
     * x-tt-token-last. When an editor is passed, the caller must apply it.
     */
    fun saveLastToken(editor: AuthTokenMultiProcessSharedProvider.Editor?) {
        AccountLog.d("TokenFactory", "save last token")
        if (isMainProcess) {
            synchronized(lock) {
                mLastSameUserToken = tokenObject.token

                val needCommit = editor == null
                val edit = (editor ?: multiProcessShared.edit())
                edit.putString("x-tt-token-last", tokenObject.token)

                if (needCommit) {
                    edit.apply()
                }
            }
        } else {
            tokenObjectProviderHelper.saveLastToken()
        }
    }

    /**
     * Always applies its own edit; unlike saveLastToken, it takes no caller editor.
     */
    fun clearLastToken() {
        AccountLog.d("TokenFactory", "clear last token")
        if (isMainProcess) {
            synchronized(lock) {
                mLastSameUserToken = ""
                val edit = multiProcessShared.edit()
                edit.putString("x-tt-token-last", "")
                edit.apply()
            }
        } else {
            tokenObjectProviderHelper.clearLastToken()
        }
    }

    /**
     * Sets the in-memory value in whichever process runs it, while getMFAToken outside the main
     * process reads the shared store instead.
     */
    fun updateMFAToken(newMFAToken: String, editor: AuthTokenMultiProcessSharedProvider.Editor?) {
        mfaToken = newMFAToken
        val needCommit = editor == null
        val edit = (editor ?: multiProcessShared.edit())
        edit.putString(TokenConstants.MFA_TOKEN, mfaToken)

        if (needCommit) {
            edit.apply()
        }
    }

    /**
     * Main-process start-up load. It reads the main store, decodes the encoded token when encoding
     * is on, and may fall back to the backup. It then runs up to four repair saves so the stored
     * plain and encoded fields match the flags, and finally caches the object, MFA token, last
     * token and public key.
     */
    fun loadData() {
        //only main process run this code
        if (!isMainProcess) {
            return
        }

        val loadTokenBeginTime = System.currentTimeMillis()

        var logTagHasPlainTextToken = false
        var logTagHasEncryptToken = false

        var logTagNeedCompensateEncrypt = false
        var logTagNeedCompensatePlainText = false

        var logTagNeedCleanEncrypt = false
        var logTagNeedCleanPlainText = false

        // Both flags are read once, outside the lock, and every branch below uses these values.
        val logTagEnableEncrypt = CommonConfigManager.isTokenStandardizeEnableEncryption()
        val logTagClosePlainText = CommonConfigManager.isTokenStandardizeClosePlainText()

        synchronized(lock) {
            val tokenBackupStrategy = CommonConfigManager.getTokenBackupStrategy()

            // 使用主token
            var snapshot = loadTokenSnapshot(multiProcessShared)
            var token: String = snapshot.token
            var tokenEncrypted: String = snapshot.tokenEncrypted
            // The timestamp always comes from the main store, even when the backup snapshot is
            // used later.
            tokenTimestamp = multiProcessShared.getLong("x-tt-token-timestamp", 0)
            var tokenTlbTag = snapshot.tokenTlbTag
            var isLogin = snapshot.isLogin
            var tsSign = ""
            var attestTsSign = ""
            var trackData = ""
            var mTokenObj: TokenObject

            logTagHasPlainTextToken = !token.isNullOrEmpty()
            logTagHasEncryptToken = !tokenEncrypted.isNullOrEmpty()
            // 开启标准化配置且存在加密token时，使用解密后的token
            if (logTagEnableEncrypt) {
                if (logTagHasEncryptToken) {
                    // With encoding on, the decoded encoded value takes priority over any stored
                    // plain token.
                    token = unMixCipher(tokenEncrypted)
                }
            }

            // 开启 备份 sp 重试逻辑
            if (tokenBackupStrategy > 0) {
                // With any positive strategy the backup is read and checked when the main token is
                // empty or matches the template, but only strategy 2 lets the backup replace the
                // main values.
                val bTokenValueError = checkAndMonitorTokenValue(token, "load")
                // 主 sp 中的token未通过检测，或者为空时，才尝试备份 sp 中的token
                if (bTokenValueError || TextUtils.isEmpty(token)) {
                    val backupSnapshot = loadTokenSnapshot(getBackupSp())
                    val backupToken: String = backupSnapshot.token
                    val backupTokenEncrypted: String = backupSnapshot.tokenEncrypted

                    // The backup token is chosen the same way as the main one: the decoded encoded
                    // value when encoding is on and one is stored, otherwise the plain value.
                    val usedBackupToken = if (logTagEnableEncrypt) {
                        if (backupTokenEncrypted.isNotNullOrEmpty()) {
                            unMixCipher(backupTokenEncrypted)
                        } else {
                            backupToken
                        }
                    } else backupToken
                    val bBackupTokenValueError = checkAndMonitorTokenValue(usedBackupToken, "load-backup")

                    // 用备份完全覆盖主sp的同时, 也要重新标记加解密逻辑
                    if (tokenBackupStrategy == 2 && !bBackupTokenValueError) {
                        // The backup must hold a plain or an encoded token; the second condition
                        // repeats the outer test.
                        if (backupSnapshot.hasToken() && (bTokenValueError || TextUtils.isEmpty(token))) {
                            token = usedBackupToken
                            tokenEncrypted = backupSnapshot.tokenEncrypted
                            tokenTlbTag = backupSnapshot.tokenTlbTag
                            isLogin = backupSnapshot.isLogin
                            // The presence flags follow the backup, so the repair steps below act
                            // on what the backup held.
                            logTagHasPlainTextToken = !backupSnapshot.token.isNullOrEmpty()
                            logTagHasEncryptToken = !backupSnapshot.tokenEncrypted.isNullOrEmpty()
                            AccountLog.i("TokenFactory", "loadDataFromSp, use backup token object")
                            // Swapping the snapshot makes tsSign, attestTsSign and trackData below
                            // come from the backup as well.
                            snapshot = backupSnapshot
                        }
                    }
                }
            }

            // The signs and track data are kept only when some token exists; otherwise they stay
            // empty.
            if (logTagHasPlainTextToken || logTagHasEncryptToken) {
                tsSign = snapshot.tsSign
                attestTsSign = snapshot.attestTsSign
                trackData = snapshot.trackDataString
            }
            val ticketTrackData = if (TextUtils.isEmpty(trackData)) null
            else TicketTrackData.Serialized(trackData)
            mTokenObj = TokenObject(token, tsSign,  attestTsSign, ticketTrackData, tokenTlbTag, isLogin)
            mTokenObj.setTokenEncrypted(tokenEncrypted)
            // 2. 开启标准化配置，使用加密token     需要兜底：a.没有加密token, 使用明文token计算，更新加密token
            if (logTagEnableEncrypt) {
                // Repair a: encoding is on and only a plain token is stored, so the encoded value
                // is generated and saved with the timestamp left unchanged.
                if (!logTagHasEncryptToken && logTagHasPlainTextToken) {
                    mTokenObj = TokenObject(token, tsSign, attestTsSign, ticketTrackData, tokenTlbTag, isLogin)
                    generateEncryptToken(mTokenObj)
                    AccountLog.i(
                        "TokenFactory",
                        "loadDataFromSp, compensate encrypt token: " + mTokenObj.getLoggableString()
                    )
                    // No editor is passed, so this save applies at once and schedules a delayed
                    // check under the scene compensate_encrypt.
                    saveToken("compensate_encrypt", mTokenObj, false)

                    // A positive init decision delays the report by 5000 ms on the factory
                    // handler; if that handler is null, the report is not sent.
                    if (AccountHostSettingsManager.getHostSettingsDepend().getTokenInitDecision() > 0) {
                        val mainHandler = TokenFactory.getInstance().mHandler
                        // 延迟5s上报
                        mainHandler?.postDelayed({
                            TTTokenMonitor.monitorTokenEncryptCompensate(token, mTokenObj.getTokenEncrypted())
                        }, 1000L * 5)
                    } else {
                        TTTokenMonitor.monitorTokenEncryptCompensate(token, mTokenObj.getTokenEncrypted())
                    }
                    logTagNeedCompensateEncrypt = true
                }
            }

            // 3. 未关闭明文存储，且只有加密token，补偿明文存储一份
            if (!logTagClosePlainText && !logTagHasPlainTextToken && logTagHasEncryptToken) {
                // Repair b: only the encoded form is stored and plain storage is allowed, so the
                // plain token is restored by decoding, whatever the encoding flag.
                mTokenObj = TokenObject(unMixCipher(tokenEncrypted), tsSign, attestTsSign, ticketTrackData, tokenTlbTag, isLogin)
                mTokenObj.setTokenEncrypted(tokenEncrypted)

                AccountLog.i(
                    "TokenFactory",
                    "loadDataFromSp, compensate plain text token: " + mTokenObj.getLoggableString()
                )
                saveToken("compensate_plaintext", mTokenObj, false)
                logTagNeedCompensatePlainText = true
            }

            // 4. 未开启加密，明文与加密token同时存在，需要删除加密字段
            if (!logTagEnableEncrypt && logTagHasPlainTextToken && logTagHasEncryptToken) {
                // Repair c: encoding is off but both forms are stored, so the rebuilt object is
                // saved without setting an encoded value.
                mTokenObj = TokenObject(token, tsSign, attestTsSign, ticketTrackData, tokenTlbTag, isLogin)
                AccountLog.i(
                    "TokenFactory",
                    "loadDataFromSp, clean encrypt token: " + mTokenObj.getLoggableString()
                )

                saveToken("clean_encrypt", mTokenObj, false)
                logTagNeedCleanEncrypt = true
            }

            // 5. 关闭明文存储，明文与加密token同时存在，清理明文token
            if (logTagClosePlainText && logTagHasPlainTextToken && logTagHasEncryptToken) {
                // Repair d: plain storage is closed and both forms are present, so only the store
                // is cleared, and mTokenObj in memory keeps the plain token.
                val cleanPlainTextToken = TokenObject("", tsSign, attestTsSign, ticketTrackData, tokenTlbTag, isLogin)
                cleanPlainTextToken.setTokenEncrypted(tokenEncrypted)
                AccountLog.i(
                    "TokenFactory",
                    "loadDataFromSp, clean plain text token: " + cleanPlainTextToken.getLoggableString()
                )

                saveToken("clean_plaintext", cleanPlainTextToken, false)
                logTagNeedCleanPlainText = true
            }

            // The hash comes from whichever object the repairs left in mTokenObj, which holds the
            // plain or decoded token.
            generateTokenHash(mTokenObj)
            tokenObject = mTokenObj

            // The MFA token, last token and public key are read from the main store only, never
            // from the backup.
            this.mfaToken = multiProcessShared.getString(TokenConstants.MFA_TOKEN, "")

            loadTokenDuration = System.currentTimeMillis() - loadTokenBeginTime

            isTokenValid = isTokenValid(mTokenObj.token)

            this.mLastSameUserToken = multiProcessShared.getString("x-tt-token-last", "")

            this.mDeviceTransferTeePubKey = multiProcessShared.getString(
                SP_KEY_DEVICE_TRANSFER_TEE_PUB_KEY, "")
        }

        // Read outside the lock; defaults to true when the flag was never stored.
        this.mIsFirstRequestToken = multiProcessShared.getBoolean("first_beat", true)

        AccountLog.i("TokenFactory", "loadDataFromSp. token: " + tokenObject.getLoggableString() +
                ", mfaToken: " + mfaToken.toMaskedString() +
                ", isTokenValid: " + isTokenValid +
                ", loadTokenDuration: " + this.loadTokenDuration +
                ", mLastSameUserToken: " + mLastSameUserToken.toMaskedString() +
                ", logTagEnableEncrypt: " + logTagEnableEncrypt +
                ", logTagHasEncryptToken: " + logTagHasEncryptToken +
                ", logTagNeedCompensateEncrypt: " + logTagNeedCompensateEncrypt +
                ", logTagNeedCleanEncrypt: " + logTagNeedCleanEncrypt +
                ", logTagClosePlainText: " + logTagClosePlainText +
                ", logTagHasPlainTextToken: " + logTagHasPlainTextToken +
                ", logTagNeedCompensatePlainText: " + logTagNeedCompensatePlainText +
                ", logTagNeedCleanPlainText: " + logTagNeedCleanPlainText +
                ", mDeviceTransferTeePubKey: " + mDeviceTransferTeePubKey +
                ", tokenTimestamp: " + tokenTimestamp)

    }

    /**
     * False for null, for an empty string and for the literal change.token.
     */
    private fun isTokenValid(token: String?): Boolean {
        return ("change.token" != token) && (!TextUtils.isEmpty(token))
    }

    /**
     * Derived from the plain token only.
     */
    private fun generateTokenHash(tokenObj: TokenObject) {
        tokenObj.setTokenHash(TokenUtils.generateTokenHash(tokenObj.token))
    }

    /**
     * Never overwrites an existing encoded value, and leaves empty plain tokens without one.
     */
    private fun generateEncryptToken(tokenObj: TokenObject) {
        if (tokenObj.token.isNullOrEmpty()) {
            return
        }
        if (tokenObj.getTokenEncrypted().isNullOrEmpty()) {
            tokenObj.setTokenEncrypted(mixCipher(tokenObj.token))
        }
    }

    /**
     * Reverses the string, then shifts each character code up by its index mod 5. For example,
     * "abc" reverses to "cba", and shifts of 0, 1 and 2 give "ccc".
     */
    private fun mixCipher(cipher: String): String {
        val builder = StringBuilder()
        val reversedPlainText = cipher.reversed()
        for (i in reversedPlainText.indices) {
            val charOfPlainText = reversedPlainText[i]
            builder.append((charOfPlainText + i % 5))
        }
        return builder.toString()
    }

    /**
     * Inverse of mixCipher: it removes the same per-index shift and then reverses, so "ccc"
     * becomes "cba" and then "abc". JvmStatic exposes it as a static method to Java callers.
     */
    @JvmStatic
    fun unMixCipher(mixed: String): String {
        val builder = StringBuilder()
        for (i in mixed.indices) {
            val charOfMixed = mixed[i]
            builder.append((charOfMixed - i % 5))
        }
        return builder.toString().reversed()
    }
}
