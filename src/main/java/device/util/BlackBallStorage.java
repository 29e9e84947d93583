/*
 * Holds one shared preferences handle in a static field that stays null until something assigns
 * it.
 */
package device.util;

import android.content.SharedPreferences;

/** The app's preferences file; AssistantApplication opens it at start. */
public class BlackBallStorage {

    public static SharedPreferences storage;
}
