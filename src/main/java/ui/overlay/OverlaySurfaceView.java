/*
 * A SurfaceView that registers itself as its own holder callback and paints the whole surface in
 * OverlayRenderer's colour whenever the surface is created or changed. It sits above its window's
 * other content. It records the display rotation at construction, so callers can detect rotation
 * changes through updateRotation.
 */
package ui.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import device.util.DeviceInfo;

/** One calibration marker: a surface filled with the marker colour. */
public class OverlaySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public int rotation;

    public OverlaySurfaceView(Context context) {
        super(context);
        rotation = DeviceInfo.getDisplayRotation(context);
        // Places this surface above its window, so the marker is not hidden behind the window's
        // content.
        setZOrderOnTop(true);
        getHolder().addCallback(this);
    }

    /** Returns true when the rotation differs from the one last seen. */
    public boolean updateRotation(int rotation) {
        if (this.rotation == rotation) {
            return false;
        }
        this.rotation = rotation;
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // lockCanvas can return null when the surface is not ready, and then nothing is drawn.
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(OverlayRenderer.highlightColor);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Repaints after every size or format change, so the surface holds the colour again.
        surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
