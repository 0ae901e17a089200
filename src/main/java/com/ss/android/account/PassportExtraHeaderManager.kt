/*
 * Keeps the passport extra request headers in an in-memory map, backed by a multi-process shared
 * store and, depending on backupStrategy, a local backup SharedPreferences. Entry points that
 * reach the map first call tryLoadData, which loads once per instance. The main process reads the
 * stored modify flag, loads the configured headers and drops deprecated ones; other processes
 * watch the flag's content URI and reload when it changes. Only the main process writes: saves and
 * logout clears run under writeLock, bump modifyFlag in both stores and schedule a delayed
 * read-back that reports mismatches. The token supplement header is also matched against a
 * configured template, for monitoring and for falling back to the backup.
 */
package com.ss.android.account

import android.content.Context
import android.content.SharedPreferences
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.bytedance.sdk.account.log.AccountLog
import com.bytedance.sdk.account.monitor.AccountMonitorUtil
import com.bytedance.sdk.account.settings.common.CommonConfigManager
import com.bytedance.sdk.account.settings.common.PassportExtraHeadersConfig
import com.bytedance.sdk.account.utils.isNotNullOrEmpty
import com.ss.android.token.AuthTokenMultiProcessSharedProvider
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

private const val SP_NAME_EXTRA_HEADER = "passport_extra_header"
private const val KEY_MODIFY_FLAG = "passport_extra_header_modify_flag"
private const val TAG = "PassportExtraHeaderManager"

