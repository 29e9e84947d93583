/*
 * Turns each event into one info log line tagged "Analytics": the name alone when params is null,
 * otherwise the name, a space and the bundle's text form.
 */
package app.analytics;

import android.os.Bundle;
import android.util.Log;

/**
 * Event reporting. The analytics service itself is not part of this app: events go to the log.
 */
public class Analytics {

    public static void logEvent(String name, Bundle params) {
        Log.i("Analytics", params == null ? name : name + " " + params);
    }
}
