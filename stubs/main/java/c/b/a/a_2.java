// Stand-in for the Flurry analytics agent (shrunk name c.b.a.a_2). It keeps, in the process, the
// key it was built with, whether a session started, and the events logged, in order.
package c.b.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class a_2 {

    public static final List<String> events = new ArrayList<String>();
    public static String apiKey;
    public static boolean sessionStarted;
    private static b_2 sessionListener;

    /** Logs an event without parameters. */
    public static void g(String eventName, boolean timed) {
        events.add("g(" + eventName + ", " + timed + ")");
    }

    /** Logs an event with parameters. */
    public static void f(String eventName, Map<String, String> params, boolean timed) {
        events.add("f(" + eventName + ", " + params + ", " + timed + ")");
    }

    /** Ends a timed event. */
    public static void c(String eventName) {
        events.add("c(" + eventName + ")");
    }

    /** Ends a timed event with parameters. */
    public static void d(String eventName, Map<String, String> params) {
        events.add("d(" + eventName + ", " + params + ")");
    }

    /** Starts a session, once the agent has been built with a key. */
    public static void h(Context context) {
        if (apiKey == null || sessionStarted) {
            return;
        }
        sessionStarted = true;
        if (sessionListener != null) {
            sessionListener.a();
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
    public static final class c_2 {

        private b_2 listener;

        /** Crash reporting. */
        public c_2 e(boolean enabled) {
            return this;
        }

        /** Logging. */
        public c_2 b(boolean enabled) {
            return this;
        }

        /** Session continuation, in milliseconds. */
        public c_2 c(long millis) {
            return this;
        }

        /** Log level. */
        public c_2 f(int level) {
            return this;
        }

        /** Session listener. */
        public c_2 d(b_2 listener) {
            this.listener = listener;
            return this;
        }

        /** Builds the agent with the application and key. */
        public void a(Context context, String key) {
            apiKey = key;
            sessionListener = listener;
        }
    }
}
