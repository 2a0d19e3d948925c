/*
 * Switches one screen between two phases. The MRZ camera presenter and view run until the
 * navigator receives an MRZRecognitionResult; then the NFC presenter shows its view and the device
 * enters NFC reader mode. readingChip records the phase, and onStart and onStop resume or stop
 * only that phase's parts, while the NFC presenter and the navigator are bound in both. The
 * navigator turns keys and results into actions on the hosting activity, which ends the scan when
 * a PassportRead arrives.
 */
package io.gallero.sdk.ui.view.nfc

import android.Manifest
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.nfc.NfcAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.gallero.mrzscanner.model.MRZRecognitionResult
import io.gallero.sdk.mrzscanner.MRZScanner
import io.gallero.sdk.ui.nfc.R
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.base.ScannerCameraPresenter
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import io.gallero.sdk.ui.view.mrz.MRZCameraPresenter
import io.gallero.sdk.ui.view.nfc.configuration.NfcPassportConfigurationParams
import javax.inject.Inject

/**
 * Passport scan: the camera reads the machine readable zone, then the chip is read over NFC with
 * its keys. The configuration is read in onCreate; the injection is left to the concrete class.
 */
abstract class BaseNfcPassportFragment : BaseFragment(), Navigable {

    /**
     * Set by the subclass's component; reading any of these before injection throws, as they are
     * lateinit.
     */
    @Inject lateinit var checkCameraPermissionUseCase: CheckCameraPermissionUseCase
    @Inject lateinit var mrzCameraPresenter: MRZCameraPresenter
    @Inject lateinit var nfcPassportPresenter: NfcPassportPresenter
    @Inject lateinit var mrzScanner: MRZScanner
    /**
     * Protected so the subclass can read the photo callback class from it once onCreate has set
     * the configuration.
     */
    protected val configHelper = NfcPassportConfigHelper()
    private lateinit var mrzCameraView: NfcMrzCameraView
    private lateinit var nfcPassportView: NfcPassportView
    /**
     * False while the camera reads the zone, true from the first MRZ result on; nothing in this
     * class sets it back to false.
     */
    private var readingChip = false
    /**
     * Each node matches either a listed key or the type of the navigated value, and runs its
     * action with the bound activity.
     */
    private val navigator = NodeNavigator<NfcPassportScannerActivity>(listOf(
        Nodes.actionNode(Nodes.anyOf(listOf(ScannerCameraPresenter.NAVIGATE_CANCEL_SNAPPING))) { activity, _ -> activity.cancelScanning() },
        Nodes.actionNode(Nodes.anyOf(listOf(ScannerCameraPresenter.NAVIGATE_CANCEL_LICENSE_INVALID))) { activity, _ -> activity.cancelScanningLicenseInvalid() },
        Nodes.actionNode(Nodes.anyOf(listOf(ScannerCameraPresenter.NAVIGATE_CAMERA_PERMISSION_SETTINGS))) { activity, _ -> activity.openPermissionSettings() },
        Nodes.actionNode(Nodes.anyOf(listOf(ScannerCameraPresenter.NAVIGATE_REQUEST_CAMERA_PERMISSION))) { _, _ -> requestCameraPermission() },
        Nodes.actionNode({ it is MRZRecognitionResult }) { _, _ -> startChipReading() },
        Nodes.actionNode({ it is NfcPassportPresenter.PassportRead }) { activity, read ->
            if (configHelper.playSuccessBeep) MediaPlayer.create(activity, R.raw.bleep)?.apply { setOnCompletionListener { it.release() }; start() }
            // When configured, the beep plays on its own MediaPlayer, which is released when done;
            // create may return null, and then the sound is just skipped.
            activity.finishWithResult(read as NfcPassportPresenter.PassportRead)
        }
    ))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only keys of NfcPassportConfigurationParams are read; other keys are ignored and absent
        // ones skipped. An empty bundle sets an empty configuration, and no arguments leave it
        // untouched.
        arguments?.getBundle(CUSTOM_CONFIGURATION)?.let { bundle ->
            configHelper.setConfiguration(NfcPassportConfigurationParams.values()
                .mapNotNull { param -> bundle.getSerializable(param.key)?.let { param.key to it } }.toMap())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.gallero_sdk_fragment_nfc_passport, container, false)
        mrzCameraView = view.findViewById(R.id.nfc_mrz_camera_view)
        nfcPassportView = view.findViewById(R.id.nfc_passport_view)
        mrzCameraView.setMrzScanner(mrzScanner)
        // Runs after the views are bound, since the configuration is applied to both presenters
        // and both views.
        configHelper.applyConfiguration(mrzCameraPresenter, nfcPassportPresenter, mrzCameraView, nfcPassportView, requireContext())
        return view
    }

    override fun onStart() {
        super.onStart()
        activity?.let { navigator.bind(it) }
        nfcPassportPresenter.resume(nfcPassportView)
        // After a stop during chip reading, reader mode is turned back on instead of reopening the
        // camera.
        if (readingChip) enableReaderMode() else {
            mrzCameraPresenter.setCheckCameraPermissionUseCase(checkCameraPermissionUseCase)
            mrzCameraPresenter.resume(mrzCameraView)
        }
    }

    override fun onStop() {
        super.onStop()
        if (readingChip) NfcAdapter.getDefaultAdapter(requireContext())?.disableReaderMode(requireActivity())
        else mrzCameraPresenter.pause()
        nfcPassportPresenter.pause()
        navigator.unbind()
    }

    override fun getNavigator(): Navigator = navigator

    private fun startChipReading() {
        // A second MRZ result while the chip is being read is ignored.
        if (readingChip) return
        readingChip = true
        mrzCameraPresenter.pause()
        mrzCameraView.visibility = View.GONE
        nfcPassportView.visibility = View.VISIBLE
        nfcPassportPresenter.startChipReading()
        enableReaderMode()
    }

    private fun enableReaderMode() {
        // A device with no NFC adapter gets no reader mode. Polls NFC-A and NFC-B tags and skips
        // the NDEF check. Each tag reaches the presenter on the UI thread, and is dropped if the
        // fragment has no activity by then.
        NfcAdapter.getDefaultAdapter(requireContext())?.enableReaderMode(requireActivity(), { tag ->
            activity?.runOnUiThread { nfcPassportPresenter.tagDiscovered(tag) }
        }, NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null)
    }

    fun requestCameraPermission() = requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)

    @Deprecated("Deprecated in the fragment API")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != PERMISSIONS_REQUEST_CAMERA) return
        // Granted only if a CAMERA entry is paired with PERMISSION_GRANTED; empty arrays, as from
        // an interrupted request, count as denied.
        if (permissions.zip(grantResults.toList()).any { it.first == Manifest.permission.CAMERA && it.second == PackageManager.PERMISSION_GRANTED }) {
            mrzCameraPresenter.cameraPermissionGranted()
        } else {
            mrzCameraPresenter.cameraPermissionDenied()
        }
    }

    companion object {
        const val TAG = "NfcPassportFragmentTAG"
        const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"
        const val PERMISSIONS_REQUEST_CAMERA = 2732
    }
}
