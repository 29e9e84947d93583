package app.capture;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dradelix.eightballpool.billiards.pool.AssistantApplication;

import app.core.AnchorPrefs;
import app.state.GameState;
import device.util.DeviceInfo;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Works on the looper it is given. Message 101 grabs a frame every 150 ms and re-posts itself;
 * message 102 ends that loop and stops the projection.
 */
public class CaptureHandler extends Handler {
    public static final String TAG = CaptureHandler.class.getSimpleName();

    public GameState state;
    public AtomicBoolean capturing = new AtomicBoolean(false);

    public MediaProjection projection;
    public ImageReader imageReader;
    public FrameListener listener;

    public int screenWidth;
    public int screenHeight;

    public Bitmap bitmap;

    public CaptureHandler(Looper looper, FrameListener listener) {
        super(looper);

        this.listener = listener;
        screenHeight = AnchorPrefs.getScreenHeight(AssistantApplication.instance);
        screenWidth = AnchorPrefs.getScreenWidth(AssistantApplication.instance);
        // XOR swap so that screenWidth is always the longer side, whatever orientation the stored
        // values were taken in.
        if (screenWidth < screenHeight) {
            screenWidth ^= screenHeight;
            screenHeight ^= screenWidth;
            screenWidth ^= screenHeight;
        }
        state = AssistantApplication.instance.getState();
    }

    public void stopCapture() {
        // compareAndSet lets only the first call after capturing was set true post message 102;
        // repeat calls do nothing.
        if (capturing.compareAndSet(true, false)) {
            Message msg = this.obtainMessage();
            msg.what = 102;
            msg.sendToTarget();
        }
    }

    public int rotation;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 101: {
                // Falls back to the last stored rotation when DeviceInfo throws.
                int orientation = rotation;
                try {
                    orientation = DeviceInfo.getDisplayRotation(AssistantApplication.instance);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                state.setOrientation(orientation);

                Image image = null;
                if (imageReader != null) {
                    try {
                        // acquireLatestImage drops any older queued frames. Closing the image
                        // afterwards hands its buffer back to the reader.
                        image = imageReader.acquireLatestImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (image != null) {
                        processImage(image);
                        image.close();
                    }
                }
                // Re-armed even when no image was ready, so the loop ends only through
                // removeMessages in case 102.
                msg.getTarget().sendEmptyMessageDelayed(101, 150);
                break;
            }
            case 102: {
                // Dropping pending 101 messages is what ends the poll loop.
                removeMessages(101);
                if (projection != null) {
                    try {
                        projection.stop();
                        projection = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
        super.handleMessage(msg);
    }

    /**
     * synchronized because the reused bitmap field is shared between calls.
     */
    public final synchronized void processImage(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();

        Image.Plane[] planes = image.getPlanes();
        ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        // Rows can be wider than the image. Example: width 1080, pixelStride 4 and rowStride 4352
        // give rowPadding 32 and a padded width of 1088.
        int rowPadding = rowStride - pixelStride * width;

        if (listener != null) {
            int paddedWidth = width + rowPadding / pixelStride;
            // The bitmap is reused while its size still matches the padded frame.
            if (bitmap == null || paddedWidth != bitmap.getWidth() || height != bitmap.getHeight()) {
                bitmap = Bitmap.createBitmap(paddedWidth, height, Bitmap.Config.ARGB_8888);
            }

            // copyPixelsFromBuffer reads from the buffer's current position, so the buffer is
            // rewound first.
            buffer.rewind();
            bitmap.copyPixelsFromBuffer(buffer);
            buffer.position(0);

            // onFrame always receives 0 here. Either the padding columns were cropped off, or
            // there were none.
            int framePadding = 0;
            Bitmap frame = bitmap;
            if (paddedWidth - width != 0) {
                // crop away the row padding pixels
                frame = Bitmap.createBitmap(bitmap, 0, 0, width, height);
            } else {
                framePadding = paddedWidth - width;
            }
            listener.onFrame(frame, framePadding);
        }
    }

    public interface FrameListener {
        void onFrame(Bitmap bitmap, int rowPadding);
    }

}
