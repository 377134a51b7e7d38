package app.ads.common.notification;

/**
 * Stand-in for the ad library's notification settings of the after features.
 */
public class NotificationSettings {
}
