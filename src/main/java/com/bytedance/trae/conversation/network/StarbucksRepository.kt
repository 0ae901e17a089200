/*
 * Keeps one shared repository that fetches a campaign's activity info and coupon status, caches
 * them in memory and exposes the activity through a StateFlow. getStarbucksActivity sends both
 * requests in parallel, at most once per 30 minutes unless forced, and sets hasClaimed, stockout
 * and statusErrorMessage from the coupon query. The banner, icon and dialog checks read those
 * fields together with flags and a counter stored in a Keva repo. The banner limit comes from
 * allowShowTime, so the counter methods only mean something once a successful fetch has filled the
 * cache.
 */
package com.bytedance.trae.conversation.network

import com.bytedance.keva.Keva
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.login.api.ILoginService
import com.bytedance.trae.network.response.BizResponse
import com.bytedance.trae.network.response.HttpDataResult
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 星巴克活动 Repository
 *
 * 缓存通过 StateFlow 暴露
 */
class StarbucksRepository {

    companion object {
        /** 接口结果缓存时长（30 分钟） */
        private const val FETCH_INTERVAL_MS = 30 * 60 * 1000L

        private const val KEY_HAS_ENTER_ACTIVITY_PAGE = "has_enter_activity_page"
        private const val KEY_CARD_SHOW_COUNT = "card_show_count"
        private const val KEY_USER_CLICKED = "user_clicked"

        private const val KEVA_REPO_NAME = "starbucks"
        val instance: StarbucksRepository by lazy { StarbucksRepository() }
    }

    /** 上次拉取时间戳 */
    private var lastFetchedAt = 0L

    /**
     * Null until a successful activity response arrives, and again after clearCache.
     */
    private val _cachedActivity = MutableStateFlow<GetStarbucksActivityData?>(null)

    /** 是否已领取过 */
    @Volatile
    var hasClaimed = false
        private set

    /**
     * Changed only when a response carries useSystemShare; otherwise it keeps its previous value.
     */
    var userSystemShare = false

    /** 券状态查询失败时的提示，null 表示正常 */
    @Volatile
    var statusErrorMessage: String? = null
        private set

    /** 是否库存已耗尽 */
    @Volatile
    var stockout = false
        private set

    val cachedActivity: StateFlow<GetStarbucksActivityData?> = _cachedActivity.asStateFlow()

    /** 弹框显示开关（内存态） */
    private var isStarbucksDialogShow = true

    private var STAR_BUCKS_DIALOG_SHOWED = "starbucksdialogshow"

    /**
     * 拉取星巴克活动信息（含缓存逻辑）
     * - 海外版：直接返回 null
     * - 30 分钟内已拉取过则跳过请求并返回 null
     *
     * @param forceRefresh 强制刷新（忽略缓存）
     */
    suspend fun getStarbucksActivity(forceRefresh: Boolean = false): HttpDataResult<GetStarbucksActivityData>? {
        if (AppHost.isOversea()) {
            return null
        }

        // 缓存有效期内跳过请求
        val now = System.currentTimeMillis()
        // lastFetchedAt > 0 makes the first call always send requests. Example: a fetch 10 minutes
        // ago gives 600,000 < 1,800,000, so this returns null even when data is cached; callers
        // should read cachedActivity instead.
        if (!forceRefresh && lastFetchedAt > 0 && now - lastFetchedAt < FETCH_INTERVAL_MS) {
            return null
        }

        // 并发调用接口
        coroutineScope {
            // coroutineScope does not return until both deferred calls finish, so the state below
            // is updated only after both requests complete.
            val activityDeferred = async { IStarbucksApi.safeCall { getStarbucksActivity() } }
            val queryDeferred = async { IStarbucksApi.safeCall { queryStarbucksCoupon() } }

            val activityResult = activityDeferred.await()
            val queryResult = queryDeferred.await()
            // Set whether or not the calls succeeded, so a failed fetch also blocks non-forced
            // retries for the whole interval.
            lastFetchedAt = System.currentTimeMillis()

            // 处理活动信息
            if (activityResult is HttpDataResult.Success && activityResult.bizResp.code == 0L) {
                val data = activityResult.bizResp.data

                // runCatching keeps a storage or login-service failure from stopping the caching
                // below.
                runCatching {
                    if (activityResult.bizResp.data?.vxAppId != null) {
                        val loginService = ServiceManager.get().getService(ILoginService::class.java)
                        val userId = loginService?.getAccountInfo()?.getUserId() ?: ""
                        Keva.getRepo(userId + "share").storeString("weixin", activityResult.bizResp.data!!.vxAppId)
                    }
                }

                // On a failed call or a non-zero code this is skipped, so the previous cached
                // value stays.
                _cachedActivity.value = data
                if (data?.useSystemShare != null) {
                    userSystemShare = data.useSystemShare!!
                }
            }

            // 处理领券状态
            if (queryResult is HttpDataResult.Success) {
                if (queryResult.bizResp.code == 0L) {
                    val queryData = queryResult.bizResp.data
                    // Counts as claimed if either the account or the device already holds a
                    // coupon.
                    hasClaimed = queryData?.hasCoupon == true || queryData?.deviceHascp == true
                    stockout = queryData?.stockExhausted == true
                    statusErrorMessage = null
                } else {
                    // Uses msg first and falls back to message; if both are null, the status reads
                    // as no error.
                    statusErrorMessage = queryResult.bizResp.msg ?: queryResult.bizResp.message
                }
            } else {
                // A result that is neither Success nor Error leaves this null.
                statusErrorMessage = (queryResult as? HttpDataResult.Error)?.msg
            }
        }
        // Returns the cache, not this call's result, so data from an earlier success comes back
        // even if this fetch failed.
        return if (_cachedActivity.value != null) {
            HttpDataResult.Success(BizResponse(data = _cachedActivity.value), null)
        } else {
            null
        }
    }

