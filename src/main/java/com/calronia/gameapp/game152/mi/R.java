package com.calronia.gameapp.game152.mi;

public final class R {

    public static final class array {
        public static int ul_city_id = 2130903040;

        private array() {
        }
    }

    public static final class color {
        public static int ul_agreement_blue = 2131099995;
        public static int ul_black = 2131099996;
        public static int ul_common = 2131099997;
        public static int ul_mmsms = 2131099998;
        public static int ul_theme_blue = 2131099999;
        public static int ul_theme_framework_gray = 2131100000;
        public static int ul_theme_gray = 2131100001;
        public static int ul_white = 2131100002;

        private color() {
        }
    }

    public static final class drawable {
        public static int icon = 2131230850;
        public static int icon_background = 2131230851;
        public static int icon_foreground = 2131230852;
        public static int icon_round = 2131230855;
        public static int icon_round_foreground = 2131230856;
        public static int icon_round_round = 2131230857;
        public static int ul_activity_web_close_btn = 2131231255;
        public static int ul_agreement_btn_bg = 2131231256;
        public static int ul_agreement_btn_bg_gray = 2131231257;
        public static int ul_agreement_layout_radius = 2131231258;
        public static int ul_back_button = 2131231259;
        public static int ul_back_view = 2131231260;
        public static int ul_close_btn = 2131231261;
        public static int ul_close_dark = 2131231262;
        public static int ul_close_light = 2131231263;
        public static int ul_common_button_normal_bg = 2131231264;
        public static int ul_common_button_pressed_bg = 2131231265;
        public static int ul_common_button_selector_bg = 2131231266;
        public static int ul_common_drawable = 2131231267;
        public static int ul_common_edit_text_bg = 2131231268;
        public static int ul_common_edit_text_bg_item_focus = 2131231269;
        public static int ul_common_edit_text_bg_item_normal = 2131231270;
        public static int ul_common_edit_text_cursor = 2131231271;
        public static int ul_custom_theme_dialog_common_background = 2131231272;
        public static int ul_custom_theme_dialog_common_button = 2131231273;
        public static int ul_custom_theme_dialog_custom_background = 2131231274;
        public static int ul_custom_theme_dialog_custom_button = 2131231275;
        public static int ul_demo_splash_logo = 2131231276;
        public static int ul_float_view_ball = 2131231277;
        public static int ul_float_window_close = 2131231278;
        public static int ul_float_window_parent_bg = 2131231279;
        public static int ul_float_window_setting_bg = 2131231280;
        public static int ul_game_close_btn = 2131231281;
        public static int ul_layout_radius = 2131231282;
        public static int ul_list_item_selector = 2131231283;
        public static int ul_list_item_shape_normal = 2131231284;
        public static int ul_list_item_shape_pressed = 2131231285;
        public static int ul_mc_backgroud_shape = 2131231286;
        public static int ul_mc_close_thumb = 2131231287;
        public static int ul_mc_close_track = 2131231288;
        public static int ul_mc_open_thumb = 2131231289;
        public static int ul_mc_open_track = 2131231290;
        public static int ul_mc_thumb = 2131231291;
        public static int ul_mc_track = 2131231292;
        public static int ul_native_advlogo_image = 2131231293;
        public static int ul_native_advlogo_image_en = 2131231294;
        public static int ul_native_background_repeat = 2131231295;
        public static int ul_native_bg_radius = 2131231296;
        public static int ul_native_splash_bg_box = 2131231297;
        public static int ul_native_splash_bg_image = 2131231298;
        public static int ul_native_splash_download_icon = 2131231299;
        public static int ul_native_splash_target_bg = 2131231300;
        public static int ul_native_transparent_with_border_radius = 2131231301;
        public static int ul_permission_dialog_shape = 2131231302;
        public static int ul_splash_default_bg = 2131231303;
        public static int ul_star_blue = 2131231304;
        public static int ul_star_dark = 2131231305;
        public static int ul_star_yellow = 2131231306;
        public static int ul_webview_back = 2131231307;

