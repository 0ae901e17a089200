package com.bytedance.trae.common_ui;

public final class R {
  private R() {
  }

  public static final class attr {
    public static final int trae_linkColor = 2130904129;

    public static final int trae_linkText = 2130904130;

    public static final int trae_linkUnderLine = 2130904131;

    public static final int trae_titleBarLeftAction = 2130904132;

    public static final int trae_titleBarMode = 2130904133;

    public static final int trae_titleBarRightAction = 2130904134;

    public static final int trae_titleBarShowGrabber = 2130904135;

    public static final int trae_titleText = 2130904136;

    private attr() {
    }
  }

  public static final class color {
    public static final int trae_accent_accent_amber = 2131034725;

    public static final int trae_accent_accent_blue = 2131034726;

    public static final int trae_accent_accent_coral = 2131034727;

    public static final int trae_accent_accent_cyan = 2131034728;

    public static final int trae_accent_accent_lime = 2131034729;

    public static final int trae_accent_accent_magenta = 2131034730;

    public static final int trae_accent_accent_skill = 2131034731;

    public static final int trae_accent_accent_slate = 2131034732;

    public static final int trae_accent_accent_teal = 2131034733;

    public static final int trae_accent_accent_violet = 2131034734;

    public static final int trae_bg_bg_base_default = 2131034737;

    public static final int trae_bg_bg_base_secondary = 2131034738;

    public static final int trae_bg_bg_base_tertiary = 2131034739;

    public static final int trae_bg_bg_brand = 2131034740;

    public static final int trae_bg_bg_brand_active = 2131034741;

    public static final int trae_bg_bg_brand_disabled = 2131034742;

    public static final int trae_bg_bg_brand_hover = 2131034743;

    public static final int trae_bg_bg_brand_popup = 2131034744;

    public static final int trae_bg_bg_card = 2131034745;

    public static final int trae_bg_bg_invert = 2131034746;

    public static final int trae_bg_bg_invert_active = 2131034747;

    public static final int trae_bg_bg_invert_disabled = 2131034748;

    public static final int trae_bg_bg_menu = 2131034749;

    public static final int trae_bg_bg_overlay_l1 = 2131034750;

    public static final int trae_bg_bg_overlay_l2 = 2131034751;

    public static final int trae_bg_bg_overlay_l3 = 2131034752;

    public static final int trae_bg_bg_overlay_l4 = 2131034753;

    public static final int trae_bg_bg_tooltip = 2131034754;

    public static final int trae_bg_bg_white = 2131034755;

    public static final int trae_border_border_brand = 2131034756;

    public static final int trae_border_border_contrast = 2131034757;

    public static final int trae_border_border_neutral_l1 = 2131034758;

    public static final int trae_border_border_neutral_l2 = 2131034759;

    public static final int trae_border_border_neutral_l3 = 2131034760;

    public static final int trae_brainstorm_action_shadow = 2131034761;

    public static final int trae_brand_blue_100 = 2131034765;

    public static final int trae_brand_blue_1000 = 2131034766;

    public static final int trae_brand_blue_200 = 2131034767;

    public static final int trae_brand_blue_300 = 2131034768;

    public static final int trae_brand_blue_400 = 2131034769;

    public static final int trae_brand_blue_500 = 2131034770;

    public static final int trae_brand_blue_600 = 2131034771;

    public static final int trae_brand_blue_700 = 2131034772;

    public static final int trae_brand_blue_800 = 2131034773;

    public static final int trae_brand_blue_900 = 2131034774;

    public static final int trae_brand_blue_grey_100 = 2131034775;

    public static final int trae_brand_blue_grey_1000 = 2131034776;

    public static final int trae_brand_blue_grey_200 = 2131034777;

    public static final int trae_brand_blue_grey_300 = 2131034778;

    public static final int trae_brand_blue_grey_400 = 2131034779;

    public static final int trae_brand_blue_grey_500 = 2131034780;

    public static final int trae_brand_blue_grey_600 = 2131034781;

    public static final int trae_brand_blue_grey_700 = 2131034782;

    public static final int trae_brand_blue_grey_800 = 2131034783;

    public static final int trae_brand_blue_grey_900 = 2131034784;

    public static final int trae_brand_brand_100 = 2131034785;

    public static final int trae_brand_brand_200 = 2131034786;

    public static final int trae_brand_brand_300 = 2131034787;

    public static final int trae_brand_brand_400 = 2131034788;

    public static final int trae_brand_brand_50 = 2131034789;

    public static final int trae_brand_brand_500 = 2131034790;

    public static final int trae_brand_brand_600 = 2131034791;

