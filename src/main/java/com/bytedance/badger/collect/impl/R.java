package com.bytedance.badger.collect.impl;

public final class R {

    private R() {
    }

    public static final class attr {

        public static final int alpha = 0x7f03002e;

        public static final int font = 0x7f03019e;

        public static final int fontProviderAuthority = 0x7f0301a0;

        public static final int fontProviderCerts = 0x7f0301a1;

        public static final int fontProviderFetchStrategy = 0x7f0301a3;

        public static final int fontProviderFetchTimeout = 0x7f0301a4;

        public static final int fontProviderPackage = 0x7f0301a5;

        public static final int fontProviderQuery = 0x7f0301a6;

        public static final int fontProviderSystemFontFamily = 0x7f0301a7;

        public static final int fontStyle = 0x7f0301a8;

        public static final int fontVariationSettings = 0x7f0301a9;

        public static final int fontWeight = 0x7f0301aa;

        public static final int nestedScrollViewStyle = 0x7f0302cc;

        public static final int queryPatterns = 0x7f030316;

        public static final int shortcutMatchRequired = 0x7f03034f;

        public static final int ttcIndex = 0x7f030452;

        private attr() {
        }
    }

    public static final class color {

        public static final int androidx_core_ripple_material_light = 0x7f050029;

        public static final int androidx_core_secondary_text_default_material_light = 0x7f05002a;

        public static final int notification_action_color_filter = 0x7f050118;

        public static final int notification_icon_bg_color = 0x7f050119;

        private color() {
        }
    }

    public static final class dimen {

        public static final int compat_button_inset_horizontal_material = 0x7f060061;

        public static final int compat_button_inset_vertical_material = 0x7f060062;

        public static final int compat_button_padding_horizontal_material = 0x7f060063;

        public static final int compat_button_padding_vertical_material = 0x7f060064;

        public static final int compat_control_corner_material = 0x7f060065;

        public static final int compat_notification_large_icon_max_height = 0x7f060066;

        public static final int compat_notification_large_icon_max_width = 0x7f060067;

        public static final int notification_action_icon_size = 0x7f06034c;

        public static final int notification_action_text_size = 0x7f06034d;

        public static final int notification_big_circle_margin = 0x7f06034e;

        public static final int notification_content_margin_start = 0x7f06034f;

        public static final int notification_large_icon_height = 0x7f060350;

        public static final int notification_large_icon_width = 0x7f060351;

        public static final int notification_main_column_padding_top = 0x7f060352;

        public static final int notification_media_narrow_margin = 0x7f060353;

        public static final int notification_right_icon_size = 0x7f060354;

        public static final int notification_right_side_padding_top = 0x7f060355;

        public static final int notification_small_icon_background_padding = 0x7f060356;

        public static final int notification_small_icon_size_as_large = 0x7f060357;

        public static final int notification_subtext_size = 0x7f060358;

        public static final int notification_top_pad = 0x7f060359;

        public static final int notification_top_pad_large_text = 0x7f06035a;

        private dimen() {
        }
    }

    public static final class drawable {

        public static final int notification_action_background = 0x7f070370;

        public static final int notification_bg = 0x7f070371;

        public static final int notification_bg_low = 0x7f070372;

        public static final int notification_bg_low_normal = 0x7f070373;

        public static final int notification_bg_low_pressed = 0x7f070374;

        public static final int notification_bg_normal = 0x7f070375;

        public static final int notification_bg_normal_pressed = 0x7f070376;

        public static final int notification_icon_background = 0x7f070377;

        public static final int notification_template_icon_bg = 0x7f070379;

        public static final int notification_template_icon_low_bg = 0x7f07037a;

        public static final int notification_tile_bg = 0x7f07037b;

        public static final int notify_panel_notification_icon_bg = 0x7f07037c;

        private drawable() {
        }
    }

    public static final class id {

        public static final int accessibility_action_clickable_span = 0x7f080014;

        public static final int accessibility_custom_action_0 = 0x7f080015;

        public static final int accessibility_custom_action_1 = 0x7f080016;

        public static final int accessibility_custom_action_10 = 0x7f080017;

        public static final int accessibility_custom_action_11 = 0x7f080018;

        public static final int accessibility_custom_action_12 = 0x7f080019;

        public static final int accessibility_custom_action_13 = 0x7f08001a;

        public static final int accessibility_custom_action_14 = 0x7f08001b;

        public static final int accessibility_custom_action_15 = 0x7f08001c;

        public static final int accessibility_custom_action_16 = 0x7f08001d;

        public static final int accessibility_custom_action_17 = 0x7f08001e;

        public static final int accessibility_custom_action_18 = 0x7f08001f;

        public static final int accessibility_custom_action_19 = 0x7f080020;

        public static final int accessibility_custom_action_2 = 0x7f080021;

        public static final int accessibility_custom_action_20 = 0x7f080022;

        public static final int accessibility_custom_action_21 = 0x7f080023;

        public static final int accessibility_custom_action_22 = 0x7f080024;

        public static final int accessibility_custom_action_23 = 0x7f080025;

        public static final int accessibility_custom_action_24 = 0x7f080026;

        public static final int accessibility_custom_action_25 = 0x7f080027;

        public static final int accessibility_custom_action_26 = 0x7f080028;

        public static final int accessibility_custom_action_27 = 0x7f080029;

        public static final int accessibility_custom_action_28 = 0x7f08002a;

        public static final int accessibility_custom_action_29 = 0x7f08002b;

        public static final int accessibility_custom_action_3 = 0x7f08002c;

