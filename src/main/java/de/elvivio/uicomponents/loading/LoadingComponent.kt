/*
 * Contract for a view that switches between loading, success and error states, with a pluggable
 * behaviour per state and configurable delays entering and leaving loading.
 */
package de.elvivio.uicomponents.loading

import de.elvivio.uicomponents.loading.state.behaviour.StateBehaviour

interface LoadingComponent {
    fun showLoading()
    fun showSuccess()
    fun showError(msg: String)

    fun setLoadingBehaviour(behaviour: StateBehaviour)
    fun setSuccessBehaviour(behaviour: StateBehaviour)
    fun setErrorBehaviour(behaviour: StateBehaviour)

    fun setTransitionToLoadingDelay(delay: Long)
    fun setTransitionFromLoadingDelay(delay: Long)
}
