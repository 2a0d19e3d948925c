package de.elvivio.core.updater

import android.content.Context

import de.elvivio.app.AppBaseActivity

interface Updater<T : Version> {

    /**
     * @return true: an update is available
     */
    fun canInstallUpdate(context: Context, version: T?): Boolean

    /**
     * Starts the update flow from currentActivity; version may be null.
     */
    fun update(currentActivity: AppBaseActivity, version: T?)
}
