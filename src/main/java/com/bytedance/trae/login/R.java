package com.bytedance.trae.login;

public final class R {
  private R() {
  }

  public static final class color {
    public static final int trae_enterprise_btn_text_color = 2131034912;
    public static final int trae_login_btntext_color_get_code = 2131034925;

    public static final int trae_login_disable = 2131034926;

    public static final int trae_login_enable = 2131034927;

    public static final int trae_mainland_login_douyin_cyan = 2131034928;
    public static final int trae_mainland_login_douyin_magenta = 2131034929;
    public static final int trae_mainland_login_primary_text = 2131034930;
    public static final int trae_mainland_login_scrim = 2131034931;

    public static final int trae_text_color_resend_code = 2131035016;
    public static final int trae_verify_code_active_border = 2131035036;

    private color() {
    }
  }

  public static final class dimen {
    public static final int trae_login_bind_back_elevation = 2131100890;
    public static final int trae_login_bind_button_loading_size = 2131100891;
    public static final int trae_login_bind_button_top_margin = 2131100892;
    public static final int trae_login_bind_content_horizontal_padding = 2131100893;
    public static final int trae_login_bind_content_top_gap = 2131100894;
    public static final int trae_login_bind_country_code_margin_end = 2131100895;
    public static final int trae_login_bind_field_horizontal_padding = 2131100896;
    public static final int trae_login_bind_input_height = 2131100897;
    public static final int trae_login_bind_input_top_margin = 2131100898;
    public static final int trae_login_bind_loading_size = 2131100899;
    public static final int trae_login_bind_masked_phone_top_margin = 2131100900;
    public static final int trae_login_bind_nav_padding_horizontal = 2131100901;
    public static final int trae_login_bind_nav_padding_vertical = 2131100902;
    public static final int trae_login_bind_resend_top_margin = 2131100903;
    public static final int trae_login_bind_title_top_margin = 2131100904;
    public static final int trae_login_bind_verify_input_height = 2131100905;
    public static final int trae_login_bind_verify_input_width = 2131100906;
    public static final int trae_login_bind_verify_top_margin = 2131100907;
    public static final int trae_login_btn_gap = 2131100908;
    public static final int trae_login_entry_sso_bottom_margin = 2131100909;

    private dimen() {
    }
  }

  public static final class drawable {
    public static final int ic_device_manager_computer = 2131165698;
    public static final int ic_device_manager_computer_mobile = 2131165699;
    public static final int trae_bg_agreement_btn = 2131166173;
    public static final int trae_bg_agreement_dialog = 2131166174;
    public static final int trae_bg_back_button_verify = 2131166181;
    public static final int trae_bg_divider = 2131166259;
    public static final int trae_bg_doubao_login_btn = 2131166261;

    public static final int trae_bg_mainland_login_input = 2131166297;

    public static final int trae_bg_mainland_login_method = 2131166298;

    public static final int trae_bg_mainland_login_primary = 2131166299;

    public static final int trae_bg_mainland_login_switch = 2131166300;

    public static final int trae_bg_one_click_login_btn = 2131166307;
    public static final int trae_bg_phone_input = 2131166308;
    public static final int trae_bg_switch_button = 2131166352;
    public static final int trae_bg_trusted_device_avatar_placeholder = 2131166366;
    public static final int trae_bg_verify_code_box = 2131166367;
    public static final int trae_bg_verify_code_box_empty = 2131166368;
    public static final int trae_bg_verify_code_box_focused = 2131166369;
    public static final int trae_bg_welcome_btn_dark = 2131166377;
    public static final int trae_bg_welcome_btn_light = 2131166378;
    public static final int trae_device_over_limit_close_bg = 2131166428;
    public static final int trae_device_over_limit_handle_bg = 2131166429;
    public static final int trae_device_over_limit_icon_bg = 2131166430;
    public static final int trae_device_over_limit_item_bg = 2131166431;
    public static final int trae_device_over_limit_login_disabled_bg = 2131166432;
    public static final int trae_device_over_limit_logout_bg = 2131166433;
    public static final int trae_device_over_limit_sheet_bg = 2131166434;
    public static final int trae_ic_back = 2131166445;

