/*
 * Holds named integer constants in one final class with no methods, so other code refers to these
 * values by name.
 */
package com.jalnelin.player;

/**
 * Each field is a static final int set from a literal, so Java copies its value into classes that
 * use it; changing one needs those classes recompiled.
 */
public final class R$integer {
    public static final int cancel_button_image_alpha = 2131427332;
    public static final int config_tooltipAnimTime = 2131427334;
    public static final int exo_media_button_opacity_percentage_disabled = 2131427337;
    public static final int exo_media_button_opacity_percentage_enabled = 2131427338;
    public static final int google_play_services_version = 2131427339;
    public static final int mr_cast_volume_slider_layout_animation_duration_ms = 2131427341;
    public static final int mr_controller_volume_group_list_animation_duration_ms = 2131427342;
    public static final int mr_controller_volume_group_list_fade_in_duration_ms = 2131427343;
    public static final int mr_controller_volume_group_list_fade_out_duration_ms = 2131427344;
    public static final int mr_update_routes_delay_ms = 2131427345;
    public static final int status_bar_notification_info_maxnum = 2131427357;
    public static final int vtn_player_moveduration_int = 2131427367;
    public static final int vtn_player_seek_preview_interval_int = 2131427368;
    /**
     * These last two values are below every value above, and no two fields share a value.
     */
    public static final int abc_config_activityShortDur = 2131427329;
    public static final int abc_config_activityDefaultDur = 2131427328;
}
