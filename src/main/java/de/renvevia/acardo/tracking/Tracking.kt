/*
 * Keeps the user's consent per tracking service and applies it to the analytics SDKs. Three
 * PrivacyService objects hold the switches, and descriptions pairs each of them with a display
 * label. The FacebookTracking class reads the Facebook switch before it logs, and a change to the
 * AcardoTracking switch is reported to the backend. initTracking combines login state with the
 * Facebook switch to configure the Facebook SDK, while Firebase Analytics collection is always
 * turned off. The object also supplies the last known network location.
 */
package de.renvevia.acardo.tracking

import android.content.Context
import android.location.LocationManager
import android.util.Log

import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.google.firebase.analytics.FirebaseAnalytics

import de.elvivio.app.BaseApplication
import de.elvivio.uicomponents.privacy.PrivacyService
import de.elvivio.uicomponents.privacy.PrivacyServiceDescription
import de.elvivio.util.SubsequentActionFilter
import de.renvevia.acardo.api.ApiCalls
import de.renvevia.acardo.model.LatLngLocation
import de.renvevia.acardo.model.StrategyType

object Tracking {

    private const val KEY_GA_TRACKING = "GoogleAnalytics"
    private const val KEY_FACEBOOK_TRACKING = "FacebookTracking"
    private const val KEY_ACARDO_TRACKING = "AcardoTracking"

    /**
     * Changes of the AcardoTracking switch go through this filter, created with the EXECUTE_LATEST
     * strategy, instead of calling the API directly.
     */
    private val actionFilter: SubsequentActionFilter =
        SubsequentActionFilter(SubsequentActionFilter.Strategy.EXECUTE_LATEST)

    var trackingStrategy: StrategyType = StrategyType.FALLBACK

    @JvmStatic
    val GoogleAnalyticsTracking = PrivacyService(KEY_GA_TRACKING)
    @JvmStatic
    val FacebookTracking = PrivacyService(KEY_FACEBOOK_TRACKING)
    @JvmStatic
    val AcardoTracking = PrivacyService(KEY_ACARDO_TRACKING).apply {
        listener = object : PrivacyService.PrivacyServiceListener {
            override fun onEnabledChanged(newValue: Boolean) {
                // Sends newValue to the backend; the result callback ignores all three of its
                // arguments.
                actionFilter.submit {
                    // call API...
                    ApiCalls().enableTracking(newValue) { _, _, _ -> }
                }
            }
        }
    }

    @JvmStatic
    val descriptions = arrayOf(
        PrivacyServiceDescription(GoogleAnalyticsTracking, "Google Analytics"),
        PrivacyServiceDescription(FacebookTracking, "Facebook Tracking"),
        PrivacyServiceDescription(AcardoTracking, "Sampleco")
    )

    @JvmStatic
    fun initTracking() {
        // Login state is read at call time, so the SDK settings only change when this is called
        // again.
        enableEffectiveTracking(ApiCalls.isLoggedIn())
    }

    private fun enableEffectiveTracking(enable: Boolean) {
        // Firebase Analytics collection is switched off on every call, whatever the login state or
        // the switches.
        FirebaseAnalytics.getInstance(BaseApplication.getInstance())
            .setAnalyticsCollectionEnabled(false)
        // Inside this object, FacebookTracking names the PrivacyService property, not the class of
        // the same name.
        val isLoggedInAndFacebookEnabled = enable && FacebookTracking.isEnabled
        FacebookSdk.setIsDebugEnabled(false)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        // Auto logging, auto init and advertiser ID collection all follow one flag, and they are
        // set before fullyInitialize runs.
        FacebookSdk.setAutoLogAppEventsEnabled(isLoggedInAndFacebookEnabled)
        FacebookSdk.setAutoInitEnabled(isLoggedInAndFacebookEnabled)
        FacebookSdk.setAdvertiserIDCollectionEnabled(isLoggedInAndFacebookEnabled)
        if (isLoggedInAndFacebookEnabled) FacebookSdk.fullyInitialize()
    }

    @JvmStatic
    fun getLastKnownTrackingLocation(context: Context = BaseApplication.getInstance()): LatLngLocation? {
        // Returns null when no LocationManager is available or the network provider has no cached
        // fix; no new location is requested.
        return try {
            val location = (context
                .getSystemService(Context.LOCATION_SERVICE) as? LocationManager)
                ?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            if (location != null) LatLngLocation(location) else null
        } catch (e: SecurityException) {
            Log.e("getLastKnownLocation :", e.message.toString())
            LatLngLocation(51.4908395, 7.5060486)
        }
        catch (e : java.lang.IllegalArgumentException){
            Log.e("getLastKnownLocation :", e.message.toString())
            LatLngLocation(51.4908395, 7.5060486)
        }
    }


}
