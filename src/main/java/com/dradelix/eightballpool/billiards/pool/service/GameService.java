/*
 * Runs screen capture in a background service and feeds the captured frames to the game logic.
 * onCreate starts a handler thread, builds a CaptureHandler on its looper with this service as
 * frame listener, turns the stored permission intent into a MediaProjection, mirrors the screen
 * into an ImageReader and then posts the first capture message. Frames come back through onFrame
 * and go to GameLogicCenter. An intent with action "action_stop" tears everything down and ends
 * the process, while onDestroy stops capture and the thread.
 */
package com.dradelix.eightballpool.billiards.pool.service;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import app.capture.CaptureHandler;
import app.capture.ProjectionCallback;
import app.logic.GameLogicCenter;
import device.util.NotificationHelper;
import app.permission.IntentHolder;

import com.dradelix.eightballpool.billiards.pool.AssistantApplication;
import com.dradelix.eightballpool.billiards.pool.R;

public class GameService extends Service implements CaptureHandler.FrameListener {
    public HandlerThread coreThread;
    public CaptureHandler mirrorCore;
    public Notification notification;

    /**
     * The intent has no action, so onStartCommand only passes it on to the superclass.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, GameService.class);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        coreThread = new HandlerThread("Game_Core_Thread");
        coreThread.start();
        mirrorCore = new CaptureHandler(coreThread.getLooper(), this);
        // Obtain the screen projection from the stored permission result
        if (mirrorCore.projection == null) {
            try {
                // On failure the projection stays null and the error is logged below.
                mirrorCore.projection = ((MediaProjectionManager) AssistantApplication.appContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                        .getMediaProjection(Activity.RESULT_OK, IntentHolder.INSTANCE.getIntent());
                MediaProjection projection = mirrorCore.projection;
                if (projection != null) {
                    // A null handler makes the callback run on the current thread's looper, which
                    // here is the main thread because onCreate runs there.
                    projection.registerCallback(new ProjectionCallback(mirrorCore), null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mirrorCore.projection == null) {
            Log.e(CaptureHandler.TAG, "NO MediaProjection");
        } else if (mirrorCore.imageReader == null) {
            // Mirror the screen into an ImageReader and start the capture loop once
            mirrorCore.imageReader = ImageReader.newInstance(mirrorCore.screenWidth, mirrorCore.screenHeight, PixelFormat.RGBA_8888, 1);
            // The reader holds at most one image, and its size matches the virtual display created
            // below.
            try {
                Surface surface = mirrorCore.imageReader.getSurface();
                // The display mirrors the screen into the reader's surface.
                mirrorCore.projection.createVirtualDisplay("screen-mirror", mirrorCore.screenWidth, mirrorCore.screenHeight,
                        AssistantApplication.appContext.getResources().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null,
                        null);
                // compareAndSet lets only the caller that flips capturing from false to true post
                // message 101, so the loop is not started twice.
                if (mirrorCore.capturing.compareAndSet(false, true)) {
                    Message message = mirrorCore.obtainMessage();
                    message.what = 101;
                    mirrorCore.sendMessage(message);
                }
            } catch (SecurityException e) {
                // A SecurityException from createVirtualDisplay skips the start message and calls
                // stopCapture instead.
                mirrorCore.stopCapture();
                e.printStackTrace();
            }
        }
        // This runs whether or not capture started, so the detector is initialised even when there
        // is no projection.
        GameLogicCenter.getInstance().initDetector();
    }

    /** A stop by the system or by stopService ends the capture and its thread. */
    @Override
    public void onDestroy() {
        mirrorCore.stopCapture();
        coreThread.quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which a sticky restart can deliver, or an intent with no action is passed
        // straight to the superclass.
        if (intent == null || intent.getAction() == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        if (intent.getAction().equals("action_stop")) {
            try {
                if (notification == null) {
                    notification = NotificationHelper.buildNotification(this.getString(R.string.app_name), getString(R.string.app_name));
                }
                // The notification is built once and reused; a failure here is printed and the
                // shutdown continues.
                startForeground(10001, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mirrorCore != null) {
                mirrorCore.stopCapture();
            }
            // Clears the stored permission intent so its result is not reused after this stop.
            IntentHolder.INSTANCE.intent = null;
            NotificationHelper.getNotificationManager().cancel(10001);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.getNotificationManager().deleteNotificationChannel(NotificationHelper.CHANNEL_ID);
            }
            stopSelf();
            // System.exit ends the process right after stopSelf, so onDestroy may not get to run.
            System.exit(0);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onFrame(Bitmap bitmap, int rowPadding) {
        // Passes each bitmap and its row padding through unchanged; the game logic decides what
        // happens next.
        GameLogicCenter.getInstance().pushFrame(bitmap, rowPadding);
    }
}
