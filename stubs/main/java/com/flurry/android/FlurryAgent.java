// Stand-in for the Flurry analytics agent. It keeps, in the process, the key it was built with,
// whether a session started, and the events logged, in order.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    public static final List<String> events = new ArrayList<String>();
    public static String apiKey;
    public static boolean sessionStarted;
    private static FlurryAgentListener sessionListener;

    /** Logs an event without parameters. */
    public static void logEvent(String eventName, boolean timed) {
        events.add("logEvent(" + eventName + ", " + timed + ")");
    }

    /** Logs an event with parameters. */
    public static void logEvent(String eventName, Map<String, String> params, boolean timed) {
        events.add("logEvent(" + eventName + ", " + params + ", " + timed + ")");
    }

    /** Ends a timed event. */
    public static void endTimedEvent(String eventName) {
        events.add("endTimedEvent(" + eventName + ")");
    }

    /** Ends a timed event with parameters. */
    public static void endTimedEvent(String eventName, Map<String, String> params) {
        events.add("endTimedEvent(" + eventName + ", " + params + ")");
    }

    /** Starts a session, once the agent has been built with a key. */
    public static void onStartSession(Context context) {
        if (apiKey == null || sessionStarted) {
            return;
        }
        sessionStarted = true;
        if (sessionListener != null) {
            sessionListener.onSessionStarted();
        }
    }

    /** Forgets the agent and its events, for a test's fresh start. */
    public static void reset() {
        events.clear();
        apiKey = null;
        sessionStarted = false;
        sessionListener = null;
    }

    /** The agent's builder. */
    public static final class Builder {

        private FlurryAgentListener listener;

        /**
         * The argument is ignored here, as in withLogEnabled, withContinueSessionMillis and
         * withLogLevel, whereas Flurry applies each setting.
         */
        public Builder withCaptureUncaughtExceptions(boolean enabled) {
            return this;
        }

        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            return this;
        }

        /** An android.util.Log level. */
        public Builder withLogLevel(int level) {
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return this;
        }

        /** Builds the agent with the application and key. */
        public void build(Context context, String key) {
            // Only stores the key and listener, whereas Flurry's build also initialises the agent.
            apiKey = key;
            sessionListener = listener;
        }
    }
}
