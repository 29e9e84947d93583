/*
 * Carries one batch of scene measurements in public fields: a scene category, two points, three
 * angles, two lengths, a rectangle and a flag, plus the scene identity and four timestamps it
 * inherits. There are no setters, so a producer fills the fields directly, and readers use the
 * getters or toString.
 */
package com.dradelix.eightballpool.billiards.pool.sdk.events;

import android.graphics.Point;
import android.graphics.Rect;

public class BallsInfoEvent extends BaseTaskEvent {

    public int scene_category;
    public Point white_ball;
    public Point white_circle;
    public float shortline_angle1;
    public float shortline_angle2;
    public float line_angle;
    public int shortline1_len;
    public int shortline2_len;
    public Rect roi;

    /**
     * Unlike the other getters this one sits above its field, which reads false until something
     * writes it.
     */
    public boolean getWhiteCircleCloseEdge() {
        return white_circle_close_edge;
    }

    public boolean white_circle_close_edge;

    public BallsInfoEvent() {
        // default constructor
    }

    public int getSceneCategory() {
        return scene_category;
    }

    public Point getWhiteBall() {
        return white_ball;

    }

    public Point getWhiteCircle() {
        return white_circle;

    }

    public float getShortlineAngle1() {
        return shortline_angle1;
    }

    public float getShortlineAngle2() {
        return shortline_angle2;
    }

    public float getLineAngle() {
        return line_angle;
    }

    /**
     * Widens the int length to float, so a stored 42 comes back as 42.0; the second length getter
     * does the same.
     */
    public float getShortlineLen1() {
        return shortline1_len;
    }


    public float getShortlineLen2() {
        return shortline2_len;
    }

    public Rect getRoi() {
        return roi;
    }

    @Override
    public String toString() {
        // Prints every field, so a point or rectangle that was never set shows as "null".
        return "BallsInfoEvent{" +
                "scene_category=" + scene_category +
                ", white_ball=" + white_ball +
                ", white_circle=" + white_circle +
                ", shortline_angle1=" + shortline_angle1 +
                ", shortline_angle2=" + shortline_angle2 +
                ", line_angle=" + line_angle +
                ", shortline1_len=" + shortline1_len +
                ", shortline2_len=" + shortline2_len +
                ", roi=" + roi +
                ", white_circle_close_edge=" + white_circle_close_edge +
                '}';
    }
}
