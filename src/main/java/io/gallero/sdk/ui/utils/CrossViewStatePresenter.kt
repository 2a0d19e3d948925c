package io.gallero.sdk.ui.utils

/**
 * Presenter whose state outlives its views: each view it is resumed with gets the current state.
 */
abstract class CrossViewStatePresenter<S, V : StatelessView<S>> {

    var state: S? = null
        private set

    private var view: V? = null

    open fun resume(view: V) {
        this.view = view
        state?.let { view.updateState(it) }
    }

    open fun pause() {
        view = null
    }

    fun updateState(newState: S) {
        state = newState
        view?.updateState(newState)
    }
}
