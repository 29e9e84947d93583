/*
 * Draws aim guides on a transparent, non-touchable SurfaceView window whose left edge sits
 * ballDiameter pixels from the screen edge, so every screen x is shifted left by ballDiameter
 * before drawing. Callers pass detection data to update, which stores it, derives table and pocket
 * geometry once, then calls redraw; redraw locks the surface, clears it and calls drawAimLines.
 * drawAimLines picks rays from the white ball or aim circle, and drawRay intersects each with a
 * table rectangle, draws a line or straight segment, and casts at most one rebound.
 */
package app.overlay;

import app.anchor.AnchorPosition;
import app.anchor.AnchorResult;
import app.anchor.OverlayManager;
import app.core.AnchorPrefs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import device.util.ApiLevel;
import device.util.WindowHelper;

import com.dradelix.eightballpool.billiards.pool.AssistantApplication;
import com.dradelix.eightballpool.billiards.pool.sdk.events.BallsInfoEvent;
import com.dradelix.eightballpool.billiards.pool.sdk.events.BlackFrameEvent;

/**
 * Overlay view responsible for drawing all aiming lines and collision rays
 * directly onto a transparent SurfaceView.
 */
public class TrajectoryView extends SurfaceView implements SurfaceHolder.Callback {

    public SurfaceHolder mHolder;
    public WindowManager.LayoutParams layoutParams;

    /**
     * Replaced on every update, even with null; while it or blackFrame is null, redraw only clears
     * the surface.
     */
    public BallsInfoEvent ballsInfo;
    /**
     * Only overwritten by non-null frames, so the last frame's coordinates stay in use when update
     * receives null.
     */
    public BlackFrameEvent blackFrame;
    /**
     * Created on the first rebound and reused as the start point of every rebound ray.
     */
    public AnchorPosition reflectionPoint;

    // Pre-calculated table boundaries
    public Rect tableRect;
    /**
     * Outer bounds inset by circleRadius on every side; type 2 rays intersect this. Example: outer
     * 310..1770 by 256..986 with circleRadius 22 gives 332..1748 by 278..964.
     */
    public Rect tableInnerRect = new Rect();
    /**
     * The table rectangle shifted left by ballDiameter into view coordinates; rebound and straight
     * rays use it.
     */
    public Rect tableOuterRect = new Rect();

    // Offset values for determining pocket collision areas
    public int circleRadius;
    public int cushionInset;
    public int knuckleOpening;

    /**
     * Set to 60 dp; serves as the window's left inset and as the shift from screen to view x.
     */
    public int ballDiameter;
    public AnchorPosition anchorPos = new AnchorPosition();
    public int screenWidth;
    public int screenHeight;
    /**
     * Read from the stored ball_reflection_open_state switch at construction; setDrawReflection
     * changes it later without triggering a redraw.
     */
    public boolean isReflectEnabled;
    public Paint linePaint;

    public TrajectoryView(Context context) {
        super(context);
        mHolder = getHolder();
        mHolder.setFormat(PixelFormat.TRANSPARENT);
        mHolder.addCallback(this);
        this.setZOrderOnTop(true);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);

