/*
 * Hosts the ID card camera and the field list on one screen and ties both presenters to the
 * hosting BaseIdCardScannerActivity. Configuration arrives as a nested bundle in the arguments.
 * onCreate filters it to the known parameter keys, and onCreateView applies it to both presenters
 * and views. Between onStart and onStop the presenters are resumed on the bound views and the
 * navigator is bound to the activity, which turns presenter navigation values into activity calls
 * or a permission request. The injected fields must be set before onCreateView, which reads them.
 */
package io.gallero.sdk.ui.view.idcard

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.gallero.sdk.idcardscanner.IdCardScanner
import io.gallero.sdk.ui.idcard.databinding.GalleroSdkFragmentIdcardCameraBinding
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.base.ScannerCameraPresenter
import io.gallero.sdk.ui.view.idcard.configuration.IdCardConfigurationHelper
import io.gallero.sdk.ui.view.idcard.configuration.IdCardScannerConfigurationParams
import io.gallero.sdk.ui.view.idcard.list.IdCardFieldListPresenter
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import javax.inject.Inject

/**
 * Camera screen that reads ID cards, with the field list over it; the injection is left to the
 * concrete class.
 */
abstract class BaseIdCardCameraFragment : BaseFragment(), Navigable {

    @Inject lateinit var checkCameraPermissionUseCase: CheckCameraPermissionUseCase
    @Inject lateinit var idCardScanner: IdCardScanner
    @Inject lateinit var idCardCameraPresenter: IdCardCameraPresenter
    @Inject lateinit var idCardFieldListPresenter: IdCardFieldListPresenter
    private lateinit var binding: GalleroSdkFragmentIdcardCameraBinding
    private val configurationHelper = IdCardConfigurationHelper()
    /**
     * Each node matches one navigation value and runs its action. Cancel, licence failure and
     * permission settings go to the bound activity, a permission request is made by this fragment,
     * and an IdCardScanningFinished from the field list finishes the activity with that result.
     */
    private val navigator = NodeNavigator<BaseIdCardScannerActivity>(listOf(
        Nodes.actionNode(Nodes.anyOf(listOf(ScannerCameraPresenter.NAVIGATE_CANCEL_SNAPPING))) { activity, _ -> activity.cancelScanning() },
        Nodes.actionNode(Nodes.anyOf(listOf(ScannerCameraPresenter.NAVIGATE_CANCEL_LICENSE_INVALID))) { activity, _ -> activity.cancelScanningLicenseInvalid() },
        Nodes.actionNode(Nodes.anyOf(listOf(ScannerCameraPresenter.NAVIGATE_CAMERA_PERMISSION_SETTINGS))) { activity, _ -> activity.openPermissionSettings() },
        Nodes.actionNode(Nodes.anyOf(listOf(ScannerCameraPresenter.NAVIGATE_REQUEST_CAMERA_PERMISSION))) { _, _ -> requestCameraPermission() },
        Nodes.actionNode({ it is IdCardFieldListPresenter.IdCardScanningFinished }) { activity, result ->
            activity.finishWithResult(result as IdCardFieldListPresenter.IdCardScanningFinished)
        }
    ))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps only the IdCardScannerConfigurationParams keys that hold a value in the bundle.
        // With no arguments or no nested bundle, setConfiguration is not called at all.
        arguments?.getBundle(CUSTOM_CONFIGURATION)?.let { bundle ->
            configurationHelper.setConfiguration(IdCardScannerConfigurationParams.values()
                .mapNotNull { param -> bundle.getSerializable(param.key)?.let { param.key to it } }.toMap())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = GalleroSdkFragmentIdcardCameraBinding.inflate(inflater, container, false)
        binding.idcardCameraView.setIdScanner(idCardScanner)
        // Every parameter is passed to the helper together with both presenters and both views, so
        // the binding must be inflated before this loop.
        IdCardScannerConfigurationParams.values().forEach {
            configurationHelper.applyConfigurationValue(it, idCardCameraPresenter, idCardFieldListPresenter,
                binding.idcardCameraView, binding.idcardListView, requireContext())
        }
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        activity?.let { navigator.bind(it) }
        // The permission use case is set again on each start, before the camera presenter resumes.
        idCardCameraPresenter.setCheckCameraPermissionUseCase(checkCameraPermissionUseCase)
        idCardCameraPresenter.resume(binding.idcardCameraView)
        idCardFieldListPresenter.resume(binding.idcardListView)
    }

    override fun onStop() {
        super.onStop()
        idCardCameraPresenter.pause()
        idCardFieldListPresenter.pause()
        navigator.unbind()
    }

    override fun getNavigator(): Navigator = navigator

    fun requestCameraPermission() = requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)

    @Deprecated("Deprecated in the fragment API")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != PERMISSIONS_REQUEST_CAMERA) return
        // Permission counts as granted only when the CAMERA entry itself is granted. An empty
        // result, as Android returns when the request is interrupted, counts as denied, and any
        // other request code is ignored.
        if (permissions.zip(grantResults.toList()).any { it.first == Manifest.permission.CAMERA && it.second == PackageManager.PERMISSION_GRANTED }) {
            idCardCameraPresenter.cameraPermissionGranted()
        } else {
            idCardCameraPresenter.cameraPermissionDenied()
        }
    }

    companion object {
        const val TAG = "IdCardCameraFragmentTAG"
        const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"
        const val PERMISSIONS_REQUEST_CAMERA = 2730
    }
}
