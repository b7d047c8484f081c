// Stand-in for Google Play services' analytics HitBuilders: builds an event hit as a plain map of
// measurement parameters (t, ec, ea) for the Tracker stand-in.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> mHit = new HashMap<>();

        public EventBuilder() {
            mHit.put("t", "event");
        }

        public EventBuilder setCategory(String category) {
            mHit.put("ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mHit.put("ea", action);
            return this;
        }

        /**
         * A copy, so the builder can go on being used.
         */
        public Map<String, String> build() {
            return new HashMap<>(mHit);
        }
    }
}
