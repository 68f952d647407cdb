/*
 * Maps drawable names for sign-in buttons, +1 icons and attribution logos to fixed integer ids,
 * with no state or methods beyond these constants.
 */
package com.google.android.gms;

/**
 * Because each field is a static final compile-time constant, Java copies its value into every
 * class that reads it, so a changed value only takes effect once those classes are recompiled.
 */
public final class R$drawable {
    /**
     * Ids rise by one in the same order as the names sort, so every sign-in icon state variant has
     * a distinct value.
     */
    public static final int common_signin_btn_icon_dark = 2130837700;
    public static final int common_signin_btn_icon_disabled_dark = 2130837701;
    public static final int common_signin_btn_icon_disabled_focus_dark = 2130837702;
    public static final int common_signin_btn_icon_disabled_focus_light = 2130837703;
    public static final int common_signin_btn_icon_disabled_light = 2130837704;
    public static final int common_signin_btn_icon_focus_dark = 2130837705;
    public static final int common_signin_btn_icon_focus_light = 2130837706;
    public static final int common_signin_btn_icon_light = 2130837707;
    public static final int common_signin_btn_icon_normal_dark = 2130837708;
    public static final int common_signin_btn_icon_normal_light = 2130837709;
    public static final int common_signin_btn_icon_pressed_dark = 2130837710;
    public static final int common_signin_btn_icon_pressed_light = 2130837711;
    /**
     * The text variants continue the same run directly after the icon ids, ending at 2130837723.
     */
    public static final int common_signin_btn_text_dark = 2130837712;
    public static final int common_signin_btn_text_disabled_dark = 2130837713;
    public static final int common_signin_btn_text_disabled_focus_dark = 2130837714;
    public static final int common_signin_btn_text_disabled_focus_light = 2130837715;
    public static final int common_signin_btn_text_disabled_light = 2130837716;
    public static final int common_signin_btn_text_focus_dark = 2130837717;
    public static final int common_signin_btn_text_focus_light = 2130837718;
    public static final int common_signin_btn_text_light = 2130837719;
    public static final int common_signin_btn_text_normal_dark = 2130837720;
    public static final int common_signin_btn_text_normal_light = 2130837721;
    public static final int common_signin_btn_text_pressed_dark = 2130837722;
    public static final int common_signin_btn_text_pressed_light = 2130837723;
    /**
     * This group starts at 2130837826, leaving a gap after the sign-in run; nothing in this class
     * relies on the ids being contiguous.
     */
    public static final int ic_plusone_medium_off_client = 2130837826;
    public static final int ic_plusone_small_off_client = 2130837827;
    public static final int ic_plusone_standard_off_client = 2130837828;
    public static final int ic_plusone_tall_off_client = 2130837829;
    /**
     * The dark and light variants take adjacent ids, like the pairs above.
     */
    public static final int powered_by_google_dark = 2130837863;
    public static final int powered_by_google_light = 2130837864;
}