    public static final int trae_brand_brand_700 = 2131034792;

    public static final int trae_brand_brand_800 = 2131034793;

    public static final int trae_brand_brand_900 = 2131034794;

    public static final int trae_brand_brand_950 = 2131034795;

    public static final int trae_brand_brand_grey_100 = 2131034796;

    public static final int trae_brand_brand_grey_200 = 2131034797;

    public static final int trae_brand_brand_grey_300 = 2131034798;

    public static final int trae_brand_brand_grey_400 = 2131034799;

    public static final int trae_brand_brand_grey_50 = 2131034800;

    public static final int trae_brand_brand_grey_500 = 2131034801;

    public static final int trae_brand_brand_grey_600 = 2131034802;

    public static final int trae_brand_brand_grey_700 = 2131034803;

    public static final int trae_brand_brand_grey_800 = 2131034804;

    public static final int trae_brand_brand_grey_900 = 2131034805;

    public static final int trae_brand_brand_grey_950 = 2131034806;

    public static final int trae_brand_brand_purple_100 = 2131034807;

    public static final int trae_brand_brand_purple_200 = 2131034808;

    public static final int trae_brand_brand_purple_300 = 2131034809;

    public static final int trae_brand_brand_purple_400 = 2131034810;

    public static final int trae_brand_brand_purple_50 = 2131034811;

    public static final int trae_brand_brand_purple_500 = 2131034812;

    public static final int trae_brand_brand_purple_600 = 2131034813;

    public static final int trae_brand_brand_purple_700 = 2131034814;

    public static final int trae_brand_brand_purple_800 = 2131034815;

    public static final int trae_brand_brand_purple_900 = 2131034816;

    public static final int trae_brand_brand_purple_950 = 2131034817;

    public static final int trae_brand_green_grey_100 = 2131034818;

    public static final int trae_brand_green_grey_1000 = 2131034819;

    public static final int trae_brand_green_grey_200 = 2131034820;

    public static final int trae_brand_green_grey_300 = 2131034821;

    public static final int trae_brand_green_grey_400 = 2131034822;

    public static final int trae_brand_green_grey_500 = 2131034823;

    public static final int trae_brand_green_grey_600 = 2131034824;

    public static final int trae_brand_green_grey_700 = 2131034825;

    public static final int trae_brand_green_grey_800 = 2131034826;

    public static final int trae_brand_green_grey_900 = 2131034827;

    public static final int trae_brand_neutral_grey_100 = 2131034828;

    public static final int trae_brand_neutral_grey_1000 = 2131034829;

    public static final int trae_brand_neutral_grey_200 = 2131034830;

    public static final int trae_brand_neutral_grey_300 = 2131034831;

    public static final int trae_brand_neutral_grey_400 = 2131034832;

    public static final int trae_brand_neutral_grey_500 = 2131034833;

    public static final int trae_brand_neutral_grey_600 = 2131034834;

    public static final int trae_brand_neutral_grey_700 = 2131034835;

    public static final int trae_brand_neutral_grey_800 = 2131034836;

    public static final int trae_brand_neutral_grey_900 = 2131034837;

    public static final int trae_brand_purple_100 = 2131034838;

    public static final int trae_brand_purple_1000 = 2131034839;

    public static final int trae_brand_purple_200 = 2131034840;

    public static final int trae_brand_purple_300 = 2131034841;

    public static final int trae_brand_purple_400 = 2131034842;

    public static final int trae_brand_purple_500 = 2131034843;

    public static final int trae_brand_purple_600 = 2131034844;

    public static final int trae_brand_purple_700 = 2131034845;

    public static final int trae_brand_purple_800 = 2131034846;

    public static final int trae_brand_purple_900 = 2131034847;

    public static final int trae_brand_red_100 = 2131034848;

    public static final int trae_brand_red_1000 = 2131034849;

    public static final int trae_brand_red_200 = 2131034850;

    public static final int trae_brand_red_300 = 2131034851;

    public static final int trae_brand_red_400 = 2131034852;

    public static final int trae_brand_red_500 = 2131034853;

    public static final int trae_brand_red_600 = 2131034854;

    public static final int trae_brand_red_700 = 2131034855;

    public static final int trae_brand_red_800 = 2131034856;

    public static final int trae_brand_red_900 = 2131034857;

    public static final int trae_brand_sand_grey_100 = 2131034858;

    public static final int trae_brand_sand_grey_500 = 2131034859;

    public static final int trae_brand_trae_green_100 = 2131034860;

    public static final int trae_brand_trae_green_1000 = 2131034861;

