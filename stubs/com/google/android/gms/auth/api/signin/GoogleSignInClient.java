// Stand-in for play-services-auth's sign-in client (see GoogleSignIn): the sign-in intent is
// Android's account picker for Google accounts; sign-out forgets the local account.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

public class GoogleSignInClient {
    private final Context mContext;

    GoogleSignInClient(Context context) {
        mContext = context;
    }

    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                null, null, null, null);
    }

    public void signOut() {
        mContext.getSharedPreferences(GoogleSignIn.PREFS, Context.MODE_PRIVATE).edit()
                .remove(GoogleSignIn.KEY_ACCOUNT).apply();
    }
}
