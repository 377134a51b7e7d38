package app.core.config;

import android.content.Context;

import com.bridetor.djapp.R;

/**
 * Where the DJ pad's samples are downloaded from: the setting velnofen_server_url.
 */
public class ServerConfig {

    public static String getBaseUrl(Context context) {
        return context.getString(R.string.velnofen_server_url);
    }
}
