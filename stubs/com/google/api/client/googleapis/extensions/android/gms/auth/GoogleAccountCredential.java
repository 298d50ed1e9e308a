// Stand-in for google-api-client-android's GoogleAccountCredential, whose token comes from Play
// services. It hands the Drive client a local token for the selected account and, where the
// system property "multinotes.drive.url" is set (e.g. http://127.0.0.1:8765/), points every request
// at that Drive replacement (stubs/drivestub/DriveServer) instead of Google's servers.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {
    private Account mAccount;

    private GoogleAccountCredential() {
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential();
    }

    public GoogleAccountCredential setSelectedAccount(Account account) {
        mAccount = account;
        return this;
    }

    @Override
    public void initialize(HttpRequest request) {
        request.getHeaders().setAuthorization("Bearer local-" + (mAccount == null ? "" : mAccount.name));
        String base = System.getProperty("multinotes.drive.url");
        if (base != null) {
            GenericUrl target = new GenericUrl(base);
            GenericUrl url = request.getUrl();
            url.setScheme(target.getScheme());
            url.setHost(target.getHost());
            url.setPort(target.getPort());
        }
    }
}
