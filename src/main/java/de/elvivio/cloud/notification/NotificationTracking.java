package de.elvivio.cloud.notification;

/**
 * Job input for the tracking worker: which notification and which event to report.
 */
public class NotificationTracking {

    /**
     * Possible notification tracking events.
     */
    public enum Event {
        /**
         * User received first the notification.
         */
        RECEIVED,
        /**
         * User opened the notification.
         */
        OPENED
    }

    public final String notificationId;
    public final Event event;

    /**
     * Package-private, so tracking entries are only created by the receivers and activity in this
     * package.
     */
    NotificationTracking(String notificationId, Event event) {
        this.notificationId = notificationId;
        this.event = event;
    }

}
