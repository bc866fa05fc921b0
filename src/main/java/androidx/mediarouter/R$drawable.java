/*
 * Holds integer identifiers for drawable resources, one public static final int per name, with no
 * methods, no instance state and no run-time logic. Every initializer is an int literal, so each
 * field is a compile-time constant: Java copies the value into any class that reads it, and a
 * changed value only reaches those classes when they are recompiled. The values rise steadily from
 * 2131230728 down to 2131231499, each field larger than the one above it. Light and dark variants
 * of the same name usually sit on adjacent values.
 */
package androidx.mediarouter;

/**
 * Final, with no declared constructor, so Java supplies a public no-argument one; an instance
 * would carry nothing, since every field is static. Because the fields are constant variables,
 * they can serve as case labels in a switch and as annotation arguments. The values are not one
 * dense run, so each must be read by its own name.
 */
public final class R$drawable {
    /**
     * First and smallest value in the class. Each later field holds a larger number, so sorting
     * the fields by value gives the same order as reading them top to bottom.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230728;
    public static final int abc_action_bar_item_background_material = 2131230729;
    public static final int abc_btn_borderless_material = 2131230730;
    /**
     * abc_btn_check_material is 2131230731 while the next field is 2131230733, a step of 2. Adding
     * 1 to an identifier here gives no field of this class, so no identifier may be derived from
     * its neighbour by arithmetic.
     */
    public static final int abc_btn_check_material = 2131230731;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230733;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230734;
    public static final int abc_btn_colored_material = 2131230735;
    public static final int abc_btn_default_mtrl_shape = 2131230736;
    /**
     * The same step of 2 appears here: abc_btn_radio_material is 2131230737 and
     * abc_btn_radio_to_on_mtrl_000 is 2131230739.
     */
    public static final int abc_btn_radio_material = 2131230737;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230739;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230740;
    /**
     * These two switch fields are adjacent values, 2131230741 and 2131230742, even though their
     * name suffixes 00001 and 00012 are not consecutive. The suffix in a name says nothing about
     * the gap between values.
     */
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
    /**
     * Each holo pair in this block differs only in its dark or light suffix and sits on
     * consecutive values. For example, abc_item_background_holo_dark is 2131230768 and the light
     * one is 2131230769.
     */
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
    /**
     * Last field of the abc_ block at 2131230813; the next field jumps to 2131230960, a step of
     * 147.
     */
    public static final int abc_vector_test = 2131230813;
    public static final int ic_audiotrack_dark = 2131230960;
    public static final int ic_audiotrack_light = 2131230961;
    public static final int ic_checked_checkbox = 2131230964;
    public static final int ic_dialog_close_dark = 2131230972;
    public static final int ic_dialog_close_light = 2131230973;
    /**
     * Sixteen collapse fields, suffixes 00 to 15, run without a break from 2131231004 to
     * 2131231019, and the expand fields continue at 2131231020. In the shown values, frame n of
     * collapse is 2131231004 + n, so n = 9 gives 2131231013, matching ic_group_collapse_09. Code
     * that indexes this way depends on these exact values staying unchanged. Naming each field in
     * an array keeps working whatever values are assigned.
     */
    public static final int ic_group_collapse_00 = 2131231004;
    public static final int ic_group_collapse_01 = 2131231005;
    public static final int ic_group_collapse_02 = 2131231006;
    public static final int ic_group_collapse_03 = 2131231007;
    public static final int ic_group_collapse_04 = 2131231008;
    public static final int ic_group_collapse_05 = 2131231009;
    public static final int ic_group_collapse_06 = 2131231010;
    public static final int ic_group_collapse_07 = 2131231011;
    public static final int ic_group_collapse_08 = 2131231012;
    public static final int ic_group_collapse_09 = 2131231013;
    public static final int ic_group_collapse_10 = 2131231014;
    public static final int ic_group_collapse_11 = 2131231015;
    public static final int ic_group_collapse_12 = 2131231016;
    public static final int ic_group_collapse_13 = 2131231017;
    public static final int ic_group_collapse_14 = 2131231018;
    public static final int ic_group_collapse_15 = 2131231019;
    /**
     * Expand frames 00 to 15 run from 2131231020 to 2131231035. The same arithmetic holds here:
     * frame 15 is 2131231020 + 15 = 2131231035.
     */
    public static final int ic_group_expand_00 = 2131231020;
    public static final int ic_group_expand_01 = 2131231021;
    public static final int ic_group_expand_02 = 2131231022;
    public static final int ic_group_expand_03 = 2131231023;
    public static final int ic_group_expand_04 = 2131231024;
    public static final int ic_group_expand_05 = 2131231025;
    public static final int ic_group_expand_06 = 2131231026;
    public static final int ic_group_expand_07 = 2131231027;
    public static final int ic_group_expand_08 = 2131231028;
    public static final int ic_group_expand_09 = 2131231029;
    public static final int ic_group_expand_10 = 2131231030;
    public static final int ic_group_expand_11 = 2131231031;
    public static final int ic_group_expand_12 = 2131231032;
    public static final int ic_group_expand_13 = 2131231033;
    public static final int ic_group_expand_14 = 2131231034;
    public static final int ic_group_expand_15 = 2131231035;
    /**
     * Six media fields (pause, play and stop, each dark then light) occupy 2131231039 to
     * 2131231044 without a gap. They are separate identifiers from the mr_media_ fields further
     * down.
     */
    public static final int ic_media_pause_dark = 2131231039;
    public static final int ic_media_pause_light = 2131231040;
    public static final int ic_media_play_dark = 2131231041;
    public static final int ic_media_play_light = 2131231042;
    public static final int ic_media_stop_dark = 2131231043;
    public static final int ic_media_stop_light = 2131231044;
    /**
     * Thirty-one connected frames, 00 to 30, each with a dark field followed by a light field,
     * give 62 values from 2131231075 to 2131231136. In the shown values, dark frame n is
     * 2131231075 + 2n and light frame n is one more. For n = 10 that gives 2131231095 and
     * 2131231096, matching ic_mr_button_connected_10_dark and ic_mr_button_connected_10_light.
     */
    public static final int ic_mr_button_connected_00_dark = 2131231075;
    public static final int ic_mr_button_connected_00_light = 2131231076;
    public static final int ic_mr_button_connected_01_dark = 2131231077;
    public static final int ic_mr_button_connected_01_light = 2131231078;
    public static final int ic_mr_button_connected_02_dark = 2131231079;
    public static final int ic_mr_button_connected_02_light = 2131231080;
    public static final int ic_mr_button_connected_03_dark = 2131231081;
    public static final int ic_mr_button_connected_03_light = 2131231082;
    public static final int ic_mr_button_connected_04_dark = 2131231083;
    public static final int ic_mr_button_connected_04_light = 2131231084;
    public static final int ic_mr_button_connected_05_dark = 2131231085;
    public static final int ic_mr_button_connected_05_light = 2131231086;
    public static final int ic_mr_button_connected_06_dark = 2131231087;
    public static final int ic_mr_button_connected_06_light = 2131231088;
    public static final int ic_mr_button_connected_07_dark = 2131231089;
    public static final int ic_mr_button_connected_07_light = 2131231090;
    public static final int ic_mr_button_connected_08_dark = 2131231091;
    public static final int ic_mr_button_connected_08_light = 2131231092;
    public static final int ic_mr_button_connected_09_dark = 2131231093;
    public static final int ic_mr_button_connected_09_light = 2131231094;
    public static final int ic_mr_button_connected_10_dark = 2131231095;
    public static final int ic_mr_button_connected_10_light = 2131231096;
    public static final int ic_mr_button_connected_11_dark = 2131231097;
    public static final int ic_mr_button_connected_11_light = 2131231098;
    public static final int ic_mr_button_connected_12_dark = 2131231099;
    public static final int ic_mr_button_connected_12_light = 2131231100;
    public static final int ic_mr_button_connected_13_dark = 2131231101;
    public static final int ic_mr_button_connected_13_light = 2131231102;
    public static final int ic_mr_button_connected_14_dark = 2131231103;
    public static final int ic_mr_button_connected_14_light = 2131231104;
    public static final int ic_mr_button_connected_15_dark = 2131231105;
    public static final int ic_mr_button_connected_15_light = 2131231106;
    public static final int ic_mr_button_connected_16_dark = 2131231107;
    public static final int ic_mr_button_connected_16_light = 2131231108;
    public static final int ic_mr_button_connected_17_dark = 2131231109;
    public static final int ic_mr_button_connected_17_light = 2131231110;
    public static final int ic_mr_button_connected_18_dark = 2131231111;
    public static final int ic_mr_button_connected_18_light = 2131231112;
    public static final int ic_mr_button_connected_19_dark = 2131231113;
    public static final int ic_mr_button_connected_19_light = 2131231114;
    /**
     * Frame 20 fits the same rule: 2131231075 + 40 = 2131231115 for dark and 2131231116 for light.
     */
    public static final int ic_mr_button_connected_20_dark = 2131231115;
    public static final int ic_mr_button_connected_20_light = 2131231116;
    public static final int ic_mr_button_connected_21_dark = 2131231117;
    public static final int ic_mr_button_connected_21_light = 2131231118;
    public static final int ic_mr_button_connected_22_dark = 2131231119;
    public static final int ic_mr_button_connected_22_light = 2131231120;
    public static final int ic_mr_button_connected_23_dark = 2131231121;
    public static final int ic_mr_button_connected_23_light = 2131231122;
    public static final int ic_mr_button_connected_24_dark = 2131231123;
    public static final int ic_mr_button_connected_24_light = 2131231124;
    public static final int ic_mr_button_connected_25_dark = 2131231125;
    public static final int ic_mr_button_connected_25_light = 2131231126;
    public static final int ic_mr_button_connected_26_dark = 2131231127;
    public static final int ic_mr_button_connected_26_light = 2131231128;
    public static final int ic_mr_button_connected_27_dark = 2131231129;
    public static final int ic_mr_button_connected_27_light = 2131231130;
    public static final int ic_mr_button_connected_28_dark = 2131231131;
    public static final int ic_mr_button_connected_28_light = 2131231132;
    public static final int ic_mr_button_connected_29_dark = 2131231133;
    public static final int ic_mr_button_connected_29_light = 2131231134;
    /**
     * Last connected pair, frame 30: 2131231075 + 60 = 2131231135 for dark, and 2131231136 for
     * light is the final value of the run.
     */
    public static final int ic_mr_button_connected_30_dark = 2131231135;
    public static final int ic_mr_button_connected_30_light = 2131231136;
    /**
     * Connecting frames begin right after the connected frames, at 2131231137, and follow the same
     * pairing. Dark frame n is 2131231137 + 2n and light frame n is one more, so frame 30 gives
     * 2131231197 and 2131231198. Even the largest offset here, 61, keeps the sum far below
     * Integer.MAX_VALUE, 2147483647, so the arithmetic cannot overflow.
     */
    public static final int ic_mr_button_connecting_00_dark = 2131231137;
    public static final int ic_mr_button_connecting_00_light = 2131231138;
    public static final int ic_mr_button_connecting_01_dark = 2131231139;
    public static final int ic_mr_button_connecting_01_light = 2131231140;
    public static final int ic_mr_button_connecting_02_dark = 2131231141;
    public static final int ic_mr_button_connecting_02_light = 2131231142;
    public static final int ic_mr_button_connecting_03_dark = 2131231143;
    public static final int ic_mr_button_connecting_03_light = 2131231144;
    public static final int ic_mr_button_connecting_04_dark = 2131231145;
    public static final int ic_mr_button_connecting_04_light = 2131231146;
    public static final int ic_mr_button_connecting_05_dark = 2131231147;
    public static final int ic_mr_button_connecting_05_light = 2131231148;
    public static final int ic_mr_button_connecting_06_dark = 2131231149;
    public static final int ic_mr_button_connecting_06_light = 2131231150;
    public static final int ic_mr_button_connecting_07_dark = 2131231151;
    public static final int ic_mr_button_connecting_07_light = 2131231152;
    public static final int ic_mr_button_connecting_08_dark = 2131231153;
    public static final int ic_mr_button_connecting_08_light = 2131231154;
    public static final int ic_mr_button_connecting_09_dark = 2131231155;
    public static final int ic_mr_button_connecting_09_light = 2131231156;
    /**
     * Frame 10 of connecting: 2131231137 + 20 = 2131231157 for dark, and 2131231158 for light.
     */
    public static final int ic_mr_button_connecting_10_dark = 2131231157;
    public static final int ic_mr_button_connecting_10_light = 2131231158;
    public static final int ic_mr_button_connecting_11_dark = 2131231159;
    public static final int ic_mr_button_connecting_11_light = 2131231160;
    public static final int ic_mr_button_connecting_12_dark = 2131231161;
    public static final int ic_mr_button_connecting_12_light = 2131231162;
    public static final int ic_mr_button_connecting_13_dark = 2131231163;
    public static final int ic_mr_button_connecting_13_light = 2131231164;
    public static final int ic_mr_button_connecting_14_dark = 2131231165;
    public static final int ic_mr_button_connecting_14_light = 2131231166;
    public static final int ic_mr_button_connecting_15_dark = 2131231167;
    public static final int ic_mr_button_connecting_15_light = 2131231168;
    public static final int ic_mr_button_connecting_16_dark = 2131231169;
    public static final int ic_mr_button_connecting_16_light = 2131231170;
    public static final int ic_mr_button_connecting_17_dark = 2131231171;
    public static final int ic_mr_button_connecting_17_light = 2131231172;
    public static final int ic_mr_button_connecting_18_dark = 2131231173;
    public static final int ic_mr_button_connecting_18_light = 2131231174;
    public static final int ic_mr_button_connecting_19_dark = 2131231175;
    public static final int ic_mr_button_connecting_19_light = 2131231176;
    public static final int ic_mr_button_connecting_20_dark = 2131231177;
    public static final int ic_mr_button_connecting_20_light = 2131231178;
    public static final int ic_mr_button_connecting_21_dark = 2131231179;
    public static final int ic_mr_button_connecting_21_light = 2131231180;
    public static final int ic_mr_button_connecting_22_dark = 2131231181;
    public static final int ic_mr_button_connecting_22_light = 2131231182;
    public static final int ic_mr_button_connecting_23_dark = 2131231183;
    public static final int ic_mr_button_connecting_23_light = 2131231184;
    public static final int ic_mr_button_connecting_24_dark = 2131231185;
    public static final int ic_mr_button_connecting_24_light = 2131231186;
    public static final int ic_mr_button_connecting_25_dark = 2131231187;
    public static final int ic_mr_button_connecting_25_light = 2131231188;
    public static final int ic_mr_button_connecting_26_dark = 2131231189;
    public static final int ic_mr_button_connecting_26_light = 2131231190;
    public static final int ic_mr_button_connecting_27_dark = 2131231191;
    public static final int ic_mr_button_connecting_27_light = 2131231192;
    public static final int ic_mr_button_connecting_28_dark = 2131231193;
    public static final int ic_mr_button_connecting_28_light = 2131231194;
    public static final int ic_mr_button_connecting_29_dark = 2131231195;
    public static final int ic_mr_button_connecting_29_light = 2131231196;
    public static final int ic_mr_button_connecting_30_dark = 2131231197;
    public static final int ic_mr_button_connecting_30_light = 2131231198;
    /**
     * Disabled and disconnected each have one dark and one light field, on 2131231199 to
     * 2131231202, directly after the last connecting frame. They carry no frame number, unlike the
     * two runs above.
     */
    public static final int ic_mr_button_disabled_dark = 2131231199;
    public static final int ic_mr_button_disabled_light = 2131231200;
    public static final int ic_mr_button_disconnected_dark = 2131231201;
    public static final int ic_mr_button_disconnected_light = 2131231202;
    /**
     * The only ic_mr_button field with neither a dark nor a light variant.
     */
    public static final int ic_mr_button_grey = 2131231203;
    public static final int ic_unchecked_checkbox = 2131231250;
    /**
     * ic_vol_mute is 2131231294 but ic_vol_unmute is 2131231301, seven apart. The six ic_vol_type
     * fields take the values between them, so the mute and unmute identifiers are not neighbours.
     */
    public static final int ic_vol_mute = 2131231294;
    /**
     * In this group the dark and light variants are not always adjacent. ic_vol_type_speaker_dark
     * is 2131231295 but ic_vol_type_speaker_light is 2131231298, with the two speaker_group fields
     * on 2131231296 and 2131231297 in between.
     */
    public static final int ic_vol_type_speaker_dark = 2131231295;
    public static final int ic_vol_type_speaker_group_dark = 2131231296;
    public static final int ic_vol_type_speaker_group_light = 2131231297;
    public static final int ic_vol_type_speaker_light = 2131231298;
    public static final int ic_vol_type_tv_dark = 2131231299;
    public static final int ic_vol_type_tv_light = 2131231300;
    public static final int ic_vol_unmute = 2131231301;
    /**
     * Eight mr_button fields run from 2131231312 to 2131231319. Apart from the connected and
     * connecting variants, there are plain dark and light fields plus dark_static and light_static
     * ones; each name is a separate identifier, and none can be reached from another by name or
     * value.
     */
    public static final int mr_button_connected_dark = 2131231312;
    public static final int mr_button_connected_light = 2131231313;
    public static final int mr_button_connecting_dark = 2131231314;
    public static final int mr_button_connecting_light = 2131231315;
    public static final int mr_button_dark = 2131231316;
    public static final int mr_button_dark_static = 2131231317;
    public static final int mr_button_light = 2131231318;
    public static final int mr_button_light_static = 2131231319;
    /**
     * Six mr_cast fields on 2131231320 to 2131231325, with no dark or light split.
     */
    public static final int mr_cast_checkbox = 2131231320;
    public static final int mr_cast_group_seekbar_track = 2131231321;
    public static final int mr_cast_mute_button = 2131231322;
    public static final int mr_cast_route_seekbar_track = 2131231323;
    public static final int mr_cast_stop = 2131231324;
    public static final int mr_cast_thumb = 2131231325;
    /**
     * Dialog close and dialog background each come as a dark and light pair, on 2131231326 to
     * 2131231329. mr_dialog_close_dark and ic_dialog_close_dark are different fields with
     * different values, 2131231326 and 2131230972.
     */
    public static final int mr_dialog_close_dark = 2131231326;
    public static final int mr_dialog_close_light = 2131231327;
    public static final int mr_dialog_material_background_dark = 2131231328;
    public static final int mr_dialog_material_background_light = 2131231329;
    /**
     * mr_group_collapse and mr_group_expand are single fields, 2131231330 and 2131231331, distinct
     * from the sixteen numbered ic_group_collapse and ic_group_expand fields above.
     */
    public static final int mr_group_collapse = 2131231330;
    public static final int mr_group_expand = 2131231331;
    /**
     * Six mr_media fields on 2131231332 to 2131231337, in the same pause, play and stop order as
     * the ic_media block. Their values are not tied to that block: ic_media_play_dark is
     * 2131231041 while mr_media_play_dark is 2131231334.
     */
    public static final int mr_media_pause_dark = 2131231332;
    public static final int mr_media_pause_light = 2131231333;
    public static final int mr_media_play_dark = 2131231334;
    public static final int mr_media_play_light = 2131231335;
    public static final int mr_media_stop_dark = 2131231336;
    public static final int mr_media_stop_light = 2131231337;
    /**
     * Dark and light audiotrack fields on 2131231338 and 2131231339. These differ from
     * ic_audiotrack_dark and ic_audiotrack_light at 2131230960 and 2131230961.
     */
    public static final int mr_vol_type_audiotrack_dark = 2131231338;
    public static final int mr_vol_type_audiotrack_light = 2131231339;
    /**
     * Twelve notification fields run from 2131231345 to 2131231356 without a gap. They sit six
     * above mr_vol_type_audiotrack_light, so the steps between blocks vary in size.
     */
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
     * The tooltip frame pair holds the two largest values, 2131231498 and 2131231499, after a jump
     * of 142 from notify_panel_notification_icon_bg.
     */
    public static final int tooltip_frame_dark = 2131231498;
    public static final int tooltip_frame_light = 2131231499;
}
