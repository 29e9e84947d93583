// Plain stand-in for the device's screen (MediaProjection, its virtual display and ImageReader)
// under the Robolectric host.
package app.host.screen;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Image;
import android.media.ImageReader;
import android.os.SystemClock;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Replaces the host's ImageReader shadows. Once a projection's virtual display is created on the
 * reader's surface, each acquireLatestImage() reads the PNG named by the system property
 * {@value #FRAME_PROPERTY} afresh and hands it out as one plane of 4-byte pixels whose rows are
 * padded by {@value #ROW_PADDING} bytes.
 */
@Implements(ImageReader.class)
public class ScreenImageReaderShadow {

    public static final String FRAME_PROPERTY = "screen.frame.png";
    public static final int ROW_PADDING = 64;
    private static final int PIXEL_STRIDE = 4;

    @RealObject
    private ImageReader realReader;

    private final List<ScreenImage> acquired = new ArrayList<>();
    private ScreenProjectionShadow projection;
    private boolean closed;

    @Implementation
    protected Surface nativeGetSurface() {
        return new ReaderSurface(this);
    }

    @Implementation
    protected void nativeClose() {
        List<ScreenImage> open;
        synchronized (this) {
            closed = true;
            open = new ArrayList<>(acquired);
        }
        for (ScreenImage image : open) {
            image.close();
        }
    }

    @Implementation
    protected synchronized Image acquireLatestImage() {
        // Null here comes only from a missing projection, stop(), close() or a missing frame file.
        // Otherwise every call hands out a new frame, whereas a device reader returns null when
        // nothing new has arrived since the last acquire.
        if (closed || projection == null || projection.isStopped()) {
            return null;
        }
        if (acquired.size() >= realReader.getMaxImages()) {
            throw new IllegalStateException(String.format(
                    "maxImages (%d) has already been acquired, call #close before acquiring more.",
                    realReader.getMaxImages()));
        }
        BufferedImage frame = readFrame();
        if (frame == null) {
            return null;
        }
        int width = realReader.getWidth();
        int height = realReader.getHeight();
        int rowStride = width * PIXEL_STRIDE + ROW_PADDING;
        // The timestamp is the uptime clock in nanoseconds at the moment of acquiring, not the
        // time a producer drew the frame as on a device.
        ScreenImage image = new ScreenImage(this, realReader.getImageFormat(), width, height,
                SystemClock.uptimeMillis() * 1_000_000L, PIXEL_STRIDE, rowStride,
                toPixels(frame, width, height, rowStride));
        acquired.add(image);
        return image;
    }

    synchronized void connect(ScreenProjectionShadow projection) {
        this.projection = projection;
    }

    synchronized void release(ScreenImage image) {
        acquired.remove(image);
    }

    private static BufferedImage readFrame() {
        String path = System.getProperty(FRAME_PROPERTY);
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            BufferedImage frame = ImageIO.read(file);
            if (frame == null) {
                throw new IllegalStateException("Not a readable image: " + file);
            }
            return frame;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Lays the frame out as premultiplied pixels, as a screen buffer holds them. Only the part
     * that overlaps the reader's size is copied; the rest and the row padding stay zero.
     */
    private static ByteBuffer toPixels(BufferedImage frame, int width, int height, int rowStride) {
        int[] offsets = bitmapChannelOffsets();
        ByteBuffer buffer = ByteBuffer.allocateDirect(rowStride * height).order(ByteOrder.nativeOrder());
        int w = Math.min(width, frame.getWidth());
        int h = Math.min(height, frame.getHeight());
        int[] argb = frame.getRGB(0, 0, w, h, null, 0, w);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int color = argb[y * w + x];
                int a = color >>> 24;
                int at = y * rowStride + x * PIXEL_STRIDE;
                buffer.put(at + offsets[0], (byte) premultiply((color >> 16) & 0xff, a));
                buffer.put(at + offsets[1], (byte) premultiply((color >> 8) & 0xff, a));
                buffer.put(at + offsets[2], (byte) premultiply(color & 0xff, a));
                buffer.put(at + offsets[3], (byte) a);
            }
        }
        return buffer;
    }

    /**
     * Where R, G, B and A sit in one pixel of an ARGB_8888 Bitmap's memory. On a device that is
     * R,G,B,A, the same as the screen's RGBA_8888 buffer, which is why the app can copy the plane
     * straight into a Bitmap. The host's Bitmap keeps its own order (B,G,R,A in native graphics,
     * A,R,G,B in legacy graphics), so the frame is laid out in the order found here.
     */
    private static int[] bitmapChannelOffsets() {
        Bitmap probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        probe.setPixel(0, 0, Color.argb(0xff, 0x11, 0x22, 0x33));
        // Same byte order as the plane's buffer, since legacy graphics copies whole ints.
        ByteBuffer bytes = ByteBuffer.allocate(PIXEL_STRIDE).order(ByteOrder.nativeOrder());
        probe.copyPixelsToBuffer(bytes);
        probe.recycle();
        int[] offsets = new int[PIXEL_STRIDE];
        for (int i = 0; i < PIXEL_STRIDE; i++) {
            switch (bytes.get(i)) {
                case 0x11:
                    offsets[0] = i;
                    break;
                case 0x22:
                    offsets[1] = i;
                    break;
                case 0x33:
                    offsets[2] = i;
                    break;
                default:
                    offsets[3] = i;
                    break;
            }
        }
        return offsets;
    }

    private static int premultiply(int channel, int alpha) {
        return (channel * alpha + 127) / 255;
    }

    /** The reader's surface; a virtual display created on it feeds this reader. */
    static final class ReaderSurface extends Surface {
        final ScreenImageReaderShadow reader;

        ReaderSurface(ScreenImageReaderShadow reader) {
            this.reader = reader;
        }
    }
}
