/*
 * Activity base that hides the navigation bar in sticky immersive mode. It covers its own window
 * and any other activity passed in.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base Activity that hides the navigation bar in sticky immersive mode.
 */
public class ImmersiveActivity extends AppCompatActivity {

    /** Applies the immersive flags to this activity's window, ignoring any failure. */
    public void enterImmersiveMode() {
        try {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } catch (Exception e) { /* no-op */ }
    }

    /**
     * Unlike enterImmersiveMode, this has no try/catch, so any exception from the given activity's
     * window reaches the caller.
     */
    public void applyImmersiveFlags(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
