/*
 * Shows the view and loops its alpha from 0 to 0.6 and back, 600 ms each way, until stopped.
 * Stopping cancels the loop and hides the view. The single animator field lets a second start
 * cancel the first loop.
 */
package io.gallero.sdk.ui

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * A veil that pulses over the screen while work is in progress.
 */
class FadeAnimationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var animator: ValueAnimator? = null

    fun startProgressAnimation() {
        // Cancelling first stops two loops from writing alpha at once when start is called twice.
        animator?.cancel()
        visibility = VISIBLE
        animator = ObjectAnimator.ofFloat(this, ALPHA, 0f, 0.6f).apply {
            duration = 600
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            start()
        }
    }

    fun stopProgressAnimation() {
        animator?.cancel()
        animator = null
        visibility = GONE
    }
}
