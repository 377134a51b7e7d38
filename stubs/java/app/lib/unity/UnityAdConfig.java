package app.lib.unity;

import app.lib.ads.AdConfig;

/**
 * Stand-in for a Unity ad unit's settings: its game id and placement.
 */
public class UnityAdConfig extends AdConfig {

    public UnityAdConfig(String enableKey) {
        super(enableKey);
    }

    public void setConfig(String gameId, String placement) {
    }
}
