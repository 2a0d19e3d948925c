/*
 * Camera fragment that reads text as the TextDataScannerStep in its arguments describes. onCreate
 * passes the optional configuration and the step to the helper and presenter; onCreateView
 * inflates the view, hands it the recognizer and applies every configuration parameter; onStart
 * binds the navigator and resumes the presenter with the view, and onStop undoes both. The
 * navigator's nodes turn the presenter's targets (cancel, licence failure, permission settings,
 * permission request, a recognition result) into calls on TextDataScannerActivity or on this
 * fragment. The injected fields must be set before onCreate runs, which the concrete subclass
 * does.
 */
package io.gallero.sdk.ui.view.generictext

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.gallero.sdk.generictext.GenericTextRecognitionResult
import io.gallero.sdk.generictext.GenericTextRecognizer
import io.gallero.sdk.ui.generictext.R
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.base.ScannerCameraPresenter
import io.gallero.sdk.ui.view.generictext.configuration.TextDataScannerConfigurationHelper
import io.gallero.sdk.ui.view.generictext.configuration.TextDataScannerConfigurationParams
import io.gallero.sdk.ui.view.generictext.entity.TextDataScannerStep
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import javax.inject.Inject

/**
 * Camera screen that reads one line of text as its step describes; the injection is left to the
 * concrete class.
 */
abstract class BaseTextDataScannerFragment : BaseFragment(), Navigable {

    @Inject lateinit var checkCameraPermissionUseCase: CheckCameraPermissionUseCase
    @Inject lateinit var genericTextRecognizer: GenericTextRecognizer
    @Inject lateinit var textDataScannerPresenter: TextDataScannerPresenter
    lateinit var textDataScannerView: TextDataScannerView
    private val configurationHelper = TextDataScannerConfigurationHelper()
    /**
     * The first four nodes match ScannerCameraPresenter constants; the last matches any
     * GenericTextRecognitionResult and finishes the activity with it.
     */
    private val navigator = NodeNavigator<TextDataScannerActivity>(listOf(
        Nodes.actionNode(Nodes.anyOf(listOf(ScannerCameraPresenter.NAVIGATE_CANCEL_SNAPPING))) { activity, _ -> activity.cancelScanning() },
        Nodes.actionNode(Nodes.anyOf(listOf(ScannerCameraPresenter.NAVIGATE_CANCEL_LICENSE_INVALID))) { activity, _ -> activity.cancelScanningLicenseInvalid() },
        Nodes.actionNode(Nodes.anyOf(listOf(ScannerCameraPresenter.NAVIGATE_CAMERA_PERMISSION_SETTINGS))) { activity, _ -> activity.openPermissionSettings() },
        Nodes.actionNode(Nodes.anyOf(listOf(ScannerCameraPresenter.NAVIGATE_REQUEST_CAMERA_PERMISSION))) { _, _ -> requestCameraPermission() },
        Nodes.actionNode({ it is GenericTextRecognitionResult }) { activity, result -> activity.finishWithResult(result as GenericTextRecognitionResult) }
    ))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = requireArguments()
        // Only keys named by TextDataScannerConfigurationParams are copied, and keys without a
        // value are dropped; with no bundle, setConfiguration is not called at all.
        arguments.getBundle(CUSTOM_CONFIGURATION)?.let { bundle ->
            configurationHelper.setConfiguration(TextDataScannerConfigurationParams.values()
                .mapNotNull { param -> bundle.getSerializable(param.key)?.let { param.key to it } }.toMap())
        }
        // The cast throws if STEP is missing or of another type; newInstance always puts a step
        // there.
        @Suppress("DEPRECATION")
        textDataScannerPresenter.setStep(arguments.getSerializable(STEP) as TextDataScannerStep)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.gallero_sdk_fragment_text_data_scanner, container, false)
        textDataScannerView = view.findViewById(R.id.textDataScannerView)
        textDataScannerView.setGenericTextRecognizer(genericTextRecognizer)
        // Runs here, not in onCreate, because the helper needs the inflated view; each parameter
        // is applied, whether or not a value was configured for it.
        TextDataScannerConfigurationParams.values().forEach {
            configurationHelper.applyConfigurationValue(it, textDataScannerPresenter, textDataScannerView, genericTextRecognizer, requireContext())
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // Bound only when an activity is attached; onStop unbinds it again.
        activity?.let { navigator.bind(it) }
        // Set before resume so the presenter has the use case when resume runs.
        textDataScannerPresenter.setCheckCameraPermissionUseCase(checkCameraPermissionUseCase)
        textDataScannerPresenter.resume(textDataScannerView)
    }

    override fun onStop() {
        super.onStop()
        textDataScannerPresenter.pause()
        navigator.unbind()
    }

    override fun getNavigator(): Navigator = navigator

    /**
     * The fragment's own requestPermissions, so the answer returns to onRequestPermissionsResult
     * below under PERMISSIONS_REQUEST_CAMERA.
     */
    fun requestCameraPermission() = requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)

    @Deprecated("Deprecated in the fragment API")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != PERMISSIONS_REQUEST_CAMERA) return
        // Granted only if CAMERA is paired with PERMISSION_GRANTED; empty arrays, as when the
        // request is interrupted, report a denial.
        if (permissions.zip(grantResults.toList()).any { it.first == Manifest.permission.CAMERA && it.second == PackageManager.PERMISSION_GRANTED }) {
            textDataScannerPresenter.cameraPermissionGranted()
        } else {
            textDataScannerPresenter.cameraPermissionDenied()
        }
    }

    companion object {
        /**
         * The tag the activity adds this fragment under.
         */
        const val TAG = "TextDataScannerFragmentTAG"
        const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"
        const val STEP = "STEP"
        const val PERMISSIONS_REQUEST_CAMERA = 2729
    }
}
