package com.microsoft.identity.client;

/**
 * Stand-in for a Microsoft sign-in result.
 */
public class AuthenticationResult {

    /**
     * Keeps only the access token, unlike MSAL's class, which also gives account, scopes and
     * expiry.
     */
    private final String accessToken;

    AuthenticationResult(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
