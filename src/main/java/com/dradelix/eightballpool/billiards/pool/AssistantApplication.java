/*
 * Sets up shared process state. onCreate publishes the instance and context, assigns the
 * preference store, and restores the paid flag into the game state's feature gate. It then asks
 * the time server asynchronously, so its answer arrives after onCreate has returned. The static
 * fields stay null until onCreate runs.
 */
package com.dradelix.eightballpool.billiards.pool;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import app.core.AnchorPrefs;
import app.core.ServerTimeCallback;
import app.state.GameState;
import device.util.BlackBallStorage;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class AssistantApplication extends Application {

    public static AssistantApplication instance;
    public static Context appContext;

    public GameState state = new GameState();
    public boolean paid = false;
    public Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        // Must come before the AnchorPrefs read below, which goes through this field.
        BlackBallStorage.storage = getSharedPreferences("black_ball", MODE_PRIVATE);

        paid = AnchorPrefs.getBoolean("p_s");
        setEnabled(paid);

        // The trial may only begin once the server's time was checked.
        new OkHttpClient().newCall(new Request.Builder().url(serverUrl("time")).build())
                .enqueue(new ServerTimeCallback(this));
    }

    /** An address on the trial time server, for this device. */
    public String serverUrl(String path) {
        // The device's ANDROID_ID is appended as id: serverUrl("time") gives the configured base,
        // then "/time?id=", then that id.
        return getString(R.string.server_url) + "/" + path + "?id="
                + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public GameState getState() {
        return state;
    }

    public void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this method returns; from any other
        // thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /** Opens or closes the paid features: every gate reads the state's ignoreChange. */
    public void setEnabled(boolean enabled) {
        state.ignoreChange = enabled;
    }

    public void save() {
        // Stores paid under "p_s", the key that onCreate and MainActivity.isActivityPaid read
        // back.
        AnchorPrefs.putBoolean("p_s", paid);
    }
}
