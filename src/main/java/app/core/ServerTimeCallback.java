/*
 * Handles the server-time reply: the body is decrypted and parsed as JSON, and the times in it set
 * app.state.timeValid to 1 or 0. Each outcome reports to AnchorPrefs.reportResult: 1 on success,
 * or -1 with a reason. Every failure path leaves timeValid at 0.
 */
package app.core;

import app.core.AnchorPrefs;

import com.dradelix.eightballpool.billiards.pool.AssistantApplication;

import device.util.CryptoUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Callback for the server time request.
 * Decrypts the response and sets the app's time state from sys_time, first_time and last_time.
 */
public class ServerTimeCallback implements Callback {

    public final AssistantApplication app;

    public ServerTimeCallback(AssistantApplication app) { this.app = app; }

    @Override
    public void onFailure(Call call, java.io.IOException e) {
        // A transport failure never touches sysTime or lastTime, so they keep their previous
        // values.
        app.state.timeValid = 0;
        AnchorPrefs.reportResult(-1, "HTTP_FAIL");
        e.printStackTrace();
    }

    @Override
    public void onResponse(Call call, Response response) throws java.io.IOException {
        try {
            // A missing "data" object makes the optLong calls below throw NullPointerException;
            // the catch then reports it as DECRYPT_FAIL.
            byte[] bytes = response.body().bytes();
            String decrypted = CryptoUtil.decrypt(bytes);
            JSONObject json = new JSONObject(decrypted);
            if (json.optInt("error_code") == 0) {
                AnchorPrefs.reportResult(1, null);
                JSONObject data = json.optJSONObject("data");
                app.state.sysTime  = data.optLong("sys_time");
                long firstTime     = data.optLong("first_time");
                app.state.lastTime = data.optLong("last_time");
                // 604800 is 7 × 24 × 3600, so more than seven days between first_time and sys_time
                // always gives 0, whatever last_time is.
                if (app.state.sysTime - firstTime > 604800L) {
                    app.state.timeValid = 0;
                } else if (app.state.sysTime - app.state.lastTime < 300L
                        || !AnchorPrefs.isSameDay(app.state.sysTime * 1000L, app.state.lastTime * 1000L)) {
                    // Valid when last_time is under 300 units before sys_time or on a different
                    // day; the values are scaled by 1000 for isSameDay. Example: sys 10000, last
                    // 9800 gives 200 < 300, so 1.
                    app.state.timeValid = 1;
                } else {
                    app.state.timeValid = 0;
                }
            } else {
                AnchorPrefs.reportResult(-1, "JSON_ERROR");
                app.state.timeValid = 0;
            }
        } catch (Exception e) {
            AnchorPrefs.reportResult(-1, "DECRYPT_FAIL");
            app.state.timeValid = 0;
            e.printStackTrace();
        }
    }
}
