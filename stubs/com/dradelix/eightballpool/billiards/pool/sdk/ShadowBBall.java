// Plain stand-in for the native `bball` library (a Robolectric shadow): it measures the scene's
// bitmap in Java instead of loading the library that BBall's static initializer asks for.
package com.dradelix.eightballpool.billiards.pool.sdk;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.dradelix.eightballpool.billiards.pool.sdk.events.BallsInfoEvent;
import com.dradelix.eightballpool.billiards.pool.sdk.events.BlackFrameEvent;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(BBall.class)
public class ShadowBBall {
    static final int BLACK = 0xFF000000;
    static final int WHITE = 0xFFFFFFFF;
    static final int GREY = 0xFF808080;

    private static final Map<String, TitanScene> scenes = new HashMap<>();
    private static final Map<String, Rect> frames = new HashMap<>();

    @Resetter
    public static synchronized void reset() {
        scenes.clear();
        frames.clear();
    }

    @Implementation
    protected static void __staticInitializer__() {
        // the native library is not loaded
    }

    @Implementation
    protected static int nInit(Object initParams) {
        return 0;
    }

    @Implementation
    protected static synchronized int nEnqueueScene(Object titanScene) {
        if (!(titanScene instanceof TitanScene)) {
            return -1;
        }
        TitanScene scene = (TitanScene) titanScene;
        scenes.put(scene.getIdentity(), scene);
        return 0;
    }

    @Implementation
    protected static synchronized Object nDetectBlackFrame(String identity) {
        Bitmap bitmap = bitmapOf(identity);
        if (bitmap == null) {
            return null;
        }
        BlackFrameEvent event = new BlackFrameEvent();
        event.coordinate = blackBounds(bitmap);
        event.setSceneIdentity(identity);
        return event;
    }

    @Implementation
    protected static synchronized Object nLengthenLine(String identity) {
        Bitmap bitmap = bitmapOf(identity);
        if (bitmap == null) {
            return null;
        }
        Rect frame = frames.get(identity);
        if (frame == null) {
            frame = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        BallsInfoEvent event = new BallsInfoEvent();
        event.setSceneIdentity(identity);

        // sums and counts of white (ball) and grey (aim circle) pixels, and the grey bounding box
        long whiteX = 0, whiteY = 0, whiteCount = 0;
        long greyX = 0, greyY = 0, greyCount = 0;
        Rect greyBox = new Rect();
        int width = frame.width();
        int[] row = new int[Math.max(width, 0)];
        for (int y = frame.top; y < frame.bottom; y++) {
            bitmap.getPixels(row, 0, width, frame.left, y, width, 1);
            for (int i = 0; i < width; i++) {
                int x = frame.left + i;
                if (row[i] == WHITE) {
                    whiteX += x;
                    whiteY += y;
                    whiteCount++;
                } else if (row[i] == GREY) {
                    greyX += x;
                    greyY += y;
                    greyCount++;
                    greyBox.union(x - frame.left, y - frame.top, x - frame.left + 1, y - frame.top + 1);
                }
            }
        }
        if (whiteCount == 0) {
            event.scene_category = -1;
            return event;
        }

        double ballX = (double) whiteX / whiteCount - frame.left;
        double ballY = (double) whiteY / whiteCount - frame.top;
        double circleX = ballX;
        double circleY = ballY;
        double radius = 0;
        if (greyCount > 0) {
            circleX = (double) greyX / greyCount - frame.left;
            circleY = (double) greyY / greyCount - frame.top;
            radius = Math.sqrt(greyCount / Math.PI);
        }

        float angle = normalise(Math.toDegrees(Math.atan2(circleY - ballY, circleX - ballX)));
        event.scene_category = 0;
        event.white_ball = new Point((int) Math.round(ballX), (int) Math.round(ballY));
        event.white_circle = new Point((int) Math.round(circleX), (int) Math.round(circleY));
        event.line_angle = angle;
        event.shortline_angle1 = angle;
        event.shortline_angle2 = normalise(angle + 90.0);
        event.shortline1_len = (int) Math.round(Math.hypot(circleX - ballX, circleY - ballY));
        event.shortline2_len = (int) Math.round(radius);
        event.roi = greyBox;

        // distance from the circle's pixel to the nearest inner edge pixel of the frame
        Point circle = event.white_circle;
        int toEdge = Math.min(Math.min(circle.x, circle.y),
                Math.min(frame.width() - 1 - circle.x, frame.height() - 1 - circle.y));
        event.white_circle_close_edge = toEdge <= 2 * event.shortline2_len;
        return event;
    }

    @Implementation
    protected static synchronized void removeBlackFrame(String sceneName) {
        Bitmap bitmap = bitmapOf(sceneName);
        if (bitmap == null) {
            return;
        }
        Rect frame = blackBounds(bitmap);
        if (frame.isEmpty()) {
            frames.remove(sceneName);
        } else {
            frames.put(sceneName, frame);
        }
    }

    @Implementation
    protected static void releaseModel(String sceneName) {
        // no model is held
    }

    @Implementation
    protected static synchronized void releaseScene(String sceneName) {
        scenes.remove(sceneName);
        frames.remove(sceneName);
    }

    private static Bitmap bitmapOf(String identity) {
        TitanScene scene = scenes.get(identity);
        return scene == null ? null : scene.getBitmap();
    }

    /** Bounding box (right and bottom exclusive) of the pure black pixels; empty when none. */
    private static Rect blackBounds(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int[] row = new int[width];
        Rect box = new Rect();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                if (row[x] == BLACK) {
                    box.union(x, y, x + 1, y + 1);
                }
            }
        }
        return box;
    }

    /** Degrees folded into [0, 360). */
    private static float normalise(double degrees) {
        double d = degrees % 360.0;
        if (d < 0) {
            d += 360.0;
        }
        float f = (float) d;
        return f >= 360.0f ? 0.0f : f;
    }
}
