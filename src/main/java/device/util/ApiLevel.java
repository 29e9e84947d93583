/*
 * Picks the window type that overlay windows are added with, based on the running Android version.
 */
package device.util;

import android.os.Build;
import android.view.WindowManager;

public class ApiLevel {

    /** Overlay windows need TYPE_APPLICATION_OVERLAY from Android O on. */
    public static int getOverlayWindowType() {
        // From API 26 apps can no longer add phone-type windows, so the newer overlay type is
        // chosen there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return WindowManager.LayoutParams.TYPE_PHONE;
    }
}