    public static final int trae_brand_trae_green_200 = 2131034862;

    public static final int trae_brand_trae_green_300 = 2131034863;

    public static final int trae_brand_trae_green_400 = 2131034864;

    public static final int trae_brand_trae_green_500 = 2131034865;

    public static final int trae_brand_trae_green_600 = 2131034866;

    public static final int trae_brand_trae_green_700 = 2131034867;

    public static final int trae_brand_trae_green_800 = 2131034868;

    public static final int trae_brand_trae_green_900 = 2131034869;

    public static final int trae_brand_yellow_100 = 2131034870;

    public static final int trae_brand_yellow_1000 = 2131034871;

    public static final int trae_brand_yellow_200 = 2131034872;

    public static final int trae_brand_yellow_300 = 2131034873;

    public static final int trae_brand_yellow_400 = 2131034874;

    public static final int trae_brand_yellow_500 = 2131034875;

    public static final int trae_brand_yellow_600 = 2131034876;

    public static final int trae_brand_yellow_700 = 2131034877;

    public static final int trae_brand_yellow_800 = 2131034878;

    public static final int trae_brand_yellow_900 = 2131034879;

    public static final int trae_chat_user_bubble_gradient = 2131034880;

    public static final int trae_code_code_action = 2131034894;

    public static final int trae_code_code_attribute = 2131034895;

    public static final int trae_code_code_constant = 2131034896;

    public static final int trae_code_code_doc = 2131034897;

    public static final int trae_code_code_function = 2131034898;

    public static final int trae_code_code_instruction = 2131034899;

    public static final int trae_code_code_link = 2131034900;

    public static final int trae_code_code_number = 2131034901;

    public static final int trae_code_code_parameter = 2131034902;

    public static final int trae_code_code_tag = 2131034903;

    public static final int trae_code_code_text = 2131034904;

    public static final int trae_context_menu_shadow = 2131034907;

    public static final int trae_custom_dialog_btn_default_bg = 2131034908;

    public static final int trae_custom_dialog_input_bg = 2131034909;

    public static final int trae_custom_dialog_message_text = 2131034910;

    public static final int trae_icon_icon_brand = 2131034913;

    public static final int trae_icon_icon_brand_active = 2131034914;

    public static final int trae_icon_icon_default = 2131034915;

    public static final int trae_icon_icon_default_active = 2131034916;

    public static final int trae_icon_icon_disabled = 2131034917;

    public static final int trae_icon_icon_onaccent = 2131034918;

    public static final int trae_icon_icon_onbrand = 2131034919;

    public static final int trae_icon_icon_secondary = 2131034920;

    public static final int trae_icon_icon_secondary_active = 2131034921;

    public static final int trae_icon_icon_tertiary = 2131034922;

    public static final int trae_icon_icon_white = 2131034923;

    public static final int trae_query_tag_bg_blue = 2131034952;

    public static final int trae_query_tag_bg_dark_purple = 2131034953;

    public static final int trae_query_tag_bg_grey = 2131034954;

    public static final int trae_query_tag_bg_purple = 2131034955;

    public static final int trae_query_tag_text_blue = 2131034956;

    public static final int trae_query_tag_text_dark_purple = 2131034957;

    public static final int trae_query_tag_text_grey = 2131034958;

    public static final int trae_query_tag_text_purple = 2131034959;

    public static final int trae_spec_color = 2131034980;

    public static final int trae_special_balck = 2131034981;

    public static final int trae_special_bgtabsoverlay = 2131034982;

    public static final int trae_special_black = 2131034983;

    public static final int trae_special_trae_green = 2131034984;

    public static final int trae_special_white = 2131034985;

    public static final int trae_status_alert_active = 2131034986;

    public static final int trae_status_alert_default = 2131034987;

    public static final int trae_status_alert_surface_l1 = 2131034988;

    public static final int trae_status_alert_surface_l2 = 2131034989;

    public static final int trae_status_alert_surface_l3 = 2131034990;

    public static final int trae_status_error_active = 2131034991;

    public static final int trae_status_error_default = 2131034992;

    public static final int trae_status_error_hover = 2131034993;

    public static final int trae_status_error_surface_l1 = 2131034994;

    public static final int trae_status_error_surface_l2 = 2131034995;

    public static final int trae_status_error_surface_l3 = 2131034996;

    public static final int trae_status_info_default = 2131034997;

    public static final int trae_status_info_surface_l1 = 2131034998;

    public static final int trae_status_primary_active = 2131034999;

    public static final int trae_status_primary_default = 2131035000;

    public static final int trae_status_primary_hover = 2131035001;

