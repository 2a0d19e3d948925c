/*
 * Opens URLs in a Custom Tab with a white toolbar and slide animations, building a fresh intent
 * with createCustomTabIntent on each call. The Context overloads fire and forget through
 * launchUrl. The ActivityStarter overloads start the tab for a result, so a callback receives it.
 * String overloads parse to a Uri and lambda overloads wrap into OnActivityResultCallback, so
 * every ActivityStarter path ends in the overload that takes a Uri and a callback.
 */
package de.renvevia.elvivio.webkit

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import de.elvivio.app.ActivityStarter
import de.renvevia.android.R

object CustomTabLauncher {
    @JvmStatic
    fun startCustomTab(context: Context, url: String) {
        startCustomTab(context, Uri.parse(url))
    }

    @JvmStatic
    fun startCustomTab(context: Context, uri: Uri) {
        createCustomTabIntent(context).launchUrl(context, uri)
    }

    fun startCustomTab(
        starter: ActivityStarter,
        url: String,
        resultCallback: (resultCode: Int, requestCode: Int, data: Intent?) -> Unit,
        requestCode: Int
    ) {
        // The wrapper swaps its first two arguments before calling the lambda, whose parameters
        // are declared resultCode before requestCode.
        startCustomTab(
            starter, url,
            ActivityStarter.OnActivityResultCallback { requestCode, resultCode, data ->
                resultCallback.invoke(resultCode, requestCode, data)
            },
            requestCode
        )
    }

    @JvmStatic
    fun startCustomTab(
        starter: ActivityStarter,
        url: String,
        resultCallback: ActivityStarter.OnActivityResultCallback,
        requestCode: Int
    ) {
        startCustomTab(starter, Uri.parse(url), resultCallback, requestCode)
    }

    fun startCustomTab(
        starter: ActivityStarter,
        uri: Uri,
        resultCallback: (resultCode: Int, requestCode: Int, data: Intent?) -> Unit,
        requestCode: Int
    ) {
        startCustomTab(
            starter, uri,
            ActivityStarter.OnActivityResultCallback { requestCode, resultCode, data ->
                resultCallback.invoke(resultCode, requestCode, data)
            },
            requestCode
        )
    }

    @JvmStatic
    fun startCustomTab(
        starter: ActivityStarter,
        uri: Uri,
        resultCallback: ActivityStarter.OnActivityResultCallback,
        requestCode: Int
    ) {
        // When the starter has no context, nothing launches and the callback never runs.
        starter.context?.let {
            val customTabsIntent = createCustomTabIntent(it)
            // The intent is started by hand instead of through launchUrl, so the Uri has to be set
            // on it as its data.
            customTabsIntent.intent.data = uri
            starter.startActivityForResultWithCallback(
                resultCallback,
                customTabsIntent.intent,
                requestCode
            )
        }
    }

    private fun createCustomTabIntent(context: Context): CustomTabsIntent {
        // One color fills both the toolbar and the secondary toolbar.
        val tabColor = ContextCompat.getColor(context, R.color.white_01)
        val defaultColorSchemeParams = CustomTabColorSchemeParams.Builder()
            .setToolbarColor(tabColor)
            .setSecondaryToolbarColor(tabColor)
            .build()
        // Opening slides the tab in from the right. Closing reverses this, sliding in from the
        // left and out to the right.
        return CustomTabsIntent.Builder()
            .setDefaultColorSchemeParams(defaultColorSchemeParams)
            .setStartAnimations(
                context,
                de.elvivio.http.R.anim.slide_in_right,
                de.elvivio.http.R.anim.slide_out_left
            )
            .setExitAnimations(
                context,
                de.elvivio.http.R.anim.slide_in_left,
                de.elvivio.http.R.anim.slide_out_right
            )
            .build()
    }
}
