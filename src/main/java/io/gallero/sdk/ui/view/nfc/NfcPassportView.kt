/*
 * Shows the chip-reading screen for the current Step. A presenter hands over a State, and show
 * renders each emitted step on the main thread. It applies the Configuration overrides, the step's
 * title, a progress bar while downloading and a retry button for the error steps. Button clicks go
 * to the single Listener, if one is set.
 */
package io.gallero.sdk.ui.view.nfc

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import io.gallero.sdk.ui.nfc.R
import io.gallero.sdk.ui.utils.StatelessView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.BehaviorProcessor

/**
 * The chip-reading part of the passport scan: tells the user what to do (or what went wrong),
 * shows progress while the chip is read and offers a retry after an error.
 */
class NfcPassportView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), StatelessView<NfcPassportView.State> {

    /**
     * Order matters: show offers retry only for steps after DOWNLOADING, so moving a constant
     * changes which steps get the button.
     */
    enum class Step { SCAN_PASSPORT, HOLD_OVER_CHIP, DOWNLOADING, DOWNLOAD_ERROR, AUTH_ERROR, CHIP_DISABLED, NO_CHIP }

    class State {
        /**
         * Starts at SCAN_PASSPORT, and new subscribers get the latest step at once.
         */
        val step: BehaviorProcessor<Step> = BehaviorProcessor.createDefault(Step.SCAN_PASSPORT)
    }

    interface Listener {
        fun onRetryClicked()
        fun onCancelClicked()
    }

    /** Texts and colours of the chip-reading screen, by step. */
    class Configuration(context: Context) {
        /**
         * Every step starts with its default string resource; getValue would throw for a step
         * missing from DEFAULT_TITLES.
         */
        internal val titles = Step.values().associateWith { context.getString(DEFAULT_TITLES.getValue(it)) }.toMutableMap()
        /**
         * Null in these fields means the layout's own look is kept.
         */
        internal var toolbarColor: Int? = null
        internal var toolbarButtonColor: Int? = null
        internal var retryButtonTitle: String? = null
        internal var progressBarColor: Int? = null
        internal var buttonsAllCaps: Boolean? = null

        fun setToolbarColor(color: Int) { toolbarColor = color }
        fun setToolbarButtonColor(color: Int) { toolbarButtonColor = color }
        fun setScanPassportTitle(title: String) { titles[Step.SCAN_PASSPORT] = title }
        /**
         * This title belongs to HOLD_OVER_CHIP, the step shown while waiting for the chip.
         */
        fun setDownloadDataTitle(title: String) { titles[Step.HOLD_OVER_CHIP] = title }
        fun setDownloadingDataTitle(title: String) { titles[Step.DOWNLOADING] = title }
        fun setDownloadErrorTitle(title: String) { titles[Step.DOWNLOAD_ERROR] = title }
        fun setAuthErrorTitle(title: String) { titles[Step.AUTH_ERROR] = title }
        fun setChipDisabledErrorTitle(title: String) { titles[Step.CHIP_DISABLED] = title }
        fun setNoChipErrorTitle(title: String) { titles[Step.NO_CHIP] = title }
        fun setRetryButtonTitle(title: String) { retryButtonTitle = title }
        fun setProgressBarColor(color: Int) { progressBarColor = color }
        fun setButtonsAllCaps(allCaps: Boolean) { buttonsAllCaps = allCaps }

        private companion object {
            val DEFAULT_TITLES = mapOf(
                Step.SCAN_PASSPORT to R.string.gallero_sdk_nfc_scan_passport, Step.HOLD_OVER_CHIP to R.string.gallero_sdk_nfc_hold_over_chip,
                Step.DOWNLOADING to R.string.gallero_sdk_nfc_downloading, Step.DOWNLOAD_ERROR to R.string.gallero_sdk_nfc_download_error,
                Step.AUTH_ERROR to R.string.gallero_sdk_nfc_auth_error, Step.CHIP_DISABLED to R.string.gallero_sdk_nfc_disabled,
                Step.NO_CHIP to R.string.gallero_sdk_nfc_no_chip)
        }
    }

    /**
     * Read for every step shown, so a change takes effect from the next emitted step.
     */
    val configuration = Configuration(context)
    private val root = LayoutInflater.from(context).inflate(R.layout.gallero_sdk_nfc_passport_view, this, true)
    private val toolbar = root.findViewById<Toolbar>(R.id.nfc_toolbar)
    private val cancel = root.findViewById<TextView>(R.id.nfc_cancel_button)
    private val title = root.findViewById<TextView>(R.id.nfc_title)
    private val progress = root.findViewById<ProgressBar>(R.id.nfc_progress)
    private val retry = root.findViewById<Button>(R.id.nfc_retry_button)
    /**
     * Null until setListener; clicks before that do nothing.
     */
    private var listener: Listener? = null
    private val subscriptions = CompositeDisposable()

    init {
        retry.setOnClickListener { listener?.onRetryClicked() }
        cancel.setOnClickListener { listener?.onCancelClicked() }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun updateState(newState: State) {
        // Drops the previous state's subscription so only one state drives the view.
        subscriptions.clear()
        subscriptions.add(newState.step.observeOn(AndroidSchedulers.mainThread()).subscribe { show(it) })
    }

    private fun show(step: Step) {
        configuration.toolbarColor?.let { toolbar.setBackgroundColor(it) }
        configuration.toolbarButtonColor?.let { cancel.setTextColor(it) }
        configuration.progressBarColor?.let { progress.indeterminateTintList = ColorStateList.valueOf(it) }
        configuration.retryButtonTitle?.let { retry.text = it }
        configuration.buttonsAllCaps?.let { retry.isAllCaps = it; cancel.isAllCaps = it }
        title.text = configuration.titles[step]
        progress.visibility = if (step == Step.DOWNLOADING) VISIBLE else GONE
        // Example: DOWNLOADING has ordinal 2, so retry shows for DOWNLOAD_ERROR, AUTH_ERROR,
        // CHIP_DISABLED and NO_CHIP, and is hidden for the first three steps.
        retry.visibility = if (step.ordinal > Step.DOWNLOADING.ordinal) VISIBLE else GONE
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops rendering once detached; after reattaching, the view shows steps again only after
        // another updateState.
        subscriptions.clear()
    }
}
