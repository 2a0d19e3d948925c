package de.elvivio.cloud.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import de.elvivio.app.BaseApplication;
import de.elvivio.cloud.push.ElvivioNotification;
import de.elvivio.cloud.push.ElvivioPushTrackNotificationWorker;
import de.elvivio.worker.AsyncWorkerManager;

/**
 * Receiver class for push notification. The method {@link #onReceive} is called
 * when the app detects an incoming push notification. The received
 * data can be accessed by using the String key {@value ElvivioNotificationReceiver#KEY_PUSH_DATA}.
 *
 * <p>To make use of this class it has to be added to the AndroidManifest.xml:</p>
 *
 * <pre>
 * {@code
 *
 * 	<receiver android:name="CLASSNAME">
 * 		<intent-filter>
 * 			<action android:name="de.elvivio.cloud.push.intent.RECEIVE" />
 * 		</intent-filter>
 * 	</receiver>
 *
 * }
 * </pre>
 */
public abstract class BaseNotificationReceiver extends ElvivioNotificationReceiver {

    @Override
    public void handleNotification(ElvivioNotification notification) {

        // build notification
        String notificationId = notification.getId();
        if (notificationId != null) {
            // We need to track the notification and queue the tracking as early as possible,
            // as the broadcast receiver is not guaranteed to live for much time
            trackNotificationReceived(notificationId);
        }

        NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists is allowed and does not reset its
            // importance, so this can run for every notification.
            manager.createNotificationChannel(createChannel());
        }

        // getContentIntent must return a non-null intent, because its flags are changed right
        // away.
        Intent intent = getContentIntent(notification);
        // Drop the new-task flag and bring an existing instance of the target activity to the top
        intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (notificationId != null) {
            // Route through a proxy activity that tracks the opening before starting the target intent
            intent = NotificationTrackingActivity.createWrappedIntent(getContext(), intent, notificationId);
        }

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent contentIntent = PendingIntent.getActivity(getContext(), 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), getChannelId())
                .setSmallIcon(getSmallIcon(notification))
                .setContentTitle(getContentTitle(notification))
                .setContentText(getContentText(notification))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        Uri soundUri = getSound(notification);
        if (soundUri != null) {
            builder.setSound(soundUri);
        }

        // Every notification uses id 0, so a new push replaces the one currently shown instead of
        // adding another.
        manager.notify(0, builder.build());
    }

    /**
     * Only queues a worker job, which keeps the receiver's work short; the HTTP call is made later
     * by ElvivioPushTrackNotificationWorker.
     */
    protected static void trackNotificationReceived(String notificationId) {
        new AsyncWorkerManager<NotificationTracking>(BaseApplication.getInstance()).queueJob(
                "ElvivioPush_trackNotificationReceived",
                new NotificationTracking(notificationId, NotificationTracking.Event.RECEIVED),
                new ElvivioPushTrackNotificationWorker.Helper());
    }

    /**
     * Send push tracking to elvivio backend
     *
     * @param notificationId ID of push notification
     * @see NotificationTracking.Event
     */
    public static void trackNotificationOpened(String notificationId) {

        // Called by NotificationTrackingActivity when the user opens a tracked notification.
        new AsyncWorkerManager<NotificationTracking>(BaseApplication.getInstance()).queueJob(
                "ElvivioPush_trackNotificationOpened",
                new NotificationTracking(notificationId, NotificationTracking.Event.OPENED),
                new ElvivioPushTrackNotificationWorker.Helper());
    }

    /**
     * Name and description are fixed; only the id comes from the subclass through getChannelId.
     */
    private NotificationChannel createChannel() {
        CharSequence name = "Task";
        String description = "Task Channel";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(getChannelId(), name, importance);
        channel.setDescription(description);
        return channel;
    }

    /**
     * From Android O on, any {@link android.app.Notification} (expect for Foreground Service notifications)
     * needs to be associated with a notification channel.
     *
     * @return Channel ID for the notification
     */
    protected abstract String getChannelId();

    /**
     * Get the notification content text from the {@link de.elvivio.cloud.push.ElvivioNotification}
     *
     * @param notification Incoming notification
     * @return Notification body
     */
    abstract protected String getContentText(ElvivioNotification notification);

    /**
     * Get the notification content title from the {@link de.elvivio.cloud.push.ElvivioNotification}
     *
     * @param notification Incoming notification
     * @return Notification title
     */
    abstract protected String getContentTitle(ElvivioNotification notification);

    /**
     * Return the notification's intent in the {@link Intent} with the given data.
     *
     * @param notification Incoming notification
     * @return {@link Intent}
     */
    abstract protected Intent getContentIntent(ElvivioNotification notification);

    /**
     * Give the notification a small icon for your app.
     *
     * @param notification Incoming notification
     * @return Resource id from the drawables for example {@code R.drawable.notification_icon}
     */
    abstract protected int getSmallIcon(ElvivioNotification notification);

    /**
     * Give the notification a sound.
     *
     * @param notification Incoming notification
     * @return Uri to play a notification sound or null for no sound.
     */
    abstract protected Uri getSound(ElvivioNotification notification);

}
