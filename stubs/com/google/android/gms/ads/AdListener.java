// Stand-in for the ad SDK's AdListener (the real SDK is not served by any registry reachable here):
// the app overrides onAdClosed() to load the next interstitial.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
