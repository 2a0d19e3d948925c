/*
 * Turns a notification URI or the launching intent's data into a target screen, starts it, and
 * then finishes itself. Logged-in users get an intent resolved by DeepLinking. Everyone else is
 * sent to onboarding. If the push-click flag is set, a tracking event is sent and both push extras
 * are removed before the launch.
 */
package de.renvevia.acardo.deeplink

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Log

import de.elvivio.app.AppBaseActivity
import de.renvevia.acardo.api.ApiCalls
import de.renvevia.acardo.app.NewOnboardingActivity
import de.renvevia.acardo.model.TrackingEventModel
import de.renvevia.android.R

class DeepLinkActivity : AppBaseActivity() {

    companion object {

        private const val URI_FROM_NOTIFICATION_KEY = "UriFromNotification"

        @JvmStatic
        fun createIntentFromPush(context: Context, uri: Uri?): Intent =
                Intent(context, DeepLinkActivity::class.java).also { intent ->
                    intent.putExtra(URI_FROM_NOTIFICATION_KEY, uri ?: Uri.parse(""))
                }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val uriFromPush = intent.getParcelableExtra<Parcelable>(URI_FROM_NOTIFICATION_KEY) as? Uri
        val startIntent = when {
            ApiCalls.isLoggedIn() -> {
                // Intents not built by createIntentFromPush carry no such extra, so the URI comes
                // from the launch data string instead.
                val uri = uriFromPush ?: Uri.parse(intent.dataString)
                DeepLinking.getIntentFromUri(this, uri)
            }
            else -> Intent(this, NewOnboardingActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            }
        }
        if (intent.hasExtra(getString(R.string.push_clicked_intent)) && intent.getBooleanExtra(getString(R.string.push_clicked_intent), false)) {
            val trackingEventName = intent.getSerializableExtra(getString(R.string.push_clicked_tracking)) as TrackingEventModel

            trackDealPreview(trackingEventName)
            // Clearing both extras means a later read of this same intent no longer sees the push
            // click.
            intent.removeExtra(getString(R.string.push_clicked_intent))
            intent.removeExtra(getString(R.string.push_clicked_tracking))
        }

        // A null result, meaning no parser matched, launches nothing, but the activity still
        // finishes.
        startIntent?.let(this::startActivity)
        finish()
    }

    private fun trackDealPreview(eventNameObject : TrackingEventModel) {
        ApiCalls().sendTrackingEvent(eventNameObject) { code, response, throwable ->
            response?.let { response ->
                Log.i("sendTrackingEvent: ", response.status.toString())
            }
            throwable?.let { throwable ->
                Log.e("sendTrackingEvent", throwable.message.toString())
            }
        }
    }
}
