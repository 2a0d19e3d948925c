/*
 * Shows a screen that blocks use of the app until it is updated. createIntent builds an intent
 * that starts this activity in a fresh, cleared task and may carry a theme resource. onCreate
 * applies that theme or the default one, inflates the layout, shows the app icon and hands button
 * presses to the shared UpdateManager.
 */
package de.elvivio.uicomponents.update

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.Button
import android.widget.ImageView
import de.elvivio.app.AppBaseActivity
import de.elvivio.uicomponents.R

class ForceUpdateActivity : AppBaseActivity(), UpdaterAllowedActivity {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val styleRes = this.intent.extras?.getInt(STYLE_RES_KEY)
    if (styleRes != null) {
      // The theme has to be set before setContentView, or the layout would inflate with the
      // previous theme's attributes.
      setTheme(styleRes)
    } else {
      setTheme(R.style.DefaultForceUpdateTheme)
    }
    setContentView(R.layout.default_activity_force_update)
    val imageView = findViewById<ImageView>(R.id.app_icon)
    setAppIconToView(imageView)
    findViewById<Button>(R.id.action_button)?.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        onActionButtonPressed()
      }
    })
  }

  override fun onBackPressed() {
    // Back moves the whole task to the background instead of finishing, so the screen cannot be
    // dismissed.
    moveTaskToBack(true)
  }

  private fun onActionButtonPressed() {
    // If UpdateManager.getInstance() returns null, the press does nothing.
    UpdateManager.getInstance()?.startUpdate(this)
  }

  private fun setAppIconToView(imageView: ImageView) {
    try {
      var drawable: Drawable? = null

      // From API 21, the icon is loaded at xxxhigh density for a sharper image; if that yields
      // null, getApplicationIcon supplies the fallback.
      if (Build.VERSION.SDK_INT >= 21) {
        val info: ApplicationInfo
        info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)

        val resources = packageManager.getResourcesForApplication(info)
        drawable = resources.getDrawableForDensity(info.icon, DisplayMetrics.DENSITY_XXXHIGH, null)
      }

      drawable = drawable ?: packageManager.getApplicationIcon(packageName)
      imageView.setImageDrawable(drawable)
    } catch (e: PackageManager.NameNotFoundException) {
      e.printStackTrace()
    }
  }

  companion object {
    @JvmStatic
    protected val STYLE_RES_KEY = "style_res"

    @JvmStatic
    fun createIntent(context: Context): Intent {
      return createIntent(context, R.style.DefaultForceUpdateTheme)
    }

    @JvmStatic
    fun createIntent(context: Context, styleRes: Int): Intent {
      val intent = Intent(context, ForceUpdateActivity::class.java)
      // A styleRes of 0 adds no extra, so onCreate falls back to its default handling.
      if (styleRes != 0) {
        intent.putExtra(STYLE_RES_KEY, styleRes)
      }
      // NEW_TASK together with CLEAR_TASK removes all other activities from the task, which leaves
      // this screen as its only entry.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
      return intent
    }
  }
}
