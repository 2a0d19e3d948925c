/*
 * Shows a message, then hides itself after the chosen duration.
 */
package io.gallero.sdk.ui.view.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A tip shown over the screen for a while, then hidden again.
 */
class ToastView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    enum class Duration(val millis: Long) { SHORT(2000L), LONG(3500L) }

    private val hide = Runnable { visibility = GONE }

    fun setToastBackgroundColor(color: Int) {
        backgroundTintList = ColorStateList.valueOf(color)
    }

    fun showToast(message: String, duration: Duration) {
        // Cancels any pending hide, so the newest message gets its full time. Showing SHORT at 0
        // ms and then LONG at 1000 ms hides the view at 4500 ms, not at 2000 ms.
        removeCallbacks(hide)
        text = message
        visibility = VISIBLE
        postDelayed(hide, duration.millis)
    }
}
