/*
 * Fills BaseNotificationReceiver's hooks with defaults: the notification's own title and body, the
 * app's launch intent, the app icon, the default notification sound and a fixed channel id.
 */
package de.elvivio.cloud.notification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;

import de.elvivio.cloud.push.ElvivioNotification;

public class SimpleNotificationReceiver extends BaseNotificationReceiver {
	
    @Override
    protected String getContentTitle(ElvivioNotification notification) {
        return notification.getTitle();
    }

    @Override
    protected String getContentText(ElvivioNotification notification) {
        return notification.getBody();
    }

    @Override
    protected Intent getContentIntent(ElvivioNotification notification) {
        Context applicationContext = getContext().getApplicationContext();
        String packageName = applicationContext.getPackageName();

        // Returns the launch intent of this app's package, so a tap opens the app's entry
        // activity; the base class then changes its flags and may wrap it for tracking.
        return getContext().getPackageManager().getLaunchIntentForPackage(packageName);
    }

    @Override
    protected int getSmallIcon(ElvivioNotification notification) {
        Context applicationContext = getContext().getApplicationContext();
        String packageName = applicationContext.getPackageName();

        PackageManager packageManager = getContext().getPackageManager();

        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            return applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to a platform chat icon when the package's info cannot be looked up.
            return android.R.drawable.stat_notify_chat;
        }
    }

    @Override
    protected Uri getSound(ElvivioNotification notification) {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    @Override
    protected String getChannelId() {
        // A fixed id puts every notification on one channel, which the base class creates on
        // Android O and later.
        return "default";
    }
}
