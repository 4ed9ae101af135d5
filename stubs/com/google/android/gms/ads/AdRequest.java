// Stand-in for the ad SDK's AdRequest (the real SDK is not served by any registry reachable here):
// an empty request made by AdRequest.Builder().build().
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
