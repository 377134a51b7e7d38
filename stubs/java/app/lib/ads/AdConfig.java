package app.lib.ads;

/**
 * Stand-in for an ad unit's settings, named by the remote-config keys of its switch and its id.
 */
public class AdConfig {

    public AdConfig(String enableKey) {
    }

    public void setKey(String idKey) {
    }
}
