package io.gallero.sdk.ui.view.licenseplate.dialog

import io.gallero.sdk.ui.view.licenseplate.entity.LicensePlateScannerResult

/**
 * Told by the confirmation dialog whether the user took the plate.
 */
interface LicensePlateConfirmationDialogInterface {
    fun onLicensePlateConfirmed(result: LicensePlateScannerResult)
    fun onLicensePlateRejected()
}
