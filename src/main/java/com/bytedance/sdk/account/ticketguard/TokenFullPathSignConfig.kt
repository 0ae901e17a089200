/*
 * Holds constant request path strings in one singleton, split into whole-path lists and prefix
 * lists, with exclusion lists beside them and a separate set of forced paths. It does no matching
 * itself: whoever reads it decides whether a path is compared whole or by prefix, and in which
 * order the groups are checked. The groups overlap, and two prefix lists hold just "/", so the
 * outcome for a path depends on that order and not on membership alone.
 */
package com.bytedance.sdk.account.ticketguard

/**
 * As a Kotlin object, it has a single instance built on first access, and every property is a val
 * fixed at that point; listOf and setOf return read-only views, so callers can't add paths at run
 * time.
 */
object TokenFullPathSignConfig {

    /**
     * Whole paths, mostly under /passport/, plus a few /luna/, /webcast/ and /2/ entries. Trailing
     * slashes matter to string equality, which is why "/luna/me/collection/media/" and
     * "/luna/me/collection/media" are both listed. "/passport/mobile/send_code/" is here, while
     * "/passport/mobile/send_code/v1/" is in both exclusion path lists, so a prefix test on this
     * entry would also catch that excluded path.
     */
    val teeSignPaths: List<String> = listOf(
        "/passport/account/info/v2/",
        "/passport/token/beat/v2/",
        "/passport/auth/bind/",
        "/passport/password/has_set/",
        "/passport/safe_mobile/unbind/",
        "/passport/account/switch_relation_user/",
        "/passport/account/switch/",
        "/passport/vcd/switch_account/",
        "/passport/account/list/",
        "/passport/open/scan_qrcode/",
        "/passport/open/confirm_qrcode/",
        "/passport/mobile/send_code/",
        "/passport/login/panel_theme/",
        "/passport/mobile/send_voice_code/",
        "/passport/cancel/confirm/",
        "/passport/vcd/get_auth_account/",
        "/passport/device/trust_users/",
        "/passport/safe/login_device/list/",
        "/passport/cancel/do/",
        "/passport/cancel/check/",
        "/passport/cancel/user_check/",
        "/passport/mobile/confirm_qrcode/",
        "/passport/open/auth/",
        "/passport/open/authorize/ticket/",
        "/passport/open/host_mobile/one_auth_ticket/",
        "/passport/web/auth/login_authorize/",
        "/passport/auth/login_authorize/",
        "/passport/open/web/auth/",
        "/passport/sso/scan_qrcode/",
        "/passport/sso/confirm_qrcode/",
        "/passport/web/scan_qrcode/",
        "/passport/web/confirm_qrcode/",
        "/passport/mobile/scan_qrcode/",
        "/passport/transfer/get_token/",
        "/passport/safe/get_token/",
        "/passport/user/check_id_no/",
        "/passport/user/get_connect_profile/",
        "/passport/user/oauth_login_way/",
        "/passport/safe/get_reused_mobile_account_list/",
        "/luna/me/collection/media/",
        "/luna/me/collection/media",
        "/webcast/im/fetch/first/",
        "/webcast/room/enter/",
        "/2/user/info/",
        "/passport/safe/get_identity_security_token/",
        "/passport/shark/safe_verify/",
        "/passport/safe/login_device/del/",
        "/passport/mobile/change/v1/",
        "/passport/password/set/",  // 设置密码
        "/passport/auth/one_bind_mobile/",
        "/passport/password/change/",  // 修改密码
        "/passport/mobile/conflict_change_bind/",
        "/passport/transfer/get_token_v2/",  // 账号相关,获取token
        "/passport/auth/unbind/",
        "/passport/mobile/bind/v1/",
        "/passport/staff_relation_password/set/",
    )

    /**
     * Holds only "/ucenter_auth/"; any path that begins with it, such as "/ucenter_auth/x", passes
     * a startsWith check against this list.
     */
    val teeSignPathPrefixes: List<String> = listOf(
        "/ucenter_auth/"
    )