    public static final int trae_status_primary_surface_l1 = 2131035002;

    public static final int trae_status_primary_surface_l2 = 2131035003;

    public static final int trae_status_primary_surface_l3 = 2131035004;

    public static final int trae_status_success_active = 2131035005;

    public static final int trae_status_success_default = 2131035006;

    public static final int trae_status_success_hover = 2131035007;

    public static final int trae_status_success_surface_l1 = 2131035008;

    public static final int trae_status_success_surface_l2 = 2131035009;

    public static final int trae_status_success_surface_l3 = 2131035010;

    public static final int trae_status_warning_active = 2131035011;

    public static final int trae_status_warning_default = 2131035012;

    public static final int trae_status_warning_surface_l1 = 2131035013;

    public static final int trae_status_warning_surface_l2 = 2131035014;

    public static final int trae_status_warning_surface_l3 = 2131035015;

    public static final int trae_text_text_brand = 2131035019;

    public static final int trae_text_text_brand_active = 2131035020;

    public static final int trae_text_text_default = 2131035021;

    public static final int trae_text_text_default_active = 2131035022;

    public static final int trae_text_text_disabled = 2131035023;

    public static final int trae_text_text_onaccent = 2131035024;

    public static final int trae_text_text_onbrand = 2131035025;

    public static final int trae_text_text_secondary = 2131035026;

    public static final int trae_text_text_secondary_active = 2131035027;

    public static final int trae_text_text_tertiary = 2131035028;

    public static final int trae_text_text_white = 2131035029;

    public static final int trae_title_bar_action_bg = 2131035030;

    public static final int trae_title_bar_grabber = 2131035031;

    public static final int trae_title_bar_shadow = 2131035032;

    public static final int trae_viz_viz_series_amber = 2131035039;

    public static final int trae_viz_viz_series_coral = 2131035040;

    public static final int trae_viz_viz_series_indigo = 2131035041;

    public static final int trae_viz_viz_series_lime = 2131035042;

    public static final int trae_viz_viz_series_magenta = 2131035043;

    public static final int trae_viz_viz_series_mint = 2131035044;

    public static final int trae_viz_viz_series_sky = 2131035045;

    public static final int trae_viz_viz_series_slate = 2131035046;

    public static final int trae_viz_viz_series_teal = 2131035047;

    public static final int trae_viz_viz_series_violet = 2131035048;

    public static final int trae_viz_viz_ui_bg_chart = 2131035049;

    public static final int trae_viz_viz_ui_bg_tooltip = 2131035050;

    public static final int trae_viz_viz_ui_chart_axis = 2131035051;

    public static final int trae_viz_viz_ui_chart_subtitle = 2131035052;

    public static final int trae_viz_viz_ui_chart_tick = 2131035053;

    public static final int trae_viz_viz_ui_chart_title = 2131035054;

    public static final int trae_viz_viz_ui_legend_label = 2131035055;

    public static final int trae_viz_viz_ui_legend_value = 2131035056;

    private color() {
    }
  }

  public static final class dimen {
    public static final int trae_body_base_font_size_sp = 2131100585;

    public static final int trae_body_base_line_height_dp = 2131100586;

    public static final int trae_body_base_strong_font_size_sp = 2131100587;

    public static final int trae_body_base_strong_line_height_dp = 2131100588;

    public static final int trae_body_body_base_font_size_sp = 2131100589;

    public static final int trae_body_body_base_line_height_dp = 2131100590;

    public static final int trae_body_body_base_md_font_size_sp = 2131100591;

    public static final int trae_body_body_base_md_line_height_dp = 2131100592;

    public static final int trae_body_body_base_strong_font_size_sp = 2131100593;

    public static final int trae_body_body_base_strong_line_height_dp = 2131100594;

    public static final int trae_body_body_sm_font_size_sp = 2131100595;

    public static final int trae_body_body_sm_line_height_dp = 2131100596;

    public static final int trae_body_body_sm_md_font_size_sp = 2131100597;

    public static final int trae_body_body_sm_md_line_height_dp = 2131100598;

    public static final int trae_body_body_sm_strong_font_size_sp = 2131100599;

    public static final int trae_body_body_sm_strong_line_height_dp = 2131100600;

    public static final int trae_body_body_xs_font_size_sp = 2131100601;

    public static final int trae_body_body_xs_line_height_dp = 2131100602;

    public static final int trae_body_body_xs_md_font_size_sp = 2131100603;

    public static final int trae_body_body_xs_md_line_height_dp = 2131100604;

    public static final int trae_body_body_xs_strong_font_size_sp = 2131100605;

