// Stand-in for Google Mobile Ads, which is not served here: only what Ad calls.
package com.google.android.gms.ads;

/**
 * Stand-in: a request carries nothing.
 */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