    /**
     * 清除缓存
     */
    fun clearCache() {
        _cachedActivity.value = null
    }

    /**
     * 星巴克入口图标是否显示
     * 规则：h5_url 不为空 && show_time == true && city_hit == true
     */
    fun isStarbucksIconShow(): Boolean {
        val data = _cachedActivity.value ?: return false
        // All three conditions must hold; a missing field counts as false.
        return !data.h5Url.isNullOrEmpty() && data.showTime == true && data.cityHit == true
    }

    /**
     * 保存用户是否点击过星巴克入口
     */
    fun saveUserClickedStatus(clicked: Boolean) {
        Keva.getRepo(KEVA_REPO_NAME).storeBoolean(KEY_USER_CLICKED, clicked)
    }

    fun setStarbucksDialogShow(show: Boolean) {
        this.isStarbucksDialogShow = show
    }

    /**
     * 获取用户是否点击过星巴克入口
     */
    fun getUserClickedStatus(): Boolean {
        return Keva.getRepo(KEVA_REPO_NAME).getBoolean(KEY_USER_CLICKED, false)
    }

    /**
     * 星巴克领取弹框是否可以显示
     * 规则：弹框开关打开，且未记录过弹框已显示
     */
    fun isStarbucksDialogShowing(): Boolean {
        // Both the in-memory switch and the persisted flag must allow it.
        return isStarbucksDialogShow && !getKeva().getBoolean(STAR_BUCKS_DIALOG_SHOWED, false)
    }

    /**
     * 标记领取成功
     */
    fun markClaimSuccess() {
        hasClaimed = true
    }

    /**
     * 是否可以显示星巴克 Banner
     * 条件：
     * 1. 尚未进入星巴克 activity 页面
     * 2. 未领取且库存未耗尽
     * 3. 接口请求未报错
     * 4. 卡片曝光次数 < allowShowTime
     */
    fun canShowBanner(): Boolean {
        if (hasEnterActivityPage) return false
        if (hasClaimed || stockout) return false
        if (statusErrorMessage != null) return false
        // A missing cache or allowShowTime gives a limit of 0, so this returns false. Example:
        // count 2 with allowShowTime 3 returns true; at count 3 it returns false.
        return getCardShowCount() < (cachedActivity.value?.allowShowTime ?: 0)
    }

    fun setStarbucksDialogShowed(show: Boolean) {
    }

    /** 是否已进入星巴克 activity 页面 */
    var hasEnterActivityPage: Boolean
        get() = Keva.getRepo(KEVA_REPO_NAME).getBoolean(KEY_HAS_ENTER_ACTIVITY_PAGE, false)
        set(value) = Keva.getRepo(KEVA_REPO_NAME).storeBoolean(KEY_HAS_ENTER_ACTIVITY_PAGE, value)

    /** 将"进入页面标识"恢复为 false */
    init {
        // Runs on every construction, so the stored "entered page" flag only lasts for the life of
        // this instance.
        Keva.getRepo(KEVA_REPO_NAME).storeBoolean(KEY_HAS_ENTER_ACTIVITY_PAGE, false)
    }

    /** 卡片曝光次数 */
    fun getCardShowCount(): Int {
        return Keva.getRepo(KEVA_REPO_NAME).getInt(KEY_CARD_SHOW_COUNT, 0)
    }

    /** 卡片曝光次数 +1 */
    fun incrementCardShowCount() {
        // The stored count starts at 0 when nothing has been written yet.
        val current = getCardShowCount()
        Keva.getRepo(KEVA_REPO_NAME).storeInt(KEY_CARD_SHOW_COUNT, current + 1)
    }

    /** 将卡片曝光次数拉满，使后续 canShowBanner() 返回 false */
    fun exhaustShownCount() {
        val limit = cachedActivity.value?.allowShowTime ?: 0
        // Storing the limit itself makes count < limit false; with no cache the stored value is 0.
        Keva.getRepo(KEVA_REPO_NAME).storeInt(KEY_CARD_SHOW_COUNT, limit)
    }

    /**
     * 领取星巴克券
     */
    suspend fun claimCoupon(): HttpDataResult<ClaimStarbucksCouponData> {
        // Leaves hasClaimed unchanged; markClaimSuccess sets that flag separately.
        return IStarbucksApi.safeCall { claimStarbucksCoupon() }
    }

    private fun getKeva(): Keva {
        return Keva.getRepo(KEVA_REPO_NAME)
    }
}
