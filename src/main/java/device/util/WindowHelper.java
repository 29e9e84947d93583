/*
 * Wraps the system WindowManager for overlay views and guards each call by whether the view
 * already has a parent. getInstance lazily creates one shared helper from the first context it is
 * given and ignores any later context. Callers add a view with its layout params, move it with
 * updateView and take it off with removeView.
 */
package device.util;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * Adds, moves and removes the overlay windows. A view that is not attached is not removed, and
 * one that is attached already is not added again.
 */
public class WindowHelper {

    /**
     * Public and not final, so it can be replaced or cleared outside getInstance.
     */
    public static WindowHelper instance;

    public final WindowManager windowManager;

    public WindowHelper(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Synchronized so that two threads calling at once cannot build two helpers; the first context
     * passed is kept for as long as the helper lives.
     */
    public static synchronized WindowHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WindowHelper(context);
        }
        return instance;
    }

    public void addView(View view, WindowManager.LayoutParams params) {
        if (view.getParent() == null) {
            windowManager.addView(view, params);
        }
    }

    public void removeView(View view) {
        if (view.getParent() != null) {
            windowManager.removeView(view);
        }
    }

    /**
     * Like removeView, does nothing for a view that is not attached, so params set before addView
     * are not applied until the view is added.
     */
    public void updateView(View view, WindowManager.LayoutParams params) {
        if (view.getParent() != null) {
            windowManager.updateViewLayout(view, params);
        }
    }
}
