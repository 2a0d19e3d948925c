package io.gallero.sdk.ui.view.licenseplate.dialog

import androidx.annotation.ColorInt
import java.io.Serializable

/**
 * Texts and colours of the plate confirmation dialog; the configuration may change them after construction.
 */
class LicensePlateDialogConfig(
    title: String,
    message: String,
    var confirmButtonText: String,
    var retryButtonText: String,
    @ColorInt var accentColor: Int,
    isConfirmButtonFilled: Boolean,
    @ColorInt confirmButtonFilledTextColor: Int
) : Serializable {
    var dialogTitle = title
    var dialogMessage = message
    var isButtonFilled = isConfirmButtonFilled
    @ColorInt var filledButtonTextColor = confirmButtonFilledTextColor
}
