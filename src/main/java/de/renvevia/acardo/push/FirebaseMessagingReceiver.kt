/*
 * Turns Firebase Cloud Messaging data pushes into system notifications and saves each new FCM
 * token in two preference stores. onMessageReceived passes the message to handleNotification. That
 * method picks the target intent (the main activity or a deep-link intent), attaches a serialized
 * push-click tracking event, wraps the intent for notification tracking when the payload has an
 * id, and puts it in a PendingIntent. A background coroutine then loads the small and large images
 * one after the other, finishes the builder and posts. Every post uses channel "default" and
 * notification id 0.
 */
package de.renvevia.acardo.push

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import de.elvivio.app.ApplicationPreferencesStore
import de.elvivio.cloud.notification.NotificationTrackingActivity
import de.elvivio.image.ImageTask
import de.elvivio.image.ImageUrlTask
import de.elvivio.image.SimpleImageTarget
import de.elvivio.preferences.KeyValueStore
import de.elvivio.preferences.PreferencesStore
import de.renvevia.acardo.api.ApiCalls
import de.renvevia.acardo.app.MainActivity
import de.renvevia.acardo.deeplink.DeepLinkActivity
import de.renvevia.acardo.model.DealType
import de.renvevia.acardo.model.EventDeal
import de.renvevia.acardo.model.EventType
import de.renvevia.acardo.model.TrackingEventModel
import de.renvevia.android.R
import java.io.Serializable
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FirebaseMessagingReceiver : FirebaseMessagingService() {

    /**
     * Called when message is received.
     *
     * @param message Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        handleNotification(message)
    }

    /**
     * Called if the FCM token is updated or initially generated.
     */

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The token is written under the same key "fcm_token" in both this named store and the
        // application-wide store, so readers of either store get the newest token.
        val keyStore = PreferencesStore(
            applicationContext,
            "ElvivioPush_ParameterStore"
        )
        (keyStore as KeyValueStore).storeData("fcm_token", token)

        // Store token also in ApplicationPrefs
        ApplicationPreferencesStore.getInstance().storeData("fcm_token", token)
    }

    private fun handleNotification(remoteMessage: RemoteMessage) {

        // All fields come from the data map, and each is null when its key is missing from the
        // payload.
        val imageSmall = remoteMessage.data["imageSmall"]
        val imageLarge = remoteMessage.data["imageLarge"]
        val id = remoteMessage.data["id"]
        val deepLink = remoteMessage.data["deep_link"]

        val title = remoteMessage.data["title"]
        val message = remoteMessage.data["body"]

        val notificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from Android O, and a channel must exist before posting to it.
        // Creating it again on every push leaves an existing channel with the same id in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = createChannel()
            notificationManager.createNotificationChannel(channel)
        }

        val intent = Intent(this, MainActivity::class.java)

        var newIntent = intent
        if (!deepLink.isNullOrEmpty()) {
            newIntent = DeepLinkActivity.createIntentFromPush(this, Uri.parse(deepLink))
        }
        // Kotlin's infix and/or share one precedence and bind left to right, so NEW_TASK is
        // cleared first and CLEAR_TOP is added after. For example, flags 0x10000000 (NEW_TASK)
        // become 0x04000000 (CLEAR_TOP).
        newIntent.flags =
            newIntent.flags and Intent.FLAG_ACTIVITY_NEW_TASK.inv() or Intent.FLAG_ACTIVITY_CLEAR_TOP


        // create tracking event which gets fired when a push event is clicked
        val trackingEventModelPush = TrackingEventModel(this)
        trackingEventModelPush.type = EventType.PUSH_CLICKED


        trackingEventModelPush.title = title
        trackingEventModelPush.message = message

        // check if its a deep link if so track deep link details
        // The last path segment must be a numeric deal id. A link with no path segments, or
        // with a non-numeric last segment, is not tracked with deal details.
        val dealId = deepLink?.let { Uri.parse(it).pathSegments.lastOrNull()?.toIntOrNull() }
        if (dealId != null) {
            var eventDeal =
                EventDeal(
                    this,
                    dealId,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    DealType.CASHBACK
                )
            // A parsed event_deal replaces the placeholder entirely, so the id from the link is
            // used only when this key is absent. The next step forces CASHBACK in both cases.
            if (remoteMessage.data["event_deal"] != null) {
                val gson = Gson()
                val eventDealJson = remoteMessage.data["event_deal"] as String
                eventDeal = gson.fromJson(eventDealJson, EventDeal::class.java)
            }

            eventDeal.type = DealType.CASHBACK
            val eventDeals = ArrayList<EventDeal>()
            eventDeals.add(eventDeal)
            trackingEventModelPush.eventDeal = eventDeals
        }

        // put tracking event into intent
        newIntent.putExtra(this.getString(R.string.push_clicked_tracking), trackingEventModelPush as Serializable )
        newIntent.putExtra(this.getString(R.string.push_clicked_intent), true)

        // Wrapping comes after the flags and extras are set, so the wrapped intent keeps them.
        if (id != null) {
            newIntent = NotificationTrackingActivity.createWrappedIntent(
                this,
                newIntent,
                id
            )
        }

        // FLAG_ONE_SHOT lets this PendingIntent fire only once. Every push uses request code 0, so
        // FLAG_UPDATE_CURRENT gives a still pending one this push's target and extras.
        val publicPendingIntent =
            PendingIntent.getActivity(
                applicationContext,
                0,
                newIntent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )

        // The channel id must match the one in createChannel. Before Android O it is ignored.
        val builder = NotificationCompat.Builder(applicationContext, "default")
            .setSmallIcon(getSmallIcon())
            .setColor(applicationContext.resources.getColor(R.color.red_01))
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setContentIntent(
                publicPendingIntent
            )

        // Prevent blocking UI, create new thread to load images
        val coroutineScope = CoroutineScope(Dispatchers.Default)
        // The builder is changed inside this coroutine after handleNotification has returned.
        // notify is reached only after both image callbacks have resumed, so a slow image delays
        // the whole notification.
        coroutineScope.launch {

            val iconBitmap = loadImageFromUrl(imageSmall)
            if (iconBitmap != null) {
                builder.setLargeIcon(iconBitmap)
            }

            val largeBitmap = loadImageFromUrl(imageLarge)
            if (largeBitmap != null) {
                builder.setStyle(
                    NotificationCompat.BigPictureStyle().bigPicture(largeBitmap).bigLargeIcon(null as Bitmap?)
                )
            }

            val notificationSound = getSound()
            if (notificationSound != null) {
                builder.setSound(notificationSound)
            }

            // With a fixed id 0 and no tag, each new push replaces the notification still showing
            // from the previous one.
            notificationManager.notify(0, builder.build())
        }

    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createChannel(): NotificationChannel {
        // The id "default" is what the builder refers to. Name and description are what the user
        // sees in system settings.
        return NotificationChannel(
            "default",
            "Task",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = "Task Channel"
        }
    }

    /**
     * Bridges the callback-based image task to a suspend call. handleImageBitmap must run exactly
     * once per call, because a second resume on the same continuation throws
     * IllegalStateException.
     */
    private suspend fun loadImageFromUrl(url: String?): Bitmap? =
        suspendCoroutine { continuation ->
            val imageTarget = object : SimpleImageTarget() {
                override fun handleImageBitmap(bitmap: Bitmap?) {
                    continuation.resume(bitmap)
                }
            }

            val targetUrl = url ?: ""
            val task =
                ImageUrlTask(imageTarget, targetUrl).setCacheReadPolicy(ImageTask.CacheReadPolicy.PREFER_CACHE)
            task.run()
        }

    /**
     * The notification's sound is set only when this returns a non-null URI.
     */
    private fun getSound(): Uri? = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

    private fun getSmallIcon(): Int = R.drawable.ic_renvevia

    // returns true unless the app process is in the foreground
    private fun isAppInBackground(): Boolean {
        // getMyMemoryState fills the info for this process. Importance levels such as
        // IMPORTANCE_VISIBLE are not FOREGROUND, so they count as background here.
        val runningAppProcessInfo = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(runningAppProcessInfo)
        return runningAppProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }

    // Track deal previews from push itself
    private fun trackDealPreview(trackingEventModel: TrackingEventModel) {
        val apiCalls =
            ApiCalls()
        // The response model is only written to the log. The callback reads neither the error
        // argument nor the first argument.
        apiCalls.sendTrackingEvent(trackingEventModel) { _, responseEventModel, error ->
            Log.i("sendTrackingEvent", responseEventModel.toString())
        }
    }


}
