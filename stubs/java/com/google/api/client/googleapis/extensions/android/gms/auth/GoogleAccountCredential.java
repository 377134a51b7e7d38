package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.util.BackOff;

import java.util.Collection;
import java.util.UUID;

/**
 * Stand-in for Google's account credential: the chosen account is signed in at once and its
 * requests carry a token made for it.
 */
public class GoogleAccountCredential implements HttpRequestInitializer {

    private String accountName;
    private String token;

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential();
    }

    public GoogleAccountCredential setBackOff(BackOff backOff) {
        return this;
    }

    public String getSelectedAccountName() {
        return accountName;
    }

    public GoogleAccountCredential setSelectedAccountName(String accountName) {
        this.accountName = accountName;
        this.token = accountName == null ? null : UUID.randomUUID().toString();
        return this;
    }

    /**
     * The system's account chooser for Google accounts.
     */
    public Intent newChooseAccountIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
    }

    @Override
    public void initialize(HttpRequest request) {
        request.getHeaders().setAuthorization("Bearer " + token);
    }
}
