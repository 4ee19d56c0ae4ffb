package net.torveza.vibecooker;

public final class R {

    private R() {
    }

    public static final class drawable {

        private drawable() {
        }

        public static int ic_launcher_background = 2130968583;

        public static int ic_launcher_foreground = 2130968584;
    }

    public static final class mipmap {

        private mipmap() {
        }

        public static int ic_launcher = 2131230720;

        public static int ic_launcher_round = 2131230721;
    }

    public static final class color {

        private color() {
        }

        public static int black = 2130837506;

        public static int ic_launcher_gradient_end = 2130837509;

        public static int ic_launcher_gradient_start = 2130837510;
    }

    public static final class string {

        private string() {
        }

        public static int advanced_image_model = 2131296256;

        public static int advanced_models_heading = 2131296257;

        public static int advanced_models_note = 2131296258;

        public static int advanced_text_model = 2131296259;

        public static int advanced_title = 2131296260;

        public static int ai_disclaimer = 2131296261;

        public static int app_name = 2131296263;

        public static int credentials_changed_after_tap = 2131296273;

        public static int gemini_error_deadline = 2131296277;

        public static int gemini_error_http = 2131296278;

        public static int gemini_error_invalid_key = 2131296279;

        public static int gemini_error_missing_key = 2131296280;

        public static int gemini_error_model_not_found = 2131296281;

        public static int gemini_error_network = 2131296282;

        public static int gemini_error_no_content = 2131296283;

        public static int gemini_error_no_image = 2131296284;

        public static int gemini_error_quota = 2131296285;

        public static int gemini_error_schema_mismatch = 2131296286;

        public static int gemini_error_timeout = 2131296287;

        public static int gemini_error_transient = 2131296288;

        public static int generate_action = 2131296289;

        public static int generate_cancel = 2131296290;

        public static int generate_cuisine_label = 2131296291;

        public static int generate_error_empty = 2131296292;

        public static int generate_ingredients_label = 2131296293;

        public static int generate_hide_options = 2131296262;

        public static int generate_more_options = 2131296294;

        public static int generate_more_options_collapsed = 2131296295;

        public static int generate_more_options_expanded = 2131296296;

        public static int generate_prompt_hint = 2131296297;

        public static int generate_prompt_label = 2131296298;

        public static int generate_servings_label = 2131296299;

        public static int generate_title = 2131296300;

        public static int generate_working = 2131296301;

        public static int login_checking = 2131296304;

        public static int login_connect = 2131296305;

        public static int login_error_fields_missing = 2131296306;

        public static int login_error_url_invalid = 2131296307;

        public static int login_gemini_key_label = 2131296308;

        public static int login_gemini_note = 2131296309;

        public static int login_intro = 2131296310;

        public static int login_mealie_token_label = 2131296311;

        public static int login_title = 2131296312;

        public static int login_url_cleartext_warning = 2131296313;

        public static int login_url_hint = 2131296314;

        public static int login_url_label = 2131296315;

        public static int mealie_error_bad_response = 2131296372;

        public static int mealie_error_http = 2131296373;

        public static int mealie_error_network = 2131296374;

        public static int mealie_error_not_found = 2131296375;

        public static int mealie_error_timeout = 2131296376;

        public static int mealie_error_unauthorized = 2131296377;

        public static int review_add_ingredient = 2131296384;

        public static int review_add_step = 2131296385;

        public static int review_back = 2131296386;

        public static int review_cancel_photo = 2131296387;

        public static int review_category_label = 2131296388;

        public static int review_cook_time_label = 2131296389;

        public static int review_create_photo = 2131296390;

        public static int review_creating_photo = 2131296391;

        public static int review_cuisine_label = 2131296392;

        public static int review_description_label = 2131296393;

        public static int review_discard_cancel = 2131296394;

        public static int review_discard_confirm_action = 2131296395;

