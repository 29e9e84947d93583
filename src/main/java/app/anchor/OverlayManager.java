package app.anchor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

import app.core.AnchorPrefs;
import device.util.ApiLevel;
import device.util.DeviceInfo;
import ui.overlay.OverlayRenderer;
import ui.overlay.OverlaySurfaceView;

/**
 * Shows three marker windows and finds them again in a captured frame. From their positions it
 * derives how the capture maps to the screen: a scale plus a left and a top offset.
 */
public class OverlayManager {
    public static final int MAGENTA = Color.MAGENTA;

    public WindowManager windowManager;

    public WindowManager.LayoutParams leftParams, rightParams, centerParams;
    public OverlaySurfaceView leftView, rightView, centerView;

    public AnchorResult anchor;
    public int screenHeight;
    public int screenWidth;

    /**
     * Double-checked singleton; volatile makes the fully built instance visible to other threads.
     * context, windowManager and the screen sizes are not set here and must be assigned before
     * addViews or the key methods run.
     */
    public static volatile OverlayManager instance = null;
    public Context context;

    public boolean scaled = true;
    public boolean initialized = false;

    public static OverlayManager getInstance() {
        if (instance == null) {
            synchronized (OverlayManager.class) {
                if (instance == null) {
                    instance = new OverlayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each view is removed in its own try, so one failure does not keep the others attached. A
     * view field is cleared only when its removal succeeded.
     */
    public final void removeViews() {
        try {
            if (leftView != null) {
                windowManager.removeView(leftView);
                leftView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (centerView != null) {
                windowManager.removeView(centerView);
                centerView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (rightView != null) {
                windowManager.removeView(rightView);
                rightView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewsAdded = false;
    }

    public volatile boolean viewsAdded = false;

    /**
     * viewsAdded turns true only when all three windows were added. After any failure it stays
     * false, so the next call builds all three again.
     */
    public final void addViews() {
        if (viewsAdded) {
            return;
        }
        // Windows left from an earlier, partly failed call would otherwise lose their references.
        removeViews();

        int l = 0, c = 0, r = 0;
        // left
        leftView = new OverlaySurfaceView(context);
        leftParams = new WindowManager.LayoutParams();
        leftParams.packageName = context.getPackageName();
        // Not focusable or touchable, so touches pass through the markers to the app beneath.
        leftParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        leftParams.type = ApiLevel.getOverlayWindowType();
        leftParams.gravity = Gravity.START | Gravity.TOP;
        leftParams.x = 0;
        leftParams.y = 0;
        leftParams.width = OverlayRenderer.size;
        leftParams.height = OverlayRenderer.size;
        leftParams.format = PixelFormat.RGBA_8888;
        try {
            windowManager.addView(leftView, leftParams);
            l = 1;
        } catch (Exception e) {
            e.printStackTrace();
            leftView = null;
            leftParams = null;
            viewsAdded = false;
        }
        // center
        centerView = new OverlaySurfaceView(context);
        centerParams = new WindowManager.LayoutParams();
        centerParams.packageName = context.getPackageName();
        centerParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        centerParams.type = ApiLevel.getOverlayWindowType();
        centerParams.gravity = Gravity.START | Gravity.TOP;
        centerParams.x = screenWidth / 2;
        centerParams.y = screenHeight / 2;
        centerParams.width = OverlayRenderer.size;
        centerParams.height = OverlayRenderer.size;
        centerParams.format = PixelFormat.RGBA_8888;
        try {
            windowManager.addView(centerView, centerParams);
            c = 1;
        } catch (Exception e) {
            e.printStackTrace();
            centerView = null;
            centerParams = null;
            viewsAdded = false;
        }
        // right
        rightView = new OverlaySurfaceView(context);
        rightParams = new WindowManager.LayoutParams();
        rightParams.packageName = context.getPackageName();
        rightParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        rightParams.type = ApiLevel.getOverlayWindowType();
        rightParams.gravity = Gravity.START | Gravity.TOP;
        // The right marker sits 120 px in from the right edge and flush with the bottom. The scale
        // math in detectAnchor relies on the same 120.
        rightParams.x = screenWidth - OverlayRenderer.size - 120;
        rightParams.y = screenHeight - OverlayRenderer.size;
        rightParams.width = OverlayRenderer.size;
        rightParams.height = OverlayRenderer.size;
        rightParams.format = PixelFormat.RGBA_8888;
        try {
            windowManager.addView(rightView, rightParams);
            r = 1;
        } catch (Exception e) {
            e.printStackTrace();
            rightView = null;
            rightParams = null;
            viewsAdded = false;
        }

        if (l + c + r == 3) {
            viewsAdded = true;
        }
    }

    /**
     * The key depends on rotation and screen size; rotation 1 on 2400x1080 gives
     * "anchor_1_2400_1080". Each orientation and resolution therefore keeps its own calibration.
     */
    public final String anchorKey(Context context) {
        int orientation = getDisplayRotation(context);
        return String.format("anchor_%s", orientation + "_" + screenWidth + "_" + screenHeight);
    }

    public final String secondaryAnchorKey(Context context) {
        int orientation = getDisplayRotation(context);
        return String.format("secondary_anchor_%s", orientation + "_" + screenWidth + "_" + screenHeight);
    }

    /**
     * A stored calibration wins over detection. If the stored string fails to parse, the throw is
     * caught and detection from the bitmap runs instead.
     */
    public AnchorResult loadOrDetectAnchor(Bitmap bitmap) {
        try {
            String anchorStr = AnchorPrefs.getString(anchorKey(context));
            if (!TextUtils.isEmpty(anchorStr)) {
                AnchorResult anchorResult = deserializeAnchor(anchorStr);
                // A scale of exactly 1 with both offsets 0 means the frame maps to the screen
                // unchanged.
                if (((anchorResult.scale == 1) && anchorResult.leftOffset == 0) && anchorResult.topOffset == 0) {
                    scaled = false;
                } else {
                    scaled = true;
                }
                anchorFound = true;
                detecting = true;
                this.anchor = anchorResult;
                uiHandler.sendEmptyMessage(100110);
                return anchorResult;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnchorResult anchorResult = detectAnchor(bitmap);
        if (anchorResult != null) {
            if (((anchorResult.scale == 1) && anchorResult.leftOffset == 0) && anchorResult.topOffset == 0) {
                scaled = false;
            } else {
                scaled = true;
            }
            anchorFound = true;
            // Only a successful detection is stored; a null result leaves the saved value as it
            // was.
            AnchorPrefs.putString(anchorKey(context), serializeAnchor(anchorResult));
        }
        return anchorResult;
    }

    /**
     * leftOffset, scale and topOffset are written, e.g. "12_1.5_8". A restored anchor has no
     * points; one stored without a topOffset restores it as 0.
     */
    public final String serializeAnchor(AnchorResult anchor) {
        return anchor.leftOffset + "_" + anchor.scale + "_" + anchor.topOffset;
    }

    private AnchorResult deserializeAnchor(String data) {
        AnchorResult anchor = null;
        if (!TextUtils.isEmpty(data)) {
            anchor = new AnchorResult();
            // Input without "_" makes arr[1] throw; loadOrDetectAnchor catches that.
            String[] arr = data.split("_");
            anchor.leftOffset = Integer.parseInt(arr[0]);
            anchor.scale = Float.parseFloat(arr[1]);
            anchor.topOffset = arr.length > 2 ? Integer.parseInt(arr[2]) : 0;
        }
        return anchor;
    }

    public final int getDisplayRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        return display.getRotation();
    }

    public volatile boolean anchorFound = false;
    public boolean detecting = false;
    public long lastCaptureTime = -1L;

    /**
     * Built without an explicit Looper, so it binds to the thread that constructs this object,
     * which must have one. Message 100110 shows or repositions the markers; 100120 removes them.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100110: {
                    // XOR swap keeps screenWidth as the longer side, matching the layout used for
                    // marker positions.
                    if (OverlayManager.this.screenWidth < screenHeight) {
                        screenWidth ^= screenHeight;
                        screenHeight ^= screenWidth;
                        screenWidth ^= screenHeight;
                    }

                    if (leftView == null) {
                        try {
                            addViews();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        int orientation = getDisplayRotation(context);
                        try {
                            // A layout is reapplied only when the view reports that its rotation
                            // changed.
                            if (leftView.updateRotation(orientation)) {
                                leftParams.x = 0;
                                leftParams.y = 0;
                                leftParams.width = OverlayRenderer.size;
                                leftParams.height = OverlayRenderer.size;
                                windowManager.updateViewLayout(leftView, leftParams);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (centerView.updateRotation(orientation)) {
                                centerParams.x = screenWidth / 2;
                                centerParams.y = screenHeight / 2;
                                centerParams.width = OverlayRenderer.size;
                                centerParams.height = OverlayRenderer.size;
                                windowManager.updateViewLayout(centerView, centerParams);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (rightView.updateRotation(orientation)) {
                                rightParams.x = screenWidth - OverlayRenderer.size - 120;
                                rightParams.y = screenHeight - OverlayRenderer.size;
                                rightParams.width = OverlayRenderer.size;
                                rightParams.height = OverlayRenderer.size;
                                windowManager.updateViewLayout(rightView, rightParams);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case 100120: {
                    removeViews();
                    break;
                }
            }
        }
    };

    public volatile boolean firstFrame = true;

    public final AnchorResult detectAnchor(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        // The marker size grows by 1 each time more than 3 whole seconds pass (4000 ms or more,
        // because of the integer division). Once the size reaches 6, it resets to 2, the markers
        // are hidden and null is returned.
        if (lastCaptureTime == -1) {
            lastCaptureTime = System.currentTimeMillis();
        } else if ((System.currentTimeMillis() - lastCaptureTime) / 1000 > 3 && OverlayRenderer.size < 6) {
            OverlayRenderer.size += 1;
            lastCaptureTime = System.currentTimeMillis();
        } else if (OverlayRenderer.size >= 6) {
            OverlayRenderer.size = 2;
            uiHandler.sendEmptyMessage(100120);
            detecting = false;
            return null;
        }

        // Markers are re-shown on every attempt, since a size reset or an earlier success removes
        // them.
        uiHandler.sendEmptyMessage(100110);
        AnchorResult anchor = null;
        // firstFrame is never set back to true in this class, so only the very first call returns
        // here.
        if (firstFrame) {
            firstFrame = false;
            return null;
        } else if ((System.currentTimeMillis() - lastCaptureTime) > 2000) {
            if (bitmap.isRecycled()) {
                return null;
            }
            // The left marker is searched for in the top-left tenth of the frame, column by
            // column. x+1 and y+1 stay inside the bitmap because w and h are only a tenth of its
            // size.
            int w = bitmap.getWidth() / 10;
            int h = bitmap.getHeight() / 10;
            Point leftPoint = null;
            loopLeft:
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    int c = bitmap.getPixel(x, y);
                    if (c == OverlayRenderer.highlightColor) {
                        // A hit needs a full 2x2 block of the colour, so a single stray pixel is
                        // not enough.
                        if (bitmap.getPixel(x, y + 1) == bitmap.getPixel(x + 1, y + 1) && bitmap.getPixel(x + 1, y + 1) == bitmap.getPixel(x + 1, y) && bitmap.getPixel(x + 1, y) == OverlayRenderer.highlightColor) {
                            leftPoint = new Point(x, y);
                            break loopLeft;
                        }
                    } else if (DeviceInfo.isVivo() && Math.abs(c - MAGENTA) == 1) {
                        if (bitmap.getPixel(x, y + 1) == bitmap.getPixel(x + 1, y + 1) && bitmap.getPixel(x + 1, y + 1) == bitmap.getPixel(x + 1, y) && bitmap.getPixel(x + 1, y) == c) {
                            leftPoint = new Point(x, y);
                            break loopLeft;
                        }
                    }
                }
            }
            if (leftPoint != null) {
                Point centerPoint = null;
                int x = bitmap.getWidth() / 2;
                int y = bitmap.getHeight() / 2;

                // The exact frame centre is tried first. Only if it misses is the middle 40%–60%
                // band in both axes scanned.
                if (bitmap.getPixel(x, y) == OverlayRenderer.highlightColor
                        && bitmap.getPixel(x + 1, y) == OverlayRenderer.highlightColor
                        && bitmap.getPixel(x, y + 1) == OverlayRenderer.highlightColor
                        && bitmap.getPixel(x + 1, y + 1) == OverlayRenderer.highlightColor) {
                    centerPoint = new Point(x, y);
                }

                int startX = bitmap.getWidth() * 4 / 10;
                int endX = bitmap.getWidth() * 6 / 10;

                int startY = bitmap.getHeight() * 4 / 10;
                int endY = bitmap.getHeight() * 6 / 10;
                loopCenter:
                for (int x1 = startX; x1 < endX && centerPoint == null; x1++) {
                    for (int y1 = startY; y1 < endY; y1++) {
                        int c = bitmap.getPixel(x1, y1);
                        if (c == OverlayRenderer.highlightColor) {
                            if (bitmap.getPixel(x1, y1 + 1) == bitmap.getPixel(x1 + 1, y1 + 1) && bitmap.getPixel(x1 + 1, y1 + 1) == bitmap.getPixel(x1 + 1, y1) && bitmap.getPixel(x1 + 1, y1) == OverlayRenderer.highlightColor) {
                                centerPoint = new Point(x1, y1);
                                break loopCenter;
                            }
                        } else if (DeviceInfo.isVivo() && Math.abs(c - MAGENTA) == 1) {
                            if (bitmap.getPixel(x1, y1 + 1) == bitmap.getPixel(x1 + 1, y1 + 1) && bitmap.getPixel(x1 + 1, y1 + 1) == bitmap.getPixel(x1 + 1, y1) && bitmap.getPixel(x1 + 1, y1) == c) {
                                centerPoint = new Point(x1, y1);
                                break loopCenter;
                            }
                        }
                    }
                }
                if (centerPoint != null) {
                    Point rightPoint = null;
                    w = bitmap.getWidth() * 7 / 10;
                    h = bitmap.getHeight() * 7 / 10;

                    loopRight:
                    for (int x1 = bitmap.getWidth() - 1; x1 > w; x1--) {
                        for (int y1 = bitmap.getHeight() - 1; y1 > h; y1--) {
                            int c = bitmap.getPixel(x1, y1);
                            if (c == OverlayRenderer.highlightColor) {
                                if (bitmap.getPixel(x1, y1 - 1) == bitmap.getPixel(x1 - 1, y1 - 1) && bitmap.getPixel(x1 - 1, y1 - 1) == bitmap.getPixel(x1 - 1, y1) && bitmap.getPixel(x1 - 1, y1) == OverlayRenderer.highlightColor) {
                                    rightPoint = new Point(x1, y1);
                                    break loopRight;
                                }
                            } else if (DeviceInfo.isVivo() && Math.abs(c - MAGENTA) == 1) {
                                if (bitmap.getPixel(x1, y1 - 1) == bitmap.getPixel(x1 - 1, y1 - 1) && bitmap.getPixel(x1 - 1, y1 - 1) == bitmap.getPixel(x1 - 1, y1) && bitmap.getPixel(x1 - 1, y1) == c) {
                                    rightPoint = new Point(x1, y1);
                                    break loopRight;
                                }
                            }
                        }
                    }
                    if (rightPoint != null) {
                        anchor = new AnchorResult(leftPoint, centerPoint, rightPoint);
                    }
                }
            }
        }

        if (anchor != null) {
            // valid checking
            if (anchor.leftPoint != null && anchor.centerPoint != null && anchor.rightPoint != null) {
                // outerWidth is the screen's long side. Placement puts the right marker's
                // bottom-right pixel at outerWidth - 121, which the 120 constant and the 10 px
                // tolerance below accept.
                final int outerWidth = screenWidth;

                // calculate scale
                boolean left = anchor.leftPoint.x == 0;
                boolean center = Math.abs(anchor.centerPoint.x - outerWidth / 2) < 10;
                boolean right = Math.abs(outerWidth - 120 - anchor.rightPoint.x) < 10;

                // A left marker at x 0 means no left offset. The scale is 1 if the right or the
                // centre marker is where expected. Otherwise it is the screen width over the span
                // from the left marker to the right edge: outerWidth 2400, leftPoint.x 0 and
                // rightPoint.x 1079 give 2400 / 1199 ≈ 2.0.
                if (left) {
                    if (Math.abs(outerWidth - anchor.rightPoint.x - 120) < 10) {
                        anchor.leftOffset = 0;
                        anchor.scale = 1;
                    } else if (Math.abs(anchor.centerPoint.x - outerWidth / 2) < 10) {
                        anchor.leftOffset = 0;
                        anchor.scale = 1;
                    } else {
                        anchor.leftOffset = 0;
                        anchor.scale = (float) outerWidth / ((anchor.rightPoint.x + 120) - anchor.leftPoint.x);
                    }
                } else if (center && right) {
                    anchor.leftOffset = 0;
                    anchor.scale = 1;
                } else {
                    boolean leftCenter = Math.abs(anchor.centerPoint.x - outerWidth / 2 - anchor.leftPoint.x) < 10;
                    boolean leftRight = Math.abs(anchor.rightPoint.x + 120 - outerWidth - anchor.leftPoint.x) < 10;
                    anchor.leftOffset = anchor.leftPoint.x;
                    if (leftCenter && leftRight) {
                        anchor.scale = 1;
                    } else {
                        anchor.scale = (float) outerWidth / ((anchor.rightPoint.x + 120) - anchor.leftPoint.x);
                    }
                }

                // topOffset is taken from the left marker's row.
                anchor.topOffset = anchor.leftPoint.y;

                // Snaps near-1 results to exactly 1, so the scale == 1 checks in
                // loadOrDetectAnchor treat them as unscaled.
                if (Math.abs(anchor.scale - 1.0f) < 0.001) {
                    anchor.scale = 1;
                }
            }

            // On success, the timer is reset for the next run, the markers are hidden and
            // detecting ends.
            this.anchor = anchor;
            lastCaptureTime = -1L;
            uiHandler.sendEmptyMessage(100120);
            detecting = false;
        }

        return anchor;
    }

}