    /**
     * Whole paths set apart from the token handling. It repeats every entry of
     * teeStaticSignExcludePaths except "/api/suggest_words/" and
     * "/passport/user_info/get_sec_ts/", and adds many /aweme/ and /webcast/ paths. Some entries
     * have no trailing slash, for example "/gkx/api/resource/v6", so an equality test won't match
     * "/gkx/api/resource/v6/".
     */
    val excludeTokenGuardPaths: List<String> = listOf(
        "/service/2/app_log/",
        "/service/settings/v3/",
        "/monitor/collect/batch/",
        "/gkx/api/resource/v6",
        "/api/ad/splash/aweme/v14/",
        "/api/ad/splash/aweme/v15/",
        "/api/ad/v1/scheme/query/",
        "/api/ad/v1/scheme/report/",
        "/api/ad/v1/search/is_brand_word",
        "/api/ad/v1/splash/stock/",
        "/api/apps/v3/meta",
        "/api/apps/xconfig_meta",
        "/api/neptune/v3/sdk/PackLiveSDK",
        "/api/plugin/config/v2/",
        "/api/plugin/config/v3/",
        "/api/tracker-manage/report",
        "/api/v3/device/judge/",
        "/api/v4/pitaya/distribute",
        "/aweme/homepage/combine/",
        "/aweme/homepage/component/",
        "/aweme/homepage/render/",
        "/aweme/homepage/report/",
        "/aweme/janus/im/voip/cold_pull/v1/",
        "/aweme/ug/general/cold_start",
        "/aweme/v1/addiction/info/",
        "/aweme/v1/ai/portrait/profile/model/",
        "/aweme/v1/anchor/list/",
        "/aweme/v1/anchor/publish/alllist/",
        "/aweme/v1/app/data/access/",
        "/aweme/v1/check/in/",
        "/aweme/v1/commerce/order/counter/",
        "/aweme/v1/danmaku/conf/get/",
        "/aweme/v1/danmaku/get_v2/",
        "/aweme/v1/familiar/inapp_push/list/",
        "/aweme/v1/flashmob/bind/",
        "/aweme/v1/hot/search/list/",
        "/aweme/v1/hotspot/aladdin/item/list/",
        "/aweme/v1/im/config/",
        "/aweme/v1/im/conversation/info/other",
        "/aweme/v1/im/reboot/misc/",
        "/aweme/v1/im/resources/emoticon/search/",
        "/aweme/v1/im/service/config/global/",
        "/aweme/v1/im/strategy/config/",
        "/aweme/v1/im/user/active/status/",
        "/aweme/v1/im/user/active/update/",
        "/aweme/v1/im_communication/misc/",
        "/aweme/v1/local/user/list/",
        "/aweme/v1/mix/list/",
        "/aweme/v1/mix/watch/record/",
        "/aweme/v1/music/detail/",
        "/aweme/v1/music/recommend/by/video/",
        "/aweme/v1/music/recommend/effect/",
        "/aweme/v1/notice/count/",
        "/aweme/v1/notice/multi/",
        "/aweme/v1/past_memory/entrance/",
        "/aweme/v1/pitaya/flashmob/settings/",
        "/aweme/v1/play/",
        "/aweme/v1/profile/data/group/",
        "/aweme/v1/profile/record/",
        "/aweme/v1/search/historyliving/word/",
        "/aweme/v1/social/count/",
        "/aweme/v1/upload/authkey/",
        "/aweme/v1/user/music/collect/",
        "/aweme/v1/user/profile/scene/",
        "/aweme/v1/feed/",
        "/aweme/v2/commerce/bubble/trigger",
        "/aweme/v2/commerce/negfeedback/style",
        "/aweme/v2/feed/",
        "/aweme/v2/preview/feed/",
        "/aweme/v2/microapp/caption/get/",
        "/aweme/v2/new/recommend/user/count/",
        "/aweme/v2/startup/popups/",
        "/aweme/v2/undertaking/settings/",
        "/aweme/v2/user/center/plan",
        "/aweme/v2/user/center/sync/msgs/",
        "/aweme/v2/user/recommend/",
        "/aweme/v2/video/safety/check/",
        "/live/enter_room/",
        "/v1/client/unread_count",
        "/v1/conversation/batch_get_conversation_participants_readindex",
        "/v1/list_test",
        "/webcast/distribution/check_user_live_status/",
        "/webcast/distribution/submit_feature/",
        "/webcast/experience/feature/",
        "/webcast/fansclub/me/",
        "/webcast/im/fetch/history/",
        "/webcast/im/fetch/union/",
        "/webcast/im/push/union/",
        "/webcast/im/push/v3/",
        "/webcast/im/subscribe/",
        "/webcast/interaction/word_association/",
        "/webcast/linkmic_audience/list/v2/",
        "/webcast/privilege/subscribe/info/",
        "/webcast/ranklist/hour_entrance/",
        "/webcast/room/check_alive/",
        "/webcast/room/collect_unread/",
        "/webcast/room/common_card/",
        "/webcast/room/enter_preload/",
        "/webcast/room/info_by_scene/",
        "/webcast/room/ping/anchor/",
        "/webcast/room/v3/tags/",
        "/webcast/strategy/feature/",
        "/webcast/strategy/rule/",
        "/webcast/strategy/setting/",
        "/webcast/trace/report/",
        "/webcast/user/",
        "/webcast/v2/tab/",
        "/passport/mobile/send_code/v1/"
    )

