/*
 * Hands a downloaded APK to the system package installer and keeps a stored flag saying whether an
 * update is in progress. startInstallation sets the flag and builds the install intent. A
 * self-update simply starts it. Otherwise the intent starts for a result, and the returned request
 * code is non-null only then.
 */
package de.elvivio.core.updater

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import de.elvivio.app.ActivityStarter
import de.elvivio.app.ApplicationPreferencesStore
import java.io.File

class ApkInstallerEngine private constructor() {

  companion object {
    private const val REQUEST_CODE = 7361
    private const val UPDATE_STARTED_KEY = "external_updater_update_started"

    @JvmStatic
    fun isUpdateStarted(): Boolean =
            ApplicationPreferencesStore.getInstance()
                    .loadData(UPDATE_STARTED_KEY, false)

    @JvmStatic
    fun setUpdateStarted(started: Boolean) {
      ApplicationPreferencesStore.getInstance()
              .storeData(UPDATE_STARTED_KEY, started)
    }

    @JvmStatic
    fun startInstallation(activity: Activity, file: File, isSelfUpdate: Boolean): Int? {

      setUpdateStarted(true)

      var updateRequestCode: Int? = null

      val promptInstall = Intent(Intent.ACTION_INSTALL_PACKAGE)

      // From N on, a file URI can't be passed to another app. The file goes through the provider
      // under the app-specific authority, with read permission granted to the installer.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        val authority = "${activity.packageName}.updater"

        val apkURI = ApkInstallerFileProvider.getUriForFile(activity, authority, file)
        promptInstall.data = apkURI
        promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
      } else {
        val apkURI = Uri.fromFile(file)
        promptInstall.setDataAndType(apkURI, "application/vnd.android.package-archive")
      }

      if (isSelfUpdate) {
        activity.startActivity(promptInstall)
      } else {
        promptInstall.putExtra(Intent.EXTRA_RETURN_RESULT, true)

        // The flag is cleared only through the ActivityStarter callback. If the activity is not an
        // ActivityStarter, the plain startActivityForResult fallback runs and nothing here resets
        // it.
        updateRequestCode = REQUEST_CODE

        (activity as? ActivityStarter)?.startActivityForResultWithCallback(object : ActivityStarter.OnActivityResultCallback {
          override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            setUpdateStarted(false)
          }
        }, promptInstall, REQUEST_CODE) ?: activity.startActivityForResult(promptInstall, REQUEST_CODE)

      }

      return updateRequestCode

    }
  }

}
