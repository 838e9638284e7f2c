// Stand-in for Flurry's analytics SDK (FlurryAgent), which no registry serves in this form: it
// keeps the session state and the events logged in memory and sends nothing.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class FlurryAgent {
    private static String s_sessionKey = null;
    private static final List<String> s_events = new ArrayList<String>();

    public static void onStartSession(Context context, String apiKey) {
        s_sessionKey = apiKey;
    }

    public static void onEndSession(Context context) {
        s_sessionKey = null;
    }

    public static void logEvent(String eventId) {
        s_events.add(eventId);
    }

    /** The API key of the open session, or null when no session is open. */
    public static String getSessionKey() {
        return s_sessionKey;
    }

    public static List<String> getLoggedEvents() {
        return s_events;
    }
}
