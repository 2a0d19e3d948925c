package io.gallero.sdk.ui.view.licenseplate.entity

import java.io.Serializable

/**
 * The plate read, as handed to the confirmation dialog and returned to the caller.
 */
data class LicensePlateScannerResult(val licensePlate: String) : Serializable
