/*
 * Concrete MRZ camera fragment. It builds its Dagger component from the activity's SDKUIComponent
 * with MRZ and navigator modules, and injects in onCreate after super.onCreate, which is still
 * before onCreateView reads the scanner.
 */
package io.gallero.sdk.ui.view.mrz

import android.os.Bundle
import io.gallero.sdk.ui.di.components.DaggerMRZCameraComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.MrzModule
import io.gallero.sdk.ui.di.modules.NavigatorModule

/**
 * The MRZ camera screen, injected from its activity's component.
 */
class MRZCameraFragment : BaseMRZCameraFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DaggerMRZCameraComponent.builder()
            .sDKUIComponent(getSDKUIComponent(SDKUIComponent::class.java))
            .mrzModule(MrzModule())
            .navigatorModule(NavigatorModule(this))
            .build()
            .inject(this)
    }
}
