// Stand-in for play-services-auth's signed-in account (see GoogleSignIn): a local account name.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final String mName;

    GoogleSignInAccount(String name) {
        mName = name;
    }

    public Account getAccount() {
        return new Account(mName, "com.google");
    }

    public String getEmail() {
        return mName;
    }
}
