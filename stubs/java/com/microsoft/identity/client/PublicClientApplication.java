package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.microsoft.identity.client.exception.MsalUiRequiredException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Microsoft sign-in client: an interactive sign-in signs in a local account at
 * once; the account is kept until removed, and every token request for it hands over a new token.
 */
public class PublicClientApplication {

    private final SharedPreferences accounts;

    public PublicClientApplication(Context context, String clientId) {
        accounts = context.getSharedPreferences("msal-" + clientId, Context.MODE_PRIVATE);
    }

    public List<IAccount> getAccounts() {
        List<IAccount> list = new ArrayList<>();
        String name = accounts.getString("account", null);
        if (name != null)
            list.add(new IAccount() { });
        return list;
    }

    public boolean removeAccount(IAccount account) {
        accounts.edit().remove("account").apply();
        return true;
    }

    /**
     * MSAL opens an interactive sign-in and answers later; this stub signs in at once, calls
     * onSuccess before returning and never calls onCancel.
     */
    public void acquireToken(Activity activity, String[] scopes, AuthenticationCallback callback) {
        accounts.edit().putString("account", "local-user").apply();
        callback.onSuccess(new AuthenticationResult(UUID.randomUUID().toString()));
    }

    public void acquireTokenSilentAsync(String[] scopes, IAccount account, AuthenticationCallback callback) {
        if (getAccounts().isEmpty())
            callback.onError(new MsalUiRequiredException("no account signed in"));
        else
            callback.onSuccess(new AuthenticationResult(UUID.randomUUID().toString()));
    }

    /**
     * Does nothing here, unlike MSAL.
     */
    public void handleInteractiveRequestRedirect(int requestCode, int resultCode, Intent data) {
    }
}
