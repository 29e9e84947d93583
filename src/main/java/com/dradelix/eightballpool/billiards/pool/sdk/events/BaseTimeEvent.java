/*
 * Holds four long timestamps for an event, each a public field with a plain getter and setter.
 * Nothing checks their order or units, and any field never set reads as zero.
 */
package com.dradelix.eightballpool.billiards.pool.sdk.events;

public class BaseTimeEvent {
    public long javaInTime;
    public long javaOutTime;
    public long beginTime;
    public long endTime;

    public long getJavaInTime() {
        return javaInTime;
    }

    public long getJavaOutTime() {
        return javaOutTime;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setJavaInTime(long javaInTime) {
        this.javaInTime = javaInTime;
    }

    public void setJavaOutTime(long javaOutTime) {
        this.javaOutTime = javaOutTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
