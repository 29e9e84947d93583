package app.permission;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import app.core.AnchorPrefs;

public class PermissionUtils {

    /**
     * Returns the first line printed by getprop, or null on an I/O error or when there is no
     * output.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }


    /**
     * Returning true means a permission screen was launched, not that permission was granted. Any
     * exception finishes the activity and returns false.
     */
    public static boolean requestPermissionEditor(Activity activity, int requestCode) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return AnchorPrefs.requestOverlayPermission(activity, requestCode);
            } else {
                // Below Android M, this opens the MIUI permission editor for this package instead.
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                intent.putExtra("extra_pkgname", activity.getPackageName());
                activity.startActivityForResult(intent, requestCode);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            activity.finish();
            return false;
        }
    }

    /**
     * True only when the MIUI version property is non-empty.
     */
    public static boolean isMiui() {
        String miuiVersion = getSystemProperty("ro.miui.ui.version.name");
        return !TextUtils.isEmpty(miuiVersion);
    }

    public static boolean hasOverlayPermission(Context context) {
        int state;
        try {
            AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

            // Outside an incoming binder call, this is this process's own uid.
            int uid = Binder.getCallingUid();
            // 24 = OP_SYSTEM_ALERT_WINDOW
            Method checkOpMethod = appOpsMgr.getClass().getDeclaredMethod("checkOp", int.class, int.class, String.class);
            state = (Integer) checkOpMethod.invoke(appOpsMgr, 24, uid, context.getPackageName());
            // Only MODE_ALLOWED counts; every other mode returns false.
            return AppOpsManager.MODE_ALLOWED == state;

        } catch (Exception exp) {
            exp.printStackTrace();
            return false;
        }
    }
}
