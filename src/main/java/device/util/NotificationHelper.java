/*
 * Builds the notification shown by the game service, using the application context held by
 * AssistantApplication. On Android O and later, a low-importance channel is created first and the
 * builder is bound to it. Older versions use the builder without a channel. The notification
 * manager lookup is shared with channel creation.
 */
package device.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.dradelix.eightballpool.billiards.pool.AssistantApplication;
import com.dradelix.eightballpool.billiards.pool.R;

public class NotificationHelper {

    /**
     * The same id is used to create the channel and to bind the builder, so the notification
     * always lands on the channel just made.
     */
    public static final String CHANNEL_ID = "service_notify";

    public static NotificationManager getNotificationManager() {
        return (NotificationManager) AssistantApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The game service's notification, on the "service_notify" channel. */
    public static Notification buildNotification(String title, String text) {
        Context context = AssistantApplication.appContext;
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not fail and only updates its name, so
            // this can run for every notification; the title doubles as the channel's visible
            // name.
            getNotificationManager().createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ball_icon)
                .build();
    }
}
