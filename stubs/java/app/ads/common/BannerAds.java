package app.ads.common;

/**
 * Stand-in for the banner ads of the after-battery screen: none are shown.
 */
public class BannerAds {
}
