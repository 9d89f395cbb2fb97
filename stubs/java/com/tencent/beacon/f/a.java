// Stand-in for the Tencent Beacon analytics SDK: keeps the events it is given.
package com.tencent.beacon.f;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class a {

    /**
     * One event as it was handed over.
     */
    public static class Event {
        public final String name;
        public final boolean success;
        public final long elapse;
        public final long size;
        public final Map<String, String> params;
        public final boolean realtime;

        Event(String name, boolean success, long elapse, long size, Map<String, String> params, boolean realtime) {
            this.name = name;
            this.success = success;
            this.elapse = elapse;
            this.size = size;
            this.params = params == null ? null : new HashMap<String, String>(params);
            this.realtime = realtime;
        }
    }

    private static Context context;

    private static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    /**
     * Init.
     */
    public static void a(Context ctx) {
        context = ctx;
    }

    /**
     * Records one event. Returns true, as the event is always taken.
     */
    public static boolean a(String name, boolean success, long elapse, long size, Map<String, String> params, boolean realtime) {
        events.add(new Event(name, success, elapse, size, params, realtime));
        return true;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * A copy of the events recorded so far, oldest first.
     */
    public static List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<Event>(events);
        }
    }

    public static void clearEvents() {
        events.clear();
    }
}
