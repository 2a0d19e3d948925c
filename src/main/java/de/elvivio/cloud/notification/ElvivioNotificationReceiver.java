package de.elvivio.cloud.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.elvivio.cloud.push.ElvivioNotification;
import de.elvivio.json.JsonUtils;

public abstract class ElvivioNotificationReceiver extends BroadcastReceiver {

    /**
     * {@link Intent} Action for push data intent. For internal use.
     */
    public final static String ACTION_PUSH_RECEIVE = "de.elvivio.cloud.push.intent.RECEIVE";

    /**
     * {@link Intent} extra name for push data the app receives. For internal use.
     */
    public final static String KEY_PUSH_DATA = "de.elvivio.cloud.push.Data";

    /**
     * Null until the first onReceive call; subclasses may only use getContext during
     * handleNotification.
     */
    private Context context;

    protected Context getContext() {
        return context;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Stored before handleNotification so getContext works there.
        this.context = context;

        // Broadcasts with any other action are ignored. Push data that cannot be parsed into an
        // ElvivioNotification is dropped without a callback.
        if (ACTION_PUSH_RECEIVE.equals(intent.getAction())) {
            ElvivioNotification notification = JsonUtils.readFromContent(intent.getStringExtra(KEY_PUSH_DATA), ElvivioNotification.class);

            if (notification != null) {
                handleNotification(notification);
            }

        }
    }

    /**
     * Called only with a non-null parsed notification for the push receive action.
     */
    abstract protected void handleNotification(ElvivioNotification pushData);
}
