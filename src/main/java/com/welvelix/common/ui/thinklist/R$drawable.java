package com.welvelix.common.ui.thinklist;

/**
 * Resource ids for drawables, one int per name. Each value must match the id the resource table
 * packaged with the app gives that name. A hand-edited value makes lookups by that field resolve
 * to a different drawable, or to none. Listed names ascend alphabetically, and their values ascend
 * in the same order.
 */
public final class R$drawable {

    /**
     * A static final int with a literal initializer is a compile-time constant. Java copies its
     * value into every class that reads it, so changing a value here does not reach callers until
     * they are recompiled too. Every field is read by value and none is ever written. Hand out
     * these ints, never a reference to this class.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070008;
    public static final int abc_action_bar_item_background_material = 0x7f070009;
    public static final int abc_btn_borderless_material = 0x7f07000a;
    public static final int abc_btn_check_material = 0x7f07000b;
    public static final int abc_btn_check_material_anim = 0x7f07000c;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000d;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000e;
    public static final int abc_btn_colored_material = 0x7f07000f;
    public static final int abc_btn_default_mtrl_shape = 0x7f070010;
    public static final int abc_btn_radio_material = 0x7f070011;
    public static final int abc_btn_radio_material_anim = 0x7f070012;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070013;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070014;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070015;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070016;
    public static final int abc_cab_background_internal_bg = 0x7f070017;
    public static final int abc_cab_background_top_material = 0x7f070018;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f070019;
    public static final int abc_control_background_material = 0x7f07001a;
    public static final int abc_dialog_material_background = 0x7f07001b;
    public static final int abc_edit_text_material = 0x7f07001c;
    public static final int abc_ic_ab_back_material = 0x7f07001d;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001e;
    public static final int abc_ic_clear_material = 0x7f07001f;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f070020;
    public static final int abc_ic_go_search_api_material = 0x7f070021;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070022;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070023;
    public static final int abc_ic_menu_overflow_material = 0x7f070024;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070025;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070026;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070027;
    public static final int abc_ic_search_api_material = 0x7f070028;
    public static final int abc_ic_star_black_16dp = 0x7f070029;
    public static final int abc_ic_star_black_36dp = 0x7f07002a;
    public static final int abc_ic_star_black_48dp = 0x7f07002b;
    public static final int abc_ic_star_half_black_16dp = 0x7f07002c;
    public static final int abc_ic_star_half_black_36dp = 0x7f07002d;
    public static final int abc_ic_star_half_black_48dp = 0x7f07002e;
    public static final int abc_ic_voice_search_api_material = 0x7f07002f;
    public static final int abc_item_background_holo_dark = 0x7f070030;
    public static final int abc_item_background_holo_light = 0x7f070031;
    public static final int abc_list_divider_material = 0x7f070032;
    public static final int abc_list_divider_mtrl_alpha = 0x7f070033;
    public static final int abc_list_focused_holo = 0x7f070034;
    public static final int abc_list_longpressed_holo = 0x7f070035;
    public static final int abc_list_pressed_holo_dark = 0x7f070036;
    public static final int abc_list_pressed_holo_light = 0x7f070037;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f070038;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f070039;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f07003a;
    public static final int abc_list_selector_disabled_holo_light = 0x7f07003b;
    public static final int abc_list_selector_holo_dark = 0x7f07003c;
    public static final int abc_list_selector_holo_light = 0x7f07003d;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f07003e;
    public static final int abc_popup_background_mtrl_mult = 0x7f07003f;
    public static final int abc_ratingbar_indicator_material = 0x7f070040;
    public static final int abc_ratingbar_material = 0x7f070041;
    public static final int abc_ratingbar_small_material = 0x7f070042;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070043;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070044;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070045;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070046;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f070047;
    public static final int abc_seekbar_thumb_material = 0x7f070048;
    public static final int abc_seekbar_tick_mark_material = 0x7f070049;
    public static final int abc_seekbar_track_material = 0x7f07004a;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f07004b;
    public static final int abc_spinner_textfield_background_material = 0x7f07004c;
    public static final int abc_switch_thumb_material = 0x7f07004d;
    public static final int abc_switch_track_mtrl_alpha = 0x7f07004e;
    public static final int abc_tab_indicator_material = 0x7f07004f;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f070050;
    public static final int abc_text_cursor_material = 0x7f070051;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f070052;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f070053;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f070054;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f070055;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f070056;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f070057;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f070058;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f070059;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f07005a;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f07005b;
    public static final int abc_textfield_search_material = 0x7f07005c;
    public static final int abc_vector_test = 0x7f07005d;
    public static final int avd_hide_password = 0x7f07005e;
    public static final int avd_show_password = 0x7f07005f;
    /**
     * Values are not consecutive. avd_show_password is 0x7f07005f and this one is 0x7f070062, so
     * 0x7f070060 and 0x7f070061 belong to no field here. Never derive one id by adding an offset
     * to another. Look each one up by name.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f070062;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070063;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f070064;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070065;
    public static final int btn_radio_off_mtrl = 0x7f070066;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f070067;
    public static final int btn_radio_on_mtrl = 0x7f070068;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f070069;
    /**
     * A larger jump follows: 0x7f070069 to 0x7f0700b7. Ids in between are not listed in this
     * class, so nothing here maps to them.
     */
    public static final int design_bottom_navigation_item_background = 0x7f0700b7;
    public static final int design_fab_background = 0x7f0700b8;
    public static final int design_ic_visibility = 0x7f0700b9;
    public static final int design_ic_visibility_off = 0x7f0700ba;
    public static final int design_password_eye = 0x7f0700bb;
    public static final int design_snackbar_background = 0x7f0700bc;
    /**
     * From here on, neighbouring names can sit far apart. ic_ad_close_gray is 0x7f0700eb and
     * ic_mtrl_chip_checked_black is 0x7f0701e4. Values only show that one name sorts after
     * another, never how many drawables lie between them.
     */
    public static final int ic_ad_close_gray = 0x7f0700eb;
    public static final int ic_mtrl_chip_checked_black = 0x7f0701e4;
    public static final int ic_mtrl_chip_checked_circle = 0x7f0701e5;
    public static final int ic_mtrl_chip_close_circle = 0x7f0701e6;
    public static final int ic_vector_drop_down_arrow = 0x7f07021d;
    public static final int img_google_play = 0x7f070246;
    public static final int mrb_star_border_icon_black_36dp = 0x7f07026c;
    public static final int mrb_star_icon_black_36dp = 0x7f07026d;
    public static final int mtrl_snackbar_background = 0x7f07026e;
    public static final int mtrl_tabs_default_indicator = 0x7f07026f;
    public static final int navigation_empty_icon = 0x7f070270;
    public static final int notification_action_background = 0x7f070271;
    public static final int notification_bg = 0x7f070272;
    public static final int notification_bg_low = 0x7f070273;
    public static final int notification_bg_low_normal = 0x7f070274;
    public static final int notification_bg_low_pressed = 0x7f070275;
    public static final int notification_bg_normal = 0x7f070276;
    public static final int notification_bg_normal_pressed = 0x7f070277;
    public static final int notification_icon_background = 0x7f070278;
    public static final int notification_template_icon_bg = 0x7f070279;
    public static final int notification_template_icon_low_bg = 0x7f07027a;
    public static final int notification_tile_bg = 0x7f07027b;
    public static final int notify_panel_notification_icon_bg = 0x7f07027c;
    public static final int page_gap = 0x7f07027d;
    /**
     * The th_ entries from here on run 0x7f0702ac to 0x7f070303. 0x7f0702b0 is skipped, and so are
     * 0x7f070304 to 0x7f070306 before th_title_button_bg_selector. Many come as a base, an _h
     * variant and a _selector in adjacent slots. Their order is alphabetical, so a value's
     * position says nothing about how the three relate.
     */
    public static final int th_bg_black_select = 0x7f0702ac;
    public static final int th_bg_dialog_list_item_select = 0x7f0702ad;
    public static final int th_bg_dialpad_cell_default_select = 0x7f0702ae;
    public static final int th_bg_dialpad_cell_primary_select = 0x7f0702af;
    public static final int th_bg_progress_indeterminate_bar = 0x7f0702b1;
    /**
     * This field has no initializer, so it is a blank final and not a compile-time constant. Its
     * value is set once, in the static block at the end of this class. It cannot appear as a
     * switch case label or in an annotation, where a constant expression is required. Readers get
     * the value at run time, and the first read triggers this class's static initialization.
     */
    public static final int th_bg_ripple_select;
    public static final int th_bg_shape_new_flag = 0x7f0702b3;
    public static final int th_bg_shape_remark_label = 0x7f0702b4;
    public static final int th_bg_toggle_button = 0x7f0702b5;
    public static final int th_bg_toggle_button_off = 0x7f0702b6;
    public static final int th_btn_cling_button_bg_selector = 0x7f0702b7;
    public static final int th_btn_cling_normal = 0x7f0702b8;
    public static final int th_btn_cling_pressed = 0x7f0702b9;
    public static final int th_btn_disabled = 0x7f0702ba;
    public static final int th_btn_gray_border = 0x7f0702bb;
    public static final int th_btn_gray_border_h = 0x7f0702bc;
    public static final int th_btn_gray_border_selector = 0x7f0702bd;
    public static final int th_btn_green = 0x7f0702be;
    public static final int th_btn_green_h = 0x7f0702bf;
    public static final int th_btn_green_selector = 0x7f0702c0;
    public static final int th_btn_light_gray = 0x7f0702c1;
    public static final int th_btn_light_gray_h = 0x7f0702c2;
    public static final int th_btn_light_gray_selector = 0x7f0702c3;
    public static final int th_btn_orange = 0x7f0702c4;
    public static final int th_btn_orange_h = 0x7f0702c5;
    public static final int th_btn_orange_selector = 0x7f0702c6;
    public static final int th_btn_primary_color = 0x7f0702c7;
    public static final int th_btn_primary_color_border = 0x7f0702c8;
    public static final int th_btn_primary_color_border_h = 0x7f0702c9;
    public static final int th_btn_primary_color_border_selector = 0x7f0702ca;
    public static final int th_btn_primary_color_h = 0x7f0702cb;
    public static final int th_btn_primary_color_selector = 0x7f0702cc;
    public static final int th_btn_red = 0x7f0702cd;
    public static final int th_btn_red_h = 0x7f0702ce;
    public static final int th_btn_red_selector = 0x7f0702cf;
    public static final int th_btn_secondary_color = 0x7f0702d0;
    public static final int th_btn_secondary_color_h = 0x7f0702d1;
    public static final int th_btn_secondary_color_selector = 0x7f0702d2;
    public static final int th_btn_transparent_border = 0x7f0702d3;
    public static final int th_btn_transparent_border_button_text_color_selector = 0x7f0702d4;
    public static final int th_btn_transparent_border_h = 0x7f0702d5;
    public static final int th_btn_transparent_border_selector = 0x7f0702d6;
    public static final int th_btn_transparent_selector = 0x7f0702d7;
    public static final int th_btn_transparent_white_bg_selector = 0x7f0702d8;
    public static final int th_btn_transparent_white_border = 0x7f0702d9;
    public static final int th_btn_transparent_white_border_button_text_color_selector = 0x7f0702da;
    public static final int th_btn_transparent_white_border_h = 0x7f0702db;
    public static final int th_btn_transparent_white_border_selector = 0x7f0702dc;
    public static final int th_btn_yellow = 0x7f0702dd;
    public static final int th_btn_yellow_h = 0x7f0702de;
    public static final int th_btn_yellow_selector = 0x7f0702df;
    public static final int th_circle = 0x7f0702e0;
    public static final int th_dialog_bg_white_rounded_rectangle = 0x7f0702e1;
    public static final int th_dialog_button_bg = 0x7f0702e2;
    public static final int th_dialog_button_bg_h = 0x7f0702e3;
    public static final int th_dialog_button_bg_selector = 0x7f0702e4;
    public static final int th_dialog_button_left_bg = 0x7f0702e5;
    public static final int th_dialog_button_left_bg_h = 0x7f0702e6;
    public static final int th_dialog_button_left_selector = 0x7f0702e7;
    public static final int th_dialog_button_right_bg = 0x7f0702e8;
    public static final int th_dialog_button_right_bg_h = 0x7f0702e9;
    public static final int th_dialog_button_right_selector = 0x7f0702ea;
    public static final int th_fab_bg_mini = 0x7f0702eb;
    public static final int th_fab_bg_normal = 0x7f0702ec;
    public static final int th_fab_label_background = 0x7f0702ed;
    public static final int th_holder_toggle_button = 0x7f0702ee;
    public static final int th_ic_check = 0x7f0702ef;
    public static final int th_ic_circle = 0x7f0702f0;
    public static final int th_ic_pin_whats_new = 0x7f0702f1;
    public static final int th_ic_vector_arrow_back = 0x7f0702f2;
    public static final int th_ic_vector_checked = 0x7f0702f3;
    public static final int th_ic_vector_failed = 0x7f0702f4;
    public static final int th_ic_vector_more = 0x7f0702f5;
    public static final int th_ic_vector_partial_checked = 0x7f0702f6;
    public static final int th_ic_vector_search = 0x7f0702f7;
    public static final int th_ic_vector_success = 0x7f0702f8;
    public static final int th_ic_vector_title_close = 0x7f0702f9;
    public static final int th_ic_vector_unchecked = 0x7f0702fa;
    public static final int th_ic_vector_warning = 0x7f0702fb;
    public static final int th_img_vector_star1 = 0x7f0702fc;
    public static final int th_img_vector_star2 = 0x7f0702fd;
    public static final int th_img_vector_star3 = 0x7f0702fe;
    public static final int th_img_vector_star4 = 0x7f0702ff;
    public static final int th_img_vector_star5 = 0x7f070300;
    public static final int th_list_bg = 0x7f070301;
    public static final int th_menu_bg = 0x7f070302;
    public static final int th_menu_bg_selector = 0x7f070303;
    public static final int th_title_button_bg_selector = 0x7f070307;
    public static final int th_title_button_close = 0x7f070308;
    public static final int tooltip_frame_dark = 0x7f07030a;
    public static final int tooltip_frame_light = 0x7f07030b;

    static {
        // The only assignment to th_bg_ripple_select. A blank static final must be assigned
        // exactly once here, or the class does not compile. 0x7f0702b2 fits between
        // th_bg_progress_indeterminate_bar (0x7f0702b1) and th_bg_shape_new_flag (0x7f0702b3),
        // keeping the ascending order. Because the value lives here and is not inlined, code
        // reading this field sees a changed value without being recompiled.
        th_bg_ripple_select = 0x7f0702b2;
    }
}
