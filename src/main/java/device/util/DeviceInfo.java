/*
 * Reports two facts about the device: whether the maker string equals vivo in any letter case, and
 * the default display's current rotation.
 */
package device.util;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

public class DeviceInfo {

    /**
     * Read once when the class loads; it is public and not final, so it can be reassigned, and
     * isVivo follows the new value.
     */
    public static String manufacturer = Build.MANUFACTURER;

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(manufacturer);
    }

    public static int getDisplayRotation(Context context) {
        // Returns one of the Surface.ROTATION_ constants, 0 to 3.
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    }
}
