/*
 * Hosts the app's three bottom-navigation screens and runs the start-up checks: consent dialog,
 * deep-link registration, token expiry, push-click tracking, location permission and in-app
 * updates. Screens are kept in a map from menu item id to a fragment created at construction.
 * showFragment adds or shows the chosen fragment and hides the rest, tagging each one by its id.
 * The expired-token check runs only after any deep-link registration answer, and a 401 from it
 * logs out and restarts the app. The location permission answer sets the tracking strategy, and
 * the update listener is kept in fields so onDestroy can unregister it.
 */
package de.renvevia.acardo.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.Window
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import de.elvivio.app.AppBaseActivity
import de.elvivio.events.EventEngine
import de.elvivio.http.HttpResult
import de.elvivio.uicomponents.privacy.PrivacyTrackingConsent
import de.renvevia.acardo.api.ApiCalls
import de.renvevia.acardo.api.ErrorResponse
import de.renvevia.acardo.app.profile.ProfileFragment
import de.renvevia.acardo.app.rating.RatingEvent
import de.renvevia.acardo.app.rating.RatingManager
import de.renvevia.acardo.app.start.StartFragment
import de.renvevia.acardo.model.StrategyType
import de.renvevia.acardo.model.TrackingEventModel
import de.renvevia.acardo.tracking.EventTrackingConstants
import de.renvevia.acardo.tracking.FirebaseTracking
import de.renvevia.acardo.tracking.Tracking
import de.renvevia.android.R
import java.util.HashMap
import de.renvevia.acardo.app.brochures.BrochuresFragment

class MainActivity : AppBaseActivity() {
    /**
     * Keys are bottom-navigation menu ids, and each key as a string also serves as that fragment's
     * tag.
     */
    private val screens: MutableMap<Int, Fragment> = HashMap()

    init {
        screens[R.id.action_profile] = ProfileFragment.createInstance()
        screens[R.id.action_brochure] = BrochuresFragment.createInstance()
        screens[R.id.action_start] = StartFragment.createInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        val nav = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        initNavigation(nav)

        // consent dialog check
        if (EventEngine.fire("SHOULD_SHOW_TRACKING_DIALOG").count() > 1) {
            //show dialog which can be accepted
            val trackingDescriptions = Tracking.descriptions
            // Reached only when firing the event yields more than one result, so one result or
            // none skips the dialog.
            val imprintUrl = getString(R.string.imprint_url)
            val privacyUrl = getString(R.string.privacy_url)
            PrivacyTrackingConsent(this, trackingDescriptions, imprintUrl, privacyUrl).showConsentDialog()
        }

        // Start is shown explicitly because initNavigation sets the selected item before attaching
        // its listener, so no selection callback runs.
        showFragment(R.id.action_start)

        handleIntent(intent)

        // rating
        RatingManager.increaseScoreAndRequestRating(RatingEvent.APP_OPEN, this)

        // check for expired token; with an activation link, once its answer is in (it may set the token)
        if (intent.data == null) this.checkExpiredToken()

        // Push-click tracking needs the boolean flag to be true and a TrackingEventModel stored
        // under the tracking key, which the cast expects whenever the flag is set.
        if (intent.hasExtra(getString(R.string.push_clicked_intent)) && intent.getBooleanExtra(
                getString(
                    R.string.push_clicked_intent
                ), false
            )
        ) {
            val eventDeal: TrackingEventModel =
                intent.getSerializableExtra(getString(R.string.push_clicked_tracking)) as TrackingEventModel
            trackPushClickedEvent(eventDeal)
            // Both extras are removed so later reads of this intent no longer treat it as a push
            // click.
            intent.removeExtra(getString(R.string.push_clicked_intent))
            intent.removeExtra(getString(R.string.push_clicked_tracking))
        }

        // Tracking
        locationPermission()
        // check for new version
        checkNewVersion(this)
    }

    /**
     * called when push is clicked
     */
    private fun trackPushClickedEvent(eventDeal: TrackingEventModel) {
        // The callback ignores success, status and error.
        ApiCalls().sendTrackingEvent(eventDeal) { success, status, err -> }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // A deep link that arrives while the activity exists takes the same registration path as
        // one handled in onCreate.
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        val deepIntent = intent.data

        if (deepIntent != null) {
            Log.d("deep", "deep link received")
            // complete registration
            val token = deepIntent.toString()
            val act = this
            ApiCalls().completeRegistration(token) { statusCode, body, error ->
                if (HttpResult.isStatusOK(statusCode) && body != null) {
                    ApiCalls.setToken(body.token)

                } else {
                    ErrorResponse.showErrorDialog(act.context, error, "completeRegistration")
                }
                // This runs on both success and failure, so the token check always follows the
                // registration answer and sees any newly set token.
                checkExpiredToken()
            }

        }
    }

