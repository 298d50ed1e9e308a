// Stand-in for Google Play services sign-in (play-services-auth), which needs Play services on the
// device. It signs in one local account, chosen with Android's own account picker, and keeps it in
// the app's preferences, so that getLastSignedInAccount finds it after sign-in.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

public final class GoogleSignIn {
    static final String PREFS = "google_sign_in_stand_in";
    static final String KEY_ACCOUNT = "account";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String name = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ACCOUNT, null);
        return name == null ? null : new GoogleSignInAccount(name);
    }

    /**
     * Signs in the account that the picker returned; null when none was picked.
     */
    public static GoogleSignInAccount getSignedInAccountFromIntent(Context context, Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null) return null;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ACCOUNT, name).apply();
        return new GoogleSignInAccount(name);
    }
}
