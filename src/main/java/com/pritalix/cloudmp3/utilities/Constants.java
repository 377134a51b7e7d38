/*
 * Declares three string constants and an enum of four player tab values: TRACKS, EQUALIZER,
 * VOLUME_BOOSTER and DJ_TABLE.
 */
package com.pritalix.cloudmp3.utilities;

public class Constants {


    public static final String ACTION_DOWNLOAD_FILE = "action_download_file";
    public static final String PROGRESS_NAME = "progress_name";
    public static final String PLAYER_TAB_TYPE_NAME = "player_tab_type";


    public enum PLAYER_TAB_TYPE {
        TRACKS,
        EQUALIZER,
        VOLUME_BOOSTER,
        DJ_TABLE
    }
}
