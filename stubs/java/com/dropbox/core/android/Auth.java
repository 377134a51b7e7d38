package com.dropbox.core.android;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the Dropbox sign-in: starting the OAuth flow signs in at once as a local account,
 * whose token and user id the app then reads as it would after the Dropbox screen returns.
 */
public class Auth {

    private static String token;
    private static String uid;

    public static void startOAuth2Authentication(Context context, String appKey) {
        uid = "local-" + appKey;
        token = UUID.randomUUID().toString();
    }

    public static String getOAuth2Token() {
        return token;
    }

    public static String getUid() {
        return uid;
    }
}