    public static final int trae_body_body_xs_strong_line_height_dp = 2131100606;

    public static final int trae_body_md_font_size_sp = 2131100607;

    public static final int trae_body_md_line_height_dp = 2131100608;

    public static final int trae_body_md_strong_font_size_sp = 2131100609;

    public static final int trae_body_md_strong_line_height_dp = 2131100610;

    public static final int trae_body_sm_font_size_sp = 2131100611;

    public static final int trae_body_sm_line_height_dp = 2131100612;

    public static final int trae_body_sm_strong_font_size_sp = 2131100613;

    public static final int trae_body_sm_strong_line_height_dp = 2131100614;

    public static final int trae_body_xs_font_size_sp = 2131100615;

    public static final int trae_body_xs_line_height_dp = 2131100616;

    public static final int trae_caption_caption_base_font_size_sp = 2131100642;

    public static final int trae_caption_caption_base_line_height_dp = 2131100643;

    public static final int trae_caption_caption_base_strong_font_size_sp = 2131100644;

    public static final int trae_caption_caption_base_strong_line_height_dp = 2131100645;

    public static final int trae_caption_caption_xs_font_size_sp = 2131100646;

    public static final int trae_caption_caption_xs_line_height_dp = 2131100647;

    public static final int trae_caption_caption_xs_strong_font_size_sp = 2131100648;

    public static final int trae_caption_caption_xs_strong_line_height_dp = 2131100649;

    public static final int trae_code_code_base_font_size_sp = 2131100653;

    public static final int trae_code_code_base_line_height_dp = 2131100654;

    public static final int trae_code_code_sm_font_size_sp = 2131100655;

    public static final int trae_code_code_sm_line_height_dp = 2131100656;

    public static final int trae_code_code_xs_font_size_sp = 2131100657;

    public static final int trae_code_code_xs_line_height_dp = 2131100658;

    public static final int trae_code_editor_font_size_sp = 2131100659;

    public static final int trae_code_editor_line_height_dp = 2131100660;

    public static final int trae_code_terminal_font_size_sp = 2131100661;

    public static final int trae_code_terminal_line_height_dp = 2131100662;

    public static final int trae_context_menu_anchor_gap = 2131100673;

    public static final int trae_context_menu_detail_icon_text_gap = 2131100674;

    public static final int trae_context_menu_detail_vertical_padding = 2131100675;

    public static final int trae_context_menu_detail_width = 2131100676;

    public static final int trae_context_menu_divider_height = 2131100677;

    public static final int trae_context_menu_elevation = 2131100678;

    public static final int trae_context_menu_icon_size = 2131100679;

    public static final int trae_context_menu_item_height = 2131100680;

    public static final int trae_context_menu_item_horizontal_padding = 2131100681;

    public static final int trae_context_menu_radius = 2131100682;

    public static final int trae_context_menu_shadow_blur_radius = 2131100683;

    public static final int trae_context_menu_shadow_offset_y = 2131100684;

    public static final int trae_context_menu_shadow_padding_bottom = 2131100685;

    public static final int trae_context_menu_shadow_padding_horizontal = 2131100686;

    public static final int trae_context_menu_shadow_padding_top = 2131100687;

    public static final int trae_context_menu_text_margin_start = 2131100688;

    public static final int trae_context_menu_vertical_padding = 2131100689;

    public static final int trae_context_menu_width = 2131100690;

    public static final int trae_font_size_sp = 2131100742;

    public static final int trae_footnote_footnote_font_size_sp = 2131100743;

    public static final int trae_footnote_footnote_line_height_dp = 2131100744;

    public static final int trae_footnote_footnote_strong_font_size_sp = 2131100745;

    public static final int trae_footnote_footnote_strong_line_height_dp = 2131100746;

    public static final int trae_heading_2xl_font_size_sp = 2131100747;

    public static final int trae_heading_2xl_line_height_dp = 2131100748;

    public static final int trae_heading_2xs_font_size_sp = 2131100749;

    public static final int trae_heading_2xs_line_height_dp = 2131100750;

    public static final int trae_heading_3xl_font_size_sp = 2131100751;

    public static final int trae_heading_3xl_line_height_dp = 2131100752;

    public static final int trae_heading_3xs_font_size_sp = 2131100753;

    public static final int trae_heading_3xs_line_height_dp = 2131100754;

    public static final int trae_heading_heading_2xl_font_size_sp = 2131100755;

    public static final int trae_heading_heading_2xl_line_height_dp = 2131100756;

    public static final int trae_heading_heading_2xl_strong_font_size_sp = 2131100757;

