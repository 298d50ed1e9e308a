// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.initialization.AdapterStatus):
// one mediation adapter's state.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    String getDescription();

    int getLatency();
}
