package io.gallero.sdk.ui.view.nfc

import android.content.Context
import android.util.AttributeSet
import io.gallero.sdk.ui.nfc.R
import io.gallero.sdk.ui.view.mrz.MRZCameraView

/**
 * The MRZ camera of the passport scan, with a passport-shaped frame to hold the page in.
 */
class NfcMrzCameraView(context: Context, attrs: AttributeSet) : MRZCameraView(context, attrs) {
    override fun getLayoutRes() = R.layout.gallero_sdk_nfc_mrz_camera_view
}