    public static final int trae_ic_bytecloud = 2131166480;

    public static final int trae_ic_bytecloud_sso = 2131166483;

    public static final int trae_ic_clear = 2131166494;
    public static final int trae_ic_device_over_limit_close = 2131166505;

    public static final int trae_ic_douyin = 2131166509;
    public static final int trae_ic_douyin_logo = 2131166510;
    public static final int trae_ic_error_circle = 2131166511;

    public static final int trae_ic_eye_open = 2131166512;
    public static final int trae_ic_eye_slash = 2131166513;

    public static final int trae_ic_login_logo = 2131166523;

    public static final int trae_ic_mainland_login_bytedance = 2131166524;

    public static final int trae_ic_mainland_login_douyin = 2131166525;

    public static final int trae_ic_mainland_login_enterprise = 2131166526;

    public static final int trae_ic_phone = 2131166537;

    public static final int trae_ic_phone_white = 2131166538;

    public static final int trae_ic_recent_phone_remove = 2131166542;

    public static final int trae_ic_shield_keyhole = 2131166554;

    public static final int trae_login_bg_btn = 2131166597;

    public static final int trae_login_bg_btn_back = 2131166598;

    public static final int trae_login_bg_btn_douyin = 2131166599;

    public static final int trae_login_bg_btn_new = 2131166600;
    public static final int trae_login_bg_btn_phone = 2131166601;
    public static final int trae_login_bg_btn_send_code = 2131166602;
    public static final int trae_login_bg_btn_sso = 2131166603;
    public static final int trae_login_bg_code_input_default = 2131166604;
    public static final int trae_login_bg_code_input_error = 2131166605;
    public static final int trae_login_bg_code_input_focused = 2131166606;
    public static final int trae_login_bg_edit = 2131166607;

    public static final int trae_login_bg_edit_error = 2131166608;

    public static final int trae_login_bg_edit_new = 2131166609;
    public static final int trae_login_bg_input_phone = 2131166610;
    public static final int trae_login_bg_sso_btn = 2131166611;

    public static final int trae_login_checkbox_checked = 2131166612;
    public static final int trae_login_checkbox_selector = 2131166613;

    public static final int trae_login_checkbox_unchecked = 2131166614;
    public static final int trae_login_grabber = 2131166615;

    public static final int trae_mainland_login_checkbox_unchecked = 2131166616;

    public static final int vector = 2131166657;

    private drawable() {
    }
  }

