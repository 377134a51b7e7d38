package app.ads.common;

/**
 * Stand-in for the interstitial ads of the after-battery screen: none are shown.
 */
public class InterstitialAds {
}
