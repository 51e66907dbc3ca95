// Stand-in for Google Play services Cast (com.google.android.gms.cast.framework.CastOptions), which is
// not on the class path: the receiver application id and session options. It only keeps them.
package com.google.android.gms.cast.framework;

public class CastOptions {

    private String receiverApplicationId;
    private boolean stopReceiverApplicationWhenEndingSession;

    private CastOptions() {
    }

    public String getReceiverApplicationId() {
        return receiverApplicationId;
    }

    public boolean getStopReceiverApplicationWhenEndingSession() {
        return stopReceiverApplicationWhenEndingSession;
    }

    public static class Builder {

        private final CastOptions options = new CastOptions();

        public Builder setReceiverApplicationId(String receiverApplicationId) {
            options.receiverApplicationId = receiverApplicationId;
            return this;
        }

        public Builder setStopReceiverApplicationWhenEndingSession(boolean stop) {
            options.stopReceiverApplicationWhenEndingSession = stop;
            return this;
        }

        public CastOptions build() {
            return options;
        }
    }
}
