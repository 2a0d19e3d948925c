package de.elvivio.core.updater

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability

import java.util.concurrent.ExecutionException

import de.elvivio.app.ActivityHelper
import de.elvivio.app.AppBaseActivity

/**
 * Updater to check if an update from Playstore is available and navigates you there.
 */
class PlayStoreUpdater<T : Version> : Updater<T> {

    /**
     * Waits for the store's answer, so it must be called off the main thread. A failed query
     * counts as no update.
     */
    override fun canInstallUpdate(context: Context, version: T?): Boolean {
        var updateAvailable = false

        val appUpdateManager = AppUpdateManagerFactory.create(context)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        try {
            if (Tasks.await(appUpdateInfoTask).updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                updateAvailable = true
            }
        } catch (e: ExecutionException) { //the store could not be asked
        }

        return updateAvailable
    }

    /**
     * Tries to navigate the user to the app's PlayStore page, then finishes the current activity.
     */
    override fun update(currentActivity: AppBaseActivity, version: T?) {

        val goToMarket = Intent(Intent.ACTION_VIEW)
        val application = currentActivity.application

        // The store page is chosen by package name; the version argument is not used.
        goToMarket.data = Uri.parse("https://play.google.com/store/apps/details?id=${application.packageName}")
        try {
            // A missing store app is swallowed so the finish below still runs.
            currentActivity.startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) { //no app can open the store link
        }

        // Runs on every call, even when no activity could open the link.
        ActivityHelper.finish(currentActivity)
    }
}
