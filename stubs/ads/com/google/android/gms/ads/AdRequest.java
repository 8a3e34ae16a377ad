/*
 * Stand-in for the AdMob SDK (not the real library): there is no ad network here, so no ad is ever
 * served. Only the members that the app calls.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /**
         * Ignores the agent, whereas the real builder keeps it on the request.
         */
        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