        private drawable() {
        }
    }

    public static final class id {
        public static int app_name = 2131296341;
        public static int ul_advanced_setting_app_filings_id = 2131297117;
        public static int ul_advanced_setting_btn_quit = 2131297118;
        public static int ul_advanced_setting_cid = 2131297119;
        public static int ul_advanced_setting_feedback = 2131297120;
        public static int ul_advanced_setting_identity_check_modify_info = 2131297121;
        public static int ul_advanced_setting_item_container = 2131297122;
        public static int ul_advanced_setting_permission_management = 2131297123;
        public static int ul_advanced_setting_title = 2131297124;
        public static int ul_advanced_setting_uid = 2131297125;
        public static int ul_advanced_setting_wipe_account = 2131297126;
        public static int ul_agreement_btn_agree = 2131297127;
        public static int ul_agreement_btn_disagree = 2131297128;
        public static int ul_agreement_btn_think_again = 2131297129;
        public static int ul_agreement_btn_view_again = 2131297130;
        public static int ul_agreement_container = 2131297131;
        public static int ul_agreement_first_paragraph_content = 2131297132;
        public static int ul_agreement_list_view = 2131297133;
        public static int ul_agreement_second_paragraph_content = 2131297134;
        public static int ul_comunication_cmd = 2131297135;
        public static int ul_comunication_data = 2131297136;
        public static int ul_comunication_time = 2131297137;
        public static int ul_custom_theme_choice_message_dialog_cancel = 2131297138;
        public static int ul_custom_theme_choice_message_dialog_confirm = 2131297139;
        public static int ul_custom_theme_choice_message_dialog_container = 2131297140;
        public static int ul_custom_theme_choice_message_dialog_message = 2131297141;
        public static int ul_custom_theme_choice_message_dialog_message_container = 2131297142;
        public static int ul_custom_theme_simple_message_dialog_button = 2131297143;
        public static int ul_custom_theme_simple_message_dialog_container = 2131297144;
        public static int ul_custom_theme_simple_message_dialog_message = 2131297145;
        public static int ul_custom_theme_simple_message_dialog_message_container = 2131297146;
        public static int ul_feedback_btn_commit = 2131297147;
        public static int ul_feedback_btn_quit = 2131297148;
        public static int ul_feedback_edit_content = 2131297149;
        public static int ul_feedback_edit_title = 2131297150;
        public static int ul_feedback_item_ad = 2131297151;
        public static int ul_feedback_item_advice = 2131297152;
        public static int ul_feedback_item_charge = 2131297153;
        public static int ul_feedback_item_function = 2131297154;
        public static int ul_feedback_item_game = 2131297155;
        public static int ul_feedback_item_real_name = 2131297156;
        public static int ul_feedback_item_report = 2131297157;
        public static int ul_feedback_item_text = 2131297158;
        public static int ul_feedback_report_item_ad = 2131297159;
        public static int ul_feedback_report_item_content = 2131297160;
        public static int ul_feedback_report_item_other = 2131297161;
        public static int ul_feedback_title = 2131297162;
        public static int ul_float_view_bar = 2131297163;
        public static int ul_float_view_pop = 2131297164;
        public static int ul_float_window_close = 2131297165;
        public static int ul_float_window_contact_text = 2131297166;
        public static int ul_float_window_moreGame = 2131297167;
        public static int ul_float_window_parent = 2131297168;
        public static int ul_float_window_setting = 2131297169;
        public static int ul_image_download_icon = 2131297170;
        public static int ul_logo_image_view = 2131297171;
        public static int ul_native_ad_ad_logo = 2131297172;
        public static int ul_native_ad_ad_source = 2131297173;
        public static int ul_native_ad_button = 2131297174;
        public static int ul_native_ad_close = 2131297175;
        public static int ul_native_ad_desc = 2131297176;
        public static int ul_native_ad_icon = 2131297177;
        public static int ul_native_ad_main_image = 2131297178;
        public static int ul_native_ad_source = 2131297179;
        public static int ul_native_ad_title = 2131297180;
        public static int ul_native_app_icon = 2131297181;
        public static int ul_native_content_layout = 2131297182;
        public static int ul_native_desc = 2131297183;
        public static int ul_native_dialog = 2131297184;
        public static int ul_native_divide_line = 2131297185;
        public static int ul_native_game_desc_text = 2131297186;
        public static int ul_native_image = 2131297187;
        public static int ul_native_logo_image = 2131297188;
        public static int ul_native_skip_text = 2131297189;
        public static int ul_native_splash_advLogo = 2131297190;
        public static int ul_native_splash_layout = 2131297191;
        public static int ul_native_splash_single = 2131297192;
        public static int ul_native_splash_target_details = 2131297193;
        public static int ul_native_splash_target_download = 2131297194;
        public static int ul_native_time_text = 2131297195;
        public static int ul_native_title = 2131297196;
        public static int ul_permission_dialog_body = 2131297197;
        public static int ul_permission_dialog_negative = 2131297198;
        public static int ul_permission_dialog_positive = 2131297199;
        public static int ul_permission_dialog_title = 2131297200;
        public static int ul_second_agreement_container = 2131297201;
        public static int ul_splash_layout = 2131297202;
        public static int ul_tv_app_filings_id = 2131297203;
        public static int ul_tv_author_info = 2131297204;
        public static int ul_web_activity_btn_quit = 2131297205;
        public static int ul_web_activity_title = 2131297206;
        public static int ul_web_activity_web_view = 2131297207;

