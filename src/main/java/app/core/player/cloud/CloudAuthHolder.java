package app.core.player.cloud;

import com.microsoft.identity.client.AuthenticationResult;
import com.microsoft.identity.client.PublicClientApplication;

/**
 * The OneDrive session: the sign-in client, its last result, the scopes it asks for and the
 * Microsoft Graph searches that list the account's music.
 */
public class CloudAuthHolder {

    public static PublicClientApplication client;
    public static AuthenticationResult authResult;
    public static final String[] scopes = {"Files.Read"};
    public static final String[] graphUrls = {
            "https://graph.microsoft.com/v1.0/me/drive/root/search(q='.mp3')",
            "https://graph.microsoft.com/v1.0/me/drive/root/search(q='.wav')",
            "https://graph.microsoft.com/v1.0/me/drive/root/search(q='.m4a')"};
}