  public static final class id {
    public static final int btn_agree = 2131230910;
    public static final int btn_back = 2131230913;
    public static final int btn_back_password = 2131230914;
    public static final int btn_back_step1 = 2131230915;
    public static final int btn_back_step2 = 2131230916;
    public static final int btn_back_step3 = 2131230917;
    public static final int btn_back_step4 = 2131230918;
    public static final int btn_cancel_deletion = 2131230924;
    public static final int btn_continue = 2131230938;
    public static final int btn_disagree = 2131230953;
    public static final int btn_exit = 2131230960;
    public static final int btn_go_login = 2131230970;
    public static final int btn_login = 2131230980;
    public static final int btn_login_current = 2131230981;
    public static final int btn_logout_device = 2131230982;
    public static final int btn_send_code = 2131231023;
    public static final int btn_send_code_old = 2131231024;
    public static final int btn_set_password = 2131231026;
    public static final int btn_sso_login = 2131231031;
    public static final int bytecloud_login = 2131231065;
    public static final int douyin_login = 2131231234;
    public static final int enterprise_login = 2131231262;
    public static final int et_code_1 = 2131231267;
    public static final int et_code_2 = 2131231268;
    public static final int et_code_3 = 2131231269;
    public static final int et_code_4 = 2131231270;
    public static final int et_code_5 = 2131231271;
    public static final int et_code_6 = 2131231272;
    public static final int et_confirm_password = 2131231273;
    public static final int et_email_step1 = 2131231278;
    public static final int et_new_password = 2131231283;
    public static final int et_old_phone = 2131231284;
    public static final int et_password = 2131231285;
    public static final int et_phone = 2131231286;
    public static final int fragment_container = 2131231322;
    public static final int guideline_headline_top = 2131231337;
    public static final int iv_back = 2131231423;
    public static final int iv_clear_email = 2131231436;
    public static final int iv_clear_email_step1 = 2131231437;
    public static final int iv_clear_password = 2131231438;
    public static final int iv_close = 2131231439;
    public static final int iv_device_icon = 2131231450;
    public static final int iv_toggle_confirm_password = 2131231512;
    public static final int iv_toggle_new_password = 2131231513;
    public static final int iv_toggle_password = 2131231514;
    public static final int layout_confirm_password_input = 2131231524;
    public static final int layout_email_input = 2131231530;
    public static final int layout_email_input_step1 = 2131231531;
    public static final int layout_error_email = 2131231537;
    public static final int layout_error_password = 2131231538;
    public static final int layout_error_step1 = 2131231539;
    public static final int layout_error_step2 = 2131231540;
    public static final int layout_error_step3 = 2131231541;
    public static final int layout_new_password_input = 2131231544;
    public static final int layout_or_divider = 2131231545;
    public static final int layout_password_input = 2131231546;
    public static final int layout_step_email = 2131231554;
    public static final int layout_step_new_password = 2131231555;
    public static final int layout_step_password = 2131231556;
    public static final int layout_step_send_code = 2131231557;
    public static final int layout_step_success = 2131231558;
    public static final int layout_step_verify_code = 2131231559;
    public static final int legacy_login_content = 2131231576;
    public static final int loading_overlay = 2131231620;
    public static final int login_content = 2131231624;
    public static final int login_current_text = 2131231625;
    public static final int login_form_bottom_barrier = 2131231626;
    public static final int login_headline = 2131231627;
    public static final int login_headline_text = 2131231628;
    public static final int login_loading_overlay = 2131231629;
    public static final int login_method = 2131231630;
    public static final int masked_phone = 2131231664;
    public static final int method_icon = 2131231697;
    public static final int method_label = 2131231698;
    public static final int nav_bar = 2131231744;
    public static final int one_click_agreement = 2131231768;
    public static final int one_click_agreement_check = 2131231769;
    public static final int one_click_agreement_text = 2131231770;
    public static final int one_click_form = 2131231771;
    public static final int one_click_primary = 2131231772;
    public static final int other_login_divider = 2131231781;
    public static final int other_login_methods = 2131231782;
    public static final int pb_loading = 2131231807;
    public static final int pb_loading_email = 2131231808;
    public static final int pb_loading_step1 = 2131231810;
    public static final int pb_loading_step2 = 2131231811;
    public static final int pb_loading_step3 = 2131231812;
    public static final int phone_agreement = 2131231819;
    public static final int phone_agreement_check = 2131231820;
    public static final int phone_agreement_text = 2131231821;
    public static final int phone_form = 2131231822;
    public static final int phone_form_title = 2131231823;
    public static final int phone_input = 2131231824;
    public static final int phone_input_clear = 2131231825;
    public static final int phone_input_container = 2131231826;
    public static final int phone_input_group = 2131231827;
    public static final int phone_primary = 2131231828;
    public static final int primary_button = 2131231835;
    public static final int primary_label = 2131231836;
    public static final int primary_loading = 2131231837;
    public static final int recent_phone_delete = 2131231871;
    public static final int recent_phone_number = 2131231872;
    public static final int rv_devices = 2131231917;
    public static final int switch_phone = 2131232068;
    public static final int title_bar = 2131232135;
    public static final int trusted_actions_top = 2131232172;
    public static final int trusted_device_agreement_text = 2131232173;
    public static final int trusted_device_avatar = 2131232174;
    public static final int trusted_device_content = 2131232175;
    public static final int trusted_device_name = 2131232176;
    public static final int trusted_device_other_account = 2131232177;
    public static final int trusted_device_primary = 2131232178;
    public static final int trusted_profile_top = 2131232179;
    public static final int tv_code_hint = 2131232236;
    public static final int tv_country_code = 2131232241;
    public static final int tv_description = 2131232247;
    public static final int tv_device_name = 2131232256;
    public static final int tv_email_display = 2131232270;
    public static final int tv_error = 2131232279;
    public static final int tv_error_email = 2131232281;
    public static final int tv_error_step1 = 2131232282;
    public static final int tv_error_step2 = 2131232283;
    public static final int tv_error_step3 = 2131232284;
    public static final int tv_forgot_password = 2131232303;
    public static final int tv_legal_notice = 2131232314;
    public static final int tv_login_time = 2131232320;
    public static final int tv_masked_phone = 2131232324;
    public static final int tv_message = 2131232327;
    public static final int tv_nav_title = 2131232332;
    public static final int tv_new_phone_title = 2131232333;
    public static final int tv_os_version = 2131232339;
    public static final int tv_phone = 2131232341;
    public static final int tv_resend = 2131232370;
    public static final int tv_resend_code = 2131232371;
    public static final int tv_resend_new = 2131232372;
    public static final int tv_resend_old = 2131232373;
    public static final int tv_step2_title = 2131232390;
    public static final int tv_subtitle = 2131232393;
    public static final int tv_title = 2131232413;
    public static final int tv_verify_desc = 2131232420;
    public static final int tv_verify_new_hint = 2131232421;
    public static final int tv_verify_old_hint = 2131232422;
    public static final int verify_code_group = 2131232464;
    public static final int verify_code_input = 2131232465;
    public static final int verify_new_input = 2131232468;
    public static final int verify_old_input = 2131232469;
    public static final int view_flipper = 2131232478;
    public static final int webview = 2131232497;

