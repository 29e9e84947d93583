// Plain stand-in for the device's screen (MediaProjection, its virtual display and ImageReader)
// under the Robolectric host.
package app.host.screen;

import android.media.Image;

import java.nio.ByteBuffer;

/** One captured screen frame with a single pixel plane, as ScreenImageReaderShadow hands it out. */
final class ScreenImage extends Image {

    private final ScreenImageReaderShadow reader;
    private final int format;
    private final int width;
    private final int height;
    private final long timestamp;
    private final Plane[] planes;

    ScreenImage(ScreenImageReaderShadow reader, int format, int width, int height, long timestamp,
            int pixelStride, int rowStride, ByteBuffer buffer) {
        this.reader = reader;
        this.format = format;
        this.width = width;
        this.height = height;
        this.timestamp = timestamp;
        this.planes = new Plane[] {new ScreenPlane(pixelStride, rowStride, buffer)};
        mIsImageValid = true;
    }

    @Override
    public int getFormat() {
        throwISEIfImageIsInvalid();
        return format;
    }

    @Override
    public int getWidth() {
        throwISEIfImageIsInvalid();
        return width;
    }

    @Override
    public int getHeight() {
        throwISEIfImageIsInvalid();
        return height;
    }

    @Override
    public long getTimestamp() {
        throwISEIfImageIsInvalid();
        return timestamp;
    }

    @Override
    public int getTransform() {
        throwISEIfImageIsInvalid();
        // Fixed at 0 here, as is the scaling mode below; a device's image reports the values its
        // producer set.
        return 0;
    }

    @Override
    public int getScalingMode() {
        throwISEIfImageIsInvalid();
        return 0;
    }

    @Override
    public Plane[] getPlanes() {
        throwISEIfImageIsInvalid();
        return planes.clone();
    }

    @Override
    public void close() {
        synchronized (this) {
            if (!mIsImageValid) {
                return;
            }
            mIsImageValid = false;
        }
        reader.release(this);
    }

    private final class ScreenPlane extends Plane {
        private final int pixelStride;
        private final int rowStride;
        private final ByteBuffer buffer;

        ScreenPlane(int pixelStride, int rowStride, ByteBuffer buffer) {
            this.pixelStride = pixelStride;
            this.rowStride = rowStride;
            this.buffer = buffer;
        }

        @Override
        public int getRowStride() {
            throwISEIfImageIsInvalid();
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            throwISEIfImageIsInvalid();
            return pixelStride;
        }

        @Override
        public ByteBuffer getBuffer() {
            throwISEIfImageIsInvalid();
            return buffer;
        }
    }
}