    private fun showFragment(id: Int) {
        when (id) {
            // Each switch first runs its own side effect: brochures clears
            // BrochuresFragment.trackedBrochures, and the other two log a screen view.
            R.id.action_brochure -> BrochuresFragment.trackedBrochures.clear()
            R.id.action_profile -> FirebaseTracking.getInstance().trackScreen(this, R.string.tracking_screen_profile)
            R.id.action_start -> FirebaseTracking.getInstance().trackScreen(this, R.string.tracking_screen_start)
        }

        for ((key, fragment) in screens) {
            val tag = key.toString()
            // A fragment the manager already holds under this tag, including one restored after
            // recreation, is shown instead of the map's instance being added again.
            val frag = supportFragmentManager.findFragmentByTag(tag)
            if (id == key)
                (frag?.let {
                    supportFragmentManager
                        .beginTransaction()
                        .show(it)
                } ?: run {
                    supportFragmentManager
                        .beginTransaction()
                        .add(R.id.content_frame, fragment, tag)
                }).commit()

            else
                frag?.let {
                    supportFragmentManager
                        .beginTransaction()
                        .hide(it)
                        .commit()
                }
        }
    }

    private fun initNavigation(nav: BottomNavigationView) {
        nav.selectedItemId = R.id.action_start
        nav.setOnNavigationItemSelectedListener { item ->
            if (screens.keys.contains(item.itemId)) {
                showFragment(item.itemId)
                return@setOnNavigationItemSelectedListener true
            }
            false
        }
        // The empty reselect listener makes tapping the current tab do nothing.
        nav.setOnNavigationItemReselectedListener { }
    }


    private fun checkExpiredToken() {
        ApiCalls().getUserData { statusCode, cardPayback, error ->
            if (statusCode == 401) {
                logout()
            }
        }
    }

    private fun logout() {
        logoutAndRestartApp()
    }

    private fun logoutAndRestartApp() {
        ApiCalls.setToken(null)

        // The activity finishes and the launcher activity starts as the root of a fresh task; the
        // !! requires the package to have a launch intent.
        finish()
        val mStartActivity = packageManager.getLaunchIntentForPackage(packageName)
        startActivity(Intent.makeRestartActivityTask(mStartActivity!!.component))
    }

    // Tracking Section

    private fun locationPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The answer arrives in onRequestPermissionsResult under this request code, which then
            // sets the strategy.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                EventTrackingConstants.ACCESS_COARSE_LOCATION
            )
        } else {
            //set Tracking to Strategy Device
            Tracking.trackingStrategy = StrategyType.DEVICE

        }
    }



    // Google update

    private val UPDATED_CHECK_CODE = 5
    /**
     * Set only after a flexible update flow starts, so onDestroy can unregister the listener;
     * otherwise both stay null.
     */
    private var installUpdateManager: AppUpdateManager? = null
    private var installListener: InstallStateUpdatedListener? = null

    override fun onDestroy() {
        // The listener uses this activity to show its snackbar, so it is unregistered before the
        // references are dropped.
        installListener?.let { installUpdateManager?.unregisterListener(it) }
        installListener = null
        installUpdateManager = null
        super.onDestroy()
    }

    private fun checkNewVersion(activity: Activity) {

        val TAG = "checkNewVersion"

        val appUpdateManager = AppUpdateManagerFactory.create(this)
        // Task that delivers the update info.
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability()
                == UpdateAvailability.UPDATE_AVAILABLE) {
                // Nothing further happens unless an update is available and the flexible type is
                // allowed.
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {

                    try {
                        appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.FLEXIBLE,
                            // The current activity making the update request.
                            activity,
                            // Include a request code to later monitor this update request.
                            UPDATED_CHECK_CODE
                        )



                        // Only the DOWNLOADED state acts; other install states are ignored.
                        val listener = InstallStateUpdatedListener { state ->
                                if (state.installStatus() == InstallStatus.DOWNLOADED) {
                                    // After the update is downloaded, show a notification
                                    // and request user confirmation to restart the app
                                    popupSnackbarForCompleteUpdate(appUpdateManager)
                            }
                        }

                        // Register a listener for install state updates.
                        appUpdateManager.registerListener(listener)
                        installUpdateManager = appUpdateManager
                        installListener = listener






                    } catch (e: IntentSender.SendIntentException) {
                        // If the flow fails to start, the error is only logged and no listener is
                        // registered.
                        e.printStackTrace()
                        Log.e(TAG, e.message.toString())
                    }

                }
            }

        }

    }


    /* Displays the snackbar notification and call to action. */
     private fun popupSnackbarForCompleteUpdate(appUpdateManager: AppUpdateManager) {
        // With indefinite length, the snackbar stays up until it is dismissed or its action is
        // tapped.
        val snackbar = Snackbar.make(
            findViewById(android.R.id.content),
            "Ein Update wurde gerade heruntergeladen.",
            Snackbar.LENGTH_INDEFINITE)

        snackbar.setAction("RESTART") {
            // completeUpdate installs the downloaded update and restarts the app.
            appUpdateManager.completeUpdate()
        }

        snackbar.setActionTextColor(
            resources.getColor(R.color.primary_accent_color))
        snackbar.show()
    }



    // Callback for the location permission request
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This if has no braces, so its body is the whole if-else below and other request codes
        // leave the strategy unchanged. An empty grantResults array, as when the request is
        // cancelled, falls through to FALLBACK.
        if (requestCode == EventTrackingConstants.ACCESS_COARSE_LOCATION)

            //Check if permission is granted or not
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Set tracking strategy to device, because we get the permission
                Tracking.trackingStrategy = StrategyType.DEVICE
            }else {
                //set Tracking to Strategy fallback
                Tracking.trackingStrategy = StrategyType.FALLBACK
            }
    }


}
