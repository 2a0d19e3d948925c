/*
 * Defines the contract between the cropping view and its presenter. The presenter pushes a State
 * whose processors carry the image, polygon, guide lines and signals. The view reports taps and
 * polygon edits back through Listener.
 */
package io.gallero.sdk.ui.view.edit

import android.graphics.Bitmap
import android.graphics.PointF
import io.gallero.sdk.core.contourdetector.Line2D
import io.gallero.sdk.entity.RotationType
import io.gallero.sdk.ui.utils.StatelessView
import io.gallero.sdk.ui.utils.events.Signal
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.PublishProcessor

/**
 * The cropping screen's polygon editor as its presenter sees it.
 */
interface IEditPolygonView : StatelessView<IEditPolygonView.State> {

    fun setListener(listener: Listener)

    /**
     * The page being edited: its image, the polygon (as edited), guide lines and rotation.
     */
    class State {
        var needDetect = true
        var rotation = RotationType.ROTATION_0
        // PublishProcessor delivers only to current subscribers, so a rotate or loadingStarted
        // signal sent while no view is subscribed is lost. The BehaviorProcessors replay their
        // latest value to a view that subscribes later.
        val rotate: PublishProcessor<Signal> = PublishProcessor.create()
        val loadingStarted: PublishProcessor<Signal> = PublishProcessor.create()
        val fullPolygonSelected: BehaviorProcessor<Boolean> = BehaviorProcessor.create()
        val polygon: BehaviorProcessor<List<PointF>> = BehaviorProcessor.create()
        val image: BehaviorProcessor<Bitmap> = BehaviorProcessor.create()
        val horizontal: BehaviorProcessor<List<Line2D>> = BehaviorProcessor.create()
        val vertical: BehaviorProcessor<List<Line2D>> = BehaviorProcessor.create()

        companion object {
            // DEFAULT is one instance shared by every reader until resetDefault swaps in a fresh
            // State, and holders of the old one keep it.
            var DEFAULT = State()
                private set

            fun resetDefault() {
                DEFAULT = State()
            }
        }
    }

    interface Listener {
        fun save()
        fun rotate()
        fun reset()
        fun detect()
        fun cancel()
        fun cancelLicenseInvalid()
        fun selectedPolygonStateChanged(isFullPolygonSelected: Boolean)
    }
}
