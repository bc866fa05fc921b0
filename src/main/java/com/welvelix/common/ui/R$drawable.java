package com.welvelix.common.ui;

/**
 * Integer ids of drawable resources, one public static final field per resource name. A field with
 * a literal initializer is a constant variable, so javac copies its value into every class that
 * reads it. Changing such a value here has no effect on those callers until they are recompiled.
 * The fields assigned in the static block below are instead read from this class at run time.
 */
public final class R$drawable {
    /**
     * From here to avd_show_password the ids run without gaps, 2131230728 through 2131230815, one
     * per line (88 entries). After that the numbering skips values, so no id can be worked out
     * from a neighbour by adding an offset.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230728;
    public static final int abc_action_bar_item_background_material = 2131230729;
    public static final int abc_btn_borderless_material = 2131230730;
    public static final int abc_btn_check_material = 2131230731;
    public static final int abc_btn_check_material_anim = 2131230732;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230733;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230734;
    public static final int abc_btn_colored_material = 2131230735;
    public static final int abc_btn_default_mtrl_shape = 2131230736;
    public static final int abc_btn_radio_material = 2131230737;
    public static final int abc_btn_radio_material_anim = 2131230738;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230739;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230740;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230741;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230742;
    public static final int abc_cab_background_internal_bg = 2131230743;
    public static final int abc_cab_background_top_material = 2131230744;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230745;
    public static final int abc_control_background_material = 2131230746;
    public static final int abc_dialog_material_background = 2131230747;
    public static final int abc_edit_text_material = 2131230748;
    public static final int abc_ic_ab_back_material = 2131230749;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230750;
    public static final int abc_ic_clear_material = 2131230751;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230752;
    public static final int abc_ic_go_search_api_material = 2131230753;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230754;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230755;
    public static final int abc_ic_menu_overflow_material = 2131230756;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230757;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230758;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230759;
    public static final int abc_ic_search_api_material = 2131230760;
    public static final int abc_ic_star_black_16dp = 2131230761;
    public static final int abc_ic_star_black_36dp = 2131230762;
    public static final int abc_ic_star_black_48dp = 2131230763;
    public static final int abc_ic_star_half_black_16dp = 2131230764;
    public static final int abc_ic_star_half_black_36dp = 2131230765;
    public static final int abc_ic_star_half_black_48dp = 2131230766;
    public static final int abc_ic_voice_search_api_material = 2131230767;
    public static final int abc_item_background_holo_dark = 2131230768;
    public static final int abc_item_background_holo_light = 2131230769;
    public static final int abc_list_divider_material = 2131230770;
    public static final int abc_list_divider_mtrl_alpha = 2131230771;
    public static final int abc_list_focused_holo = 2131230772;
    public static final int abc_list_longpressed_holo = 2131230773;
    public static final int abc_list_pressed_holo_dark = 2131230774;
    public static final int abc_list_pressed_holo_light = 2131230775;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230776;
    public static final int abc_list_selector_background_transition_holo_light = 2131230777;
    public static final int abc_list_selector_disabled_holo_dark = 2131230778;
    public static final int abc_list_selector_disabled_holo_light = 2131230779;
    public static final int abc_list_selector_holo_dark = 2131230780;
    public static final int abc_list_selector_holo_light = 2131230781;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230782;
    public static final int abc_popup_background_mtrl_mult = 2131230783;
    public static final int abc_ratingbar_indicator_material = 2131230784;
    public static final int abc_ratingbar_material = 2131230785;
    public static final int abc_ratingbar_small_material = 2131230786;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230787;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230788;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230789;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230790;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230791;
    public static final int abc_seekbar_thumb_material = 2131230792;
    public static final int abc_seekbar_tick_mark_material = 2131230793;
    public static final int abc_seekbar_track_material = 2131230794;
    public static final int abc_spinner_mtrl_am_alpha = 2131230795;
    public static final int abc_spinner_textfield_background_material = 2131230796;
    public static final int abc_switch_thumb_material = 2131230797;
    public static final int abc_switch_track_mtrl_alpha = 2131230798;
    public static final int abc_tab_indicator_material = 2131230799;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230800;
    public static final int abc_text_cursor_material = 2131230801;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230802;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230803;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230804;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230805;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230806;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230807;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230808;
    public static final int abc_textfield_default_mtrl_alpha = 2131230809;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230810;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230811;
    public static final int abc_textfield_search_material = 2131230812;
    public static final int abc_vector_test = 2131230813;
    public static final int avd_hide_password = 2131230814;
    public static final int avd_show_password = 2131230815;
    /**
     * avd_show_password above is 2131230815 and this field is 2131230818. No field here holds
     * 2131230816 or 2131230817.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230818;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230819;
    public static final int btn_checkbox_unchecked_mtrl = 2131230820;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230821;
    public static final int btn_radio_off_mtrl = 2131230822;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230823;
    public static final int btn_radio_on_mtrl = 2131230824;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230825;
    public static final int design_bottom_navigation_item_background = 2131230903;
    public static final int design_fab_background = 2131230904;
    public static final int design_ic_visibility = 2131230905;
    public static final int design_ic_visibility_off = 2131230906;
    public static final int design_password_eye = 2131230907;
    public static final int design_snackbar_background = 2131230908;
    public static final int ic_ad_close_gray = 2131230955;
    public static final int ic_mtrl_chip_checked_black = 2131231204;
    public static final int ic_mtrl_chip_checked_circle = 2131231205;
    public static final int ic_mtrl_chip_close_circle = 2131231206;
    public static final int ic_vector_drop_down_arrow = 2131231261;
    public static final int img_google_play = 2131231302;
    public static final int mrb_star_border_icon_black_36dp = 2131231340;
    public static final int mrb_star_icon_black_36dp = 2131231341;
    public static final int mtrl_snackbar_background = 2131231342;
    public static final int mtrl_tabs_default_indicator = 2131231343;
    public static final int navigation_empty_icon = 2131231344;
    public static final int notification_action_background = 2131231345;
    public static final int notification_bg = 2131231346;
    public static final int notification_bg_low = 2131231347;
    public static final int notification_bg_low_normal = 2131231348;
    public static final int notification_bg_low_pressed = 2131231349;
    public static final int notification_bg_normal = 2131231350;
    public static final int notification_bg_normal_pressed = 2131231351;
    public static final int notification_icon_background = 2131231352;
    public static final int notification_template_icon_bg = 2131231353;
    public static final int notification_template_icon_low_bg = 2131231354;
    public static final int notification_tile_bg = 2131231355;
    public static final int notify_panel_notification_icon_bg = 2131231356;
    /**
     * Blank final whose value comes only from the static block, which must assign it exactly once
     * or the class does not compile. It is not a constant expression, so other code cannot use it
     * as a switch case label, unlike the fields with literal initializers.
     */
    public static final int page_gap;
    public static final int th_bg_black_select = 2131231404;
    public static final int th_bg_dialog_list_item_select = 2131231405;
    public static final int th_bg_dialpad_cell_default_select = 2131231406;
    public static final int th_bg_dialpad_cell_primary_select = 2131231407;
    public static final int th_bg_progress_indeterminate_bar;
    public static final int th_bg_ripple_select = 2131231410;
    public static final int th_bg_shape_new_flag = 2131231411;
    public static final int th_btn_cling_button_bg_selector = 2131231415;
    public static final int th_btn_cling_normal = 2131231416;
    public static final int th_btn_cling_pressed = 2131231417;
    public static final int th_btn_disabled = 2131231418;
    public static final int th_btn_gray_border = 2131231419;
    public static final int th_btn_gray_border_h = 2131231420;
    public static final int th_btn_gray_border_selector = 2131231421;
    public static final int th_btn_green = 2131231422;
    public static final int th_btn_green_h = 2131231423;
    public static final int th_btn_green_selector = 2131231424;
    public static final int th_btn_light_gray = 2131231425;
    public static final int th_btn_light_gray_h = 2131231426;
    public static final int th_btn_light_gray_selector = 2131231427;
    public static final int th_btn_orange = 2131231428;
    public static final int th_btn_orange_h = 2131231429;
    public static final int th_btn_orange_selector = 2131231430;
    public static final int th_btn_primary_color = 2131231431;
    public static final int th_btn_primary_color_border = 2131231432;
    public static final int th_btn_primary_color_border_h = 2131231433;
    public static final int th_btn_primary_color_border_selector = 2131231434;
    public static final int th_btn_primary_color_h = 2131231435;
    public static final int th_btn_primary_color_selector = 2131231436;
    public static final int th_btn_red = 2131231437;
    public static final int th_btn_red_h = 2131231438;
    public static final int th_btn_red_selector = 2131231439;
    public static final int th_btn_secondary_color = 2131231440;
    public static final int th_btn_secondary_color_h = 2131231441;
    public static final int th_btn_secondary_color_selector = 2131231442;
    public static final int th_btn_transparent_border = 2131231443;
    public static final int th_btn_transparent_border_button_text_color_selector = 2131231444;
    public static final int th_btn_transparent_border_h = 2131231445;
    public static final int th_btn_transparent_border_selector = 2131231446;
    public static final int th_btn_transparent_selector = 2131231447;
    public static final int th_btn_transparent_white_bg_selector = 2131231448;
    public static final int th_btn_transparent_white_border = 2131231449;
    public static final int th_btn_transparent_white_border_button_text_color_selector = 2131231450;
    public static final int th_btn_transparent_white_border_h = 2131231451;
    public static final int th_btn_transparent_white_border_selector = 2131231452;
    public static final int th_btn_yellow = 2131231453;
    public static final int th_btn_yellow_h = 2131231454;
    public static final int th_btn_yellow_selector = 2131231455;
    public static final int th_circle = 2131231456;
    public static final int th_dialog_bg_white_rounded_rectangle = 2131231457;
    public static final int th_dialog_button_bg = 2131231458;
    public static final int th_dialog_button_bg_h = 2131231459;
    public static final int th_dialog_button_bg_selector = 2131231460;
    public static final int th_dialog_button_left_bg = 2131231461;
    public static final int th_dialog_button_left_bg_h = 2131231462;
    public static final int th_dialog_button_left_selector = 2131231463;
    public static final int th_dialog_button_right_bg = 2131231464;
    public static final int th_dialog_button_right_bg_h = 2131231465;
    public static final int th_dialog_button_right_selector = 2131231466;
    public static final int th_fab_bg_mini = 2131231467;
    public static final int th_fab_bg_normal = 2131231468;
    public static final int th_fab_label_background = 2131231469;
    public static final int th_holder_toggle_button = 2131231470;
    /**
     * For the blank finals, declaration order does not follow id order. This field gets
     * 2131231474, while th_ic_circle, declared after it, is 2131231472, and th_ic_pin_whats_new is
     * 2131231473. Code that goes by position in this list would pick the wrong neighbours.
     */
    public static final int th_ic_vector_arrow_back;
    public static final int th_ic_circle = 2131231472;
    public static final int th_ic_vector_failed;
    public static final int th_ic_vector_more;
    public static final int th_ic_pin_whats_new = 2131231473;
    public static final int th_ic_vector_success;
    public static final int th_ic_vector_title_close;
    public static final int th_ic_vector_checked = 2131231475;
    public static final int th_ic_vector_partial_checked = 2131231478;
    public static final int th_ic_vector_search = 2131231479;
    public static final int th_ic_vector_unchecked = 2131231482;
    public static final int th_ic_vector_warning;
    public static final int th_img_vector_star1 = 2131231484;
    public static final int th_img_vector_star2 = 2131231485;
    public static final int th_img_vector_star3 = 2131231486;
    public static final int th_img_vector_star4 = 2131231487;
    public static final int th_img_vector_star5 = 2131231488;
    public static final int th_list_bg = 2131231489;
    public static final int th_menu_bg = 2131231490;
    public static final int th_menu_bg_selector = 2131231491;
    /**
     * The static block gives this field 2131231495. The next field, th_title_button_close, is
     * 2131231496, and no field here holds 2131231492 to 2131231494.
     */
    public static final int th_title_button_bg_selector;
    public static final int th_title_button_close = 2131231496;
    public static final int tooltip_frame_dark = 2131231498;
    public static final int tooltip_frame_light = 2131231499;

    // Assigned here rather than inline so these ids are not compile-time constants.
    static {
        // These assignments run once, when the class is first initialized. None of them reads
        // another field, so their order inside the block does not matter. Each value fills a hole
        // in the sequence of literal-initialized ids. For example, page_gap is 2131231357, one
        // above notify_panel_notification_icon_bg at 2131231356. With these values, no two fields
        // in the class share an id.
        page_gap = 2131231357;
        th_bg_progress_indeterminate_bar = 2131231409;
        th_ic_vector_arrow_back = 2131231474;
        th_ic_vector_failed = 2131231476;
        th_ic_vector_more = 2131231477;
        th_ic_vector_success = 2131231480;
        th_ic_vector_title_close = 2131231481;
        th_ic_vector_warning = 2131231483;
        th_title_button_bg_selector = 2131231495;
    }
}
