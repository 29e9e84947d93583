package com.dradelix.eightballpool.billiards.pool.sdk;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public class TitanScene {
    public static final int FORMAT_RGBA    = 1;
    public static final int FORMAT_BGR     = 2;

    public static final int IMAGE_MODE_BITMAP      = 0;
    public static final int IMAGE_MODE_BYTE_BUFFER = 1;

    public ByteBuffer byteBuffer;
    public int width;
    public int height;
    public int format;
    public int rotation;
    public String identity;
    public String name;

    public int widthGap = 0;
    public AtomicInteger taskCount = new AtomicInteger(0);

    public int sceneCount = 0;


    public int imageMode = IMAGE_MODE_BITMAP;
    public int captureMode = 0;

    public boolean needResize = false;

    public Bitmap bitmap;

    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isNeedResize() {
        return needResize;
    }

    public void setNeedResize(boolean needResize) {
        this.needResize = needResize;
    }

    public ByteBuffer getByteBuffer() {
        return byteBuffer;
    }

    public void setByteBuffer(ByteBuffer byteBuffer) {
        this.byteBuffer = byteBuffer;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public int getWidthGap() {
        return widthGap;
    }

    public void setWidthGap(int widthGap) {
        this.widthGap = widthGap;
    }

    public String getIdentity() {
            return identity;
        }

    public void setIdentity(String identity) {
            this.identity = identity;
        }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getImageMode() {
        return imageMode;
    }

    public void setImageMode(int imageMode) {
        this.imageMode = imageMode;
    }

    public int getCaptureMode() {
        return captureMode;
    }

    public void setCaptureMode(int captureMode) {
        this.captureMode = captureMode;
    }

    public void setName(String sceneName) {
        this.name = sceneName;
    }

    public String getName()
    {
        return this.name;
    }
}
