package app.ui;

import android.app.Activity;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base Activity that hides the navigation bar in sticky immersive mode.
 */
public class ImmersiveActivity extends AppCompatActivity {

    /** Applies the immersive flags to this activity's window, ignoring any failure. */
    public void enterImmersiveMode() {
        try {
            getWindow().getDecorView().setSystemUiVisibility(4098);
        } catch (Exception e) { /* no-op */ }
    }

    public void applyImmersiveFlags(Activity activity) {
        int sdkInt = Build.VERSION.SDK_INT;
        // SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        activity.getWindow().getDecorView().setSystemUiVisibility(4098);
    }
}