    private id() {
    }
  }

  public static final class layout {
    public static final int dialog_account_deletion_pending = 2131427433;
    public static final int trae_activity_account_login = 2131427620;
    public static final int trae_activity_douyin_bind_phone = 2131427626;

    public static final int trae_activity_enterprise_login = 2131427627;

    public static final int trae_activity_enterprise_sso_webview = 2131427628;

    public static final int trae_activity_forgot_password = 2131427629;

    public static final int trae_activity_phone_bind = 2131427631;
    public static final int trae_activity_verify_code = 2131427634;
    public static final int trae_dialog_agreement = 2131427641;
    public static final int trae_dialog_device_over_limit = 2131427646;
    public static final int trae_dialog_login_loading = 2131427651;
    public static final int trae_fragment_douyin_bind_phone_input = 2131427668;
    public static final int trae_fragment_douyin_bind_verify_code = 2131427669;
    public static final int trae_fragment_mainland_login = 2131427672;
    public static final int trae_fragment_verify_code = 2131427680;
    public static final int trae_item_device_over_limit = 2131427712;
    public static final int trae_item_recent_phone_number = 2131427718;

    public static final int trae_view_mainland_login_method = 2131427755;

    public static final int trae_view_mainland_login_primary = 2131427756;

    private layout() {
    }
  }

  public static final class string {
    public static final int trae_douyin_already_bound_other = 2131690842;
    public static final int trae_douyin_auth_cancelled = 2131690843;
    public static final int trae_douyin_auth_failed = 2131690844;
    public static final int trae_douyin_authorize_cancelled = 2131690845;
    public static final int trae_douyin_authorize_failed = 2131690846;
    public static final int trae_douyin_authorize_start_failed = 2131690847;
    public static final int trae_douyin_authorize_unavailable = 2131690848;
    public static final int trae_douyin_bind_account_failed = 2131690849;
    public static final int trae_douyin_bind_code_sent_label = 2131690850;
    public static final int trae_douyin_bind_device_limit = 2131690851;
    public static final int trae_douyin_bind_fail = 2131690852;
    public static final int trae_douyin_bind_get_code = 2131690853;
    public static final int trae_douyin_bind_login_fail = 2131690854;
    public static final int trae_douyin_bind_phone_conflict_button = 2131690855;
    public static final int trae_douyin_bind_phone_conflict_message = 2131690856;
    public static final int trae_douyin_bind_phone_conflict_title = 2131690857;
    public static final int trae_douyin_bind_phone_hint = 2131690858;
    public static final int trae_douyin_bind_phone_title = 2131690859;
    public static final int trae_douyin_bind_resend_countdown = 2131690860;
    public static final int trae_douyin_bind_sending_code = 2131690861;
    public static final int trae_douyin_bind_title = 2131690862;
    public static final int trae_douyin_code_verify_failed = 2131690863;
    public static final int trae_douyin_get_auth_code_failed = 2131690864;
    public static final int trae_douyin_login_failed = 2131690865;
    public static final int trae_douyin_need_bind_phone = 2131690866;
    public static final int trae_douyin_phone_invalid = 2131690867;
    public static final int trae_douyin_service_unavailable = 2131690868;
    public static final int trae_login_bytecloud_sso = 2131691125;
    public static final int trae_login_douyin_oneclick = 2131691134;
    public static final int trae_login_phone = 2131691140;
    public static final int trae_mainland_login_bytedance = 2131691151;
    public static final int trae_mainland_login_continue_verification = 2131691152;

