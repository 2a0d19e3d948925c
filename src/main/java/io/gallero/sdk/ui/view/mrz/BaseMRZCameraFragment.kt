/*
 * Abstract MRZ camera fragment. A subclass injects the permission use case, presenter and scanner,
 * and this class inflates the layout and gives the scanner to the camera view. Between onStart and
 * onStop it binds its own navigator to the host activity and keeps the presenter resumed with the
 * view. The navigator maps cancel, licence failure, permission settings and a recognition result
 * to MRZScannerActivity methods. The camera permission request is the exception: this fragment
 * asks for it itself and reports the grant or denial back to the presenter.
 */
package io.gallero.sdk.ui.view.mrz

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.gallero.mrzscanner.model.MRZRecognitionResult
import io.gallero.sdk.mrzscanner.MRZScanner
import io.gallero.sdk.ui.mrz.R
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.base.ScannerCameraPresenter
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import javax.inject.Inject

/**
 * Camera screen that reads a machine readable zone; the injection is left to the concrete class.
 */
abstract class BaseMRZCameraFragment : BaseFragment(), Navigable {

    @Inject lateinit var checkCameraPermissionUseCase: CheckCameraPermissionUseCase
    @Inject lateinit var mrzCameraPresenter: MRZCameraPresenter
    @Inject lateinit var mrzScanner: MRZScanner
    /**
     * Set in onCreateView; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var mrzCameraView: MRZCameraView
    /**
     * Its actions call MRZScannerActivity methods, so the bound host must be that activity.
     */
    private val navigator = NodeNavigator<MRZScannerActivity>(listOf(
        Nodes.actionNode(Nodes.anyOf(listOf(ScannerCameraPresenter.NAVIGATE_CANCEL_SNAPPING))) { activity, _ -> activity.cancelScanning() },
        Nodes.actionNode(Nodes.anyOf(listOf(ScannerCameraPresenter.NAVIGATE_CANCEL_LICENSE_INVALID))) { activity, _ -> activity.cancelScanningLicenseInvalid() },
        Nodes.actionNode(Nodes.anyOf(listOf(ScannerCameraPresenter.NAVIGATE_CAMERA_PERMISSION_SETTINGS))) { activity, _ -> activity.openPermissionSettings() },
        Nodes.actionNode(Nodes.anyOf(listOf(ScannerCameraPresenter.NAVIGATE_REQUEST_CAMERA_PERMISSION))) { _, _ -> requestCameraPermission() },
        Nodes.actionNode({ it is MRZRecognitionResult }) { activity, result -> activity.finishWithResult(result as MRZRecognitionResult) }
    ))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.gallero_sdk_fragment_mrz_camera, container, false)
        mrzCameraView = view.findViewById(R.id.mrzCameraView)
        // MRZCameraFragment injects in onCreate, which runs before onCreateView, so the scanner is
        // already set here.
        mrzCameraView.setMrzScanner(mrzScanner)
        return view
    }

    override fun onStart() {
        super.onStart()
        // Binding happens on each start and is undone on each stop; with no activity attached,
        // nothing is bound.
        activity?.let { navigator.bind(it) }
        // The use case is handed to the presenter again on each start, before resume needs it.
        mrzCameraPresenter.setCheckCameraPermissionUseCase(checkCameraPermissionUseCase)
        mrzCameraPresenter.resume(mrzCameraView)
    }

    override fun onStop() {
        super.onStop()
        // The presenter pauses before the navigator unbinds, while navigation can still reach the
        // activity.
        mrzCameraPresenter.pause()
        navigator.unbind()
    }

    override fun getNavigator(): Navigator = navigator

    /**
     * The fragment's own requestPermissions is used, so the answer arrives at this fragment's
     * callback, matched by PERMISSIONS_REQUEST_CAMERA.
     */
    fun requestCameraPermission() = requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)

    @Deprecated("Deprecated in the fragment API")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Answers to other request codes are left alone.
        if (requestCode != PERMISSIONS_REQUEST_CAMERA) return
        // Pairs each permission with its result. The grant counts only if CAMERA appears with
        // PERMISSION_GRANTED, so an interrupted request with empty arrays counts as denied.
        if (permissions.zip(grantResults.toList()).any { it.first == Manifest.permission.CAMERA && it.second == PackageManager.PERMISSION_GRANTED }) {
            mrzCameraPresenter.cameraPermissionGranted()
        } else {
            mrzCameraPresenter.cameraPermissionDenied()
        }
    }

    companion object {
        const val TAG = "MRZCameraFragmentTAG"
        const val PERMISSIONS_REQUEST_CAMERA = 2728
    }
}
