/*
 * Keeps string keys for on/off flags, identifiers, texts and limits, and builds one map that gives
 * each of them a starting value. The public constants name the keys. getDefaults fills a private
 * static map on its first call and hands back that same map object on every later call. Values are
 * stored as Boolean, Integer or String, so a caller reading an entry has to cast it to the type
 * put here. Some entries use string literals as keys instead of constants, and those keys appear
 * only inside the map.
 */
package com.pritalix.cloudmp3.utilities;

import java.util.HashMap;

public class RcUtils {
    /**
     * The install, battery and charge groups each follow the same six-key pattern: an overall
     * switch, a switch and an ID for the inters kind, a switch and an ID for the native kind, and
     * a daily limit. getDefaults gives each switch true and each limit the Integer 2.
     */
    public static final String SHOW_AFTER_INSTALL = "after_install_enabled";
    public static final String SHOW_AFTER_INSTALL_INTERS = "after_install_inters_enabled";
    public static final String ID_AFTER_INSTALL_INTERS = "after_install_inters_id";
    public static final String SHOW_AFTER_INSTALL_NATIVE = "after_install_native_enabled";
    public static final String ID_AFTER_INSTALL_NATIVE = "after_install_native_id";
    public static final String AFTER_INSTALL_DAILY_LIMIT = "after_install_daily_limit";
    public static final String SHOW_AFTER_BATTERY = "after_battery_enabled";
    public static final String SHOW_AFTER_BATTERY_INTERS = "after_battery_inters_enabled";
    public static final String ID_AFTER_BATTERY_INTERS = "after_battery_inters_id";
    public static final String SHOW_AFTER_BATTERY_NATIVE = "after_battery_native_enabled";
    public static final String ID_AFTER_BATTERY_NATIVE = "after_battery_native_id";
    public static final String AFTER_BATTERY_DAILY_LIMIT = "after_battery_daily_limit";
    public static final String SHOW_AFTER_CHARGE = "after_charge_enabled";
    public static final String SHOW_AFTER_CHARGE_INTERS = "after_charge_inters_enabled";
    public static final String ID_AFTER_CHARGE_INTERS = "after_charge_inters_id";
    public static final String SHOW_AFTER_CHARGE_NATIVE = "after_charge_native_enabled";
    public static final String ID_AFTER_CHARGE_NATIVE = "after_charge_native_id";
    public static final String AFTER_CHARGE_DAILY_LIMIT = "after_charge_daily_limit";
    /**
     * Both frequency keys default to Integer values, 3 for the menu key and 5 for the radio key,
     * so readers must unbox them as int.
     */
    public static final String INTERS_FREQUENCY_MENU_CLICK = "inters_frequency_menu_click";
    public static final String INTERS_FREQUENCY_RADIO_CLICK = "inters_frequency_radio_click";
    /**
     * Gift switch and its ID key; the switch defaults to true.
     */
    public static final String INTERS_GIFT_ENABLE = "inters_gift_enable";
    public static final String INTERS_GIFT_ID = "inters_gift_id";
    /**
     * Eight on/off keys that pair one for one, in the same order, with the eight ID keys that
     * follow, and every one of them defaults to true.
     */
    public static final String ADMOB_SPLASH_ENABLE_1 = "admobInterSplash_1_Enable";
    public static final String ADMOB_SPLASH_ENABLE_2 = "admobInterSplash_2_Enable";
    public static final String ADMOB_TUT_NATIVE_ENABLE = "admobNative_Enable";
    public static final String ADMOB_BANNER_ENABLE = "admobBan_Enable";
    public static final String ADMOB_MENU_CLICK_ENABLE = "admobInterMainActivity_Enable";
    public static final String ADMOB_NATIVE_BANNER_ENABLE = "admobNativeBannerEnable";
    public static final String ADMOB_3SEC_ENABLE = "admob_3Sec_Enable";
    public static final String ADMOB_NATIVE_LIST_ENABLE = "admobNativeListMain_Enable";
    /**
     * ID keys match the switches above by position, for example ADMOB_BANNER_ENABLE with
     * ADMOB_BANNER_ID, and all eight get the same default string.
     */
    public static final String ADMOB_SPLASH_ID_1 = "admobInterSplash_1_Key";
    public static final String ADMOB_SPLASH_ID_2 = "admobInterSplash_2_Key";
    public static final String ADMOB_TUT_NATIVE_ID = "admobNative_Key";
    public static final String ADMOB_BANNER_ID = "admobBan_Key";
    public static final String ADMOB_MENU_CLICK_ID = "admobInterMainActivity_Key";
    public static final String ADMOB_NATIVE_BANNER_ID = "admobNativeBannerID";
    public static final String ADMOB_3SEC_ID = "admob_3Sec_ID";
    public static final String ADMOB_NATIVE_LIST_ID = "admobNativeListMain_ID";
    public static final String ADMOB_ENJOY_INTER_ENABLE = "admobEnjoyInter_Enable";
    public static final String ADMOB_ENJOY_INTER_ID = "admobEnjoyInter_Key";
    public static final String ADMOB_ENJOY_NATIVE_ENABLE = "admobEnjoyNative_Enable";
    public static final String ADMOB_ENJOY_NATIVE_ID = "admobEnjoyNative_Key";
    public static final String UNITY_ENABLE = "UnityAdsMainResume_Enable";
    public static final String UNITY_ID = "UnityAds_Key";
    public static final String OUR_BANNER_ENABLE = "ourBanner_Enable";
    public static final String OUR_BANNER_LINK = "ourBannerLink";
    public static final String OUR_BANNER_IMAGE_URL = "ourBannerUrl";
    /**
     * NOTIF_ENABLE differs only in letter case from the literal "notif_enable" put in getDefaults.
     * HashMap keys compare with String.equals, which is case-sensitive, so these are two separate
     * entries.
     */
    public static final String NOTIF_ENABLE = "notif_Enable";
    /**
     * The USERAD_ keys likewise differ in case from the literal "userad_" keys in getDefaults, for
     * example USERAD_TITLE and "userad_title", so each pair is two distinct entries with their own
     * defaults.
     */
    public static final String USERAD_ENABLE = "userAd_Enable";
    public static final String USERAD_TITLE = "userAd_Title";
    public static final String USERAD_MESAGE = "userAd_Mesage";
    public static final String USERAD_URL = "userAd_Yes_Url";
    public static final String USERAD_YES_BTN = "userAd_YesBtn";
    public static final String USERAD_NO_BTN = "userAd_NoBtn";
    /**
     * Stays null until getDefaults first runs, then holds the one shared map. An entry that a
     * caller adds, removes or changes through the returned reference is seen by every later
     * caller.
     */
    private static HashMap<String, Object> defaults;

