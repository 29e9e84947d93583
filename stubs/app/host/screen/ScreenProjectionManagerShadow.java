// Plain stand-in for the device's screen (MediaProjection, its virtual display and ImageReader)
// under the Robolectric host.
package app.host.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Hands out a projection for any granted capture result. There is no system projection service
 * on the host, so the projection gets an inert token and ScreenProjectionShadow plays its part.
 */
@Implements(MediaProjectionManager.class)
public class ScreenProjectionManagerShadow {

    @RealObject
    private MediaProjectionManager realManager;

    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        if (resultCode != Activity.RESULT_OK || resultData == null) {
            return null;
        }
        Context context = ReflectionHelpers.getField(realManager, "mContext");
        // The token is a proxy whose calls do nothing and return defaults. A device's manager
        // instead gets the projection's token from the system service.
        return new MediaProjection(context, ReflectionHelpers.createNullProxy(IMediaProjection.class));
    }
}
