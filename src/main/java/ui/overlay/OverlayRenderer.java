/*
 * Holds static, mutable marker settings that OverlaySurfaceView reads when it fills its surface.
 */
package ui.overlay;

import android.graphics.Color;

/** How the calibration markers look: their side in px (grown by OverlayManager) and colour. */
public class OverlayRenderer {

    public static int size = 2;

    /**
     * Read on every surface create or change, so a new value shows at the next redraw.
     */
    public static int highlightColor = Color.MAGENTA;
}
