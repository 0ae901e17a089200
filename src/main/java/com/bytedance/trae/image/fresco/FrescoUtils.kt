/*
 * Gathers string constants in one Kotlin object, each a const val, so callers read them as
 * FrescoUtils.NAME and the compiler copies the literal into every use site. There are no methods,
 * no mutable state and no required call order; the object only gives the values a shared
 * namespace. Nearly every name starts with TAG_, and the values are lowercase strings, some
 * dot-separated such as "chat.music" and some underscore-joined such as "voice_mix_bar". Because
 * const values are inlined at compile time, a changed value reaches another module only after that
 * module is recompiled.
 */
package com.bytedance.trae.image.fresco

/**
 * fresco预览通用工具类
 */
object FrescoUtils {
    /**
     * BIZ_TAG and IM_FRESCO_CACHE are the only two names here without the TAG_ prefix, but their
     * values use the same lowercase underscore form as the rest.
     */
    const val BIZ_TAG = "biz_tag"
    const val IM_FRESCO_CACHE = "im_fresco_cache"

    /**
     * markdown相关
     */
    const val TAG_MARKDOWN_CODE_RENDER = "markdown_code_render"

    // 通用图片展示
    const val TAG_COMMON_PHOTO_DIALOG_PREVIEW = "common.photo_dialog_preview"
    /**
     * All values in this group start with "common.photo_dialog_". The v2 variants append "_v2"
     * rather than replacing text, so "common.photo_dialog_preview" and
     * "common.photo_dialog_preview_v2" stay distinct when compared with equals.
     */
    const val TAG_COMMON_PHOTO_DIALOG_DOWNLOAD = "common.photo_dialog_download"
    const val TAG_COMMON_PHOTO_DIALOG_PREVIEW_V2 = "common.photo_dialog_preview_v2"
    const val TAG_COMMON_PHOTO_DIALOG_PREVIEW_THUMB_V2 = "common.photo_dialog_preview_thumb_v2"
    /**
     * Four values, from this line to the bitmap one, begin with
     * "common.photo_dialog_preview_tracker". A startsWith test on that string would accept all
     * four. A test on "common.photo_dialog_preview" would also accept the plain, v2 and thumb v2
     * preview values.
     */
    const val TAG_COMMON_PHOTO_DIALOG_TRACKER_THUMB_PREVIEW = "common.photo_dialog_preview_tracker_thumb"
    const val TAG_COMMON_PHOTO_DIALOG_TRACKER_PREVIEW = "common.photo_dialog_preview_tracker"
    const val TAG_COMMON_PHOTO_DIALOG_TRACKER_PREVIEW_PREFETCH = "common.photo_dialog_preview_tracker_prefetch"
    const val TAG_COMMON_PHOTO_DIALOG_TRACKER_PREVIEW_BITMAP = "common.photo_dialog_preview_tracker_bitmap"

    // 图片生成
    const val TAG_IMAGE_SAVE = "image_save"
    /**
     * TAG_IMAGE_SAVE, TAG_IMAGE_SAVE_SHARE and, further down, TAG_IMAGE_SAVE_SDK_SHARE all begin
     * with "image_save", so only an exact comparison tells the three apart.
     */
    const val TAG_IMAGE_SAVE_SHARE = "image_save_share"
    const val TAG_TEMPLATE_HEAD_PHOTO = "template_head_photo"
    const val TAG_TEMPLATE_ITEM_PHOTO = "template_item_photo"

    // 账号详情
    const val TAG_COMMUNITY_CREATION = "community_creation_photo"

    // 帐号中心
    const val TAG_PROFILE_CREATION_IMAGE = "profile_creation_image"

    // app icon
    const val TAG_CHANGE_APP_ICON = "change_app_icon"

    // 创作广场
    const val TAG_CREATION_SHARE = "creation_share"
    /**
     * These values have no dotted namespace, unlike the "common." group above. They are plain
     * underscore strings that repeat the constant name in lowercase without TAG_.
     */
    const val TAG_RENEW_DEFAULT = "renew_default"
    const val TAG_DEFAULT_MENU = "default_menu"
    const val TAG_DEFAULT_MENU_TEXT = "default_menu_text"
    const val TAG_INSTRUCTION_REFERENCE_IMAGE = "instruction_reference_image"