    public static final int trae_mainland_login_country_code = 2131691153;

    public static final int trae_mainland_login_douyin = 2131691154;
    public static final int trae_mainland_login_enterprise = 2131691155;
    public static final int trae_mainland_login_failed = 2131691156;
    public static final int trae_mainland_login_get_code = 2131691157;

    public static final int trae_mainland_login_headline = 2131691158;

    public static final int trae_mainland_login_one_click = 2131691159;
    public static final int trae_mainland_login_other_account = 2131691160;
    public static final int trae_mainland_login_other_account_prefix = 2131691161;
    public static final int trae_mainland_login_other_account_suffix = 2131691162;
    public static final int trae_mainland_login_other_methods = 2131691163;
    public static final int trae_mainland_login_phone_hint = 2131691164;
    public static final int trae_mainland_login_phone_title = 2131691165;

    public static final int trae_mainland_login_recent_phone_delete = 2131691166;
    public static final int trae_mainland_login_recent_phone_delete_failed = 2131691167;
    public static final int trae_mainland_login_recent_phone_select = 2131691168;
    public static final int trae_mainland_login_switch = 2131691169;
    public static final int trae_mainland_login_trusted_device = 2131691170;
    public static final int trae_mainland_login_trusted_device_agreement = 2131691171;
    public static final int trae_mainland_login_trusted_device_failed = 2131691172;
    public static final int trae_mainland_login_trusted_device_recent_account = 2131691173;
    public static final int trae_phone_bind_fail = 2131691233;
    public static final int trae_phone_bind_subtitle = 2131691234;
    public static final int trae_phone_bind_success = 2131691235;
    public static final int trae_phone_bind_title = 2131691236;
    public static final int trae_phone_change_success = 2131691237;
    public static final int trae_phone_change_title = 2131691238;
    public static final int trae_phone_code_sent_to = 2131691239;
    public static final int trae_phone_conflict = 2131691240;
    public static final int trae_phone_input_hint = 2131691241;
    public static final int trae_phone_input_new_title = 2131691242;
    public static final int trae_phone_input_old_hint = 2131691243;
    public static final int trae_phone_input_old_title = 2131691244;
    public static final int trae_phone_invalid = 2131691245;
    public static final int trae_phone_resend = 2131691246;
    public static final int trae_phone_resend_ready = 2131691247;
    public static final int trae_phone_send_code = 2131691248;
    public static final int trae_phone_send_code_fail = 2131691249;
    public static final int trae_phone_verify_fail = 2131691250;
    public static final int trae_phone_verify_identity = 2131691251;
    public static final int trae_phone_verify_new = 2131691252;
    public static final int trae_phone_verify_old_hint = 2131691253;
    public static final int trae_verify_code_exit_back = 2131691617;
    public static final int trae_verify_code_exit_delay_message = 2131691618;
    public static final int trae_verify_code_exit_wait = 2131691619;
    public static final int trae_verify_code_input_desc = 2131691620;

    private string() {
    }
  }
}
