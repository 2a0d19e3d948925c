/*
 * Presenter for the text data camera: holds an ITextDataScannerView.State, acts as the view's
 * listener, and turns each recognition frame into a navigation target or nothing.
 */
package io.gallero.sdk.ui.view.generictext

import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.generictext.GenericTextRecognitionResult
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.base.ScannerCameraPresenter
import io.gallero.sdk.ui.view.generictext.entity.TextDataScannerStep
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase

/**
 * Drives the text data camera: camera permission, flash, the step to read, and the way out (the
 * text read, cancel or a licence failure) through the navigator.
 */
class TextDataScannerPresenter(
    checkCameraPermissionUseCase: CheckCameraPermissionUseCase,
    navigator: Navigator
) : ScannerCameraPresenter<ITextDataScannerView.State, ITextDataScannerView>(checkCameraPermissionUseCase, navigator, ITextDataScannerView.State()),
    ITextDataScannerView.Listener {

    fun setFlashEnabled(enabled: Boolean) = currentState.flash.onNext(enabled)

    /**
     * The step can be set before resume; the BehaviorProcessor keeps it for the view to pick up.
     */
    fun setStep(step: TextDataScannerStep) = currentState.currentStep.onNext(step)

    override fun resume(view: ITextDataScannerView) {
        // Registers itself before super.resume so view callbacks already reach it.
        view.setListener(this)
        super.resume(view)
    }

    override fun genericTextScanned(result: FrameHandlerResult<GenericTextRecognitionResult, SdkLicenseError>) {
        // A licence failure cancels through NAVIGATE_CANCEL_LICENSE_INVALID; a success navigates
        // with the result only when validationSuccessful, and otherwise the frame has no effect.
        when (result) {
            is FrameHandlerResult.Failure -> navigator.navigate(NAVIGATE_CANCEL_LICENSE_INVALID)
            is FrameHandlerResult.Success -> if (result.value.validationSuccessful) navigator.navigate(result.value)
        }
    }
}
