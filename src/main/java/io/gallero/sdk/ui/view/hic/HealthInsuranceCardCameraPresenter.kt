/*
 * Presenter for the health insurance card camera: holds an IHealthInsuranceCardCameraView.State,
 * acts as the view's listener, and turns each recognition frame into a navigation target or
 * nothing. The camera permission check runs on the injected background scheduler.
 */
package io.gallero.sdk.ui.view.hic

import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult
import io.gallero.hicscanner.model.HealthInsuranceCardRecognitionResult.RecognitionStatus
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.ui.di.BackgroundTaskScheduler
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.base.ScannerCameraPresenter
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.reactivex.Scheduler

/**
 * Drives the health insurance card camera: camera permission, flash, and the way out (a card read,
 * cancel or a licence failure) through the navigator.
 */
class HealthInsuranceCardCameraPresenter(
    checkCameraPermissionUseCase: CheckCameraPermissionUseCase,
    navigator: Navigator,
    @BackgroundTaskScheduler private val backgroundTaskScheduler: Scheduler
) : ScannerCameraPresenter<IHealthInsuranceCardCameraView.State, IHealthInsuranceCardCameraView>(checkCameraPermissionUseCase, navigator,
    IHealthInsuranceCardCameraView.State()), IHealthInsuranceCardCameraView.Listener {

    fun setFlashEnabled(enabled: Boolean) = currentState.flash.onNext(enabled)

    /**
     * Subscribes the base permission check on the background scheduler rather than the thread that
     * subscribes.
     */
    override fun checkCameraPermission() = super.checkCameraPermission().subscribeOn(backgroundTaskScheduler)

    override fun resume(view: IHealthInsuranceCardCameraView) {
        // Registers itself before super.resume so view callbacks already reach it.
        view.setListener(this)
        super.resume(view)
    }

    override fun hicScanned(result: FrameHandlerResult<HealthInsuranceCardRecognitionResult, SdkLicenseError>) {
        // A licence failure cancels through NAVIGATE_CANCEL_LICENSE_INVALID; a success navigates
        // with the card only when the status is SUCCESS, and a failed detection or validation has
        // no effect here.
        when (result) {
            is FrameHandlerResult.Failure -> navigator.navigate(NAVIGATE_CANCEL_LICENSE_INVALID)
            is FrameHandlerResult.Success -> if (result.value.status == RecognitionStatus.SUCCESS) navigator.navigate(result.value)
        }
    }
}
