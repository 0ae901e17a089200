package com.bytedance.fresco.nativeheif;

public final class R {
    private R() {}

    public static final class attr {

        public static final int font = 2130903454;
        public static final int fontProviderAuthority = 2130903456;
        public static final int fontProviderCerts = 2130903457;
        public static final int fontProviderFetchStrategy = 2130903459;
        public static final int fontProviderFetchTimeout = 2130903460;
        public static final int fontProviderPackage = 2130903461;
        public static final int fontProviderQuery = 2130903462;
        public static final int fontStyle = 2130903464;
        public static final int fontWeight = 2130903466;

        private attr() {}
    }

    public static final class bool {

        public static final int abc_action_bar_embed_tabs = 2130968576;

        private bool() {}
    }

    public static final class color {

        public static final int notification_action_color_filter = 2131034392;
        public static final int notification_icon_bg_color = 2131034393;
        public static final int ripple_material_light = 2131034416;
        public static final int secondary_text_default_material_light = 2131034418;

        private color() {}
    }

    public static final class dimen {

        public static final int compat_button_inset_horizontal_material = 2131099745;
        public static final int compat_button_inset_vertical_material = 2131099746;
        public static final int compat_button_padding_horizontal_material = 2131099747;
        public static final int compat_button_padding_vertical_material = 2131099748;
        public static final int compat_control_corner_material = 2131099749;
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

        private dimen() {}
    }

    public static final class drawable {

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

        private drawable() {}
    }

    public static final class id {

        public static final int action_container = 2131230781;
        public static final int action_divider = 2131230783;
        public static final int action_image = 2131230785;
        public static final int action_text = 2131230792;
        public static final int actions = 2131230793;
        public static final int async = 2131230857;
        public static final int blocking = 2131230892;
        public static final int chronometer = 2131231105;
        public static final int forever = 2131231321;
        public static final int icon = 2131231358;
        public static final int icon_group = 2131231359;
        public static final int info = 2131231382;
        public static final int italic = 2131231394;
        public static final int line1 = 2131231578;
        public static final int line3 = 2131231579;
        public static final int normal = 2131231754;
        public static final int notification_background = 2131231756;
        public static final int notification_main_column = 2131231761;
        public static final int notification_main_column_container = 2131231762;
        public static final int right_icon = 2131231893;
        public static final int right_side = 2131231894;
        public static final int tag_transition_group = 2131232090;
        public static final int text = 2131232102;
        public static final int text2 = 2131232104;
        public static final int time = 2131232127;
        public static final int title = 2131232131;

        private id() {}
    }

    public static final class integer {

        public static final int status_bar_notification_info_maxnum = 2131296291;

        private integer() {}
    }

    public static final class layout {

        public static final int notification_action = 2131427554;
        public static final int notification_action_tombstone = 2131427555;
        public static final int notification_template_custom_big = 2131427563;
        public static final int notification_template_icon_group = 2131427564;
        public static final int notification_template_part_chronometer = 2131427568;
        public static final int notification_template_part_time = 2131427569;

        private layout() {}
    }

    public static final class string {

        public static final int app_name = 2131689521;
        public static final int status_bar_notification_info_overflow = 2131690303;

        private string() {}
    }

    public static final class style {

        public static final int TextAppearance_Compat_Notification = 2131755381;
        public static final int TextAppearance_Compat_Notification_Info = 2131755382;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755384;
        public static final int TextAppearance_Compat_Notification_Time = 2131755387;
        public static final int TextAppearance_Compat_Notification_Title = 2131755389;
        public static final int Widget_Compat_NotificationActionContainer = 2131755693;
        public static final int Widget_Compat_NotificationActionText = 2131755694;

        private style() {}
    }

    public static final class styleable {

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

        public static final int[] FontFamily = new int[]{
                2130903456,
                2130903457,
                2130903458,
                2130903459,
                2130903460,
                2130903461,
                2130903462,
                2130903463
        };

        public static final int[] FontFamilyFont = new int[]{
                16844082,
                16844083,
                16844095,
                16844143,
                16844144,
                2130903454,
                2130903464,
                2130903465,
                2130903466,
                2130904146
        };

        private styleable() {}
    }
}
