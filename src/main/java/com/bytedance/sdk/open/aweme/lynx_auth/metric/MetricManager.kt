/*
 * Times the stages of one action and reports them as analytics events. A caller runs start(),
 * records points with startStage/endStage or mobStage, and finally calls end(); points are
 * accepted only between start and end. Each point is stored by name in stageMetric and appended to
 * stageOrder. A name ending in _end is paired with its _start twin into a StageInfo, whose
 * duration also goes into paramsBuilder. end() sums paired durations by type and sends the built
 * params as aweme_auth_action, then on a coroutine logs a stage table and sends per-stage
 * durations as openplatform_auth_duration.
 */
package com.bytedance.sdk.open.aweme.lynx_auth.metric

import android.content.Context
import android.content.SharedPreferences
import com.bytedance.sdk.open.aweme.core.OpenEventService
import com.bytedance.sdk.open.aweme.core.OpenServiceManager
import com.bytedance.sdk.open.aweme.lynx_auth.event.EventJsonBuilder
import com.bytedance.sdk.open.aweme.utils.LogUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * actionName names the outer pair opened by start() and closed by end(); shouldMobEvent gates only
 * mobAction, so reportDuration sends its event either way.
 */
class MetricManager(
    private val context: Context,
    val actionId: String,
    private val actionName: String = TOTAL_STAGE,
    private val shouldMobEvent: Boolean = true, // 是否上报埋点
) {

    /**
     * Preferences file read by getCache and written by both clear overloads, under the mobEvent
     * key "aweme_auth_action".
     */
    private val repo by lazy {
        context.getSharedPreferences(REPO_KEY, Context.MODE_PRIVATE)
    }

    val paramsBuilder by lazy { EventJsonBuilder() }

    /**
     * Keyed by full point name such as "login_start"; recording the same name twice overwrites the
     * timestamp here, while stageOrder keeps both entries.
     */
    val stageMetric: ConcurrentHashMap<String, Stage> by lazy { ConcurrentHashMap<String, Stage>() }

    //  自定义分类参数
    private val customCategory by lazy { ConcurrentHashMap<String, String>() }

    //  自定义数值参数
    private val customMetric by lazy { JSONObject() }

    //  action 总开始时间
    var createTime: Long = 0L

    //  总网络花费时间
    var totalNetDuration: Long = 0L

    //  总UI渲染时间
    var totalUIDuration: Long = 0L

    //  总方法执行时间
    var totalNormalDuration: Long = 0L

    /**
     * Moves only forward, 0 then 1 then 2, so a manager cannot be restarted after end().
     */
    private var state = INIT_STATE
    internal var metricListener: MetricListener? = null

    /**
     * For example, authId "42" gives the key "open_action_data_42".
     */
    private fun name(authId: String) : String{
        return "open_action_data_$authId"
    }

    /**
     * Removes one action's entry from the JSON object stored under mobEvent and writes the rest
     * back; an absent or empty value leaves everything untouched, and parse failures are
     * swallowed.
     */
    private fun clear(mobEvent: String, authId: String) {
        try {
            val cache = repo.getString(mobEvent, null)
            if (cache.isNullOrEmpty()) {
                return
            }
            val json = JSONObject(cache)
            json.remove(name(authId))
            repo.edit().putString(mobEvent, json.toString()).apply()
        } catch (e: Exception) {
            //  catch
        }
    }

    /**
     * Returns null when nothing is stored, since building a JSONObject from a null string throws,
     * or when the stored text is not valid JSON.
     */
    private fun getCache(mobEvent: String): JSONObject? {
        return try {
            JSONObject(repo.getString(mobEvent, null))
        } catch (e: Exception) {
            null
        }
    }

    private fun clear(mobEvent: String) {
        try {
            if (repo.contains(mobEvent)) {
                // Putting a null string through the editor removes the key, dropping every cached
                // action at once.
                repo.edit().putString(mobEvent, null).apply()
            }
        } catch (e: Exception) {
            //  catch
        }
    }

    /**
     * A second call while started or after end only logs; the pending-cache flush is attempted
     * before the state flips.
     */
    fun start() {
        if (state >= START_STATE) {
            LogUtils.e(TAG, "$actionId already has start")
            return
        }
        checkMobCacheData()

        state = START_STATE
        createTime = System.currentTimeMillis()

        // action_date is compared with the send date in mobAction to set is_today.
        paramsBuilder.addValuePair(ACTION_DATE, formatDate(createTime))
        // Records "<actionName>_start" with type TOTAL, which end() later excludes from the
        // per-type sums.
        mobStage(actionName, true, StageType.TOTAL)
    }

    private fun mobStage(stageName: String, isStart: Boolean, type: StageType = StageType.Normal) {
        if (isStart) {
            addStagePoint(stageName + STAGE_START_SUFFIX, type)
        } else {
            addStagePoint(stageName + STAGE_END_SUFFIX, type)
        }
    }

    /**
     * Records the name exactly as given, with no suffix added, so a name that already ends in _end
     * still closes a pair.
     */
    fun mobStage(
        stageName: String,
        type: StageType = StageType.Normal,
        stageParams: JSONObject? = null, // 轻量定制参数
    ) {
        addStagePoint(stageName, type, stageParams)
    }

    fun startStage(stageName: String, type: StageType = StageType.Normal) {
        mobStage(stageName, true, type)
    }

    fun endStage(stageName: String) {
        mobStage(stageName, false)
    }

    fun end(message: String?, category: JSONObject) {
        // Must run before state becomes END_STATE, because addStagePoint rejects points outside
        // the started state.
        mobStage(actionName, false)
        state = END_STATE
        updateEventJsonParam()
        paramsBuilder.addValuePair("is_normal_end", "1")
        // Only pairs whose start point is Net, UI or Normal are added, so the TOTAL outer pair
        // never counts; two Net pairs of 120 and 80 ms give total_net_duration 200.
        stageInfoMap.forEach {
            val info = it.value
            if (info.startStage.type == StageType.Net) {   //  网络请求总时间
                totalNetDuration += info.stageDuration
            } else if (info.startStage.type == StageType.UI) {  //  ui 渲染时间
                totalUIDuration += info.stageDuration
            } else if (info.startStage.type == StageType.Normal) {  //  单纯方法执行时间
                totalNormalDuration += info.stageDuration
            }
        }
        paramsBuilder.addValuePair(TOTAL_NET_DURATION, totalNetDuration)
        paramsBuilder.addValuePair(TOTAL_UI_DURATION, totalUIDuration)
        paramsBuilder.addValuePair(TOTAL_NORMAL_DURATION, totalNormalDuration)
        mobAction(paramsBuilder.build())

        // Runs after the event is sent; reportDuration still sees END_STATE here because state was
        // set above.
        GlobalScope.launch {
            clear("aweme_auth_action", actionId)
            printStageData(message)
            reportDuration("openplatform_auth_duration", category)
        }
    }

    private val stageOrder = CopyOnWriteArrayList<String>()

    /**
     * Keyed by base name without suffix, so a second pair with the same name replaces the earlier
     * duration.
     */
    private val stageInfoMap = HashMap<String, StageInfo>()

    private fun addStagePoint(
        stageName: String,
        type: StageType,
        stageParams: JSONObject? = null,
    ) {
        if (state != START_STATE) {
            LogUtils.e(TAG, " $actionId has not started yet, stageName=$stageName")
            return
        }
        try {
            // With createTime 1000 and a point at 1250, the stored Stage has durationFromStart
            // 250.
            stageMetric[stageName] = Stage(stageName, System.currentTimeMillis(), createTime, type)
            stageOrder.add(stageName)
            // The listener runs before pairing, so parameters it adds land in the same snapshot as
            // the new duration.
            metricListener?.onStage(stageName, paramsBuilder, stageParams)

            if (stageName.endsWith(STAGE_END_SUFFIX)) {
                // For example, "login_end" looks up "login_start"; both are then marked as paired.
                val realName = stageName.removeSuffix(STAGE_END_SUFFIX)
                val start = stageMetric[realName + STAGE_START_SUFFIX]
                val end = stageMetric[stageName]
                // An end point with no matching start stays recorded as a lone point with no
                // duration.
                if (start == null || end == null) {
                    return
                }
                start.isPair = true
                end.isPair = true
                val stageInfo = StageInfo(realName, start, end)
                paramsBuilder.addValuePair("${realName}_duration", stageInfo.stageDuration)
                stageInfoMap[realName] = stageInfo
            }
            updateEventJsonParam()
        } catch (e: Exception) {
            LogUtils.e(TAG, e)
        }
    }

    /**
     * Only paired stages whose report flag is true contribute a duration, keyed by base name.
     */
    private fun reportDuration(serviceName: String, category: JSONObject) {
        if (state != END_STATE) {
            LogUtils.e(TAG, "reportDuration need after end")
            return
        }
        try {
            val value = JSONObject()
            for (stageInfo in stageInfoMap.values) {
                if (stageInfo.report) {
                    value.putOpt(stageInfo.name, stageInfo.stageDuration)
                }
            }
            // Writes into the caller's category object; any duration or metric key with the same
            // name as a category key overwrites it when merged below.
            customCategory.entries.forEach {
                category.put(it.key, it.value)
            }
            customMetric.keys().forEach {
                value.put(it, customMetric.opt(it))
            }
            // The durations go out beside the categories, as one event named after the service.
            value.keys().forEach { category.put(it, value.opt(it)) }
            OpenServiceManager.getInst().getService(OpenEventService::class.java)
                .sendEventV3(serviceName, category)
        } catch (e: Exception) {
            LogUtils.e(TAG, e)
        }
    }

    /**
     * Lists points in recording order: lone points show their offset from start, while a pair is
     * printed once, on its start entry, and its end entry is skipped.
     */
    private fun printStageData(message: String?) {
        val start = stageInfoMap[actionName]
        val builder = StringBuilder()
        builder.append("\n=======Metric Start=======\nSTART time=${start?.startStage?.currentTimeStamp}\n")
        stageOrder.forEach {
            val stage = stageMetric[it]
            if (stage != null) {
                if (!stage.isPair) {
                    builder.append("$it type=${stage.type} time=${stage.durationFromStart}\n")
                } else if (stage.isPairStart()) {
                    val realName = it.removeSuffix(STAGE_START_SUFFIX)
                    val stageInfo = stageInfoMap[realName]
                    builder.append("$it type=${stage.type} startTime=${stageInfo?.startStage?.durationFromStart} endTime=${stageInfo?.endStage?.durationFromStart} stageDuration=${stageInfo?.stageDuration}\n")
                }
            }
        }
        builder.append("END time=${start?.endStage?.currentTimeStamp} duration=${start?.stageDuration} message=$message")
        builder.append("=======Metric END=======\n")
        customCategory.entries.forEach {
            builder.append("custom category ${it.key}=${it.value}\n")
        }
        customMetric.keys().forEach {
            builder.append("custom metric $it=${customMetric.optString(it)}\n")
        }
        LogUtils.i(TAG, builder.toString())
    }

    /**
     * Copies only Int, Long, String, Double, Boolean and Float values; nested objects, arrays and
     * JSON null are skipped, then the whole builder is handed to save.
     */
    fun updateEventParam(jsonObject: JSONObject?) {
        if (jsonObject != null && jsonObject.length() > 0) {
            jsonObject.keys().forEach {
                try {
                    val value = jsonObject.opt(it)
                    if (value is Int) {
                        paramsBuilder.addValuePair(it, value)
                    } else if (value is Long) {
                        paramsBuilder.addValuePair(it, value)
                    } else if (value is String) {
                        paramsBuilder.addValuePair(it, value)
                    } else if (value is Double) {
                        paramsBuilder.addValuePair(it, value)
                    } else if (value is Boolean) {
                        paramsBuilder.addValuePair(it, value)
                    } else if (value is Float) {
                        paramsBuilder.addValuePair(it, value)
                    }
                } catch (e: JSONException) {
                }
            }
        }
        save("aweme_auth_action", actionId, paramsBuilder.build())
    }

    private fun updateEventJsonParam() {
        val stageName = stageOrder.lastOrNull()
        // last_stage is left at its previous value when the newest point is the action's own end,
        // so the final event names the last inner stage.
        if (stageName != null && actionName + STAGE_END_SUFFIX != stageName) {
            paramsBuilder.addValuePair("last_stage", stageName)
        }
        // total_login_duration is 0 until a "login" pair has closed.
        paramsBuilder.addValuePair("total_login_duration", getStageDuration(LOGIN))
        paramsBuilder.addValuePair("stages", getAllStage())
        paramsBuilder.addValuePair("stages_timestamp", getAllStageStamp())
        // Measured from createTime to now, so each call refreshes it; the value sent in end()
        // covers the whole action.
        paramsBuilder.addValuePair(
            "total_duration",
            System.currentTimeMillis() - createTime
        )
        paramsBuilder.addValuePair("local_action_id", actionId)
        // After end() the snapshot is no longer passed to save.
        if (state < END_STATE) {
            save("aweme_auth_action", actionId, paramsBuilder.build())
        }
    }

    private fun getAllStage() = stageOrder.joinToString(",")

    /**
     * Never yields null in practice: an unclosed or unknown stage gives 0.
     */
    fun getStageDuration(stageName: String): Long? {
        return stageInfoMap[stageName]?.stageDuration ?: 0L
    }

    /**
     * Takes full point names including suffix; a missing point gives 0, and a reversed order gives
     * a negative interval.
     */
    fun getIntervalBetweenStage(firstStageName: String, secondStageName: String): Long? {
        val firstStage = stageMetric[firstStageName]
        val secondStage = stageMetric[secondStageName]
        if (firstStage == null || secondStage == null) {
            return 0L
        }
        return secondStage.currentTimeStamp - firstStage.currentTimeStamp
    }

    /**
     * Offsets line up with getAllStage; points at 0, 250 and 400 ms give "0,250,400".
     */
    private fun getAllStageStamp() =
        stageOrder.map { stageMetric[it]?.durationFromStart ?: 0L }.joinToString(",")

    private fun checkMobCacheData() {
        // hasInit lives in the companion, so this flush runs at most once per process across all
        // managers.
        if (hasInit.get()) {
            return
        }
        hasInit.set(true)
        GlobalScope.launch {
            // 拿到未上报的数据然后上报
            getCache("aweme_auth_action")?.let { cache ->
                cache.keys().forEach { authId ->
                    cache.optJSONObject(authId)?.let { json ->
                        try {
                            // Marks the replayed event as not ended normally, in contrast to the
                            // "1" set in end().
                            json.putOpt("is_normal_end", "0")
                        } catch (e: Exception) {
                            //  ignore
                        }
                        mobAction(json)
                        LogUtils.e(
                            TAG,
                            "event=aweme_auth_action actionId=$authId  has not report,param=$json"
                        )
                    }
                }
                // The whole key is removed after every cached entry has been sent, and only when
                // the cache parsed.
                clear("aweme_auth_action")
            }
        }
    }

    private fun save(mobEvent: String, authId: String, data: JSONObject) {
    }


    /**
     * mob 整个对接过程
     */
    private fun mobAction(eventJson: JSONObject? = null) {
        // is_today is false when the event carries an action_date from another day, as with
        // entries replayed from the cache.
        if (shouldMobEvent && eventJson != null) {
            val cacheDate = eventJson.optString(ACTION_DATE)
            val todayDate = formatDate(System.currentTimeMillis())
            eventJson.put("is_today", cacheDate == todayDate)

            val params = eventJson
            LogUtils.d(TAG, "mobEvent=aweme_auth_action params=${params}")
            OpenServiceManager.getInst().getService(OpenEventService::class.java)
                .sendEventV3("aweme_auth_action", params)
        }
    }

    data class Stage(
        val name: String,
        val currentTimeStamp: Long,
        val startTimeStamp: Long,
        val type: StageType = StageType.Normal,
    ) {
        /**
         * Declared outside the constructor, so it is not part of the data-class equals, hashCode
         * or copy.
         */
        var isPair = false

        fun isPairStart(): Boolean {
            return isPair && name.endsWith(STAGE_START_SUFFIX)
        }

        fun isPairEnd(): Boolean {
            return isPair && name.endsWith(STAGE_END_SUFFIX)
        }

        /**
         * Computed once at construction from the two timestamps, for example 1250 - 1000 = 250.
         */
        val durationFromStart = currentTimeStamp - startTimeStamp
    }

    /**
     * stageType and stageDuration are fixed at construction from the start and end points.
     */
    data class StageInfo(
        val name: String,
        val startStage: Stage,
        val endStage: Stage,
        val report: Boolean = true,  //是否上报
    ) {
        val stageType = startStage.type
        /**
         * Start at 1250 and end at 1400 give 150 ms.
         */
        val stageDuration =
            endStage.currentTimeStamp - startStage.currentTimeStamp // 节点耗时 ms
    }

    /**
     * Called for every accepted point with the shared builder, letting the listener add event
     * parameters from stageParams.
     */
    interface MetricListener {
        fun onStage(
            stage: String,
            paramsBuilder: EventJsonBuilder,
            stageParams: JSONObject? = null,
        )
    }

    companion object {
        private const val TAG = "MetricManager"
        private const val STAGE_START_SUFFIX = "_start"
        private const val STAGE_END_SUFFIX = "_end"
        private const val REPO_KEY = "openplatform_action_manager"
        private const val CACHE_KEY = "open_action_data"
        private const val ACTION_DATE = "action_date"
        private const val TOTAL_NET_DURATION = "total_net_duration"
        private const val TOTAL_UI_DURATION = "total_ui_duration"
        private const val TOTAL_NORMAL_DURATION = "total_normal_duration"
        private const val INIT_STATE = 0
        private const val START_STATE = 1
        private const val END_STATE = 2
        private const val TOTAL_STAGE = "metric_total_stage"

        /**
         * Shared by all instances; formatDate synchronizes on it because SimpleDateFormat is not
         * thread-safe.
         */
        private val dateFormat by lazy {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        }

        private var hasInit = AtomicBoolean(false)
        fun formatDate(timeStampMs: Long): String {
            // Zero or negative timestamps, such as a createTime before start(), yield the literal
            // text "null".
            if (timeStampMs <= 0) {
                return "null"
            }
            return synchronized(dateFormat) {
                dateFormat.format(Date(timeStampMs))
            }
        }

        // stage name
        const val SHOW_LYNX_AUTH_PAGE = "show_lynx_auth_page"
        const val NOTIFY = "notify"    // 点击授权按钮
        const val REFUSE = "refuse"     // 拒绝授权

        /**
         * This value ends with the start suffix, so a later point named "lynx_container_load_end"
         * would pair with it; the success and fail names do not close a pair.
         */
        const val LYNX_CONTAINER_LOAD_START = "lynx_container_load_start"
        const val LYNX_CONTAINER_LOAD_SUCCESS = "lynx_container_load_success"
        const val LYNX_CONTAINER_LOAD_FAIL = "lynx_container_load_fail"
        const val LOAD_LYNX_PAGE = "load_lynx_page"
        const val LOGIN = "login"
        const val SUBMIT = "submit"
        const val requestAuthInfo = "requestAuthInfo"
        const val requestRandomIdentity = "requestRandomIdentity"
        const val requestQrState = "requestQrState"
        const val confirmQrScan = "confirmQrScan"
        const val requestAuthCode = "requestAuthCode"
        const val verifyUserTicket = "verifyUserTicket"


        // 授权页面加载
        const val REQUEST_AUTH_INFO = "request_authInfo"
        const val REQUEST_PASSPORT_AUTH = "request_passport_auth"
        const val REQUEST_SCAN_QRCODE = "request_scan_qrcode"
        const val REQUEST_CONFIRM_QRCODE = "request_confirm_qrcode"

    }
}
