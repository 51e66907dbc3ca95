// Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3.api.AdEvent), which the registry
// does not serve. A plain stand-in: no ads are ever served, so no ad event is ever sent.
package com.google.ads.interactivemedia.v3.api;

import java.util.Map;

public interface AdEvent {

    AdEventType getType();

    Map<String, String> getAdData();

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    enum AdEventType {
        LOADED,
        STARTED,
        TAPPED,
        CLICKED,
        COMPLETED,
        ALL_ADS_COMPLETED,
        CONTENT_PAUSE_REQUESTED,
        CONTENT_RESUME_REQUESTED
    }
}
