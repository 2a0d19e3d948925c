/*
 * Loads an image URL into an AsyncImageView while a placeholder pulses, then fades the image in
 * once a bitmap arrives. setImageUrlWithAnimation starts the pulse and installs a bitmap handler
 * that stops it, and only then sets the URL. The two private builders make a fresh animation for
 * each call.
 */
package de.renvevia.acardo.app.start

import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

import de.elvivio.image.ImageTask
import de.elvivio.widget.AsyncImageView

object ImageLoadingAnimationHelper {

    private val LOADING_ANIMATION_REPEAT_DURATION: Long = 750
    private val FINISH_ANIMATION_DURATION: Long = 500
    private val FINISH_ANIMATION_THRESHOLD: Long = 250

    private fun createLoadingAnimation(): Animation {
        // Alpha runs from 1 to 0.2 in 750 ms and back again without end, so one full pulse takes
        // 1.5 s.
        val animation = AlphaAnimation(1f, 0.2f)
        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.REVERSE
        animation.duration = LOADING_ANIMATION_REPEAT_DURATION
        animation.interpolator = AccelerateDecelerateInterpolator()
        return animation
    }

    private fun createAppearAnimation(): Animation {
        val animation = AlphaAnimation(0f, 1f)
        animation.interpolator = AccelerateInterpolator()
        animation.duration = FINISH_ANIMATION_DURATION
        return animation
    }

    /**
     * A nice loading animation for images including animated alpha.
     * This animation starts when loading a new image and finished when the image gets visible.
     */
    @JvmStatic @JvmOverloads fun setImageUrlWithAnimation(view: AsyncImageView, imageUrl: String?, placeHolderImageRes: Int = 0) {
        view.setCacheReadPolicy(ImageTask.CacheReadPolicy.PREFER_STREAM)
        val startTime = System.currentTimeMillis()
        // Stops any pulse or fade left on a reused view before the new load begins.
        view.clearAnimation()
        view.setImageResource(placeHolderImageRes)
        view.startAnimation(createLoadingAnimation())
        view.setBitmapHandler { imageView, bitmap ->
            view.clearAnimation()
            if (bitmap != null) {
                // The image fades in only if loading took more than 250 ms; one that arrives
                // within 250 ms appears at once. With a null bitmap the pulse still stops and the
                // placeholder stays.
                if (System.currentTimeMillis() - startTime > FINISH_ANIMATION_THRESHOLD) {
                    imageView.startAnimation(createAppearAnimation())
                }
                imageView.setImageBitmap(bitmap)
            }
        }
        view.setImageUrl(imageUrl)
    }
}
