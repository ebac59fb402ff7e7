package com.obrovex.longgrass;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class xml {
        public static final int ofc_preferences=0x7f050000;
        public static final int preferences=0x7f050001;
    }
    public static final class style {
        public static final int CustomDialogTheme=0x7f0a0003;
        public static final int CustomTheme=0x7f0a0005;
        public static final int CustomWindowTitleBackground=0x7f0a0004;
        public static final int DeepLighterTextShadow=0x7f0a0002;
        public static final int ExtraTextShadow=0x7f0a0001;
        public static final int StandardTextShadow=0x7f0a0000;
    }
    public static final class string {
        public static final int about_us_content=0x7f080018;
        public static final int about_us_link=0x7f080019;
        public static final int about_us_title=0x7f080015;
        public static final int animal_json=0x7f080000;
        public static final int animal_report_automated_response=0x7f080007;
        public static final int animals_start_message=0x7f08000b;
        public static final int app_name=0x7f080005;
        public static final int app_name_lite=0x7f080006;
        public static final int countdown_daytime_lbl=0x7f080013;
        public static final int countdown_lbl=0x7f080012;
        public static final int countdown_value=0x7f080014;
        public static final int disclaimer_content=0x7f08001a;
        public static final int disclaimer_content_wab=0x7f08001b;
        public static final int disclaimer_title=0x7f08001c;
        public static final int eruption_notification_string=0x7f08001d;
        public static final int eruption_unavailable_line1=0x7f08001e;
        public static final int eruption_unavailable_line2=0x7f08001f;
        public static final int fb_integration_announcement=0x7f080022;
        public static final int fb_status_msg=0x7f080021;
        public static final int find_button_height=0x7f080020;
        public static final int gps_found_success=0x7f08000d;
        public static final int hello=0x7f080004;
        public static final int loading_new_animals=0x7f08000e;
        public static final int not_in_lite_version_msg=0x7f080023;
        public static final int now_sync_message=0x7f080008;
        public static final int rx_sync_error=0x7f08000f;
        public static final int search_for_gps=0x7f08000c;
        public static final int services_json=0x7f080003;
        public static final int services_population=0x7f080002;
        public static final int std_animal_not_found=0x7f080025;
        public static final int std_animal_not_found_by_date=0x7f080026;
        public static final int std_gps_warning=0x7f080024;
        public static final int std_unknown_problem=0x7f080027;
        public static final int sync_complete=0x7f080009;
        public static final int sync_incomplete=0x7f08000a;
        public static final int trends_in_progress=0x7f080011;
        public static final int tx_animal_sync_success=0x7f080010;
        public static final int wab_about_us_title=0x7f080016;
        public static final int wab_about_us_title_lite=0x7f080017;
        public static final int wb_onCreate=0x7f080001;
    }
    public static final class raw {
        public static final int kanata=0x7f060000;
    }
    public static final class menu {
        public static final int animal_main_nav=0x7f0b0000;
        public static final int animals_context_menu=0x7f0b0001;
        public static final int menu=0x7f0b0002;
        public static final int quit_test_connection=0x7f0b0003;
        public static final int start_main_nav=0x7f0b0004;
    }
    public static final class layout {
        public static final int about_dialog=0x7f030000;
        public static final int alerts_dialog=0x7f030001;
        public static final int confirm_animal_dialog=0x7f030002;
        public static final int custom_app_title_bar=0x7f030003;
        public static final int custom_snippet_dialog=0x7f030004;
        public static final int find_animal_layout=0x7f030005;
        public static final int find_animal_layout_sd=0x7f030006;
        public static final int help_web_view=0x7f030007;
        public static final int main=0x7f030008;
        public static final int services_main=0x7f030009;
        public static final int splashscreen=0x7f03000a;
        public static final int start_page_list_item=0x7f03000b;
        public static final int start_page_list_view=0x7f03000c;
        public static final int wab_about_dialog=0x7f03000d;
        public static final int wab_start_page_list_item=0x7f03000e;
        public static final int wab_start_page_list_view=0x7f03000f;
    }
    public static final class id {
        public static final int ImageView01=0x7f0c0007;
        public static final int about_btn=0x7f0c0034;
        public static final int about_content_text=0x7f0c0003;
        public static final int about_link_text=0x7f0c0004;
        public static final int about_title_text=0x7f0c0002;
        public static final int adview=0x7f0c0014;
        public static final int alert_animal_listview=0x7f0c0005;
        public static final int alert_animal_range_spinner=0x7f0c0006;
        public static final int animal_alerts_btn=0x7f0c002d;
        public static final int closest_to_my_location=0x7f0c0033;
        public static final int countdown_day_txt=0x7f0c0018;
        public static final int countdown_sync_btn=0x7f0c001b;
        public static final int countdown_time_txt=0x7f0c0019;
        public static final int custom_snippet_dismiss_btn=0x7f0c000c;
        public static final int drawerHandle=0x7f0c0016;
        public static final int find_animal_trends_btn=0x7f0c0013;
        public static final int find_animals=0x7f0c002a;
        public static final int find_animals_nav=0x7f0c000f;
        public static final int find_closest_btn=0x7f0c0011;
        public static final int find_most_recent_btn=0x7f0c0010;
        public static final int find_most_recent_by_date_btn=0x7f0c0012;
        public static final int help_btn=0x7f0c002f;
        public static final int help_webview=0x7f0c0017;
        public static final int icon=0x7f0c0008;
        public static final int image=0x7f0c0001;
        public static final int last_sync_txt=0x7f0c001c;
        public static final int layout_mid=0x7f0c000a;
        public static final int layout_root=0x7f0c0000;
        public static final int manual_sync_animals=0x7f0c002e;
        public static final int mapview=0x7f0c000e;
        public static final int most_recent=0x7f0c0031;
        public static final int most_recent_by_date=0x7f0c0032;
        public static final int osm_layout=0x7f0c000d;
        public static final int preferences_btn=0x7f0c002c;
        public static final int quit_app=0x7f0c0036;
        public static final int quit_btn=0x7f0c0035;
        public static final int report_animals=0x7f0c002b;
        public static final int service_grid=0x7f0c001d;
        public static final int slidingDrawer=0x7f0c0015;
        public static final int start_help_btn=0x7f0c0038;
        public static final int start_menu_description=0x7f0c0020;
        public static final int start_page_option_icon=0x7f0c001e;
        public static final int start_page_option_text=0x7f0c001f;
        public static final int test_connection=0x7f0c0037;
        public static final int text=0x7f0c000b;
        public static final int time_remaining_txt=0x7f0c001a;
        public static final int title_bar_text_view=0x7f0c0009;
        public static final int wab_about_btn=0x7f0c0030;
        public static final int wab_about_content_text=0x7f0c0024;
        public static final int wab_about_image=0x7f0c0022;
        public static final int wab_about_layout=0x7f0c0021;
        public static final int wab_about_link_text=0x7f0c0025;
        public static final int wab_about_title_text=0x7f0c0023;
        public static final int wab_start_menu_description=0x7f0c0029;
        public static final int wab_start_page_option_icon=0x7f0c0026;
        public static final int wab_start_page_option_text=0x7f0c0027;
        public static final int wab_start_page_option_text_desc=0x7f0c0028;
    }
    public static final class drawable {
        public static final int alerts_menu=0x7f020000;
        public static final int animals_menu=0x7f020001;
        public static final int antelope=0x7f020002;
        public static final int bald_eagle=0x7f020003;
        public static final int bear_print_sm=0x7f020004;
        public static final int bighorn_sheep=0x7f020005;
        public static final int black_bear=0x7f020006;
        public static final int obrovex_logo_small=0x7f020007;
        public static final int buffalo=0x7f020008;
        public static final int camping_service=0x7f020009;
        public static final int camping_service_alpha=0x7f02000a;
        public static final int camping_service_small=0x7f02000b;
        public static final int coyote=0x7f02000c;
        public static final int dialog2_blue=0x7f02000d;
        public static final int elk=0x7f02000e;
        public static final int facebook_icon=0x7f02000f;
        public static final int find_menu=0x7f020010;
        public static final int food_service=0x7f020011;
        public static final int food_service_alpha=0x7f020012;
        public static final int food_service_small=0x7f020013;
        public static final int geyser_menu=0x7f020014;
        public static final int grizzly_bear=0x7f020015;
        public static final int guide_services_service=0x7f020016;
        public static final int guide_services_service_alpha=0x7f020017;
        public static final int guide_services_service_small=0x7f020018;
        public static final int help_menu=0x7f020019;
        public static final int icon=0x7f02001a;
        public static final int img_antelope=0x7f02001b;
        public static final int img_bald_eagle=0x7f02001c;
        public static final int img_bighorn_sheep=0x7f02001d;
        public static final int img_black_bear=0x7f02001e;
        public static final int img_buffalo=0x7f02001f;
        public static final int img_coyote=0x7f020020;
        public static final int img_elk=0x7f020021;
        public static final int img_grizzly_bear=0x7f020022;
        public static final int img_moose=0x7f020023;
        public static final int img_mountain_goat=0x7f020024;
        public static final int img_mule_deer=0x7f020025;
        public static final int img_red_fox=0x7f020026;
        public static final int img_sandhill_crane=0x7f020027;
        public static final int img_white_tail_deer=0x7f020028;
        public static final int img_wolf=0x7f020029;
        public static final int information_service=0x7f02002a;
        public static final int information_service_alpha=0x7f02002b;
        public static final int information_service_small=0x7f02002c;
        public static final int lodging_service=0x7f02002d;
        public static final int lodging_service_alpha=0x7f02002e;
        public static final int lodging_service_small=0x7f02002f;
        public static final int marina_service=0x7f020030;
        public static final int marina_service_alpha=0x7f020031;
        public static final int marina_service_small=0x7f020032;
        public static final int medical_service=0x7f020033;
        public static final int medical_service_alpha=0x7f020034;
        public static final int medical_service_small=0x7f020035;
        public static final int moose=0x7f020036;
        public static final int mountain_goat=0x7f020037;
        public static final int mule_deer=0x7f020038;
        public static final int nav_button_style=0x7f020039;
        public static final int of_bg=0x7f02003a;
        public static final int oval_blue=0x7f02003b;
        public static final int oval_red=0x7f02003c;
        public static final int person=0x7f02003d;
        public static final int recycling_service=0x7f02003e;
        public static final int recycling_service_alpha=0x7f02003f;
        public static final int recycling_service_small=0x7f020040;
        public static final int red_fox=0x7f020041;
        public static final int report_menu=0x7f020042;
        public static final int restrooms_service=0x7f020043;
        public static final int restrooms_service_alpha=0x7f020044;
        public static final int restrooms_service_small=0x7f020045;
        public static final int sandhill_crane=0x7f020046;
        public static final int service_station_service=0x7f020047;
        public static final int service_station_service_alpha=0x7f020048;
        public static final int service_station_service_small=0x7f020049;
        public static final int services_menu=0x7f02004a;
        public static final int settings_menu=0x7f02004b;
        public static final int share_menu=0x7f02004c;
        public static final int shopping_service=0x7f02004d;
        public static final int shopping_service_alpha=0x7f02004e;
        public static final int shopping_service_small=0x7f02004f;
        public static final int showers_service=0x7f020050;
        public static final int showers_service_alpha=0x7f020051;
        public static final int showers_service_small=0x7f020052;
        public static final int splash=0x7f020053;
        public static final int telephone_service=0x7f020054;
        public static final int telephone_service_alpha=0x7f020055;
        public static final int trailheads_service=0x7f020056;
        public static final int trailheads_service_alpha=0x7f020057;
        public static final int trailheads_service_small=0x7f020058;
        public static final int wab_gradient=0x7f020059;
        public static final int white_tail_deer=0x7f02005a;
        public static final int wolf=0x7f02005b;
    }
    public static final class color {
        public static final int bright_foreground_dark=0x7f090002;
        public static final int translucent_dark=0x7f090000;
        public static final int translucenter_dark=0x7f090001;
    }
    public static final class attr {
    }
    public static final class array {
        public static final int animal_names=0x7f070000;
        public static final int autosync_time_list_display=0x7f070003;
        public static final int autosync_time_list_values=0x7f070004;
        public static final int gps_frequency_display=0x7f07000d;
        public static final int gps_frequency_display_values=0x7f07000c;
        public static final int gps_pause_threshold_display=0x7f070005;
        public static final int gps_pause_threshold_values=0x7f070006;
        public static final int notification_time_list_display=0x7f070001;
        public static final int notification_time_list_values=0x7f070002;
        public static final int sightings_limit_display=0x7f070009;
        public static final int sightings_limit_display_values=0x7f07000a;
        public static final int start_menu=0x7f07000b;
        public static final int wb_autosync_time_list_display=0x7f070007;
        public static final int wb_autosync_time_list_values=0x7f070008;
    }
    public static final class anim {
        public static final int timer_eruption=0x7f040000;
    }
}
