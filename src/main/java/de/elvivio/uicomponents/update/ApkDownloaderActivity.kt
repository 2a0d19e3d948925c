/*
 * Downloads an .apk from the url passed in the intent extras, shows its progress and lets the user
 * start the installation when it is done. onCreate reads the extras and wires the views. onResume
 * starts the download once, and the BuildDownloadListener callbacks then swap progress bars,
 * enable the install button or show a retry dialog. After the installer has been launched, the
 * next onResume is treated as a cancelled or failed installation and closes the activity.
 * Subclasses react through the two empty hooks.
 */
package de.elvivio.uicomponents.update

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.StyleRes

import de.elvivio.app.AppBaseActivity
import de.elvivio.core.updater.ApkInstallerEngine
import de.elvivio.core.updater.BuildDownloadTask
import de.elvivio.uicomponents.R

import java.io.File
import java.net.MalformedURLException

/**
 * Activity that shows a download dialog while the .apk is downloading from the given [DOWNLOAD_URL_KEY]
 * Once it has finished the user can initiate the installation.
 */
open class ApkDownloaderActivity : AppBaseActivity(), BuildDownloadTask.BuildDownloadListener, UpdaterAllowedActivity {

    /**
     * This is read from the DOWNLOAD_URL_KEY extra and is null when that extra is absent.
     */
    private var url: String? = null
    /**
     * This is set in onDownloadFinished, which is also the only place that enables the install
     * button.
     */
    private var apk: File? = null
    /**
     * This holds the progress bar that is currently visible; changeProgressBar hides the previous
     * one when switching.
     */
    private var progressBar: ProgressBar? = null
    /**
     * This is set when the installer is launched and checked on the next onResume.
     */
    private var installStarted: Boolean = false
    /**
     * This guard makes onResume start the download only once; retries go through the failure
     * dialog instead.
     */
    private var downloadStarted: Boolean = false

    private lateinit var installButton: Button
    private lateinit var progressText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        url = intent.extras?.getString(DOWNLOAD_URL_KEY)

        // The fallback theme applies when the intent carries no extras.
        setTheme(intent.extras?.getInt(STYLE_RES_KEY) ?: R.style.DefaultForceUpdateTheme)

        setContentView(R.layout.activity_apk_downloader)
        setAppIconToView(findViewById(R.id.app_icon))

        // The circular bar is shown first, and the first progress callback replaces it with the
        // horizontal one.
        changeProgressBar(findViewById(R.id.progress_bar_circle))

        progressText = findViewById(R.id.progress_text)
        installButton = findViewById(R.id.install_button)
        installButton.isEnabled = false
        installButton.setOnClickListener {
            startInstallation()
        }

        findViewById<View>(R.id.cancel_button).setOnClickListener {
            // The hook runs before finish() so subclasses can react while the activity is still
            // alive.
            onDownloadCancelled()
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        if (installStarted) { // Coming back after the installation was started counts as cancelled or failed
            installStarted = false
            onInstallationCancelledOrFailed()
            finish()
        } else if (!downloadStarted) {
            downloadStarted = true
            startDownload()
        }
    }

    private fun startDownload() {
        // Copying the field into a local allows the null-or-empty check to smart cast it.
        val url = url
        if (url.isNullOrEmpty()) {
            // A missing url goes through the same dialog as a failed download, so "retry" calls
            // startDownload again with the same url.
            showDownloadFailedDialog(MalformedURLException("Url was null or empty."))
            return
        }

        // This resets the UI when the method is re-entered from the retry dialog.
        installButton.isEnabled = false
        progressText.visibility = View.VISIBLE

        observeTask(BuildDownloadTask(applicationContext, this, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url))
    }

    private fun startInstallation() {
        // apk is non-null here because the button that calls this is enabled only after
        // onDownloadFinished.
        ApkInstallerEngine.startInstallation(this, apk!!, true)
        installStarted = true
    }

    override fun onProgressChanged(progress: Float) {
        // The first call swaps in the horizontal bar; later calls find the same view and do
        // nothing.
        changeProgressBar(findViewById(R.id.progress_bar_horizontal))

        // The progress is scaled to a 0..100 range; for example 0.425 becomes 42, since toInt
        // truncates.
        progressBar?.progress = (progress * 100).toInt()
        progressBar?.max = 100
    }

    override fun onDownloadFinished(file: File) {
        apk = file
        progressBar?.visibility = View.GONE
        progressText.visibility = View.GONE
        installButton.isEnabled = true
    }

    private fun changeProgressBar(progressBar: ProgressBar) {
        // Views are compared by equality, so passing the bar that is already current leaves the
        // visibility alone.
        if (progressBar != this.progressBar) {
            this.progressBar?.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            this.progressBar = progressBar
        }
    }

    override fun onDownloadFailed(exception: BuildDownloadTask.BuildDownloadException) {
        showDownloadFailedDialog(exception)
    }

    private fun showDownloadFailedDialog(exception: Exception) {
        Log.e(javaClass.name, exception.localizedMessage, exception)
        // The negative button closes the activity, and the positive button restarts the download.
        AlertDialog.Builder(this)
                .setMessage(R.string.download_failed_dialog_message)
                .setNegativeButton(R.string.download_failed_dialog_negative_button) { _, _ ->
                    finish()
                }
                .setPositiveButton(R.string.download_failed_dialog_positive_button) { _, _ ->
                    startDownload()
                }.show()
    }

    private fun setAppIconToView(imageView: ImageView) {
        try {
            // Before Lollipop this yields null and the package manager's default icon is used
            // instead; from Lollipop on, the icon is loaded at extra-extra-extra-high density.
            val applicationIcon: Drawable? = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                    val applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)

                    val resources = packageManager.getResourcesForApplication(applicationInfo)
                    resources.getDrawableForDensity(applicationInfo.icon, DisplayMetrics.DENSITY_XXXHIGH, null)
                }
                else -> {
                    null
                }
            }

            imageView.setImageDrawable(applicationIcon ?: packageManager.getApplicationIcon(packageName))
        } catch (e: PackageManager.NameNotFoundException) {
            // If the package is not found, the image view is left without an icon.
            e.printStackTrace()
        }
    }

    protected open fun onInstallationCancelledOrFailed() {

    }

    protected open fun onDownloadCancelled() {

    }

    companion object {

        /**
         * The keys are protected so that subclasses can read the same extras.
         */
        @JvmStatic
        protected val DOWNLOAD_URL_KEY = "download_url"
        @JvmStatic
        protected val STYLE_RES_KEY = "style_res"

        /**
         * Create the default [Intent] to start the [ApkDownloaderActivity].
         *
         * @param downloadUrl the url from which the .apk should be downloaded
         */
        @JvmStatic
        fun createIntent(context: Context, downloadUrl: String): Intent {
            // Note that this default, DefaultDownloaderTheme, differs from the fallback used in
            // onCreate.
            return createIntent(context, downloadUrl, R.style.DefaultDownloaderTheme)
        }

        /**
         * Create the [Intent] to start the [ApkDownloaderActivity] with the given theme.
         *
         * @param downloadUrl the url from which the .apk should be downloaded
         * @param styleRes the theme of the activity
         */
        @JvmStatic
        fun createIntent(context: Context, downloadUrl: String, @StyleRes styleRes: Int): Intent {
            // The intent targets ApkDownloaderActivity itself; subclasses have to build their own
            // intent with these keys.
            return Intent(context, ApkDownloaderActivity::class.java).apply {
                putExtra(DOWNLOAD_URL_KEY, downloadUrl)
                putExtra(STYLE_RES_KEY, styleRes)
            }
        }
    }
}