    // 创作详情
    const val TAG_CREATION_DETAIL_IMAGE = "creation_detail_image"
    /**
     * This value sits under the creation-detail header, yet it shares its "image_save" start with
     * the two constants in the image-generation group above.
     */
    const val TAG_IMAGE_SAVE_SDK_SHARE = "image_save_sdk_share"
    const val TAG_CREATION_PHOTO_DIALOG_DOWNLOAD = "creation.photo_dialog_download"

    // 声音人格
    const val TAG_VOICE_ITEM_AVATAR = "voice_item_avatar"

    // 机器人
    const val TAG_BOT_CREATE_BG_AI = "bot_create.bg_ai"
    /**
     * The bot avatar values pair a "bot_create.", "bot_setting." or "bot_update." prefix with an
     * "avatar_upload" or "avatar_default" suffix. Each of the three prefixes has both suffixes,
     * and bot_create has an extra "avatar_ai" entry.
     */
    const val TAG_BOT_CREATE_AVATAR_AI = "bot_create.avatar_ai"
    const val TAG_BOT_CREATE_AVATAR_UPLOAD = "bot_create.avatar_upload"
    const val TAG_BOT_CREATE_AVATAR_DEFAULT = "bot_create.avatar_default"
    const val TAG_BOT_SETTING_AVATAR_UPLOAD = "bot_setting.avatar_upload"
    const val TAG_BOT_SETTING_AVATAR_DEFAULT = "bot_setting.avatar_default"
    const val TAG_BOT_UPDATE_AVATAR_UPLOAD = "bot_update.avatar_upload"
    const val TAG_BOT_AVATAR_EDIT_REFRESH = "bot_avatar_edit_refresh"
    const val TAG_BOT_UPDATE_AVATAR_DEFAULT = "bot_update.avatar_default"
    const val TAG_BOT_TAB_ITEM_ICON = "bot_tab_item_tag"
    /**
     * The five TAG_BOT_TYPE_SELECT values differ only in their final digit, 0 through 4, and no
     * constant exists for 5. For example, TAG_BOT_TYPE_SELECT_3 is "bot_type_select_3".
     */
    const val TAG_BOT_TYPE_SELECT_0 = "bot_type_select_0"
    const val TAG_BOT_TYPE_SELECT_1 = "bot_type_select_1"
    const val TAG_BOT_TYPE_SELECT_2 = "bot_type_select_2"
    const val TAG_BOT_TYPE_SELECT_3 = "bot_type_select_3"
    const val TAG_BOT_TYPE_SELECT_4 = "bot_type_select_4"
    
    // 修改
    const val TAG_BOT_EDIT_AVATAR_PREVIEW_START = "bot_edit_avatar_preview_start"
    const val TAG_BOT_EDIT_AVATAR_PREVIEW_REFRESH = "bot_edit_avatar_preview_refresh"
    
    // 修改背景图
    const val TAG_BOT_BG_IMAGE_PREVIEW = "bot_bg_image_preview"
    const val TAG_BOT_BG_IMAGE_EDIT_REFRESH = "bot_bg_image_edit_refresh"

    // 修改背景图失败
    const val TAG_BOT_BG_IMAGE_EDIT_FAIL = "bot_bg_image_edit_fail"
    /**
     * From here the values drop the dot form used by the bot_create group.
     * "bg_image_new_user_guide" and "bg_select_view_holder" both begin with "bg_".
     */
    const val TAG_BOT_MAKER_BOX = "bot_maker_box"
    const val TAG_BG_IMAGE_NEW_USER_GUIDE = "bg_image_new_user_guide"
    const val TAG_BG_SELECT_VIEW_HOLDER = "bg_select_view_holder"

    // 生图
    const val TAG_DEEP_THINK_TITLE_ICON = "deep_think_title_icon"
    /**
     * Both expert values are namespaced under "chat.", matching the chat message group below, even
     * though they sit under a different section header.
     */
    const val TAG_CHAT_EXPERT_SOURCE_ICON = "chat.expert_source_icon"
    const val TAG_CHAT_EXPERT_STEP_ICON = "chat.expert_step_icon"