    public static final int trae_heading_heading_2xl_strong_line_height_dp = 2131100758;

    public static final int trae_heading_heading_3xl_font_size_sp = 2131100759;

    public static final int trae_heading_heading_3xl_line_height_dp = 2131100760;

    public static final int trae_heading_heading_3xl_strong_font_size_sp = 2131100761;

    public static final int trae_heading_heading_3xl_strong_line_height_dp = 2131100762;

    public static final int trae_heading_heading_lg_font_size_sp = 2131100763;

    public static final int trae_heading_heading_lg_line_height_dp = 2131100764;

    public static final int trae_heading_heading_lg_strong_font_size_sp = 2131100765;

    public static final int trae_heading_heading_lg_strong_line_height_dp = 2131100766;

    public static final int trae_heading_heading_m_font_size_sp = 2131100767;

    public static final int trae_heading_heading_m_line_height_dp = 2131100768;

    public static final int trae_heading_heading_m_strong_font_size_sp = 2131100769;

    public static final int trae_heading_heading_m_strong_line_height_dp = 2131100770;

    public static final int trae_heading_heading_xl_font_size_sp = 2131100771;

    public static final int trae_heading_heading_xl_line_height_dp = 2131100772;

    public static final int trae_heading_heading_xl_strong_font_size_sp = 2131100773;

    public static final int trae_heading_heading_xl_strong_line_height_dp = 2131100774;

    public static final int trae_heading_lg_font_size_sp = 2131100775;

    public static final int trae_heading_lg_line_height_dp = 2131100776;

    public static final int trae_heading_md_font_size_sp = 2131100777;

    public static final int trae_heading_md_line_height_dp = 2131100778;

    public static final int trae_heading_sm_font_size_sp = 2131100779;

    public static final int trae_heading_sm_line_height_dp = 2131100780;

    public static final int trae_heading_xl_font_size_sp = 2131100781;

    public static final int trae_heading_xl_line_height_dp = 2131100782;

    public static final int trae_heading_xs_font_size_sp = 2131100783;

    public static final int trae_heading_xs_line_height_dp = 2131100784;

    public static final int trae_line_height_dp = 2131100888;

    public static final int trae_loading_view_elevation = 2131100889;

    public static final int trae_title_bar_action_gap = 2131101196;

    public static final int trae_title_bar_action_size = 2131101197;

    public static final int trae_title_bar_detail_icon_size = 2131101198;

    public static final int trae_title_bar_detail_subtitle_gap = 2131101199;

    public static final int trae_title_bar_detail_title_gap = 2131101200;

    public static final int trae_title_bar_download_icon_size = 2131101201;

    public static final int trae_title_bar_elevation = 2131101202;

    public static final int trae_title_bar_grabber_container_height = 2131101203;

    public static final int trae_title_bar_grabber_height = 2131101204;

    public static final int trae_title_bar_grabber_width = 2131101205;

    public static final int trae_title_bar_horizontal_padding = 2131101206;

    public static final int trae_title_bar_icon_size = 2131101207;

    public static final int trae_title_bar_operation_height = 2131101208;

    public static final int trae_title_bar_operation_margin_end = 2131101209;

    public static final int trae_title_bar_operation_radius = 2131101210;

    public static final int trae_title_bar_operation_width = 2131101211;

    public static final int trae_title_bar_page_height = 2131101212;

    public static final int trae_title_bar_segment_padding = 2131101213;

    public static final int trae_title_bar_segment_selected_width = 2131101214;

    public static final int trae_title_bar_segment_shadow_blur_radius = 2131101215;

    public static final int trae_title_bar_segment_slot_width = 2131101216;

    public static final int trae_title_bar_segment_task_list_height = 2131101217;

    public static final int trae_title_bar_segment_width = 2131101218;

    public static final int trae_title_bar_shadow_blur_radius = 2131101219;

    public static final int trae_title_bar_shadow_offset_y = 2131101220;

    public static final int trae_title_bar_sheet_content_height = 2131101221;

    public static final int trae_title_bar_task_action_padding_horizontal = 2131101222;

    public static final int trae_title_bar_task_action_width = 2131101223;

    public static final int trae_title_bar_task_avatar_badge_margin_bottom = 2131101224;

    public static final int trae_title_bar_task_avatar_badge_margin_end = 2131101225;

    public static final int trae_title_bar_task_avatar_badge_size = 2131101226;

    public static final int trae_title_bar_task_avatar_size = 2131101227;

    public static final int trae_title_bar_task_height = 2131101228;

    public static final int trae_title_bar_task_title_icon_gap = 2131101229;