        private id() {
        }
    }

    public static final class layout {
        public static int ul_activity_advanced_setting = 2131493144;
        public static int ul_activity_advanced_setting_item = 2131493145;
        public static int ul_activity_feedback = 2131493146;
        public static int ul_activity_feedback_list = 2131493147;
        public static int ul_activity_health_layout = 2131493148;
        public static int ul_activity_web = 2131493149;
        public static int ul_agreement_notice_dialog_layout = 2131493150;
        public static int ul_agreement_second_notice_dialog_layout = 2131493151;
        public static int ul_comunication_log_item = 2131493152;
        public static int ul_custom_theme_choice_message_dialog = 2131493153;
        public static int ul_custom_theme_simple_message_dialog = 2131493154;
        public static int ul_float_view_layout = 2131493155;
        public static int ul_float_window_layout = 2131493156;
        public static int ul_logo_layout = 2131493157;
        public static int ul_native_ad_banner_template = 2131493158;
        public static int ul_native_ad_inter_template = 2131493159;
        public static int ul_native_ad_splash_template = 2131493160;
        public static int ul_native_splash_layout_landscape = 2131493161;
        public static int ul_native_splash_layout_portrait = 2131493162;
        public static int ul_permission_dialog_layout = 2131493163;
        public static int ul_splash_layout = 2131493164;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int icon = 2131558400;
        public static int icon_foreground = 2131558401;
        public static int icon_round = 2131558402;
        public static int icon_round_foreground = 2131558403;
        public static int icon_round_round = 2131558404;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689517;
        public static int ul_adv_result_msg_failed = 2131689798;
        public static int ul_adv_video_play_failed_msg = 2131689799;
        public static int ul_advanced_setting = 2131689800;
        public static int ul_advanced_setting_modify_identity_info = 2131689801;
        public static int ul_age_level_desc = 2131689802;
        public static int ul_agreement_agree = 2131689803;
        public static int ul_agreement_content_first_paragraph_prefix = 2131689804;
        public static int ul_agreement_content_first_paragraph_suffix = 2131689805;
        public static int ul_agreement_content_second_paragraph = 2131689806;
        public static int ul_agreement_disagree = 2131689807;
        public static int ul_agreement_second_notice = 2131689808;
        public static int ul_agreement_think_again = 2131689809;
        public static int ul_agreement_title = 2131689810;
        public static int ul_agreement_view_again = 2131689811;
        public static int ul_btn_cancel = 2131689812;
        public static int ul_btn_confirm = 2131689813;
        public static int ul_btn_exit = 2131689814;
        public static int ul_btn_logout = 2131689815;
        public static int ul_btn_reconnect = 2131689816;
        public static int ul_channel_force_login_message = 2131689817;
        public static int ul_cloud_storage_conflict_message = 2131689818;
        public static int ul_cloud_storage_continue = 2131689819;
        public static int ul_cloud_storage_exit = 2131689820;
        public static int ul_cloud_storage_new_account_message = 2131689821;
        public static int ul_cloud_storage_no = 2131689822;
        public static int ul_cloud_storage_unknown = 2131689823;
        public static int ul_cloud_storage_yes = 2131689824;
        public static int ul_commit = 2131689825;
        public static int ul_commit_successfully = 2131689826;
        public static int ul_common_dialog_title = 2131689827;
        public static int ul_common_forbidden_area = 2131689828;
        public static int ul_common_personal_info_collection_list = 2131689829;
        public static int ul_common_please_enter_email_address = 2131689830;
        public static int ul_common_shared_personal_info_list = 2131689831;
        public static int ul_do_not_commit_frequently = 2131689832;
        public static int ul_feedback_ad = 2131689833;
        public static int ul_feedback_advice = 2131689834;
        public static int ul_feedback_and_report = 2131689835;
        public static int ul_feedback_charge = 2131689836;
        public static int ul_feedback_function = 2131689837;
        public static int ul_feedback_game = 2131689838;
        public static int ul_feedback_real_name = 2131689839;
        public static int ul_feedback_report = 2131689840;
        public static int ul_feedback_report_ad = 2131689841;
        public static int ul_feedback_report_content = 2131689842;
        public static int ul_feedback_report_other = 2131689843;
        public static int ul_feedback_text = 2131689844;
        public static int ul_float_window_kefu_text = 2131689845;
        public static int ul_float_window_moregame_text = 2131689846;
        public static int ul_float_window_setting_text = 2131689847;
        public static int ul_health_info_text_content = 2131689848;
        public static int ul_health_info_text_title = 2131689849;
        public static int ul_network_not_available = 2131689850;
        public static int ul_not_logged_in = 2131689851;
        public static int ul_pay_common_payment_cancelled = 2131689852;
        public static int ul_pay_common_payment_failed = 2131689853;
        public static int ul_pay_common_payment_is_executing = 2131689854;
        public static int ul_pay_common_payment_service_unavailable = 2131689855;
        public static int ul_pay_common_payment_succeeded = 2131689856;
        public static int ul_pay_common_product_info_not_exist = 2131689857;
        public static int ul_permission_management = 2131689858;
        public static int ul_please_input_content = 2131689859;
        public static int ul_please_input_title = 2131689860;
        public static int ul_please_input_title_and_content = 2131689861;
        public static int ul_text_exit_game = 2131689862;
        public static int ul_text_logout = 2131689863;
        public static int ul_calronia_child_protect_policy_name = 2131689864;
        public static int ul_calronia_privicy_policy_name = 2131689865;
        public static int ul_calronia_user_agreement_name = 2131689866;
        public static int ul_web_page = 2131689867;
        public static int ul_web_view_download_dialog_title = 2131689868;
        public static int ul_web_view_download_limit_message = 2131689869;
        public static int ul_web_view_download_notification_disabled_message = 2131689870;
        public static int ul_web_view_download_progress_message = 2131689871;
        public static int ul_wipe_account = 2131689872;

        private string() {
        }
    }

    public static final class style {
        public static int ul_custom_theme_dialog = 2131755765;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 2131886080;
        public static int gdt_file_paths = 2131886082;
        public static int mimo_file_paths = 2131886084;
        public static int network_security_config = 2131886085;
        public static int ul_file_path = 2131886091;

        private xml() {
        }
    }

    private R() {
    }
}
