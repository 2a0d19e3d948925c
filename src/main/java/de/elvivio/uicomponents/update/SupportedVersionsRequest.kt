package de.elvivio.uicomponents.update

import android.content.Context
import de.elvivio.app.BaseApplicationInfo
import de.elvivio.core.updater.Version

/**
 * Implementations don't return a result; they report only through the callback.
 */
interface SupportedVersionsRequest<T : Version> {
    /**
     * The url and applicationInfo are supplied by the caller, and the outcome arrives through
     * SupportedVersionsCallback.onResult.
     */
    fun requestSupportedVersions(context: Context, url: String, applicationInfo: BaseApplicationInfo, callback: SupportedVersionsCallback<T>)

    /**
     * Handles the updating according to the required and current API version and how to calculate it.
     */
    interface SupportedVersionsCallback<T> {
        /**
         * @param mustUpdate   designates if the app has to update, thus shouldUpdate is also true
         * @param shouldUpdate designates if the app either must or should update with an to the user optional update
         * @param newVersion   could be null if the response does not contain a newer version listed
         */
        fun onResult(mustUpdate: Boolean, shouldUpdate: Boolean, newVersion: T?)
    }
}
