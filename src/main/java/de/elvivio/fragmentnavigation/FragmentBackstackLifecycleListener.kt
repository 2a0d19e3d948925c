/*
 * Callbacks the navigation handler sends a fragment as it reaches or leaves the top of the back
 * stack.
 */
package de.elvivio.fragmentnavigation

interface FragmentBackstackLifecycleListener {
    fun onFragmentMovedToForeground(wasBackNavigation: Boolean)

    fun onFragmentMovedToBackground()
}
