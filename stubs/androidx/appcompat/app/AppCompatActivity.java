/*
 * Plain stand-in for androidx.appcompat's AppCompatActivity, which is served only as an AAR: an
 * android.app.Activity with a back dispatcher whose onBackPressed() runs the activity's default back.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    private final OnBackPressedDispatcher onBackPressedDispatcher = new OnBackPressedDispatcher();

    public OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return onBackPressedDispatcher;
    }

    public class OnBackPressedDispatcher {
        /**
         * Always goes straight to the activity's default back. The androidx dispatcher first
         * offers the event to its registered callbacks.
         */
        public void onBackPressed() {
            AppCompatActivity.super.onBackPressed();
        }
    }
}
