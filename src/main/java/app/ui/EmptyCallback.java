/*
 * Discards the outcome of an OkHttp call. The response is only closed.
 */
package app.ui;

import com.dradelix.eightballpool.billiards.pool.activity.MainActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** Callback that ignores both the failure and the response, closing the response. */
public class EmptyCallback implements Callback {

    // The activity is not kept.
    public EmptyCallback(MainActivity activity) { }

    @Override
    public void onFailure(Call call, java.io.IOException e) { }

    @Override
    public void onResponse(Call call, Response response) throws java.io.IOException {
        // Closing releases the response body and its connection.
        response.close();
    }
}
