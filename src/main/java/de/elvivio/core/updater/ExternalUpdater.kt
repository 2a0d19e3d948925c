package de.elvivio.core.updater

import android.content.Context
import android.content.Intent

import de.elvivio.app.AppBaseActivity
import de.elvivio.app.ApplicationPreferencesStore
import de.elvivio.app.BaseApplication

/**
 * Persists update state in ApplicationPreferencesStore under fixed keys, so every instance reads
 * and writes the same flags.
 */
abstract class ExternalUpdater<T : ExternalVersion>(private val externalUpdateListener: ExternalUpdateListener?) : Updater<T> {

    interface ExternalUpdateListener {
        /**
         * This method gets called when the user starts the app the first time after an update,
         * updated from {@code previousVersion} to {@code newVersion}.
         *
         * @param previousVersion The version that the app updated from. E.g. "1.0.0"
         * @param newVersion      The version that the app updated to. E.g. "1.1.0"
         */
        fun onStartAfterUpdate(previousVersion: String, newVersion: String)
    }

    companion object {
        @JvmStatic
        protected val REQUEST_CODE = 8361
        /**
         * 72 hours after last update.
         */
        @JvmStatic
        protected val INCONSISTENT_UPDATE_DELAY_DEFAULT = (1000 * 60 * 60 * 72).toLong()
        private const val UPDATE_INCONSISTENT_KEY = "external_updater_update_inconsistent"
        private const val LATEST_UPDATE_VERSION_KEY = "external_updater_latest_update_version"
        private const val LAST_UPDATE_TIME_KEY = "external_updater_last_update_time"

        @JvmStatic
        private val isCurrentUpdateInconsistent: Boolean
            get() = ApplicationPreferencesStore.getInstance().loadData(UPDATE_INCONSISTENT_KEY, false) as Boolean

        @JvmStatic
        private fun setCurrentUpdateInconsistent(updateInconsistent: Boolean) {
            ApplicationPreferencesStore.getInstance().storeData(UPDATE_INCONSISTENT_KEY, updateInconsistent)
        }

        /**
         * Defaults to "0", which is a valid name, so any valid offered version compares higher
         * than it.
         */
        @JvmStatic
        private val latestUpdateVersionName: String
            get() = ApplicationPreferencesStore.getInstance().loadData(LATEST_UPDATE_VERSION_KEY, "0") as String

        @JvmStatic
        private fun setLatestUpdateVersionName(latestUpdateVersionName: String) {
            ApplicationPreferencesStore.getInstance().storeData(LATEST_UPDATE_VERSION_KEY, latestUpdateVersionName)
        }

        @JvmStatic
        private fun getLastUpdateTime(): Long {
            // Read through Number so a stored Int or Long both convert. The default 0 puts the
            // delay window at the epoch, so it has always expired.
            return (ApplicationPreferencesStore.getInstance().loadData(LAST_UPDATE_TIME_KEY, 0L) as Number).toLong()
        }

        @JvmStatic
        private fun setLastUpdateTime(lastUpdateTime: Long) {
            ApplicationPreferencesStore.getInstance().storeData(LAST_UPDATE_TIME_KEY, lastUpdateTime)
        }
    }

    private val currentAppVersionName: String
    private val previousAppVersionName: String
    private var isStartAfterUpdate = false
    /**
     * 72 hours on default.
     */
    private var inconsistentUpdateDelay = INCONSISTENT_UPDATE_DELAY_DEFAULT

    init {
        val baseApplication = BaseApplication.getInstance()
        currentAppVersionName = baseApplication.baseApplicationInfo.versionName!!
        // Without earlier version info "0" is used, so any valid current name counts as an
        // upgrade.
        previousAppVersionName = baseApplication.previousBaseApplicationInfo?.versionName ?: "0"

        // Order matters: read the started flag, evaluate the installation, then clear the flag.
        // The after-update handling runs only for the construction that first sees the flag set.
        isStartAfterUpdate = ApkInstallerEngine.isUpdateStarted()

        validateCurrentInstallation()

        ApkInstallerEngine.setUpdateStarted(false)
    }

    private fun validateCurrentInstallation() {
        if (isStartAfterUpdate) {
            val versionDiff = VersionNameValidator.compareVersions(currentAppVersionName, previousAppVersionName)
            // Marked inconsistent when the new name is not higher than the previous one, or when
            // either name is invalid and the comparison gives null.
            setCurrentUpdateInconsistent(versionDiff == null || versionDiff <= 0)
            setLastUpdateTime(System.currentTimeMillis())

            externalUpdateListener?.onStartAfterUpdate(previousAppVersionName, currentAppVersionName)
        }
    }

    override fun canInstallUpdate(context: Context, version: T?): Boolean {
        var canInstallUpdate = false
        version?.let {
            if (!shouldIgnoreNewVersion(version.versionName)) {
                // The offered name is recorded before it is compared with the current version, so
                // it is stored even when it is not newer.
                setLatestUpdateVersionName(version.versionName)
                val versionDiff = VersionNameValidator.compareVersions(version.versionName, currentAppVersionName)
                if (versionDiff != null && versionDiff > 0) {
                    canInstallUpdate = true
                }
            }
        }
        return canInstallUpdate
    }

    private fun shouldIgnoreNewVersion(newVersionName: String): Boolean {
        // With the default delay, an update at time t keeps offers ignorable until t + 259,200,000
        // ms (72 h).
        val delayTimeout = getLastUpdateTime() + inconsistentUpdateDelay
        val isDelayTimeoutOutdated = delayTimeout < System.currentTimeMillis()

        val versionDiff = VersionNameValidator.compareVersions(newVersionName, latestUpdateVersionName)
        val isLatestUpdateVersionOutdated = versionDiff != null && versionDiff > 0

        // An offer is ignored only when all three hold: the last update is flagged inconsistent,
        // the offer is not newer than the last recorded offer, and the delay has not passed.
        return isCurrentUpdateInconsistent && !isLatestUpdateVersionOutdated && !isDelayTimeoutOutdated
    }

    override fun update(currentActivity: AppBaseActivity, version: T?) {
        version?.let {
            val intent = createIntent(currentActivity, it.downloadUrl)
            // The started flag is cleared whenever the install activity returns, whatever its
            // result.
            currentActivity.startActivityForResultWithCallback({ requestCode, resultCode, data -> ApkInstallerEngine.setUpdateStarted(false) }, intent, REQUEST_CODE)
        }
    }

    /**
     * Creates the intent that fetches the update from the given download url.
     */
    abstract fun createIntent(currentActivity: AppBaseActivity, downloadUrl: String): Intent

    /**
     * Set the timeout until a version which is inconsistent with the installed version becomes a valid update.
     * A version is inconsistent if the versionName is not higher than the current one, which would likely be a downgrade when installed.
     *
     * @param inconsistentUpdateDelay the delay in millis, defaults to 72 hours
     */
    fun setInconsistentUpdateDelay(inconsistentUpdateDelay: Long) {
        this.inconsistentUpdateDelay = inconsistentUpdateDelay
    }
}
