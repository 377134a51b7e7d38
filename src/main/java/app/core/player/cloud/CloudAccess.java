package app.core.player.cloud;

import android.content.Context;

/**
 * The Dropbox session: the search terms that find music and the access token.
 */
public class CloudAccess {

    public static final String[] SEARCH_QUERIES = {".mp3", ".wav", ".m4a", ".ogg"};

    private static String accessToken;

    public static void storeToken(String token) {
        accessToken = token;
    }

    /**
     * The token handed over at sign-in, else the one the Dropbox screen saved.
     */
    public static String getAccessToken(Context context) {
        if (accessToken != null)
            return accessToken;
        return context.getSharedPreferences("dropbox-sample", Context.MODE_PRIVATE).getString("access-token", null);
    }
}
