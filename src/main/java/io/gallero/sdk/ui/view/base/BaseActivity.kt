package io.gallero.sdk.ui.view.base

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Base of the scanner activities, which each host one fragment.
 */
abstract class BaseActivity : AppCompatActivity() {

    protected fun addFragment(containerViewId: Int, fragment: Fragment, tag: String) {
        supportFragmentManager.beginTransaction().add(containerViewId, fragment, tag).commit()
    }

    /** Opens the app's system settings, where the user can grant the camera permission. */
    fun openPermissionSettings() {
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
    }
}