    /**
     * The null check is the only guard, so the entries are filled once and later calls skip
     * straight to the return.
     */
    public static HashMap<String, Object> getDefaults() {
        if (defaults == null) {
            defaults = new HashMap<>();

            // Each put autoboxes its literal, so true becomes Boolean and 2 becomes Integer. A
            // later put under the same key would replace the earlier value.
            defaults.put(SHOW_AFTER_INSTALL, true);
            defaults.put(SHOW_AFTER_INSTALL_INTERS, true);
            defaults.put(ID_AFTER_INSTALL_INTERS, "/YOUR_AD_MANAGER_NETWORK_CODE/interstitial_Default_com.pritalix");
            defaults.put(SHOW_AFTER_INSTALL_NATIVE, true);
            defaults.put(ID_AFTER_INSTALL_NATIVE, "/YOUR_AD_MANAGER_NETWORK_CODE/banner_50_Default_com.pritalix");
            defaults.put(AFTER_INSTALL_DAILY_LIMIT, 2);
            defaults.put(SHOW_AFTER_BATTERY, true);
            defaults.put(SHOW_AFTER_BATTERY_INTERS, true);
            defaults.put(ID_AFTER_BATTERY_INTERS, "/YOUR_AD_MANAGER_NETWORK_CODE/interstitial_Default_com.pritalix");
            defaults.put(SHOW_AFTER_BATTERY_NATIVE, true);
            defaults.put(ID_AFTER_BATTERY_NATIVE, "/YOUR_AD_MANAGER_NETWORK_CODE/native_250_Default_com.pritalix");
            defaults.put(AFTER_BATTERY_DAILY_LIMIT, 2);
            defaults.put(SHOW_AFTER_CHARGE, true);
            defaults.put(SHOW_AFTER_CHARGE_INTERS, true);
            defaults.put(ID_AFTER_CHARGE_INTERS, "/YOUR_AD_MANAGER_NETWORK_CODE/interstitial_Default_com.pritalix");
            defaults.put(SHOW_AFTER_CHARGE_NATIVE, true);
            defaults.put(ID_AFTER_CHARGE_NATIVE, "/YOUR_AD_MANAGER_NETWORK_CODE/native_250_Default_com.pritalix");
            defaults.put(AFTER_CHARGE_DAILY_LIMIT, 2);
            defaults.put(INTERS_FREQUENCY_MENU_CLICK, 3);
            defaults.put(INTERS_FREQUENCY_RADIO_CLICK, 5);
            // Keys written as literals, like this one and the enjoy_, notif_, userad_, rate_enable
            // and min_rate_limit_to_go_store entries, have no constant in this class, so a reader
            // must repeat the exact spelling to find them.
            defaults.put("update_published", false);
            defaults.put(INTERS_GIFT_ENABLE, true);
            defaults.put(INTERS_GIFT_ID, "YOUR_ADMOB_AD_UNIT_ID");
            defaults.put(ADMOB_SPLASH_ENABLE_1, true);
            defaults.put(ADMOB_SPLASH_ENABLE_2, true);
            defaults.put(ADMOB_TUT_NATIVE_ENABLE, true);
            defaults.put(ADMOB_BANNER_ENABLE, true);
            defaults.put(ADMOB_MENU_CLICK_ENABLE, true);
            defaults.put(ADMOB_NATIVE_BANNER_ENABLE, true);
            defaults.put(ADMOB_3SEC_ENABLE, true);
            defaults.put(ADMOB_NATIVE_LIST_ENABLE, true);
            defaults.put(ADMOB_SPLASH_ID_1, "YOUR_ADMOB_AD_UNIT_ID");
            defaults.put(ADMOB_SPLASH_ID_2, "YOUR_ADMOB_AD_UNIT_ID");
            defaults.put(ADMOB_TUT_NATIVE_ID, "YOUR_ADMOB_AD_UNIT_ID");
            defaults.put(ADMOB_BANNER_ID, "YOUR_ADMOB_AD_UNIT_ID");
            defaults.put(ADMOB_MENU_CLICK_ID, "YOUR_ADMOB_AD_UNIT_ID");
            defaults.put(ADMOB_NATIVE_BANNER_ID, "YOUR_ADMOB_AD_UNIT_ID");
            defaults.put(ADMOB_3SEC_ID, "YOUR_ADMOB_AD_UNIT_ID");
            defaults.put(ADMOB_NATIVE_LIST_ID, "YOUR_ADMOB_AD_UNIT_ID");
            defaults.put(ADMOB_ENJOY_INTER_ENABLE, true);
            defaults.put(ADMOB_ENJOY_INTER_ID, "YOUR_ADMOB_AD_UNIT_ID");
            defaults.put(ADMOB_ENJOY_NATIVE_ENABLE, true);
            defaults.put(ADMOB_ENJOY_NATIVE_ID, "YOUR_ADMOB_AD_UNIT_ID");
            defaults.put(UNITY_ENABLE, true);
            defaults.put(UNITY_ID, "YOUR_UNITY_GAME_ID");
            defaults.put(OUR_BANNER_ENABLE, true);
            defaults.put(OUR_BANNER_IMAGE_URL, "");
            defaults.put(OUR_BANNER_LINK, "");
            defaults.put("enjoy_enable", true);
            defaults.put("enjoy_no", "Thanks");
            defaults.put("enjoy_yes", "Ok");
            defaults.put("enjoy_title", "Welcome To App");
            defaults.put("enjoy_image_url", "");
            // This literal key and NOTIF_ENABLE, which is put at the end, both land in the map
            // because they differ in case, and a lookup by either one returns true.
            defaults.put("notif_enable", true);
            defaults.put("notif_days", 1);
            defaults.put("notif_title", "Maps GPS Navigation");
            defaults.put("notif_ticker", "Maps GPS Navigation");
            defaults.put("notif_content", "Find Your Driving Route with Maps!");
            // The lowercase userad_ entries default to empty text, except userad_enable, which is
            // true. They do not affect the USERAD_ constants put below.
            defaults.put("userad_enable", true);
            defaults.put("userad_message", "");
            defaults.put("userad_no", "");
            defaults.put("userad_title", "");
            defaults.put("userad_url", "");
            defaults.put("userad_yes", "");
            defaults.put("userad_logo_url", "");
            defaults.put("userad_video_url", "");
            defaults.put("userad_image_url", "");
            defaults.put("rate_enable", true);
            defaults.put("min_rate_limit_to_go_store", 4);
            // The USERAD_ constant keys get their own title, message, URL and button texts,
            // separate from the lowercase literals above.
            defaults.put(USERAD_ENABLE, true);
            defaults.put(USERAD_TITLE, "Live Video Chat & Free Chatting!");
            defaults.put(USERAD_MESAGE, "Meet New People through Live Chatting App!");
            defaults.put(USERAD_URL, "https://play.google.com/store/apps/details?id=com.example.messenger");
            defaults.put(USERAD_YES_BTN, "Yes, Great");
            defaults.put(USERAD_NO_BTN, "Not now");
            defaults.put(NOTIF_ENABLE, true);
        }
        // Returns the live map itself, the same instance on every call after the first.
        return defaults;
    }

}