        screenWidth = AnchorPrefs.getScreenWidth(getContext());
        screenHeight = AnchorPrefs.getScreenHeight(getContext());
        ballDiameter = AnchorPrefs.dp(getContext(), 60F);
        isReflectEnabled = AnchorPrefs.getBoolean("ball_reflection_open_state");

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.packageName = this.getContext().getPackageName();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.type = ApiLevel.getOverlayWindowType();
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        // The window runs from ballDiameter to screenWidth minus ballDiameter at full height.
        // Example: a 2340 px screen and 180 px ballDiameter give a 1980 px window at x 180.
        layoutParams.width = screenWidth - ballDiameter * 2;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Unscaled window origin; the block below rescales it into the detected resolution only
        // when an anchor was found.
        anchorPos.anchorX = ballDiameter;
        anchorPos.anchorY = 0;
        // Map the position into the game's resolution when a scale is known
        OverlayManager overlayManager = OverlayManager.getInstance();
        if (overlayManager.initialized) {
            AnchorResult anchorResult = overlayManager.anchor;
            if (anchorResult != null && overlayManager.anchorFound) {
                float scale = anchorResult.scale;
                anchorPos.width = (int) (anchorPos.width * scale);
                anchorPos.height = (int) (anchorPos.height * scale);
                // Offsets are subtracted before scaling. Example: anchorX 180, leftOffset 20,
                // scale 1.5 gives (180 - 20) * 1.5 = 240.
                anchorPos.anchorX = (int) ((anchorPos.anchorX - anchorResult.leftOffset) * scale);
                anchorPos.anchorY = (int) (scale * (anchorPos.anchorY - anchorResult.topOffset));
            }
        }
        layoutParams.x = anchorPos.anchorX;
        layoutParams.y = anchorPos.anchorY;
    }

    public void detach() {
        WindowHelper.getInstance(AssistantApplication.instance).removeView(this);
    }

    public final void redraw() {
        // Both data objects are needed to draw; otherwise the surface is still locked and cleared
        // so earlier lines disappear.
        if (ballsInfo != null && blackFrame != null) {
            try {
                Canvas canvas = mHolder.lockCanvas();
                if (canvas != null) {
                    try {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        drawAimLines(canvas);
                    } finally {
                        // In finally so the canvas is posted and released even when drawing
                        // throws; the outer catch then prints the exception.
                        mHolder.unlockCanvasAndPost(canvas);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Canvas canvas = mHolder.lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    drawNothing();
                    mHolder.unlockCanvasAndPost(canvas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void drawNothing() {
    }

    public void show() {
        WindowHelper.getInstance(AssistantApplication.instance).addView(this, layoutParams);
    }

    public void setDrawReflection(boolean enabled) {
        isReflectEnabled = enabled;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Draws the current data as soon as the surface exists, since updates that arrived earlier
        // found no canvas to lock.
        redraw();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void update(BallsInfoEvent balls, BlackFrameEvent frame) {
        ballsInfo = balls;
        if (frame != null) {
            blackFrame = frame;
        }

        // Calculate table boundaries based on black frame coordinates and screen dimensions
        if (tableRect == null && ballsInfo != null && frame != null && frame.getCoordinate() != null) {
            // Geometry is computed only once, on the first update carrying balls and a frame with
            // coordinates; afterwards the non-null tableRect keeps it fixed even if the frame
            // moves.
            tableRect = new Rect();
            // Example on a 2340 x 1080 screen: top = round(255.99996) = 256 and bottom =
            // round(985.99998) = 986, so tableWidth = 1460.
            tableRect.top = Math.round(screenHeight * 0.237037f);  // offset from the top
            tableRect.bottom = Math.round(screenHeight * 0.912963f);  // offset from the bottom
            int tableWidth = (tableRect.bottom - tableRect.top) * 2;  // table is twice as wide as high
            // Centres the table in the space right of the frame's left edge. Example: frame left
            // 100 gives (2340 - 100 - 1460) / 2 = 390, so left 490 and right 1950.
            tableRect.left = (screenWidth - frame.getCoordinate().left - tableWidth) / 2 + frame.getCoordinate().left;
            tableRect.right = screenWidth - (screenWidth - frame.getCoordinate().left - tableWidth) / 2;
            ballsInfo.getRoi();

            // Calculate collision bounds for the table (cushions and pockets)
            circleRadius = Math.round(tableRect.height() * 0.03f);  // radius for collision circle cutoffs

            // Keeps the table's top and bottom but moves left and right by ballDiameter into view
            // coordinates; with ballDiameter 180 this gives 310..1770.
            tableOuterRect.left = tableRect.left - ballDiameter;
            tableOuterRect.top = tableRect.top;
            tableOuterRect.bottom = tableRect.bottom;
            tableOuterRect.right = tableRect.right - ballDiameter;

            tableInnerRect.left = tableRect.left - ballDiameter + circleRadius;
            tableInnerRect.top = tableRect.top + circleRadius;
            tableInnerRect.bottom = tableRect.bottom - circleRadius;
            tableInnerRect.right = tableRect.right - ballDiameter - circleRadius;

            // For a 730 px height: cushionInset = round(54.0) = 54 and knuckleOpening =
            // round(45.99) = 46.
            cushionInset = Math.round(tableOuterRect.height() * 0.0739726f);  // offset size from the table edge
            knuckleOpening = Math.round(tableOuterRect.height() * 0.063f);  // half width of the middle pocket opening

            // Pocket limits for isOnCushion; continuing the example: cushionTopY 310,
            // cushionBottomY 932, cushionLeftX 364, cushionRightX 1716.
            cushionTopY = tableOuterRect.top + cushionInset;
            cushionBottomY = tableOuterRect.bottom - cushionInset;
            cushionLeftX = tableOuterRect.left + cushionInset;
            cushionRightX = tableOuterRect.right - cushionInset;
            // Middle pocket span around the outer centre 310 + 1460 / 2 = 1040, giving
            // knuckleLeftX 994 and knuckleRightX 1086.
            knuckleLeftX = tableOuterRect.width() / 2 + tableOuterRect.left - knuckleOpening;
            knuckleRightX = tableOuterRect.width() / 2 + tableOuterRect.left + knuckleOpening;
        }

        redraw();
    }

    public final void drawAimLines(Canvas canvas) {
        linePaint.setColor(Color.WHITE);
        // setAlpha after setColor keeps white's RGB and makes the lines half transparent.
        linePaint.setAlpha(128);

        // Near the edge with rebounds on, only the rebound of the main line from the ball itself
        // is drawn: length -1 keeps the start offset at zero, and type 4 draws nothing before the
        // bounce.
        if (ballsInfo.getWhiteCircleCloseEdge() && isReflectEnabled) {
            anchorPos.anchorX = ballsInfo.getWhiteBall().x + blackFrame.getCoordinate().left - ballDiameter;
            anchorPos.anchorY = ballsInfo.getWhiteBall().y + blackFrame.getCoordinate().top;
            drawRay(canvas, anchorPos, -1, ballsInfo.getLineAngle(), tableInnerRect, 4);
        } else {
            // Otherwise both short lines start at the aim circle, each length enlarged by 4 dp so
            // drawing begins slightly farther out.
            anchorPos.anchorX = ballsInfo.getWhiteCircle().x + blackFrame.getCoordinate().left - ballDiameter;
            anchorPos.anchorY = ballsInfo.getWhiteCircle().y + blackFrame.getCoordinate().top;
            // The second line never rebounds; type 1 draws only a straight segment.
            drawRay(canvas, anchorPos, ballsInfo.getShortlineLen2() + AnchorPrefs.dp(getContext(), 4), ballsInfo.getShortlineAngle2(), tableOuterRect, 1);
            if (isReflectEnabled) {
                // With rebounds on, the first line is intersected with the inner rectangle as type
                // 2, which may add a hit circle and one rebound.
                drawRay(canvas, anchorPos, ballsInfo.getShortlineLen1() + AnchorPrefs.dp(getContext(), 4), ballsInfo.getShortlineAngle1(), tableInnerRect, 2);
            } else {
                drawRay(canvas, anchorPos, ballsInfo.getShortlineLen1() + AnchorPrefs.dp(getContext(), 4), ballsInfo.getShortlineAngle1(), tableOuterRect, 1);
            }
        }
    }

    /**
     * Angles are degrees in screen space with y growing downward: 0..90 heads down-right, 90..180
     * down-left, 180..270 up-left, 270..360 up-right; any other angle draws nothing. Type 1 draws
     * a straight segment, 2 a line to the edge plus a rebound, 3 only the line from start to the
     * hit, 4 only the rebound.
     */
    public final void drawRay(Canvas canvas, AnchorPosition start, float length, float angle, Rect bounds, int type) {
        float lineOffsetX = 0.0f;
        float lineOffsetY = 0.0f;

        // Absolute distances to the point length along the ray, where drawn lines begin; each
        // quadrant applies the signs. They stay zero for type 3 and negative lengths. Example:
        // length 100 at 30 degrees gives 86.6 across and 50 down.
        if (type != 3 && !(length < 0.0f)) {
            lineOffsetY = (float) (length * Math.abs(Math.sin(angle * Math.PI / 180)));
            lineOffsetX = (float) (length * Math.abs(Math.cos(angle * Math.PI / 180)));
        }

        int collisionX;
        int collisionY;
        float reflectAngle;

        if (angle >= 0.0f && angle < 90.0f) {
            collisionX = bounds.right;
            // First assumes a hit on the right edge. Example: start (500, 500), right 1748, angle
            // 30 gives y = 500 + 0.577 * 1248 ≈ 1220.
            collisionY = (int) (start.anchorY + Math.abs(Math.tan(angle * Math.PI / 180)) * (collisionX - start.anchorX));
            // 1220 is past bottom 964, so the bottom edge is used instead: x = 500 + 464 / 0.577 ≈
            // 1303.
            if (collisionY > bounds.bottom) {
                collisionY = bounds.bottom;
                collisionX = (int) (start.anchorX + (collisionY - start.anchorY) / Math.abs(Math.tan(angle * Math.PI / 180)));
                if (collisionX > bounds.right) {
                    // A bottom hit beyond the right edge gets the -1 marker, so the check below
                    // skips this ray.
                    collisionX = -1;
                    reflectAngle = angle;
                } else {
                    // Mirroring off a horizontal edge: 30 becomes 330, heading up-right.
                    reflectAngle = 360.0f - angle;
                }
            } else {
                // Mirroring off a vertical edge: 30 becomes 150, heading down-left.
                reflectAngle = 180.0f - angle;
            }
            // Skips the -1 marker and any hit with a zero or negative coordinate.
            if (collisionX > 0 && collisionY > 0) {
                // True in corner and middle pocket zones, where a type 2 ray is drawn straight on
                // instead of stopping at the edge and rebounding.
                boolean isOnCushion = isOnCushion(collisionX, collisionY, bounds);
                // When the offset start point lies outside bounds, the type 1 and 2 lines and the
                // hit circle are skipped, though a type 2 rebound is still drawn.
                boolean inside = isInside(start.anchorX + lineOffsetX, start.anchorY + lineOffsetY, bounds);
                if (inside) {
                    if (type == 2) {
                        if (isOnCushion) {
                            drawSegment(canvas, start, length, angle);
                        } else {
                            canvas.drawLine(start.anchorX + lineOffsetX, start.anchorY + lineOffsetY, collisionX, collisionY, linePaint);
                        }
                    } else if (type == 1) {
                        drawSegment(canvas, start, length, angle);
                    }
                }
                // Type 3 only draws and never recurses, so each aim line gets at most one rebound.
                if (type == 3) {
                    canvas.drawLine(start.anchorX + lineOffsetX, start.anchorY + lineOffsetY, collisionX, collisionY, linePaint);
                }
                if (type == 2 && !isOnCushion) {
                    if (inside) {
                        canvas.drawCircle(collisionX, collisionY, circleRadius, linePaint);
                    }
                    if (reflectionPoint == null) {
                        reflectionPoint = new AnchorPosition();
                    }
                    reflectionPoint.anchorX = collisionX;
                    reflectionPoint.anchorY = collisionY;
                    // The rebound always uses tableOuterRect, not the caller's bounds, and starts
                    // at the hit itself since type 3 has no offset.
                    drawRay(canvas, reflectionPoint, length, reflectAngle, tableOuterRect, 3);
                }
                if (type == 4) {
                    if (reflectionPoint == null) {
                        reflectionPoint = new AnchorPosition();
                    }
                    reflectionPoint.anchorX = collisionX;
                    reflectionPoint.anchorY = collisionY;
                    drawRay(canvas, reflectionPoint, length, reflectAngle, tableOuterRect, 3);
                }
            }
        } else if (angle >= 90.0f && angle < 180.0f) {
            // Same steps mirrored: the left edge is tried first and distances are taken as
            // start.anchorX - collisionX.
            collisionX = bounds.left;
            collisionY = (int) (start.anchorY + Math.abs(Math.tan(angle * Math.PI / 180)) * (start.anchorX - collisionX));
            if (collisionY > bounds.bottom) {
                collisionY = bounds.bottom;
                collisionX = (int) (start.anchorX - (collisionY - start.anchorY) / Math.abs(Math.tan(angle * Math.PI / 180)));
                if (collisionX < bounds.left) {
                    collisionX = -1;
                    reflectAngle = angle;
                } else {
                    reflectAngle = 360.0f - angle;
                }
            } else {
                reflectAngle = 180.0f - angle;
            }
            if (collisionX > 0 && collisionY > 0) {
                boolean isOnCushion = isOnCushion(collisionX, collisionY, bounds);
                boolean inside = isInside(start.anchorX - lineOffsetX, start.anchorY + lineOffsetY, bounds);
                if (inside) {
                    if (type == 2) {
                        if (isOnCushion) {
                            drawSegment(canvas, start, length, angle);
                        } else {
                            canvas.drawLine(start.anchorX - lineOffsetX, start.anchorY + lineOffsetY, collisionX, collisionY, linePaint);
                        }
                    } else if (type == 1) {
                        drawSegment(canvas, start, length, angle);
                    }
                }
                if (type == 3) {
                    canvas.drawLine(start.anchorX + lineOffsetX, start.anchorY + lineOffsetY, collisionX, collisionY, linePaint);
                }
                if (type == 2 && !isOnCushion) {
                    if (inside) {
                        canvas.drawCircle(collisionX, collisionY, circleRadius, linePaint);
                    }
                    if (reflectionPoint == null) {
                        reflectionPoint = new AnchorPosition();
                    }
                    reflectionPoint.anchorX = collisionX;
                    reflectionPoint.anchorY = collisionY;
                    drawRay(canvas, reflectionPoint, length, reflectAngle, tableOuterRect, 3);
                }
                if (type == 4) {
                    if (reflectionPoint == null) {
                        reflectionPoint = new AnchorPosition();
                    }
                    reflectionPoint.anchorX = collisionX;
                    reflectionPoint.anchorY = collisionY;
                    drawRay(canvas, reflectionPoint, length, reflectAngle, tableOuterRect, 3);
                }
            }
        } else if (angle >= 180.0f && angle < 270.0f) {
            // Upward quadrants subtract from start.anchorY and test against the top edge instead
            // of the bottom.
            collisionX = bounds.left;
            collisionY = (int) (start.anchorY - Math.abs(Math.tan(angle * Math.PI / 180)) * (start.anchorX - collisionX));
            if (collisionY < bounds.top) {
                collisionY = bounds.top;
                collisionX = (int) (start.anchorX - (start.anchorY - collisionY) / Math.abs(Math.tan(angle * Math.PI / 180)));
                if (collisionX < bounds.left) {
                    collisionX = -1;
                    reflectAngle = angle;
                } else {
                    reflectAngle = 360.0f - angle;
                }
            } else {
                // 540 - angle mirrors off a vertical edge while staying under 360: 200 becomes
                // 340, heading up-right.
                reflectAngle = 540.0f - angle;
            }
            if (collisionX > 0 && collisionY > 0) {
                boolean isOnCushion = isOnCushion(collisionX, collisionY, bounds);
                boolean inside = isInside(start.anchorX - lineOffsetX, start.anchorY - lineOffsetY, bounds);
                if (inside) {
                    if (type == 2) {
                        if (isOnCushion) {
                            drawSegment(canvas, start, length, angle);
                        } else {
                            canvas.drawLine(start.anchorX - lineOffsetX, start.anchorY - lineOffsetY, collisionX, collisionY, linePaint);
                        }
                    } else if (type == 1) {
                        drawSegment(canvas, start, length, angle);
                    }
                }
                if (type == 3) {
                    canvas.drawLine(start.anchorX + lineOffsetX, start.anchorY + lineOffsetY, collisionX, collisionY, linePaint);
                }
                if (type == 2 && !isOnCushion) {
                    if (inside) {
                        canvas.drawCircle(collisionX, collisionY, circleRadius, linePaint);
                    }
                    if (reflectionPoint == null) {
                        reflectionPoint = new AnchorPosition();
                    }
                    reflectionPoint.anchorX = collisionX;
                    reflectionPoint.anchorY = collisionY;
                    drawRay(canvas, reflectionPoint, length, reflectAngle, tableOuterRect, 3);
                }
                if (type == 4) {
                    if (reflectionPoint == null) {
                        reflectionPoint = new AnchorPosition();
                    }
                    reflectionPoint.anchorX = collisionX;
                    reflectionPoint.anchorY = collisionY;
                    drawRay(canvas, reflectionPoint, length, reflectAngle, tableOuterRect, 3);
                }
            }
        } else if (angle >= 270.0f && angle < 360.0f) {
            collisionX = bounds.right;
            collisionY = (int) (start.anchorY - Math.abs(Math.tan(angle * Math.PI / 180)) * (collisionX - start.anchorX));
            if (collisionY < bounds.top) {
                collisionY = bounds.top;
                collisionX = (int) (start.anchorX + (start.anchorY - collisionY) / Math.abs(Math.tan(angle * Math.PI / 180)));
                if (collisionX > bounds.right) {
                    collisionX = -1;
                    reflectAngle = angle;
                } else {
                    reflectAngle = 360.0f - angle;
                }
            } else {
                reflectAngle = 540.0f - angle;
            }
            if (collisionX > 0 && collisionY > 0) {
                boolean isOnCushion = isOnCushion(collisionX, collisionY, bounds);
                boolean inside = isInside(start.anchorX + lineOffsetX, start.anchorY - lineOffsetY, bounds);
                if (inside) {
                    if (type == 2) {
                        if (isOnCushion) {
                            drawSegment(canvas, start, length, angle);
                        } else {
                            canvas.drawLine(start.anchorX + lineOffsetX, start.anchorY - lineOffsetY, collisionX, collisionY, linePaint);
                        }
                    } else if (type == 1) {
                        drawSegment(canvas, start, length, angle);
                    }
                }
                if (type == 3) {
                    canvas.drawLine(start.anchorX + lineOffsetX, start.anchorY + lineOffsetY, collisionX, collisionY, linePaint);
                }
                if (type == 2 && !isOnCushion) {
                    if (inside) {
                        canvas.drawCircle(collisionX, collisionY, circleRadius, linePaint);
                    }
                    if (reflectionPoint == null) {
                        reflectionPoint = new AnchorPosition();
                    }
                    reflectionPoint.anchorX = collisionX;
                    reflectionPoint.anchorY = collisionY;
                    drawRay(canvas, reflectionPoint, length, reflectAngle, tableOuterRect, 3);
                }
                if (type == 4) {
                    if (reflectionPoint == null) {
                        reflectionPoint = new AnchorPosition();
                    }
                    reflectionPoint.anchorX = collisionX;
                    reflectionPoint.anchorY = collisionY;
                    drawRay(canvas, reflectionPoint, length, reflectAngle, tableOuterRect, 3);
                }
            }
        }
    }

    /**
     * Draws from the point length along the ray out to 200 times that distance, far past the
     * table. Example: length 50 at angle 0 runs from x + 50 to x + 10000.
     */
    public final void drawSegment(Canvas canvas, AnchorPosition start, float length, float angle) {
        float offsetY = (float) (length * Math.abs(Math.sin(angle * Math.PI / 180)));
        float offsetX = (float) (length * Math.abs(Math.cos(angle * Math.PI / 180)));
        int extent = 200;
        if (angle >= 0.0f && angle < 90.0f) {
            canvas.drawLine(start.anchorX + offsetX, start.anchorY + offsetY, start.anchorX + extent * offsetX, start.anchorY + extent * offsetY, linePaint);
        } else if (angle >= 90.0f && angle < 180.0f) {
            canvas.drawLine(start.anchorX - offsetX, start.anchorY + offsetY, start.anchorX - extent * offsetX, start.anchorY + extent * offsetY, linePaint);
        } else if (angle >= 180.0f && angle < 270.0f) {
            canvas.drawLine(start.anchorX - offsetX, start.anchorY - offsetY, start.anchorX - extent * offsetX, start.anchorY - extent * offsetY, linePaint);
        } else if (angle >= 270.0f && angle < 360.0f) {
            canvas.drawLine(start.anchorX + offsetX, start.anchorY - offsetY, start.anchorX + extent * offsetX, start.anchorY - extent * offsetY, linePaint);
        }
    }

    public final boolean isInside(float x, float y, Rect bounds) {
        return x >= bounds.left && x <= bounds.right && y >= bounds.top && y <= bounds.bottom;
    }

    public int cushionTopY;
    public int cushionBottomY;
    public int cushionLeftX;
    public int cushionRightX;
    public int knuckleLeftX;
    public int knuckleRightX;

    /**
     * True only for a hit in a pocket zone: on the left or right side above cushionTopY or below
     * cushionBottomY, or on the top or bottom left of cushionLeftX, right of cushionRightX or
     * strictly between the knuckle limits. Sides are matched exactly against the bounds passed in,
     * while the limits come from tableOuterRect. Example: x 1748 with y 300 on the inner rectangle
     * is a corner hit because 300 < 310.
     */
    public final boolean isOnCushion(int x, int y, Rect bounds) {
        if (x == bounds.right || x == bounds.left) {
            if (y < cushionTopY || y > cushionBottomY) {
                return true;
            }
        } else if ((y == bounds.top || y == bounds.bottom) && (x < cushionLeftX || x > cushionRightX || (x > knuckleLeftX && x < knuckleRightX))) {
            return true;
        }
        return false;
    }
}