    public static final int trae_title_bar_task_title_icon_size = 2131101230;

    public static final int trae_title_bar_title_side_gap = 2131101231;

    public static final int trae_title_bar_title_subtitle_gap = 2131101232;

    public static final int trae_video_artifact_card_border_width = 2131101251;

    public static final int trae_video_artifact_card_bottom_margin = 2131101252;

    public static final int trae_video_artifact_card_divider_height = 2131101253;

    public static final int trae_video_artifact_card_duration_bottom_margin = 2131101254;

    public static final int trae_video_artifact_card_duration_end_margin = 2131101255;

    public static final int trae_video_artifact_card_duration_height = 2131101256;

    public static final int trae_video_artifact_card_duration_horizontal_padding = 2131101257;

    public static final int trae_video_artifact_card_file_icon_container_size = 2131101258;

    public static final int trae_video_artifact_card_file_icon_size = 2131101259;

    public static final int trae_video_artifact_card_gradient_height = 2131101260;

    public static final int trae_video_artifact_card_header_height = 2131101261;

    public static final int trae_video_artifact_card_header_horizontal_padding = 2131101262;

    public static final int trae_video_artifact_card_header_vertical_padding = 2131101263;

    public static final int trae_video_artifact_card_play_button_size = 2131101264;

    public static final int trae_video_artifact_card_play_icon_size = 2131101265;

    public static final int trae_video_artifact_card_preview_height = 2131101266;

    public static final int trae_video_artifact_card_radius = 2131101267;

    public static final int trae_video_artifact_card_title_gap = 2131101268;

    public static final int trae_video_preview_title_font_size_sp = 2131101269;

    public static final int trae_video_preview_title_line_height_dp = 2131101270;

    private dimen() {
    }
  }

  public static final class drawable {
    public static final int automation_cloud_outer = 2131165294;

    public static final int bg_solo_avatar_placeholder = 2131165392;

    public static final int trae_bg_back_button_circle = 2131166180;

    public static final int trae_bg_context_menu_popup = 2131166249;

    public static final int trae_bg_custom_dialog = 2131166251;

    public static final int trae_bg_custom_dialog_btn_danger = 2131166252;

    public static final int trae_bg_custom_dialog_btn_default = 2131166253;

    public static final int trae_bg_custom_dialog_btn_primary = 2131166254;

    public static final int trae_bg_custom_dialog_input = 2131166255;

    public static final int trae_bg_image_loading = 2131166277;

    public static final int trae_bg_inline_toast = 2131166279;

    public static final int trae_ic_arrow_back = 2131166439;

    public static final int trae_ic_checkmark = 2131166486;

    public static final int trae_ic_context_menu_delete = 2131166500;

    public static final int trae_ic_context_menu_pin = 2131166501;

    public static final int trae_ic_context_menu_rename = 2131166502;

    public static final int trae_ic_context_menu_unpin = 2131166503;

    public static final int trae_ic_device_status_offline = 2131166506;

    public static final int trae_ic_device_status_online = 2131166507;

    public static final int trae_ic_device_status_unpaired = 2131166508;

    public static final int trae_ic_image_break = 2131166518;

    public static final int trae_ic_navigation_overlay_warning = 2131166529;

    public static final int trae_ic_permission_calendar = 2131166531;

    public static final int trae_ic_permission_camera = 2131166532;

    public static final int trae_ic_permission_file = 2131166533;

    public static final int trae_ic_permission_microphone = 2131166534;

    public static final int trae_ic_permission_notification = 2131166535;

    public static final int trae_ic_permission_photo = 2131166536;

    public static final int trae_ic_retry = 2131166545;

    public static final int trae_ic_title_bar_chat_new = 2131166559;

    public static final int trae_ic_title_bar_chevron_left = 2131166560;

    public static final int trae_ic_title_bar_close = 2131166561;

    public static final int trae_ic_title_bar_cloud = 2131166562;

    public static final int trae_ic_title_bar_computer_offline = 2131166563;

    public static final int trae_ic_title_bar_computer_online = 2131166564;

    public static final int trae_ic_title_bar_download = 2131166565;

    public static final int trae_ic_title_bar_more = 2131166566;

    public static final int trae_ic_title_bar_settings = 2131166567;

    private drawable() {
    }
  }

  public static final class id {
    public static final int back = 2131230881;

    public static final int btn_allow = 2131230911;

    public static final int btn_cancel = 2131230922;

    public static final int btn_confirm = 2131230935;

    public static final int btn_deny = 2131230949;

    public static final int btn_deny_permanent = 2131230950;

    public static final int chatNew = 2131231091;

