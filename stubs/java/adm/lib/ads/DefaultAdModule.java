package adm.lib.ads;

/**
 * Stand-in for the ad library's default module, which would pick the ad network.
 */
public class DefaultAdModule {
}
