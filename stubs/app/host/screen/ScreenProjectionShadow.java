// Plain stand-in for the device's screen (MediaProjection, its virtual display and ImageReader)
// under the Robolectric host.
package app.host.screen;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plays the system's side of a projection. registerCallback is the framework's own; this shadow
 * feeds the screen into the ImageReader whose surface a virtual display was created on, and on
 * stop() ends the capture and tells the registered callbacks, as the system service would.
 */
@Implements(MediaProjection.class)
public class ScreenProjectionShadow {

    @RealObject
    private MediaProjection realProjection;

    private boolean stopped;
    private int stopCount;

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
            Surface surface, VirtualDisplay.Callback callback, Handler handler) {
        synchronized (this) {
            if (stopped) {
                throw new SecurityException("Cannot create VirtualDisplay with non-current MediaProjection");
            }
        }
        // The framework's own code checks that a callback is registered and creates the display
        // through the host's display manager.
        VirtualDisplay display = reflector(MediaProjectionReflector.class, realProjection)
                .createVirtualDisplay(name, width, height, dpi, flags, surface, callback, handler);
        if (display != null && surface instanceof ScreenImageReaderShadow.ReaderSurface) {
            ((ScreenImageReaderShadow.ReaderSurface) surface).reader.connect(this);
        }
        return display;
    }

    @Implementation
    protected void stop() {
        synchronized (this) {
            // Counts every call, which MediaProjection itself does not track; only the first call
            // stops anything.
            stopCount++;
            if (stopped) {
                return;
            }
            stopped = true;
        }
        // Each registered record posts onStop to the handler it was registered with.
        List<MediaProjection.Callback> records =
                new ArrayList<>(reflector(MediaProjectionReflector.class, realProjection).getCallbacks().values());
        for (MediaProjection.Callback record : records) {
            // Runs on the caller's thread before stop() returns, with no system service in
            // between. On a device, stop() goes to that service, which then sends the stop back.
            record.onStop();
        }
    }

    public synchronized boolean isStopped() {
        return stopped;
    }

    /** How many times stop() was called, including calls after the first. */
    public synchronized int getStopCount() {
        return stopCount;
    }

    @ForType(MediaProjection.class)
    interface MediaProjectionReflector {
        @Direct
        VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                Surface surface, VirtualDisplay.Callback callback, Handler handler);

        @Accessor("mCallbacks")
        Map<MediaProjection.Callback, MediaProjection.Callback> getCallbacks();
    }
}