    // 通用搜索 Code
    const val TAG_GENERAL_INTERNET_CODE_HEADER_ICON = "general_internet_code_header_icon"

    // 通用搜索 General
    const val TAG_GENERAL_INTERNET_SEARCH_ICON = "general_internet_search_icon"

    // 对话消息
    const val TAG_CHAT_BOT_AVATAR = "chat.bot_avatar"
    /**
     * Thumbnail variants are separate literals and are not built at runtime. The video cover thumb
     * adds ".thumb", while the 4box thumb adds "_thumb". Each thumb value must therefore be used
     * by its own constant rather than derived from its base value.
     */
    const val TAG_CHAT_MUSIC = "chat.music"
    const val TAG_CHAT_VIDEO_COVER = "chat.video_cover"
    const val TAG_CHAT_VIDEO_COVER_THUMB = "chat.video_cover.thumb"
    const val TAG_CHAT_IMG_SINGLE = "chat.single.img"
    const val TAG_CHAT_IMG_SINGLE_THUMB = "chat.single.img_thumb"
    const val TAG_CHAT_IMG4BOX = "chat.4box"
    const val TAG_CHAT_IMG4BOX_THUMB = "chat.4box_thumb"
    const val TAG_CHAT_IMG_SCROLL = "chat.image_scroll"
    const val TAG_CHAT_IMG_SCROLL_THUMB = "chat.chat.image_scroll_thumb"
    const val TAG_CHAT_SEND_IMG = "chat.send_img"
    const val TAG_CHAT_SEND_MULTI_IMG = "chat.send_multi_img"
    const val TAG_CHAT_SEND_MULTI_VIDEO = "chat.send_multi_video"
    const val TAG_CHAT_SEARCHLIST_COVER = "chat.searchlist_cover"
    const val TAG_CHAT_SEARCHLIST_COVER_THUMB = "chat.searchlist_cover_thumb"
    const val TAG_CHAT_SEARCHLIST_ICON = "chat.searchlist_icon"
    const val TAG_CHAT_IMAGE_VIEWER_SOURCE_ICON = "chat.image_viewer_source_icon"
    const val TAG_CHAT_STETTING_BOT_AVATAR = "chat.setting.bot_avatar"
    /**
     * These four values begin with "chat_" rather than "chat.". A prefix test on "chat." matches
     * "chat.setting.bot_avatar" above but none of these four.
     */
    const val TAG_CHAT_GROUP_MEMBER_LIST = "chat_group_member_list"
    const val TAG_CHAT_SETTING_UPDATE_AVATAR = "chat_setting_update_avatar"
    const val TAG_CHAT_SETTINGS_SETUP_CHAT_INFO = "chat_settings_setup_chat_info"
    const val TAG_CHAT_INPUT_SLIM_AVATAR = "chat_input_slim.avatar"

    /**
     * The voice mix values come in three pairs: bar, single and multi. In each pair, the second
     * value is the first with "_2" appended, for example "voice_mix_multi" and
     * "voice_mix_multi_2".
     */
    const val TAG_VOICE_ITEM_PUBLIC_1 = "voice_item_public_1"
    const val TAG_VOICE_ITEM_PUBLIC_2 = "voice_item_public_2"
    const val TAG_SCENE_ITEM = "scene_item"
    const val TAG_VOICE_MIX_BAR = "voice_mix_bar"
    const val TAG_VOICE_MIX_BAR_2 = "voice_mix_bar_2"
    const val TAG_VOICE_MIX_SINGLE = "voice_mix_single"
    const val TAG_VOICE_MIX_SINGLE_2 = "voice_mix_single_2"
    const val TAG_VOICE_MIX_MULTI = "voice_mix_multi"
    const val TAG_VOICE_MIX_MULTI_2 = "voice_mix_multi_2"

    // 接收文件
    const val TAG_CITATION_ITEM_ICON = "citation_item_icon"
    /**
     * Each _SOCIAL constant in this file is its base value with "_social" appended. There are four
     * such pairs: citation item icon, video box round cover, video from img and poi map img.
     */
    const val TAG_CITATION_ITEM_ICON_SOCIAL = "citation_item_icon_social"
    const val TAG_VIDEO_BOX_ROUND_COVER = "video_box_round_cover"
    const val TAG_VIDEO_BOX_ROUND_COVER_SOCIAL = "video_box_round_cover_social"
    const val TAG_VIDEO_BOX_AUTHOR_AVATAR = "video_box_author_avatar"
    const val TAG_DOC_CARD = "doc_message_card"
    const val TAG_DOC_LIST_ITEM = "doc_list_item"