        public static final int accessibility_custom_action_30 = 0x7f08002d;

        public static final int accessibility_custom_action_31 = 0x7f08002e;

        public static final int accessibility_custom_action_4 = 0x7f08002f;

        public static final int accessibility_custom_action_5 = 0x7f080030;

        public static final int accessibility_custom_action_6 = 0x7f080031;

        public static final int accessibility_custom_action_7 = 0x7f080032;

        public static final int accessibility_custom_action_8 = 0x7f080033;

        public static final int accessibility_custom_action_9 = 0x7f080034;

        public static final int action_container = 0x7f08003d;

        public static final int action_divider = 0x7f08003f;

        public static final int action_image = 0x7f080041;

        public static final int action_text = 0x7f080048;

        public static final int actions = 0x7f080049;

        public static final int async = 0x7f080089;

        public static final int blocking = 0x7f0800ac;

        public static final int chronometer = 0x7f080181;

        public static final int dialog_button = 0x7f0801e6;

        public static final int forever = 0x7f080259;

        public static final int icon = 0x7f08027e;

        public static final int icon_group = 0x7f08027f;

        public static final int info = 0x7f080296;

        public static final int italic = 0x7f0802a2;

        public static final int line1 = 0x7f08035a;

        public static final int line3 = 0x7f08035b;

        public static final int normal = 0x7f08040a;

        public static final int notification_background = 0x7f08040c;

        public static final int notification_main_column = 0x7f080411;

        public static final int notification_main_column_container = 0x7f080412;

        public static final int right_icon = 0x7f080495;

        public static final int right_side = 0x7f080496;

        public static final int tag_accessibility_actions = 0x7f08054a;

        public static final int tag_accessibility_clickable_spans = 0x7f08054b;

        public static final int tag_accessibility_heading = 0x7f08054c;

        public static final int tag_accessibility_pane_title = 0x7f08054d;

        public static final int tag_on_apply_window_listener = 0x7f080550;

        public static final int tag_on_receive_content_listener = 0x7f080553;

        public static final int tag_on_receive_content_mime_types = 0x7f080554;

        public static final int tag_screen_reader_focusable = 0x7f080555;

        public static final int tag_state_description = 0x7f080556;

        public static final int tag_transition_group = 0x7f08055a;

        public static final int tag_unhandled_key_event_manager = 0x7f08055c;

        public static final int tag_unhandled_key_listeners = 0x7f08055d;

        public static final int tag_window_insets_animation_callback = 0x7f08055f;

        public static final int text = 0x7f080566;

        public static final int text2 = 0x7f080568;

        public static final int time = 0x7f08057f;

        public static final int title = 0x7f080583;

        private id() {
        }
    }

    public static final class integer {

        public static final int status_bar_notification_info_maxnum = 0x7f090023;

        private integer() {
        }
    }

    public static final class layout {

        public static final int custom_dialog = 0x7f0b0057;

        public static final int notification_action = 0x7f0b00e2;

        public static final int notification_action_tombstone = 0x7f0b00e3;

        public static final int notification_template_custom_big = 0x7f0b00eb;

        public static final int notification_template_icon_group = 0x7f0b00ec;

        public static final int notification_template_part_chronometer = 0x7f0b00f0;

        public static final int notification_template_part_time = 0x7f0b00f1;

        private layout() {
        }
    }

    public static final class string {

        public static final int app_name = 0x7f0f0031;

        public static final int status_bar_notification_info_overflow = 0x7f0f033f;

        private string() {
        }
    }

    public static final class style {

        public static final int TextAppearance_Compat_Notification = 0x7f100175;

        public static final int TextAppearance_Compat_Notification_Info = 0x7f100176;

        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f100178;

        public static final int TextAppearance_Compat_Notification_Time = 0x7f10017b;

        public static final int TextAppearance_Compat_Notification_Title = 0x7f10017d;

        public static final int Widget_Compat_NotificationActionContainer = 0x7f1002ad;

        public static final int Widget_Compat_NotificationActionText = 0x7f1002ae;

        private style() {
        }
    }

    public static final class styleable {

        public static final int Capability_queryPatterns = 0;

        public static final int Capability_shortcutMatchRequired = 1;

        public static final int ColorStateListItem_alpha = 3;

        public static final int ColorStateListItem_android_alpha = 1;

        public static final int ColorStateListItem_android_color = 0;

        public static final int ColorStateListItem_android_lStar = 2;

        public static final int ColorStateListItem_lStar = 4;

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

        public static final int[] Capability = {
                0x7f030316, 0x7f03034f
        };

        public static final int[] ColorStateListItem = {
                0x010101a5, 0x0101031f, 0x01010647, 0x7f03002e,
                0x7f0301f9
        };

        public static final int[] FontFamily = {
                0x7f0301a0, 0x7f0301a1, 0x7f0301a2, 0x7f0301a3,
                0x7f0301a4, 0x7f0301a5, 0x7f0301a6, 0x7f0301a7
        };

        public static final int[] FontFamilyFont = {
                0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
                0x01010570, 0x7f03019e, 0x7f0301a8, 0x7f0301a9,
                0x7f0301aa, 0x7f030452
        };

        public static final int[] GradientColor = {
                0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2,
                0x010101a3, 0x010101a4, 0x01010201, 0x0101020b,
                0x01010510, 0x01010511, 0x01010512, 0x01010513
        };

        public static final int[] GradientColorItem = {0x010101a5, 0x01010514};

        private styleable() {
        }
    }

    public static final class xml {

        public static final int network_security_config = 0x7f120003;

        private xml() {
        }
    }
}