// 统一管理 passport extra header，包括 获取、保存、清理
class PassportExtraHeaderManager private constructor(private val applicationContext: Context,
                                                     private val sp: AuthTokenMultiProcessSharedProvider.MultiProcessShared,
                                                     private val isMainProcess: Boolean) {
    companion object {
        private const val TAG = "PassportExtraHeaderManager"
        private const val HEADER_TOKEN_SUPPLEMENT = "x-tt-token-supplement"
        private const val PREF_KEY_HEADER_MODIFY_FLAG = "passport_extra_header_modify_flag"
        private const val PREF_PATH_HEADER_MODIFY_FLAG_INTEGER = "/passport_extra_header_modify_flag/integer"

        @Volatile
        private var instance: PassportExtraHeaderManager? = null

        /**
         * Returns null until the three-argument overload has created the instance.
         */
        @JvmStatic
        fun getInstance() = instance

        /**
         * Double-checked creation: the arguments of the first successful call win, and the
         * arguments of later calls are ignored.
         */
        @JvmStatic
        fun getInstance(applicationContext: Context,
                        sp: AuthTokenMultiProcessSharedProvider.MultiProcessShared,
                        isMainProcess: Boolean): PassportExtraHeaderManager {
            return instance ?: synchronized(PassportExtraHeaderManager::class.java) {
                instance ?: PassportExtraHeaderManager(applicationContext, sp, isMainProcess).also { instance = it }
            }
        }
    }

    /**
     * Guards every edit of the stores and of the flag, and also the delayed read-back, so the
     * check does not run while a batch is being written.
     */
    private val writeLock = Any()
    /**
     * Maps header name to value and is the set copied into outgoing requests. It is a concurrent
     * map because request threads read it while writers and the observer change it.
     */
    internal val extraHeaders = ConcurrentHashMap<String, String>()
    /**
     * Set only after a load finishes, so it also marks the map as populated.
     */
    private val hasLoadData = AtomicBoolean(false)

    /**
     * Backup store in the app's private SharedPreferences, created on first use. It is read and
     * written depending on backupStrategy and the supplement backup switch.
     */
    private val backupSp: SharedPreferences by lazy(LazyThreadSafetyMode.SYNCHRONIZED){
        applicationContext.getSharedPreferences("passport_extra_header", Context.MODE_PRIVATE)
    }

    /**
     * Main-thread handler that runs the delayed store check.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The most recently scheduled check. A new schedule cancels the old one, and the runnable
     * compares itself to this field so it can skip when it has been replaced.
     */
    @Volatile
    private var delayCheckSpRunnable: Runnable? = null
    /**
     * Counter bumped once per batch that changes the stores, and written together with the batch
     * so the check and other processes can tell which write they see. Only the main process loads
     * and increments it.
     */
    @Volatile
    private var modifyFlag = 0

    /**
     * Double-checked, once-only load: the fast path skips the lock, and callers racing the first
     * load wait on it. The flag is set after loading, so if loading throws, the next call tries
     * again.
     */
    private fun tryLoadData() {
        if (hasLoadData.get()) {
            return
        }
        synchronized(hasLoadData) {
            if (hasLoadData.get()) {
                return
            }
            if (isMainProcess) {
                mainLoadData()
            } else {
                subLoadData()
            }
            hasLoadData.set(true)
        }
    }

    /**
     * The flag is read first so new increments continue from the stored count. Deprecated headers
     * are cleared last because clearDeprecateHeader only removes keys already loaded into
     * extraHeaders.
     */
    private fun mainLoadData() {
        loadModifyFlag()
        loadSaveHeaders()
        clearDeprecateHeader()
    }

    /**
     * The observer is registered before the first load, so a flag change that lands during loading
     * still triggers a reload.
     */
    private fun subLoadData() {
        registerContentResolver()
        loadSaveHeaders()
    }

    private fun loadModifyFlag() {
        modifyFlag = sp.getInt(PREF_KEY_HEADER_MODIFY_FLAG, 0)
    }

    /**
     * Fills extraHeaders from the stores for every non-empty configured key. Keys with no stored
     * value are left untouched, which is why the observer clears the map before calling this.
     * Example: with backupStrategy 2, a key empty in sp and "abc" in the backup gives
     * extraHeaders[key] = "abc".
     */
    internal fun loadSaveHeaders() {
        val total = PassportExtraHeadersConfig.saveHeaders.total
        val sbTotal = StringBuilder()
        val sbLoadSuccess = StringBuilder()
        val backupStrategy = PassportExtraHeadersConfig.backupStrategy
        total.forEach { key ->
            if (key.isNullOrEmpty()) {
                return@forEach
            }
            sbTotal.append(key).append(',')
            var value = sp.getString(key, "")
            // backupStrategy 为 2 时主 sp 读不到再读 backup sp
            val enableBackup = backupStrategy == 2
            if (value.isNullOrEmpty() && enableBackup) {
                value = backupSp.getString(key, "")
                if (value.isNotNullOrEmpty()) {
                    AccountLog.i(TAG, "loadSaveHeaders(), $key load from backup sp success")
                }
            }
            if (value.isNotNullOrEmpty()) {
                // A supplement value that matches the error template is replaced by the backup
                // value when supplement backup is on. The backup value is kept even if it also
                // matches or is empty.
                if(isSupplementError(key, value, "load") && CommonConfigManager.isEnableSupplementHeaderBackup()){
                    value = backupSp.getString(key, "")
                    isSupplementError(key, value, "load-backup")
                }
                extraHeaders[key] = value ?: ""
            }
            if (value.isNotNullOrEmpty()) {
                sbLoadSuccess.append(key).append(',')
            }
        }
        AccountLog.i(TAG, "loadSaveHeaders(), settingsHeader=[${sbTotal}], loadSuccessHeader=[${sbLoadSuccess}]")
    }

    /**
     * Main process only. Deprecated keys present in memory are removed from memory, from sp and,
     * when backupStrategy > 0, from the backup. The flag is bumped and written only if something
     * was removed; otherwise both editors are dropped without being applied.
     */
    private fun clearDeprecateHeader() {
        if (!isMainProcess) {
            return
        }
        synchronized(writeLock) {
            val backupStrategy = PassportExtraHeadersConfig.backupStrategy
            val editor = sp.edit()
            val backupSpEditor = if (backupStrategy > 0) backupSp.edit() else null
            val total = PassportExtraHeadersConfig.deprecatedHeaders.total
            var hasClear = false
            total.forEach { key ->
                if (extraHeaders.containsKey(key)) {
                    extraHeaders.remove(key)
                    editor.remove(key)
                    backupSpEditor?.remove(key)
                    AccountLog.d(TAG, "clear deprecate header $key")
                    hasClear = true
                }
            }
            if (hasClear) {
                modifyFlag++
                editor.putInt(PREF_KEY_HEADER_MODIFY_FLAG, modifyFlag)
                editor.apply()
                backupSpEditor?.putInt(PREF_KEY_HEADER_MODIFY_FLAG, modifyFlag)
                backupSpEditor?.apply()
            }
        }
    }

    private fun registerContentResolver() {
        val uri = Uri.parse(
            "content://" + AuthTokenMultiProcessSharedProvider.getProviderAuthority(
                applicationContext,
                AuthTokenMultiProcessSharedProvider::class.java.name
            ) + PREF_PATH_HEADER_MODIFY_FLAG_INTEGER
        )
        AccountLog.d(TAG, "PassportExtraHeaderManager.registerContentResolver: uri=$uri")
        applicationContext.contentResolver.registerContentObserver(uri, false,
            object : ContentObserver(Handler(Looper.getMainLooper())) {
                override fun onChange(selfChange: Boolean, currentUri: Uri?) {
                    super.onChange(selfChange, currentUri)
                    AccountLog.d(TAG, "PassportExtraHeaderManager.onChange: uri=$currentUri")
                    // Self changes are ignored and only this exact URI counts. The map is emptied
                    // first so that headers removed elsewhere disappear here too.
                    if (!selfChange && currentUri.toString() == uri.toString()) {
                        extraHeaders.clear()
                        loadSaveHeaders()
                    }
                }
            })
    }

    /**
     * Copies the in-memory headers into the request, replacing request entries with the same name.
     * With mix monitoring on, a supplement value that matches the error template is first swapped
     * for the backup value, but only if that backup value passes the check. The swap stays in
     * extraHeaders for later requests.
     */
    fun appendExtraHeaders(requestHeaders: MutableMap<String, String>) {
        if (!PassportExtraHeadersConfig.enable) {
            return
        }
        tryLoadData()
        if (CommonConfigManager.isEnableHeaderMixMonitor()) {
            val mixHeaderValue = extraHeaders[HEADER_TOKEN_SUPPLEMENT]
            if(mixHeaderValue.isNotNullOrEmpty() && isSupplementError(HEADER_TOKEN_SUPPLEMENT, mixHeaderValue, "append")&& CommonConfigManager.isEnableSupplementHeaderBackup()){
                backupSp.getString(HEADER_TOKEN_SUPPLEMENT, null)?.let {
                    if(!isSupplementError(HEADER_TOKEN_SUPPLEMENT, it, "append-backup")) {
                        extraHeaders[HEADER_TOKEN_SUPPLEMENT] = it
                    }
                }
            }
            requestHeaders.putAll(extraHeaders)
        } else {
            requestHeaders.putAll(extraHeaders)
        }
    }

    /**
     * Returns true when the template, split on commas, has a piece contained in the value; a null
     * or blank template gives false. Example: template "ab,cd" with value "xcdx" gives true. Every
     * outcome is logged, and a match is reported to the monitor at most once per scene per
     * process.
     */
    private fun doCheckAndMonitor(supplement: String?, scene: String): Boolean {
        val matchTemplate = CommonConfigManager.getHeaderMixMonitorMatchTemplate()
        return matchTemplate?.takeIf { it.isNotBlank() }?.split(",")
            ?.any { supplement != null && supplement.contains(it) }
            ?.also { escape ->
                val msg = "$HEADER_TOKEN_SUPPLEMENT value ${if (escape) "error" else "ok"}, template=${CommonConfigManager.getHeaderMixMonitorMatchTemplate()}, supplement=$supplement, scene=$scene"
                if (escape) {
                    AccountLog.e(TAG, msg)
                    if(SceneTracker.markDoneOnce(scene)) {
                        AccountMonitorUtil.onSupplementValueError(supplement, CommonConfigManager.getHeaderMixMonitorMatchTemplate(), extraHeaders.toString(), scene)
                    }
                } else {
                    AccountLog.i(TAG, msg)
                }
            }
            ?: run {
                AccountLog.i(TAG, "$HEADER_TOKEN_SUPPLEMENT value ok, template=null/empty, supplement=$supplement, scene=$scene")
                false
            }
    }

    /**
     * Process-wide record of the scenes already reported.
     */
    object SceneTracker {
        private val doneScenes = ConcurrentHashMap<String, AtomicBoolean>()

        /**
         * True only for the first caller for a scene. putIfAbsent hands back any existing flag,
         * and compareAndSet lets exactly one thread win even when several race.
         */
        fun markDoneOnce(scene: String): Boolean {
            val newFlag = AtomicBoolean(false)
            val flag = doneScenes.putIfAbsent(scene, newFlag) ?: newFlag
            return flag.compareAndSet(false, true)
        }
    }

    /**
     * True only when mix monitoring is on, the key is the supplement header (ignoring case) and
     * doCheckAndMonitor finds a template match. Other keys are never checked.
     */
    private fun isSupplementError(headerKey: String?, headerValue: String?, scene: String): Boolean {
        return CommonConfigManager.isEnableHeaderMixMonitor() && (headerKey.equals(HEADER_TOKEN_SUPPLEMENT, ignoreCase = true) && doCheckAndMonitor(headerValue, scene))
    }

    /**
     * Main process only. Keeps the entries of headerMap whose keys are in the configured save
     * list: an empty value removes the header, and any other value is stored in memory, in sp and,
     * depending on backupStrategy, in the backup. Example: save list [A, B] with {A: "x", B: "",
     * C: "y"} stores A, removes B, ignores C and bumps the flag once. When an outerEditor is
     * passed, the caller must apply it, including the flag put here.
     */
    fun saveExtraHeaders(headerMap: Map<String, String>, outerEditor: AuthTokenMultiProcessSharedProvider.Editor?) {
        if (!PassportExtraHeadersConfig.enable) {
            return
        }
        if (!isMainProcess || headerMap.isEmpty()) {
            return
        }
        tryLoadData()
        val targetHeaderMap = mutableMapOf<String, String>()
        var hasChanged = false
        PassportExtraHeadersConfig.saveHeaders.total.forEach { key ->
            if (headerMap.containsKey(key)) {
                val value = headerMap[key]?:""
                targetHeaderMap[key] = value
                hasChanged = true
            }
        }
        if (hasChanged) {
            synchronized(writeLock) {
                val backupStrategy = PassportExtraHeadersConfig.backupStrategy
                var applyOuterEditor = false
                val editor = outerEditor ?: run {
                    applyOuterEditor = true
                    sp.edit()
                }
                val backupSpEditor = if (backupStrategy > 0) backupSp.edit() else null
                val targetHeaders = targetHeaderMap.keys
                for (targetHeader in targetHeaders) {
                    val targetHeaderValue = targetHeaderMap[targetHeader]
                    if (targetHeaderValue.isNullOrEmpty()) {
                        extraHeaders.remove(targetHeader)
                        editor.remove(targetHeader)
                        backupSpEditor?.remove(targetHeader)
                        AccountLog.d(TAG, "save header exist, response header null, remove key $targetHeader")
                    } else {
                        extraHeaders[targetHeader] = targetHeaderValue
                        editor.putString(targetHeader, targetHeaderValue)
                        isSupplementError(targetHeader, targetHeaderValue, "save")
                        backupSpEditor?.putString(targetHeader, targetHeaderValue)
                        // With backupStrategy 0 and supplement backup on, each saved header still
                        // gets its own immediate backup write so that loads and appends can fall
                        // back to it. The backup flag is not updated in this case.
                        if(backupStrategy == 0 && CommonConfigManager.isEnableSupplementHeaderBackup()) {
                            backupSp.edit()?.putString(targetHeader, targetHeaderValue)?.apply()
                        }
                        AccountLog.d(TAG, "save header name=$targetHeader, value=$targetHeaderValue")
                    }
                }
                modifyFlag++
                editor.putInt(PREF_KEY_HEADER_MODIFY_FLAG, modifyFlag)
                if (applyOuterEditor) {
                    editor.apply()
                }
                backupSpEditor?.putInt(PREF_KEY_HEADER_MODIFY_FLAG, modifyFlag)
                backupSpEditor?.apply()
                // The expected values include "" for removed keys, so the check verifies that they
                // are gone.
                delayCheckSp("save", modifyFlag, targetHeaderMap)
            }
        }
    }

    /**
     * Main process only. Removes the configured logout keys from memory and from both stores. The
     * expected map lists every configured key as "", so the later check also flags keys that were
     * absent from memory but still present in a store. Nothing is bumped or checked when no key
     * was in memory.
     */
    fun clearLogoutHeaders() {
        if (!PassportExtraHeadersConfig.enable || !isMainProcess) {
            return
        }
        tryLoadData()
        synchronized(writeLock) {
            val backupStrategy = PassportExtraHeadersConfig.backupStrategy
            val editor = sp.edit()
            val backupSpEditor = if (backupStrategy > 0) backupSp.edit() else null
            val allHeaders = mutableMapOf<String, String>()
            var needClean = false
            PassportExtraHeadersConfig.logoutClearHeaders.total.forEach { key ->
                if (extraHeaders.containsKey(key)) {
                    extraHeaders.remove(key)
                    editor.remove(key)
                    backupSpEditor?.remove(key)
                    needClean = true
                }
                allHeaders[key] = ""
            }
            if (needClean) {
                modifyFlag++
                editor.putInt(PREF_KEY_HEADER_MODIFY_FLAG, modifyFlag)
                editor.apply()
                backupSpEditor?.putInt(PREF_KEY_HEADER_MODIFY_FLAG, modifyFlag)
                backupSpEditor?.apply()
                delayCheckSp("logout_clean", modifyFlag, allHeaders)
            }
        }
    }

    /**
     * Reports, for each configured save key, whether it is present in memory, e.g. "a=1,b=0".
     * Returns "" when the feature is off.
     */
    fun checkLocalHeaders(): String {
        if (!PassportExtraHeadersConfig.enable) {
            return ""
        }
        tryLoadData()
        val sb= StringBuffer()
        PassportExtraHeadersConfig.saveHeaders.total.forEach { key ->
            if (sb.isNotEmpty()) {
                sb.append(",")
            }
            val value = if (extraHeaders.containsKey(key)) 1 else 0
            sb.append(key).append("=").append(value)
        }
        return sb.toString()
    }

    /**
     * Same format as checkLocalHeaders, but read from the backup store. Returns "" when the
     * feature is off or backupStrategy <= 0.
     */
    fun checkBackupLocalHeaders(): String {
        if (!PassportExtraHeadersConfig.enable || PassportExtraHeadersConfig.backupStrategy <= 0) {
            return ""
        }
        tryLoadData()
        val sb= StringBuffer()
        PassportExtraHeadersConfig.saveHeaders.total.forEach { key ->
            if (sb.isNotEmpty()) {
                sb.append(",")
            }
            val value = if (backupSp.getString(key, "").isNullOrEmpty()) 0 else 1
            sb.append(key).append("=").append(value)
        }
        return sb.toString()
    }

    /**
     * After timeout ms on the main thread, re-reads sp and, when backupStrategy > 0, the backup,
     * and compares them with what the last write expected. A timeout <= 0 disables the check. Any
     * pending earlier check is cancelled, so only the latest write is verified.
     */
    private fun delayCheckSp(scene: String, expectModifyFlag: Int, expectHeaders: Map<String, String>) {
        val timeout: Long = PassportExtraHeadersConfig.delayCheckSpTimeout
        if (timeout <= 0) {
            return
        }
        delayCheckSpRunnable?.let {
            handler.removeCallbacks(it)
        }
        val oldTime = SystemClock.elapsedRealtime()
        delayCheckSpRunnable = object : Runnable {
            override fun run() {
                val sbCheckResult = StringBuilder()
                val sbBackupCheckResult = StringBuilder()
                var modifyFlagResult = 0
                var backupModifyFlagResult = -2
                var needMonitor: Boolean
                var checkInterval = 0L
                synchronized(writeLock) {
                    // A runnable that was already dequeued when a newer one was scheduled finds
                    // itself replaced and stops.
                    if (delayCheckSpRunnable != this) {
                        AccountLog.i(TAG, "delayCheckSp(), skip stale runnable, scene: $scene, expectModifyFlag: $expectModifyFlag")
                        return
                    }
                    val checkDone = SystemClock.elapsedRealtime()
                    checkInterval = checkDone - oldTime
                    AccountLog.i(TAG, "delayCheckSp(), start, scene: $scene, expectModifyFlag: $expectModifyFlag")
                    val backupStrategy = PassportExtraHeadersConfig.backupStrategy
                    needMonitor = false
                    // Flag result: 0 when equal, -1 when the stored count is ahead, 1 when it is
                    // behind or missing (a missing flag reads as -1). Example: expected 5 with
                    // stored 4 gives 1.
                    val realModifyFlag = sp.getInt(PREF_KEY_HEADER_MODIFY_FLAG, -1)
                    if (expectModifyFlag == realModifyFlag) {
                        modifyFlagResult = 0
                    } else {
                        modifyFlagResult = if (expectModifyFlag < realModifyFlag) -1 else 1
                        needMonitor = true
                    }
                    expectHeaders.entries.forEach {
                        val realValue = sp.getString(it.key, "")
                        // Per key: 0 for a match, -1 when an empty value was expected but a
                        // different value is stored, 1 when a value was expected but none is
                        // stored, 2 when the values differ; e.g. "A=1,B=0".
                        val result = if (it.value == realValue) {
                            0
                        } else if (it.value.isEmpty()) {
                            -1
                        } else if (realValue.isNullOrEmpty()) {
                            // 期望的 value 非空，但 sp 中读到的值为空
                            1
                        } else {
                            2
                        }
                        if (sbCheckResult.isNotEmpty()) {
                            sbCheckResult.append(',')
                        }
                        sbCheckResult.append(it.key).append('=').append(result)
                        if (result != 0) {
                            needMonitor = true
                        }
                    }
                    // backupModifyFlagResult stays -2 when the backup is not checked.
                    if (backupStrategy > 0) {
                        val realBackupModifyFlag = backupSp.getInt(PREF_KEY_HEADER_MODIFY_FLAG, -1)
                        backupModifyFlagResult = if (expectModifyFlag == realBackupModifyFlag) {
                            0
                        } else {
                            if (expectModifyFlag < realBackupModifyFlag) -1 else 1
                        }
                        if (backupModifyFlagResult != 0) {
                            needMonitor = true
                        }
                        expectHeaders.entries.forEach {
                            val realValue = backupSp.getString(it.key, "")
                            val result = if (it.value == realValue) {
                                0
                            } else if (it.value.isEmpty()) {
                                -1
                            } else if (realValue.isNullOrEmpty()) {
                                // 期望的 value 非空，但 backup sp 中读到的值为空
                                1
                            } else {
                                2
                            }
                            if (sbBackupCheckResult.isNotEmpty()) {
                                sbBackupCheckResult.append(',')
                            }
                            sbBackupCheckResult.append(it.key).append('=').append(result)
                            if (result != 0) {
                                needMonitor = true
                            }
                        }
                    }
                }
                // Only a mismatch is sent to the monitor; the summary is logged either way.
                if (needMonitor) {
                    AccountMonitorUtil.extraHeaderSpCheckResult(
                        scene,
                        modifyFlagResult, sbCheckResult.toString(),
                        backupModifyFlagResult, sbBackupCheckResult.toString(),
                        checkInterval)
                }
                AccountLog.i(TAG, "delayCheckSp(), end, scene: $scene" +
                        ", expectModifyFlag: $expectModifyFlag" +
                        ", modifyFlagResult: $modifyFlagResult" +
                        ", backupModifyFlagResult: $backupModifyFlagResult" +
                        ", checkResult: $sbCheckResult" +
                        ", backupCheckResult: $sbBackupCheckResult" +
                        ", checkInterval: $checkInterval")
            }
        }
        handler.postDelayed(delayCheckSpRunnable!!, timeout)
    }

    /**
     * Returns "" for an absent header. Unlike the other entry points, it loads even when the
     * feature is off.
     */
    fun getExtraHeader(key: String): String {
        tryLoadData()
        return extraHeaders[key]?:""
    }
}
