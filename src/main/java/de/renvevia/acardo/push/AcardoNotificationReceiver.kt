/*
 * Turns an incoming push into a system notification. It records that the push arrived and routes a
 * tap through a deep-link intent, which is wrapped for tracking when the push has an id.
 * Everything is set up synchronously. A coroutine then waits for the two image loads in turn and
 * builds and posts the notification only after both finish.
 */
package de.renvevia.acardo.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build

import androidx.core.app.NotificationCompat

import de.elvivio.cloud.notification.NotificationTrackingActivity
import de.elvivio.cloud.notification.SimpleNotificationReceiver
import de.elvivio.cloud.push.ElvivioNotification
import de.elvivio.image.ImageTask
import de.elvivio.image.ImageUrlTask
import de.elvivio.image.SimpleImageTarget
import de.renvevia.acardo.deeplink.DeepLinkActivity
import de.renvevia.android.R

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AcardoNotificationReceiver : SimpleNotificationReceiver() {

    override fun handleNotification(notification: ElvivioNotification) {
        val bigIconUrl: String? = notification.dataMap["imageSmall"] as? String
        val bigImageUrl: String? = notification.dataMap["imageLarge"] as? String
        val notificationId = notification.id
        // The same id later decides whether the tap intent is wrapped for tracking.
        if (notificationId != null) {
            trackNotificationReceived(notificationId)
        }

        val notificationManager = context
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels exist only from API 26 on. Creating a channel again with an
        // existing id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(createChannel())
        }
        var intent = DeepLinkActivity.createIntentFromPush(context, notification.link)
        // The and-inv clears only FLAG_ACTIVITY_NEW_TASK and keeps every other flag that the
        // deep-link intent set.
        intent.flags =
                intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK.inv()
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        if (notificationId != null) {
            intent = NotificationTrackingActivity.createWrappedIntent(context, intent, notificationId)
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means that each push updates the extras of the
        // same pending intent. FLAG_ONE_SHOT lets that intent be sent only once.
        val pendingIntent = PendingIntent.getActivity(
                context, 0,
                intent,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val builder = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(getSmallIcon(notification))
                .setColor(context.resources.getColor(R.color.blue_01))
                .setContentTitle(getContentTitle(notification))
                .setContentText(getContentText(notification))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)

        // A null image leaves that part of the builder unchanged. A slow image delays the whole
        // notification.
        CoroutineScope(Dispatchers.Default).launch {
            loadImageFromUrl(bigIconUrl)?.let {
                builder.setLargeIcon(it)
            }

            loadImageFromUrl(bigImageUrl)?.let {
                builder.setStyle(
                        NotificationCompat
                                .BigPictureStyle()
                                .bigPicture(it)
                                .bigLargeIcon(null as Bitmap?)
                )
            }

            getSound(notification)?.let {
                builder.setSound(it)
            }
            // Because the id is always 0, each push replaces the notification posted before it.
            notificationManager.notify(0 /* ID of notification */, builder.build())
        }
    }

    private suspend fun loadImageFromUrl(url: String?): Bitmap? {
        // Turns the image callback into a suspend call. A null url is passed on as an empty
        // string.
        return suspendCoroutine { continuation ->
            ImageUrlTask(object : SimpleImageTarget() {
                override fun handleImageBitmap(bitmap: Bitmap?) {
                    continuation.resume(bitmap)
                }
            }, url ?: "").setCacheReadPolicy(ImageTask.CacheReadPolicy.PREFER_CACHE).run()
        }
    }

    private fun createChannel(): NotificationChannel {
        // create android channel
        val androidChannel = NotificationChannel(
            channelId,
            "Task",
            NotificationManager.IMPORTANCE_DEFAULT
        )
        androidChannel.description = "Task Channel"
        return androidChannel
    }

    override fun getSmallIcon(notification: ElvivioNotification): Int {
        return R.drawable.ic_renvevia
    }

}
