/*
 * Asks a server, through the subclass's SupportedVersionsRequest, whether the running version must
 * or should update. It stores the offered version and, after showUiDelay ms on the main looper,
 * either opens ForceUpdateActivity or shows a dialog whose positive button starts the subclass's
 * Updater with that version. start also registers the manager as the instance returned by
 * getInstance.
 */
package de.elvivio.uicomponents.update

import android.app.AlertDialog
import android.os.Handler
import android.os.Looper

import de.elvivio.app.AppBaseActivity
import de.elvivio.app.BaseApplicationInfo
import de.elvivio.core.updater.Updater
import de.elvivio.core.updater.Version
import de.elvivio.uicomponents.R

/**
 * Asks the update-info server which versions are supported. A version that must update gets the
 * [ForceUpdateActivity] and one that should update a prompt, both after [showUiDelay] ms.
 */
abstract class UpdateManager<T : Version> {

    /**
     * Delay in milliseconds before the update screen or dialog appears; 0 posts it without delay.
     */
    open var showUiDelay: Long = 0

    private var newVersion: T? = null

    abstract fun createSupportedVersionsRequest(): SupportedVersionsRequest<T>

    abstract fun createUpdater(): Updater<T>

    fun start(activity: AppBaseActivity, updateInfoUrl: String) {
        // Set before the request, so getInstance returns the manager started last.
        instance = this
        createSupportedVersionsRequest().requestSupportedVersions(activity, updateInfoUrl, BaseApplicationInfo(activity),
            object : SupportedVersionsRequest.SupportedVersionsCallback<T> {
                override fun onResult(mustUpdate: Boolean, shouldUpdate: Boolean, newVersion: T?) {
                    // Stored even when no update is needed, so a later startUpdate uses the
                    // version of the latest result.
                    this@UpdateManager.newVersion = newVersion
                    if (mustUpdate || shouldUpdate) {
                        Handler(Looper.getMainLooper()).postDelayed({ showUpdateUi(activity, mustUpdate) }, showUiDelay)
                    }
                }
            })
    }

    protected open fun showUpdateUi(activity: AppBaseActivity, mustUpdate: Boolean) {
        // The result can arrive after the activity has finished; no screen or dialog is shown
        // then.
        if (activity.isFinishing) {
            return
        }
        if (mustUpdate) {
            activity.startActivity(ForceUpdateActivity.createIntent(activity))
        } else {
            AlertDialog.Builder(activity)
                .setMessage(R.string.update_available_message)
                .setPositiveButton(R.string.update_available_positive_button) { _, _ -> startUpdate(activity) }
                .setNegativeButton(R.string.update_available_negative_button, null)
                .show()
        }
    }

    fun startUpdate(activity: AppBaseActivity) {
        // newVersion is whatever the latest result gave, which may be null if no result has
        // arrived yet.
        createUpdater().update(activity, newVersion)
    }

    companion object {
        private var instance: UpdateManager<*>? = null

        @JvmStatic
        fun getInstance(): UpdateManager<*>? = instance
    }
}
