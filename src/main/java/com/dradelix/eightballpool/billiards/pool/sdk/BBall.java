package com.dradelix.eightballpool.billiards.pool.sdk;

import androidx.annotation.Keep;

import com.dradelix.eightballpool.billiards.pool.sdk.events.BallsInfoEvent;
import com.dradelix.eightballpool.billiards.pool.sdk.events.BlackFrameEvent;

@Keep
public class BBall {
    static {
        System.loadLibrary("bball");
    }

    // 初始化
    public static native int nInit(Object initParams);
    // 算法 入队列
    public static native int nEnqueueScene(Object titanScene);

    // native方法声明
    public static native Object nDetectBlackFrame(String titanScene);
    public static native Object nLengthenLine(String ballScene);

    public static native void removeBlackFrame(String sceneName);
    public static native void releaseModel(String sceneName);
    public static native void releaseScene(String sceneName);

    public static BlackFrameEvent detectBlackFrame(String sceneName)
    {
        return (BlackFrameEvent) nDetectBlackFrame(sceneName);
    }

    public static int enqueueScene(TitanScene titanScene)
    {
        return nEnqueueScene(titanScene);
    }

    public static BallsInfoEvent lengthenLine(String sceneName)
    {
        return (BallsInfoEvent) nLengthenLine(sceneName);
    }

}