    // 接收视频
    const val TAG_VIDEO_COVER_IMG = "video_cover_img"
    const val TAG_VIDEO_FROM_IMG = "video_from_img"
    const val TAG_VIDEO_FROM_IMG_SOCIAL = "video_from_img_social"
    const val TAG_PREFETCH_VIDEO_COVER = "prefetch_video_cover"
    /**
     * "gen_ppt_preview_loading_bg" begins with the full "gen_ppt_preview" value, so a startsWith
     * test on the shorter string matches both.
     */
    const val TAG_GEN_PPT_PREVIEW = "gen_ppt_preview"
    const val TAG_GEN_PPT_PREVIEW_LOADING_BG = "gen_ppt_preview_loading_bg"

    // poi 图片
    const val TAG_POI_MAP_IMG = "poi_map_img"
    /**
     * The map wrapper value shares "poi_map_" with the two img values but is not a "_social"
     * variant of either.
     */
    const val TAG_POI_MAP_WRAPPER = "poi_map_wrapper"
    const val TAG_POI_MAP_IMG_SOCIAL = "poi_map_img_social"

    // 小组件
    const val TAG_DORA_KEEP_ALIVE_IMAGE = "dora_keep_alive_image"
    const val TAG_DORA_KEEP_ALIVE_AUTO_START_IMAGE = "dora_keep_alive_auto_start_image"

    // 多 Tab 小组件
    const val TAG_CHAT_TITLE_TWO_TAB = "chat_title_two_tab"
    /**
     * The two double-tab values have no common prefix despite sharing a section header.
     */
    const val TAG_MAIN_BOT_DOUBLE_TAB_TITLE = "main_bot_double_tab_title"

    // 分享图片生成
    const val TAG_SHARE_IMMERSE_BOT_BACKGROUND = "share_immerse_bot_background"
    const val TAG_SHARE_GENERAL_BOT_AVATAR = "share_general_bot_avatar"

    // 会话列表 会话名称
    const val TAG_COVN_LIST_AVATAR = "covn_list.avatar"

    // 会话列表 侧边栏
    const val TAG_SIDE_BAR_ICON = "side_bar.icon"
    /**
     * Three values start with "side_bar.", namely icon, avatar and back.
     * "side_bar_covn_list.avatar" starts with "side_bar_" instead, so a "side_bar." prefix test
     * leaves it out.
     */
    const val TAG_SIDE_BAR_AVATAR = "side_bar.avatar"
    const val TAG_SIDE_BAR_COVN_LIST_AVATAR = "side_bar_covn_list.avatar"
    const val TAG_SIDE_BAR_BACK_DOUBAO = "side_bar.back_doubao"

    // 消息页Banner
    const val TAG_NOTIFICATION_BANNER = "notification.banner"

    // 通知头像
    const val TAG_NOTICE_LEFT_AVATAR = "notice.left_avatar"
    /**
     * The left and right notice avatars differ only in the word before ".avatar", under the shared
     * "notice." namespace.
     */
    const val TAG_NOTICE_RIGHT_AVATAR = "notice.right_avatar"

    // 搜索页 头像
    const val TAG_SEARCH_CHAT_AVATAR = "search.chat_avatar"

    // 登录 头像
    const val TAG_REGISTER_AVATAR = "register.avatar"

    // 搜索列表
    const val TAG_ITG_SEARCH_AVATAR = "itg_search.avatar"
    /**
     * The three itg values all end in ".avatar" but have different prefixes: "itg_search.",
     * "itg_list." and "itg_top_list.".
     */
    const val TAG_ITG_LIST_AVATAR = "itg_list.avatar"
    const val TAG_ITG_TOP_LIST_AVATAR = "itg_top_list.avatar"

    // 设置页-用户头像
    const val TAG_SETTINGS_AVATAR = "settings.avatar"

