package io.gallero.sdk.ui.view.barcode.batch.configuration

import java.io.Serializable

/**
 * Settings for BatchBarcodeScannerActivity, kept under BatchBarcodeScannerConfigurationParams keys.
 */
class BatchBarcodeScannerConfiguration {
    val barcodeCameraConfiguration: HashMap<String, Serializable> = hashMapOf()
}
