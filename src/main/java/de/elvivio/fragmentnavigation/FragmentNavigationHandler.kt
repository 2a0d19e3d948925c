/*
 * Adds fragments to one container through the fragment back stack and pops them on back presses.
 * It tells the outgoing top fragment it moved to the background and the new top fragment it moved
 * to the foreground, then notifies fragmentChangeListener. All root fragments share one tag, so
 * adding a new root first pops the old root and everything above it. On back, the top fragment
 * gets the first chance to handle it, and a pop happens only if that fragment declines.
 */
package de.elvivio.fragmentnavigation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import de.elvivio.app.AppBaseActivity

class FragmentNavigationHandler(
    private val fragmentManager: FragmentManager,
    private val fragmentContainerId: Int
) : AppBaseActivity.BackInterceptor {

    companion object {
        private const val ROOT_TAG = "root_fragment"
    }

    var allowPoppingRootFragment = false

    var fragmentChangeListener: ((Fragment?) -> Unit)? = null

    val topFragment: Fragment?
        get() = fragmentManager.findFragmentById(fragmentContainerId)

    /**
     * By default the last entry stays, so with one entry back returns false and the host must
     * handle it.
     */
    private val canPopFragment: Boolean
        get() = allowPoppingRootFragment || fragmentManager.backStackEntryCount > 1

    val backStackCount: Int
        get() = fragmentManager.backStackEntryCount

    fun addFragment(fragment: Fragment, asRoot: Boolean) {
        // The first fragment added to an empty back stack becomes root even when asRoot is false.
        val tag: String? = if (asRoot || fragmentManager.backStackEntryCount == 0) {
            fragmentManager.popBackStack(ROOT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            ROOT_TAG
        } else {
            null
        }

        val topFragment = topFragment as? FragmentBackstackLifecycleListener
        topFragment?.onFragmentMovedToBackground()

        fragmentManager.beginTransaction()
            .add(fragmentContainerId, fragment)
            .addToBackStack(tag)
            .commit()

        // execute directly
        fragmentManager.executePendingTransactions()

        (this.topFragment as? FragmentBackstackLifecycleListener)?.onFragmentMovedToForeground(
            wasBackNavigation = false
        )

        fragmentChangeListener?.invoke(this.topFragment)
    }

    override fun onBackPressed(): Boolean {
        var backPressed = (topFragment as? AppBaseActivity.BackInterceptor)?.onBackPressed() ?: false
        return backPressed || popCurrentFragment()
    }

    private fun popCurrentFragment(): Boolean {
        // popBackStackImmediate runs synchronously, so topFragment below already reads the
        // fragment that the pop revealed.
        val canPop = canPopFragment && fragmentManager.popBackStackImmediate()
        if (canPop) {
            (topFragment as? FragmentBackstackLifecycleListener)?.onFragmentMovedToForeground(
                wasBackNavigation = true
            )
            fragmentChangeListener?.invoke(topFragment)
        }
        return canPop
    }

}