    // 设置页-用户头像信息更新
    const val TAG_SETTINGS_EDIT_AVATAR_UPLOAD = "settings_edit.avatar_upload"
    /**
     * As with the bot_create, bot_setting and bot_update groups, the settings_edit pair splits
     * avatar updates into "avatar_upload" and "avatar_default".
     */
    const val TAG_SETTINGS_EDIT_AVATAR_DEFAULT = "settings_edit.avatar_default"

    // 设置页-会话列表
    const val TAG_SETTINGS_ITG_BOT = "settings_itg.bot"
    /**
     * The bot and user values differ only after "settings_itg.".
     */
    const val TAG_SETTINGS_ITG_USER = "settings_itg.user"

    // 用户设置页-账户管理(换绑)
    const val TAG_SETTINGS_ACCOUNT_SWITCH_BIND = "settings.account.switch_bind"

    // 语音条带配置
    const val TAG_DORA_NL_APP_LIST_IMAGE = "tag_dora_nl_app_list_image"

    // 语音条\沉浸编辑态\沉浸观看态背景
    const val TAG_AUDIO_IMMERSE_DECORATE_WRAP_1 = "audio_immerse_decorate_wrap_1"
    /**
     * The chat decorate wrap has suffixes _1 and _2, while the audio one has only _1.
     */
    const val TAG_CHAT_IMMERSE_DECORATE_WRAP_1 = "chat_immerse_decorate_wrap_1"
    const val TAG_CHAT_IMMERSE_DECORATE_WRAP_2 = "chat_immerse_decorate_wrap_2"

    // 语音条\沉浸背景
    const val TAG_BLOCK_BUTTON_ICON = "block_button_icon"

    // 通话页bot头像
    const val TAG_REALTIME_CALL_BOT_AVATAR = "realtime_call_bot_avatar"
    /**
     * "realtime_call_bot_avatar_new" begins with the full "realtime_call_bot_avatar" value, so
     * only an exact comparison separates them.
     */
    const val TAG_REALTIME_CALL_BOT_AVATAR_NEW = "realtime_call_bot_avatar_new"
    const val TAG_REALTIME_CALL_AVATAR_UTILS = "realtime_call_avatar_utils"

    // 对话列表-右滑操作按钮
    const val TAG_CHAT_LIST_RIGHT_ACTION_ICON = "chat.list_right_action_icon"

    // 数字分身
    const val TAG_DIGITAL_AVATAR_ICON = "digital_avatar_icon"
    /**
     * Both digital avatar values start with "digital_avatar_" and differ in the remainder.
     */
    const val TAG_DIGITAL_AVATAR_ONBOARDING_IMAGE = "digital_avatar_onboarding_image"

    // DORA图片检测引导页内容
    const val TAG_DORA_ONBOARDING_MUSIC_COVER_IMAGE = "tag_dora_onboarding_music_cover_image"

    // IM 通用工具类
    const val TAG_AVATAR_TAG_ICON = "bot_ic_avatar_tag"
    const val TAG_TEXT_MESSAGE_ACTION_BAR = "text_message_action_bar"
    const val TAG_PAINT_STYLE_VIEW_HOLDER = "paint_style_view_holder"
    const val TAG_CHAT_USER_AVATAR = "chat.user_avatar"
    const val TAG_COMMENTS_AVATAR = "comments_avatar"

    // 通用搜索Bot
    const val TAG_CHAT_ONBOARDING_SMALL = "chat.onboarding_small"
    /**
     * The small and big onboarding values sit under "chat.". The loading-background constants
     * below use plain underscore values.
     */
    const val TAG_CHAT_ONBOARDING_BIG = "chat.onboarding_big"

    // 通用搜索Bot
    const val TAG_GEN_IMAGE_LOADING_BG = "gen_image_loading_bg"

    // 歌词生歌
    const val TAG_GEN_LYRICS_TO_SONG_LOADING_BG = "gen_lyrics_to_song_loading_bg"

    // 聊天列表 Action bar Bot avatar
    const val TAG_ACTION_BAR_BOT = "action_bar_bot"