    public static final int close = 2131231114;

    public static final int confirm = 2131231125;

    public static final int conversationDetail = 2131231142;

    public static final int custom_confirm_dialog_root = 2131231151;

    public static final int download = 2131231235;

    public static final int et_input = 2131231281;

    public static final int iv_icon = 2131231463;

    public static final int iv_inline_toast_icon = 2131231467;

    public static final int ll_buttons = 2131231587;

    public static final int more = 2131231710;

    public static final int newConversation = 2131231751;

    public static final int none = 2131231753;

    public static final int page = 2131231794;

    public static final int settings = 2131231974;

    public static final int sheet = 2131231986;

    public static final int taskList = 2131232096;

    public static final int title_bar = 2131232135;

    public static final int tv_dialog_title = 2131232261;

    public static final int tv_inline_toast_message = 2131232310;

    public static final int tv_message = 2131232327;

    public static final int tv_title = 2131232413;

    public static final int v_button_spacer = 2131232456;

    public static final int webview = 2131232497;

    private id() {
    }
  }

  public static final class layout {
    public static final int trae_activity_simple_webview = 2131427633;

    public static final int trae_dialog_custom_confirm = 2131427645;

    public static final int trae_dialog_permission_rationale = 2131427652;

    public static final int trae_layout_inline_toast = 2131427738;

    private layout() {
    }
  }

  public static final class string {
    public static final int trae_webview_open_in_browser = 2131691642;

    public static final int trae_webview_share_link = 2131691643;

    private string() {
    }
  }

  public static final class style {
    public static final int Theme_Trae = 2131755499;

    public static final int Theme_Trae_Home = 2131755500;

    public static final int Theme_Trae_Splash = 2131755501;

    public static final int Trae = 2131755555;

    public static final int Trae_Text = 2131755556;

    public static final int Trae_Text_Body = 2131755557;

    public static final int Trae_Text_Body_Base = 2131755558;

    public static final int Trae_Text_Body_Base_ContextMenu = 2131755559;

    public static final int Trae_Text_Body_Base_Strong = 2131755560;

    public static final int Trae_Text_Body_Md = 2131755561;

    public static final int Trae_Text_Body_Md_Strong = 2131755562;

    public static final int Trae_Text_Body_Sm = 2131755563;

    public static final int Trae_Text_Body_Sm_Regular = 2131755564;

    public static final int Trae_Text_Body_Sm_Strong = 2131755565;

    public static final int Trae_Text_Body_Xs = 2131755566;

    public static final int Trae_Text_Body_Xs_Regular = 2131755567;

    public static final int Trae_Text_Code = 2131755568;

    public static final int Trae_Text_Code_Editor = 2131755569;

    public static final int Trae_Text_Code_Terminal = 2131755570;

    public static final int Trae_Text_Footnote = 2131755579;

    public static final int Trae_Text_Footnote_Strong = 2131755580;

    public static final int Trae_Text_Heading = 2131755581;

    public static final int Trae_Text_Heading_2Xl = 2131755582;

    public static final int Trae_Text_Heading_2Xs = 2131755583;

    public static final int Trae_Text_Heading_3Xl = 2131755584;

    public static final int Trae_Text_Heading_3Xs = 2131755585;

    public static final int Trae_Text_Heading_Lg = 2131755586;

    public static final int Trae_Text_Heading_Md = 2131755587;

    public static final int Trae_Text_Heading_Sm = 2131755588;

    public static final int Trae_Text_Heading_Xl = 2131755589;

    public static final int Trae_Text_Heading_Xl_Strong = 2131755590;

    public static final int Trae_Text_Heading_Xs = 2131755591;

    private style() {
    }
  }

  public static final class styleable {
    public static final int TraeTitleBar_trae_titleBarLeftAction = 0;

    public static final int TraeTitleBar_trae_titleBarMode = 1;

    public static final int TraeTitleBar_trae_titleBarRightAction = 2;

    public static final int TraeTitleBar_trae_titleBarShowGrabber = 3;

    public static final int TraeTitleBar_trae_titleText = 4;

    public static final int trae_UrlSpanTextView_trae_linkColor = 0;

    public static final int trae_UrlSpanTextView_trae_linkText = 1;

    public static final int trae_UrlSpanTextView_trae_linkUnderLine = 2;

    public static final int[] TraeTitleBar = new int[] {
      2130904132,
      2130904133,
      2130904134,
      2130904135,
      2130904136
    };

    public static final int[] trae_UrlSpanTextView = new int[] {
      2130904129,
      2130904130,
      2130904131
    };

    private styleable() {
    }
  }
}
