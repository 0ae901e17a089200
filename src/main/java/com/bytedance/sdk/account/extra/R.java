package com.bytedance.sdk.account.extra;

public final class R {

    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int alpha = 2130903086;
        public static final int font = 2130903454;
        public static final int fontProviderAuthority = 2130903456;
        public static final int fontProviderCerts = 2130903457;
        public static final int fontProviderFetchStrategy = 2130903459;
        public static final int fontProviderFetchTimeout = 2130903460;
        public static final int fontProviderPackage = 2130903461;
        public static final int fontProviderQuery = 2130903462;
        public static final int fontProviderSystemFontFamily = 2130903463;
        public static final int fontStyle = 2130903464;
        public static final int fontVariationSettings = 2130903465;
        public static final int fontWeight = 2130903466;
        public static final int nestedScrollViewStyle = 2130903756;
        public static final int queryPatterns = 2130903830;
        public static final int shortcutMatchRequired = 2130903887;
        public static final int ttcIndex = 2130904146;
    }

    public static final class color {
        private color() {
        }

        public static final int account_boarder_color = 2131034143;
        public static final int account_clickable_text_color = 2131034144;
        public static final int account_error_tips_color = 2131034145;
        public static final int account_hint_text_color = 2131034146;
        public static final int account_main_text_color = 2131034147;
        public static final int account_page_background_color = 2131034148;
        public static final int account_popup_window_text_color = 2131034149;
        public static final int account_primary_color = 2131034150;
        public static final int account_tips_text_color = 2131034151;
        public static final int androidx_core_ripple_material_light = 2131034153;
        public static final int androidx_core_secondary_text_default_material_light = 2131034154;
        public static final int notification_action_color_filter = 2131034392;
        public static final int notification_icon_bg_color = 2131034393;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 2131099745;
        public static final int compat_button_inset_vertical_material = 2131099746;
        public static final int compat_button_padding_horizontal_material = 2131099747;
        public static final int compat_button_padding_vertical_material = 2131099748;
        public static final int compat_control_corner_material = 2131099749;
        public static final int compat_notification_large_icon_max_height = 2131099750;
        public static final int compat_notification_large_icon_max_width = 2131099751;
        public static final int notification_action_icon_size = 2131100492;
        public static final int notification_action_text_size = 2131100493;
        public static final int notification_big_circle_margin = 2131100494;
        public static final int notification_content_margin_start = 2131100495;
        public static final int notification_large_icon_height = 2131100496;
        public static final int notification_large_icon_width = 2131100497;
        public static final int notification_main_column_padding_top = 2131100498;
        public static final int notification_media_narrow_margin = 2131100499;
        public static final int notification_right_icon_size = 2131100500;
        public static final int notification_right_side_padding_top = 2131100501;
        public static final int notification_small_icon_background_padding = 2131100502;
        public static final int notification_small_icon_size_as_large = 2131100503;
        public static final int notification_subtext_size = 2131100504;
        public static final int notification_top_pad = 2131100505;
        public static final int notification_top_pad_large_text = 2131100506;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int account_bg_tips_dialog = 2131165276;
        public static final int close_popup_textpage = 2131165457;
        public static final int notification_action_background = 2131166064;
        public static final int notification_bg = 2131166065;
        public static final int notification_bg_low = 2131166066;
        public static final int notification_bg_low_normal = 2131166067;
        public static final int notification_bg_low_pressed = 2131166068;
        public static final int notification_bg_normal = 2131166069;
        public static final int notification_bg_normal_pressed = 2131166070;
        public static final int notification_icon_background = 2131166071;
        public static final int notification_template_icon_bg = 2131166073;
        public static final int notification_template_icon_low_bg = 2131166074;
        public static final int notification_tile_bg = 2131166075;
        public static final int notify_panel_notification_icon_bg = 2131166076;
    }

    public static final class id {
        private id() {
        }

        public static final int accessibility_action_clickable_span = 2131230740;
        public static final int accessibility_custom_action_0 = 2131230741;
        public static final int accessibility_custom_action_1 = 2131230742;
        public static final int accessibility_custom_action_10 = 2131230743;
        public static final int accessibility_custom_action_11 = 2131230744;
        public static final int accessibility_custom_action_12 = 2131230745;
        public static final int accessibility_custom_action_13 = 2131230746;
        public static final int accessibility_custom_action_14 = 2131230747;
        public static final int accessibility_custom_action_15 = 2131230748;
        public static final int accessibility_custom_action_16 = 2131230749;
        public static final int accessibility_custom_action_17 = 2131230750;
        public static final int accessibility_custom_action_18 = 2131230751;
        public static final int accessibility_custom_action_19 = 2131230752;
        public static final int accessibility_custom_action_2 = 2131230753;
        public static final int accessibility_custom_action_20 = 2131230754;
        public static final int accessibility_custom_action_21 = 2131230755;
        public static final int accessibility_custom_action_22 = 2131230756;
        public static final int accessibility_custom_action_23 = 2131230757;
        public static final int accessibility_custom_action_24 = 2131230758;
        public static final int accessibility_custom_action_25 = 2131230759;
        public static final int accessibility_custom_action_26 = 2131230760;
        public static final int accessibility_custom_action_27 = 2131230761;
        public static final int accessibility_custom_action_28 = 2131230762;
        public static final int accessibility_custom_action_29 = 2131230763;
        public static final int accessibility_custom_action_3 = 2131230764;
        public static final int accessibility_custom_action_30 = 2131230765;
        public static final int accessibility_custom_action_31 = 2131230766;
        public static final int accessibility_custom_action_4 = 2131230767;
        public static final int accessibility_custom_action_5 = 2131230768;
        public static final int accessibility_custom_action_6 = 2131230769;
        public static final int accessibility_custom_action_7 = 2131230770;
        public static final int accessibility_custom_action_8 = 2131230771;
        public static final int accessibility_custom_action_9 = 2131230772;
        public static final int action_container = 2131230781;
        public static final int action_divider = 2131230783;
        public static final int action_image = 2131230785;
        public static final int action_text = 2131230792;
        public static final int actions = 2131230793;
        public static final int async = 2131230857;
        public static final int blocking = 2131230892;
        public static final int chronometer = 2131231105;
        public static final int click_item_layout = 2131231109;
        public static final int dialog_button = 2131231206;
        public static final int forever = 2131231321;
        public static final int horizontal_divider = 2131231353;
        public static final int icon = 2131231358;
        public static final int icon_group = 2131231359;
        public static final int info = 2131231382;
        public static final int italic = 2131231394;
        public static final int item_negative = 2131231403;
        public static final int item_positive = 2131231404;
        public static final int line1 = 2131231578;
        public static final int line3 = 2131231579;
        public static final int normal = 2131231754;
        public static final int notification_background = 2131231756;
        public static final int notification_main_column = 2131231761;
        public static final int notification_main_column_container = 2131231762;
        public static final int right_icon = 2131231893;
        public static final int right_side = 2131231894;
        public static final int tag_accessibility_actions = 2131232074;
        public static final int tag_accessibility_clickable_spans = 2131232075;
        public static final int tag_accessibility_heading = 2131232076;
        public static final int tag_accessibility_pane_title = 2131232077;
        public static final int tag_on_apply_window_listener = 2131232080;
        public static final int tag_on_receive_content_listener = 2131232083;
        public static final int tag_on_receive_content_mime_types = 2131232084;
        public static final int tag_screen_reader_focusable = 2131232085;
        public static final int tag_state_description = 2131232086;
        public static final int tag_transition_group = 2131232090;
        public static final int tag_unhandled_key_event_manager = 2131232092;
        public static final int tag_unhandled_key_listeners = 2131232093;
        public static final int tag_window_insets_animation_callback = 2131232095;
        public static final int text = 2131232102;
        public static final int text2 = 2131232104;
        public static final int time = 2131232127;
        public static final int title = 2131232131;
        public static final int tv_message = 2131232327;
        public static final int tv_title = 2131232413;
        public static final int vertical_divider = 2131232472;
    }

    public static final class integer {
        private integer() {
        }

        public static final int status_bar_notification_info_maxnum = 2131296291;
    }

    public static final class layout {
        private layout() {
        }

        public static final int account_tips_dialog_content = 2131427356;
        public static final int activity_show_dialog = 2131427365;
        public static final int custom_dialog = 2131427415;
        public static final int notification_action = 2131427554;
        public static final int notification_action_tombstone = 2131427555;
        public static final int notification_template_custom_big = 2131427563;
        public static final int notification_template_icon_group = 2131427564;
        public static final int notification_template_part_chronometer = 2131427568;
        public static final int notification_template_part_time = 2131427569;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131689521;
        public static final int config_api_error = 2131689765;
        public static final int dialog_ok_new = 2131689772;
        public static final int hours_ago = 2131689795;
        public static final int invoke_api_error = 2131689980;
        public static final int just_now = 2131689982;
        public static final int logged_out_content_new = 2131690003;
        public static final int logged_out_title_new = 2131690004;
        public static final int minutes_ago = 2131690084;
        public static final int sdk_version_params_error = 2131690161;
        public static final int status_bar_notification_info_overflow = 2131690303;
        public static final int token_host_list_is_not_added = 2131690309;
    }

    public static final class style {
        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 2131755381;
        public static final int TextAppearance_Compat_Notification_Info = 2131755382;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755384;
        public static final int TextAppearance_Compat_Notification_Time = 2131755387;
        public static final int TextAppearance_Compat_Notification_Title = 2131755389;
        public static final int Widget_Compat_NotificationActionContainer = 2131755693;
        public static final int Widget_Compat_NotificationActionText = 2131755694;
        public static final int account_more_login_dialog_style = 2131755826;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] Capability = {2130903830, 2130903887};
        public static final int Capability_queryPatterns = 0;
        public static final int Capability_shortcutMatchRequired = 1;
        public static final int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130903086, 2130903545};
        public static final int ColorStateListItem_alpha = 3;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_lStar = 2;
        public static final int ColorStateListItem_lStar = 4;
        public static final int[] FontFamily = {2130903456, 2130903457, 2130903458, 2130903459, 2130903460, 2130903461, 2130903462, 2130903463};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903454, 2130903464, 2130903465, 2130903466, 2130904146};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFallbackQuery = 2;
        public static final int FontFamily_fontProviderFetchStrategy = 3;
        public static final int FontFamily_fontProviderFetchTimeout = 4;
        public static final int FontFamily_fontProviderPackage = 5;
        public static final int FontFamily_fontProviderQuery = 6;
        public static final int FontFamily_fontProviderSystemFontFamily = 7;
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int[] GradientColorItem = {16843173, 16844052};
    }

    public static final class xml {
        private xml() {
        }

        public static final int network_security_config = 2131886083;
    }
}
