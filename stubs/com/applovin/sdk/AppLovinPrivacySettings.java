// Stand-in for the AppLovin SDK (com.applovin.sdk.AppLovinPrivacySettings): keeps the user's ad
// consent; no AppLovin network is used.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static boolean sHasUserConsent;

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        sHasUserConsent = hasUserConsent;
    }
}