    // fresco图片工具类
    const val TAG_BITMAP_DOWNLOADER = "bitmap_downloader"
    const val TAG_BITMAP_HELPER = "bitmap_helper"
    /**
     * TAG_TEXT_BG_IMAGE_BINDING_0 through _5 are six values that differ only in the trailing
     * digit, so valid suffixes run from 0 to 5.
     */
    const val TAG_TEXT_BG_IMAGE_BINDING_0 = "text_bg_image_binding_0"
    const val TAG_TEXT_BG_IMAGE_BINDING_1 = "text_bg_image_binding_1"
    const val TAG_TEXT_BG_IMAGE_BINDING_2 = "text_bg_image_binding_2"
    const val TAG_TEXT_BG_IMAGE_BINDING_3 = "text_bg_image_binding_3"
    const val TAG_TEXT_BG_IMAGE_BINDING_4 = "text_bg_image_binding_4"
    const val TAG_TEXT_BG_IMAGE_BINDING_5 = "text_bg_image_binding_5"

    // 百度导航
    const val TAG_BAIDU_NAVI_BITMAP_DOWNLOADER = "baidu_navi_bitmap_downloader"

    // 平面设计评分项
    const val TAG_PPT_TEMPLATE_PREVIEW = "ppt_template_preview"
    /**
     * The cover and sub values share "collection_list_item_" and are distinct strings.
     */
    const val TAG_COLLECTION_LIST_ITEM_COVER = "collection_list_item_cover"
    const val TAG_COLLECTION_LIST_ITEM_SUB = "collection_list_item_sub"

    /**
     * "custom_actionbar_icon_instruction" begins with the full TAG_ACTION_BAR_ICON value,
     * "custom_actionbar_icon", so a prefix check for the latter also accepts the former.
     */
    const val TAG_ACTION_BAR_ICON_INSTRUCTION = "custom_actionbar_icon_instruction"
    const val TAG_ACTION_BAR_ICON = "custom_actionbar_icon"

    const val TAG_SLIDES_GENERATE_IMAGE_VIEW_HOLDER = "slides_generate_image_view_holder"

    // 黄牛 评分
    const val TAG_MD_IMAGE_FRESCO_ASYNC_DRAWABLE_LOADER = "markdown.fresco_async_drawable_loader"
    // 黄牛 - 音乐卡片
    const val TAG_MD_MEDIA_SOURCE_ICON = "markdown.media_source_icon"
    // 黄牛 - 图片组件
    const val TAG_MD_COMMON_IMAGE_THUMB = "markdown.common_image_thumb"
    /**
     * Six values in this file begin with "markdown.", all in this section.
     * TAG_MARKDOWN_CODE_RENDER near the top uses "markdown_" and is not among them.
     * "markdown.image_group_cover_thumb" also appears, after its prefix, inside the simple image
     * group value.
     */
    const val TAG_MD_IMAGE_GROUP_COVER_THUMB = "markdown.image_group_cover_thumb"
    const val TAG_MD_SIMPLE_IMAGE_GROUP_COVER_THUMB = "markdown.simple_image_group_cover_thumb"
    const val TAG_MD_VIDEO_GROUP_COVER_THUMB = "markdown.video_group_cover_thumb"

    // 创作广场片段二楼详情
    const val TAG_CREATION_DETAIL_USER_AVATAR = "creation_detail_user_avatar"
    /**
     * The thumb and preview values share "creation_block_image_", mirroring the thumb and preview
     * split used by other groups.
     */
    const val TAG_CREATION_BLOCK_IMAGE_THUMB = "creation_block_image_thumb"
    const val TAG_CREATION_BLOCK_IMAGE_PREVIEW = "creation_block_image_preview"


    /**
     * "message_image_share_avatar" and "message_image_share_immersive_bg" share
     * "message_image_share_". The bottom action view value shares only "message_".
     */
    const val TAG_MESSAGE_BOTTOM_ACTION_VIEW = "message_bottom_action_view"
    const val TAG_MESSAGE_IMAGE_SHARE_AVATAR = "message_image_share_avatar"
    const val TAG_MESSAGE_IMAGE_IMMERSIVE_BG = "message_image_share_immersive_bg"
    const val TAG_COMMERCE_INVITE_FRIENDS_BG = "commerce_invite_friends_bg"
    const val TAG_BOTTOM_USER_SUBSCRIBE = "bottom_user_subscribe"
    const val TAG_CREATION_DO_SAME_QUICK_MENU = "creation_dosame_quick_menu"
    const val TAG_ON_BOARDING_CARD_ICON = "on_boarding_card_icon"
    const val TAG_TEMP_CHAT_ACTION_BAR = "temp_chat_action_bar"
    const val TAG_SINGLE_TARGET_SELECT = "single_target_select"

