package de.elvivio.uicomponents.loading

/**
 * Only signals the request and carries no state or result.
 */
interface OnRefreshListener {

    /**
     * Called when the user activate a refresh action by the UI.
     * Note that the refresh state must be handled by the calling class.
     */
    fun onRefresh()
}
