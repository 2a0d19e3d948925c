package io.gallero.sdk.ui.view.idcard.configuration

import java.io.Serializable

/**
 * Settings for IdCardScannerActivity, kept under IdCardScannerConfigurationParams keys.
 */
class IdCardScannerConfiguration {
    private val idCardCameraConfiguration = HashMap<String, Serializable>()

    fun getIdCardCameraConfiguration(): Map<String, Serializable> = idCardCameraConfiguration
}
