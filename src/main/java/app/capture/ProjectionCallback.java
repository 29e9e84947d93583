package app.capture;

import android.media.projection.MediaProjection;

/**
 * Runs when the projection ends. It clears the handler's reference so that message 102 does not
 * stop a projection that has already ended.
 */
public class ProjectionCallback extends MediaProjection.Callback {

    public final CaptureHandler captureHandler;

    public ProjectionCallback(CaptureHandler captureHandler) {
        this.captureHandler = captureHandler;
    }

    @Override
    public void onStop() {
        if (captureHandler.projection != null) {
            captureHandler.projection = null;
        }
        super.onStop();
    }
}
