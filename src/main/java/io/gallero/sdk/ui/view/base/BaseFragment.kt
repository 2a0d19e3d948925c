package io.gallero.sdk.ui.view.base

import androidx.fragment.app.Fragment
import io.gallero.sdk.ui.di.HasComponent

/**
 * Abstract Fragment base class that gives access to the SDKUIComponent instance via the
 * `getSDKUIComponent()` method.
 */
abstract class BaseFragment : Fragment() {

    /**
     * Retrieve the SDKUIComponent instance that is hooked to the activity. This is required for
     * injecting dependencies into the fragments instance.
     */
    protected fun <C : Any> getSDKUIComponent(componentType: Class<C>): C {
        // Throws if the fragment is detached, its activity lacks HasComponent, or the component is
        // null or not componentType.
        return componentType.cast((activity as HasComponent<C>).getComponent())!!
    }

}