        public static int review_discard_confirm_body = 2131296396;

        public static int review_discard_confirm_title = 2131296397;

        public static int review_draft_gone = 2131296398;

        public static int review_ingredient_label = 2131296399;

        public static int review_ingredients_label = 2131296400;

        public static int review_instructions_label = 2131296401;

        public static int review_keywords_label = 2131296402;

        public static int review_leave_photo_action = 2131296403;

        public static int review_leave_photo_generating_body = 2131296404;

        public static int review_leave_photo_uploading_body = 2131296405;

        public static int review_leave_publishing_action = 2131296406;

        public static int review_leave_publishing_body = 2131296407;

        public static int review_leave_publishing_body_with_photo = 2131296408;

        public static int review_leave_publishing_title = 2131296409;

        public static int review_leave_publishing_wait = 2131296410;

        public static int review_name_label = 2131296411;

        public static int review_photo_description = 2131296412;

        public static int review_photo_heading = 2131296413;

        public static int review_photo_note = 2131296414;

        public static int review_photo_undecodable = 2131296415;

        public static int review_prep_time_label = 2131296416;

        public static int review_publish = 2131296417;

        public static int review_published_body = 2131296418;

        public static int review_published_photo_attached = 2131296419;

        public static int review_published_photo_failed = 2131296420;

        public static int review_published_photo_lost = 2131296421;

        public static int review_published_title = 2131296422;

        public static int review_publishing = 2131296423;

        public static int review_regenerate = 2131296424;

        public static int review_regenerate_photo = 2131296425;

        public static int review_remove = 2131296426;

        public static int review_retry_photo = 2131296427;

        public static int review_start_new = 2131296428;

        public static int review_start_new_photo_action = 2131296429;

        public static int review_start_new_photo_body = 2131296430;

        public static int review_start_new_photo_title = 2131296431;

        public static int review_start_new_photo_wait = 2131296432;

        public static int review_start_new_upload_body = 2131296433;

        public static int review_start_new_upload_title = 2131296434;

        public static int review_step_name_label = 2131296435;

        public static int review_step_text_label = 2131296436;

        public static int review_title = 2131296437;

        public static int review_total_time_label = 2131296438;

        public static int review_uploading_photo = 2131296439;

        public static int review_yield_label = 2131296440;

        public static int settings_about_heading = 2131296442;

        public static int settings_about_instance = 2131296443;

        public static int settings_about_instance_none = 2131296444;

        public static int settings_about_version = 2131296445;

        public static int settings_advanced = 2131296446;

        public static int settings_back = 2131296447;

        public static int settings_connection_heading = 2131296448;

        public static int settings_gemini_note = 2131296449;

        public static int settings_instance_change_cancel = 2131296450;

        public static int settings_instance_change_confirm_action = 2131296451;

        public static int settings_instance_change_confirm_body = 2131296452;

        public static int settings_instance_change_confirm_title = 2131296453;

        public static int settings_open = 2131296454;

        public static int settings_save = 2131296455;

        public static int settings_saved = 2131296456;

        public static int settings_saving = 2131296457;

        public static int settings_secret_stored = 2131296458;

        public static int settings_title = 2131296459;

        public static int sign_out = 2131296460;

        public static int sign_out_cancel = 2131296461;

        public static int sign_out_confirm_action = 2131296462;

        public static int sign_out_confirm_body = 2131296463;

        public static int sign_out_confirm_title = 2131296464;

        public static int sign_out_failed = 2131296465;

        public static int warning_missing_field = 2131296472;

        public static int warning_no_ingredients = 2131296473;

        public static int warning_no_instructions = 2131296474;

        public static int warning_not_iso_duration = 2131296475;
    }

    public static final class xml {

        private xml() {
        }

        public static int data_extraction_rules = 2131492864;
    }

    public static final class style {

        private style() {
        }

        public static int Theme_VibeCooker = 2131361800;
    }
}
