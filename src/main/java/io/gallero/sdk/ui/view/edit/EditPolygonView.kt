/*
 * Shows one page for cropping and wires it both ways. Button taps and polygon drags go to the
 * listener. updateState subscribes to the state's processors and mirrors each emission into the
 * image, polygon, guide lines, detect/reset buttons and progress view. A new state replaces the
 * old one: earlier subscriptions are dropped first, and detaching from the window drops them as
 * well. The rotation lives on the image view, and fitRotatedImage scales a sideways image down so
 * it fits.
 */
package io.gallero.sdk.ui.view.edit

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import io.gallero.sdk.databinding.GalleroSdkPolygonViewBinding
import io.gallero.sdk.util.PolygonHelper
import io.reactivex.disposables.CompositeDisposable
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * The cropping screen: page image with its editable polygon, top bar (cancel, done) and bottom bar
 * (detect or reset, rotate).
 */
class EditPolygonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), IEditPolygonView {

    val binding: GalleroSdkPolygonViewBinding = GalleroSdkPolygonViewBinding.inflate(LayoutInflater.from(context), this, true)

    private var listener: IEditPolygonView.Listener? = null
    private var state: IEditPolygonView.State? = null
    private val subscriptions = CompositeDisposable()

    init {
        // listener is null until setListener runs, so taps before that do nothing.
        binding.cancel.setOnClickListener { listener?.cancel() }
        binding.done.setOnClickListener { listener?.save() }
        binding.rotate.setOnClickListener { listener?.rotate() }
        binding.reset.setOnClickListener { listener?.reset() }
        binding.detect.setOnClickListener { listener?.detect() }
        // Edits go into the state, so they survive a new view and are what is saved.
        binding.image.onPolygonChanged = { polygon ->
            state?.polygon?.onNext(polygon)
            listener?.selectedPolygonStateChanged(polygon == PolygonHelper.getFullPolygon())
        }
        binding.image.onCornerMoved = { point -> binding.magnifier.show(binding.image, point) }
    }

    override fun setListener(listener: IEditPolygonView.Listener) {
        this.listener = listener
    }

    override fun updateState(newState: IEditPolygonView.State) {
        state = newState
        // Clearing first stops the previous state's processors from still driving this view.
        subscriptions.clear()
        binding.image.rotation = newState.rotation.degrees.toFloat()
        subscriptions.addAll(
            newState.image.subscribe {
                binding.image.setImageBitmap(it)
                binding.progress.visibility = GONE
                fitRotatedImage(binding.image.rotation, false)
            },
            newState.polygon.subscribe { binding.image.polygon = it },
            newState.horizontal.subscribe { binding.image.horizontalLines = it },
            newState.vertical.subscribe { binding.image.verticalLines = it },
            newState.fullPolygonSelected.subscribe { full ->
                // A hidden detect/reset pair (disabled by the configuration) stays hidden.
                if (binding.detect.isEnabled) {
                    // Exactly one of the two is visible: detect while the full polygon is
                    // selected, reset otherwise.
                    binding.detect.visibility = if (full) VISIBLE else GONE
                    binding.reset.visibility = if (full) GONE else VISIBLE
                }
            },
            newState.rotate.subscribe { fitRotatedImage(ceil(binding.image.rotation / 90) * 90 + 90, true) },
            newState.loadingStarted.subscribe {
                // The progress view is hidden again only when the next image arrives.
                binding.progress.visibility = VISIBLE
                binding.fadeAnimationView.startProgressAnimation()
            }
        )
    }

    /** Turned a quarter, the image is shrunk so it still fits the view. */
    private fun fitRotatedImage(rotation: Float, animate: Boolean) {
        val image = binding.image
        // Even quarter turns such as 0 or 180 keep scale 1, and odd ones shrink by short side over
        // long side; a 1000x500 view turned to 90 scales to 0.5. A view not yet laid out, with
        // width or height 0, keeps scale 1, which also avoids dividing by zero.
        val scale = if ((rotation / 90).toInt() % 2 == 0 || image.width == 0 || image.height == 0) 1f
        else min(image.width, image.height).toFloat() / max(image.width, image.height)
        // When animating, image.rotation reaches the target only gradually. The rotate handler
        // computes the next quarter turn from the current value: from 0 it asks for 90, and a tap
        // at 120 mid-animation asks for 270.
        if (animate) image.animate().rotation(rotation).scaleX(scale).scaleY(scale)
        else {
            image.rotation = rotation
            image.scaleX = scale
            image.scaleY = scale
        }
    }

    override fun onDetachedFromWindow() {
        // Subscriptions are not restored when the view is attached again, so it stays static until
        // updateState is called again.
        subscriptions.clear()
        super.onDetachedFromWindow()
    }
}