    const val TAG_CREATION_TAB = "creation_tab"
    const val TAG_CREATION_SHARE_V2 = "creation_share_v2"
    const val TAG_SINGLE_CHAT_SETTING = "single_chat_setting"
    const val TAG_GROUP_CHAT_SETTING = "group_chat_setting"
    /**
     * Four values start with "commerce_credit_": profile, info, guide and task.
     * "commerce_invite_friends_bg" above starts only with "commerce_".
     */
    const val TAG_COMMERCE_CREDIT_PROFILE = "commerce_credit_profile"
    const val TAG_COMMERCE_CREDIT_INFO = "commerce_credit_info"
    const val TAG_COMMERCE_CREDIT_GUIDE = "commerce_credit_guide"
    const val TAG_COMMERCE_CREDIT_TASK = "commerce_credit_task"
    /**
     * "deep_research_podcast_cover" starts with the full "deep_research" value.
     * TAG_DEEP_SEARCH_CARD_IMAGE is namespaced as "chat.deep_search_card" instead.
     */
    const val TAG_DEEP_RESEARCH = "deep_research"
    const val TAG_DEEP_RESEARCH_PODCAST_COVER = "deep_research_podcast_cover"
    const val TAG_DEEP_SEARCH_CARD_IMAGE = "chat.deep_search_card"

    const val TAG_LYRICS_TO_SONG_BOX = "lyrics_to_song_box"

    // 音乐分享生图
    const val TAG_MUSIC_SHARE_BG = "music_share_bg"
    /**
     * The music share background and thumb differ only after "music_share_".
     */
    const val TAG_MUSIC_SHARE_THUMB = "music_share_thumb"

    const val TAG_SEND_IMG_HOLDER = "send_img_holder"
    /**
     * Both "send.photo_dialog_download" and "common.photo_dialog_download" end in
     * ".photo_dialog_download" but differ by namespace.
     */
    const val TAG_SEND_PHOTO_DIALOG_DOWNLOAD = "send.photo_dialog_download"
    const val TAG_MINI_ARTIFACT_TEMPLATE_COVER = "mini_artifact_template_cover"

    const val TAG_PREFETCH_BOT_CREATE_HELPER = "prefetch_bot_create_helper"

    // 对话图片推送
    const val TAG_PUSH_REMINDER_DIALOG = "push_reminder_dialog"

    /**
     * TAG_PROMPT_SPAN_PREFIX ends with an underscore, and both following values are that prefix
     * plus a word. For example, "prompt_span_" + "avatar" gives "prompt_span_avatar", so a
     * startsWith test on the prefix matches both.
     */
    const val TAG_PROMPT_SPAN_PREFIX = "prompt_span_"
    const val TAG_PROMPT_SPAN_BACKGROUND = "prompt_span_background"
    const val TAG_PROMPT_SPAN_AVATAR = "prompt_span_avatar"

    const val TAG_DOUBAO_CAMERA_BRAND = "doubao_camera_brand"

    const val TAG_ADD_FRIEND_LIST_AVATAR = "add_friend_list.avatar"
    /**
     * The three recommend-card values share one prefix and differ only after it, as "avatar",
     * "cover_post" and "cover_video".
     */
    const val TAG_AWEME_RECOMMEND_CARD_AVATAR = "aweme_recommend_card_avatar"
    const val TAG_AWEME_RECOMMEND_CARD_COVER_POST = "aweme_recommend_card_cover_post"
    const val TAG_AWEME_RECOMMEND_CARD_COVER_VIDEO = "aweme_recommend_card_cover_video"
    /**
     * The normal and search action bar values share "social_action_bar_" and differ only in the
     * last word.
     */
    const val TAG_SOCIAL_ACTION_BAR_NORMAL = "social_action_bar_normal"
    const val TAG_SOCIAL_ACTION_BAR_SEARCH = "social_action_bar_search"
    const val TAG_TTS_FEEDBACK = "tts_feedback"
}
