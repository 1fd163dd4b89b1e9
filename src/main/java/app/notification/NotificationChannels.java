package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * The app's notification channels: ids are "<package>_<type>", each with a priority that gives
 * the pre-Oreo notification priority and the channel importance.
 */
public final class NotificationChannels {

    public enum NotificationPriority {
        LOW(NotificationCompat.PRIORITY_LOW, NotificationManager.IMPORTANCE_LOW),
        DEFAULT(NotificationCompat.PRIORITY_DEFAULT, NotificationManager.IMPORTANCE_DEFAULT),
        HIGH(NotificationCompat.PRIORITY_HIGH, NotificationManager.IMPORTANCE_HIGH),
        MAX(NotificationCompat.PRIORITY_MAX, NotificationManager.IMPORTANCE_HIGH);

        private final int priority;
        private final int importance;

        NotificationPriority(int priority, int importance) {
            this.priority = priority;
            this.importance = importance;
        }

        public int getPriority() {
            return priority;
        }

        public int getImportance() {
            return importance;
        }
    }

    public static final class ChannelSpec {
        public final String id;
        public final String label;
        public final NotificationPriority priority;

        public ChannelSpec(String id, String label, NotificationPriority priority) {
            this.id = id;
            this.label = label;
            this.priority = priority;
        }
    }

    /** The widget channel carries the ongoing service notification: no badge for it. */
    public static void configureWidgetChannel(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void cancel(Context context, int id) {
        NotificationManagerCompat.from(context).cancel(id);
    }

    /** Removes the notification shown for one result (its id is the match key's hash). */
    public static void cancelNotification(Context context, int id) {
        NotificationManagerCompat.from(context).cancel(id);
    }
}
