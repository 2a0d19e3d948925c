/*
 * Wraps a notification's target intent in an intent to this activity, so a tap first queues an
 * OPENED tracking job for the notification id, then starts the target and closes.
 * BaseNotificationReceiver takes this route only when the notification has an id.
 */
package de.elvivio.cloud.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class NotificationTrackingActivity extends Activity {

    private static final String EXTRA_NOTIFICATION_ID = "NotificationId";
    private static final String EXTRA_TARGET_INTENT = "TargetIntent";

    public static Intent createWrappedIntent(Context packageContext, Intent targetIntent, String notificationId) {
        Intent result = new Intent(packageContext, NotificationTrackingActivity.class);
        result.putExtra(EXTRA_TARGET_INTENT, targetIntent);
        result.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        // Puts back the new-task flag that BaseNotificationReceiver cleared, so only the wrapped
        // route starts the target as a new task.
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            String notificationId = intent.getStringExtra(EXTRA_NOTIFICATION_ID);
            if (notificationId != null) {
                BaseNotificationReceiver.trackNotificationOpened(notificationId);
            }
            Intent targetIntent = intent.getParcelableExtra(EXTRA_TARGET_INTENT);
            if (targetIntent != null) {
                startActivity(targetIntent);
            }
        }
        // Finishes even when extras are missing, so this proxy never stays on screen.
        finish();
    }
}
