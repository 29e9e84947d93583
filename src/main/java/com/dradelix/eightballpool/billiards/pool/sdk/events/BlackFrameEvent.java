/*
 * Carries one detected table frame rectangle as an event, in a public field that callers set
 * directly, with a getter and toString for reading it back.
 */
package com.dradelix.eightballpool.billiards.pool.sdk.events;

import android.graphics.Rect;

/**
 * The table's black frame found in one scene, in frame pixels.
 */
public class BlackFrameEvent extends BaseTaskEvent {

    /**
     * Null until assigned, and toString then prints null.
     */
    public Rect coordinate;

    public Rect getCoordinate() {
        return coordinate;
    }

    @Override
    public String toString() {
        return "BlackFrameEvent{" +
                "coordinate=" + coordinate +
                '}';
    }
}
