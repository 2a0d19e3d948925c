package io.gallero.sdk.ui.view.barcode

import androidx.fragment.app.Fragment
import io.gallero.sdk.ui.view.base.BaseActivity

/**
 * Base of the barcode scanner screens, which host one camera fragment.
 */
abstract class BaseBarcodeScannerActivity<F : Fragment> : BaseActivity() {

    lateinit var barcodeCameraFragment: F

    abstract fun requestCameraPermission()
}
