/*
 * Static helpers used across the app, and none of them keeps state of its own. Preference reads
 * and writes go through the SharedPreferences that AssistantApplication.onCreate puts in
 * BlackBallStorage.storage, so none of them may run before that assignment. Screen sizes come from
 * the display's real size. Permission checks come from the platform or PermissionUtils. Feedback
 * goes out as toasts, Analytics log lines, or store and web intents.
 */
package app.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Calendar;

import app.analytics.Analytics;
import app.permission.IntentHolder;
import app.permission.PermissionUtils;
import device.util.BlackBallStorage;

import com.dradelix.eightballpool.billiards.pool.AssistantApplication;

/**
 * The app's shared helpers: stored preferences, screen sizes, permission checks and user feedback.
 */
public class AnchorPrefs {

    // prefs

    public static String getString(String key) {
        // A key that was never written reads as the empty string, so callers cannot tell it apart
        // from a stored "".
        return BlackBallStorage.storage.getString(key, "");
    }

    public static void putString(String key, String value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this sees the new value.
        BlackBallStorage.storage.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        // A missing key reads as false; the paid flag "p_s" relies on this to start out unpaid.
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean def) {
        return BlackBallStorage.storage.getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        BlackBallStorage.storage.edit().putBoolean(key, value).apply();
    }

    public static void setIntroMode(int mode) {
        // The horizontal VIP intro screens write their product type here when they are created.
        BlackBallStorage.storage.edit().putInt("intro_mode", mode).apply();
    }

    // screen

    public static int getScreenWidth(Context context) {
        // getRealSize counts the whole display, system bars included, in the current rotation.
        // Each call asks the window manager again.
        return realSize(context).x;
    }

    public static int getScreenHeight(Context context) {
        return realSize(context).y;
    }

    private static Point realSize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static int dp(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel, with halves going up: 3 dp at
        // density 1.5 is 4.5, plus 0.5 gives 5.0, which casts to 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // permissions

    /** The screen capture permission result is held in IntentHolder once granted. */
    public static boolean hasCapturePermission() {
        // True only after some other code has stored the capture intent in IntentHolder; nothing
        // here asks for that permission.
        return IntentHolder.INSTANCE.getIntent() != null;
    }

    public static boolean canDrawOverlays(Context context) {
        // Below Android M the platform has no Settings.canDrawOverlays, so PermissionUtils decides
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return PermissionUtils.hasOverlayPermission(context);
    }

    /** Opens the system screen that grants this package the overlay permission. */
    public static boolean requestOverlayPermission(Activity activity, int requestCode) {
        // Any exception, such as no activity for the settings action, is caught and reported as
        // false. On success the user's answer arrives later in the activity's onActivityResult
        // under requestCode, where canDrawOverlays has to be checked again.
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** EMUI version from "EmotionUI_3.1", or 0 when there is none. */
    public static double getEmuiVersion() {
        // Any exception, whether from reading the property or from parsing, gives 0. With no
        // underscore, indexOf returns -1, so the whole string is parsed; that works only for a
        // bare number such as "3.1".
        try {
            String emui = PermissionUtils.getSystemProperty("ro.build.version.emui");
            return Double.parseDouble(emui.substring(emui.indexOf('_') + 1));
        } catch (Exception e) {
            return 0;
        }
    }

    // feedback

    public static void showToast(String text) {
        // Uses the application context, so it can be called from outside an activity, but it must
        // run on a thread with a looper.
        Toast.makeText(AssistantApplication.appContext, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Logged as the "server_time_result" event, with the values under "result" and "reason".
     */
    public static void reportResult(int result, String reason) {
        Bundle bundle = new Bundle();
        bundle.putInt("result", result);
        bundle.putString("reason", reason);
        Analytics.logEvent("server_time_result", bundle);
    }

    public static void reportPurchase(int productType) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", productType);
        Analytics.logEvent("pay_success", bundle);
    }

    public static void logEvent(String name) {
        Analytics.logEvent(name, null);
    }

    /**
     * Compares calendar year and day of year in the default time zone, not a 24-hour span. 23:59
     * and 00:01 of the next day are different days, while 00:01 and 23:59 of one day are the same
     * day.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /** Opens the store app on this package's page, or the web page when no store app takes it. */
    public static void openStore(Activity activity, String packageName, String url) {
        try {
            // Only a missing handler for the market: scheme falls back to the web page; any other
            // exception propagates.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            openUrl(activity, url);
        }
    }

    public static void openUrl(Activity activity, String url) {
        try {
            // A URL that no app can open is only printed, and the user sees nothing.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