    /**
     * Differs from teeStaticSignExcludePathPrefixes only in holding "/templates/" and lacking
     * "/service/2/app_log_test". Entries such as "/lf18-effect" end mid-segment, so a startsWith
     * test also matches "/lf18-effects/a". "/monitor/" already covers "/monitor/collect/batch/"
     * from the whole-path list.
     */
    val excludeTokenGuardPathPrefixes: List<String> = listOf(
        "/obj/",
        "/timon_dev/api/",
        "/lf5-effect-",
        "/lf18-effect",
        "/lf18-cdn",
        "/monitor/",
        "/templates/",
        "/tos-cn-",
        "/generate_204",
        "/aweme/200x200/",
    )

    /**
     * Its only entry, "/2/user/info/", is also in teeSignPaths, so for that path the two groups
     * can't both decide independently; the caller's check order picks one.
     */
    val reeSignPaths: List<String> = listOf(
        "/2/user/info/",
    )

    /**
     * "/" begins every absolute path, so a startsWith test against this list is true for any path
     * with a leading slash, for example "/aweme/v1/feed/".
     */
    val reeSignPathPrefixes: List<String> = listOf(
        "/",
    )

    // 需要过滤的常规请求路径
    val teeStaticSignExcludePathPrefixes: List<String> = listOf(
        "/tos-cn-",
        "/generate_204",
        "/aweme/200x200/",
        "/lf5-effect-",
        "/lf18-effect",
        "/lf18-cdn",
        "/obj/",
        "/service/2/app_log_test",
        "/timon_dev/api/",
        "/monitor/"
    )
    /**
     * Whole-path counterpart to the prefix list above. It adds "/api/suggest_words/", which
     * reeForceSignConfigs also holds, and "/passport/user_info/get_sec_ts/", which no other list
     * has.
     */
    val teeStaticSignExcludePaths: List<String> = listOf(
        "/service/2/app_log/",
        "/service/settings/v3/",
        "/monitor/collect/batch/",
        "/gkx/api/resource/v6",
        "/api/ad/splash/aweme/v14/",
        "/api/ad/splash/aweme/v15/",
        "/api/ad/v1/scheme/query/",
        "/api/ad/v1/scheme/report/",
        "/api/ad/v1/search/is_brand_word",
        "/api/ad/v1/splash/stock/",
        "/api/apps/v3/meta",
        "/api/apps/xconfig_meta",
        "/api/neptune/v3/sdk/PackLiveSDK",
        "/api/plugin/config/v2/",
        "/api/plugin/config/v3/",
        "/api/suggest_words/",
        "/api/tracker-manage/report",
        "/api/v3/device/judge/",
        "/api/v4/pitaya/distribute",
        "/live/enter_room/",
        "/v1/client/unread_count",
        "/v1/conversation/batch_get_conversation_participants_readindex",
        "/v1/list_test",
        "/passport/mobile/send_code/v1/",
        "/passport/user_info/get_sec_ts/"   // 获取 ts
    )

    // 需要处理的常规请求路径
    val teeStaticSignPathPrefixes: List<String> = listOf(
        "/",
    )
    /**
     * Its only entry starts with "/templates/". That prefix is in excludeTokenGuardPathPrefixes
     * but not in teeStaticSignExcludePathPrefixes, so the static prefix exclusions don't cover it,
     * and it also matches the "/" prefix list.
     */
    val teeStaticSignPaths: List<String> = listOf(
        "/templates/favorite/update"
    )

    // 需要强制使用ree签名的路径
    val reeForceSignConfigs: Set<String> = setOf(

        "/webcast/im/fetch/",
        "/webcast/feed/",
        "/aweme/v1/search/sug/",
        "/aweme/v2/search/general/stream/",
        "/live/promotions/page/top/",
        "/live/promotions/pop/v3/",
        "/webcast/gift/list/",
        "/webcast/gift/portal/user_portals/",
        "/aweme/v1/aweme/stats/",
        "/aweme/v1/life/reach/feed/card",
        "/aweme/v1/multi/aweme/detail",
        "/aweme/v1/search/dynamic_tab_v2/",
        "/webcast/assets/effects/",
        "/aweme/v1/spotlight/relation/",
        "/api/suggest_words/",
        "/aweme/inner_reach/data",
        "/webcast/room/mget_room_by_scene/"

    )
}
