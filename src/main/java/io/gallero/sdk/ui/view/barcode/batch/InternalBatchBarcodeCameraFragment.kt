/*
 * Runs a camera screen that collects barcodes until the user submits or cancels. onCreateView
 * reads the settings bundle and wires the buttons. Once the camera opens, it attaches a single
 * detector whose results reach handle. Each start checks the camera permission and then either
 * resumes the camera or asks for the permission, and each stop pauses the camera. Every exit goes
 * through finish, which sets the host activity's result and closes it.
 */
package io.gallero.sdk.ui.view.barcode.batch

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.barcode.BarcodeDetectorFrameHandler
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.barcode.entity.FormattedBarcodeDataMapper
import io.gallero.sdk.camera.CameraOpenCallback
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.ui.barcode.R
import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding
import io.gallero.sdk.ui.view.barcode.batch.configuration.BatchBarcodeScannerConfigurationParams
import io.gallero.sdk.ui.view.base.BaseActivity
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

/**
 * Camera screen that collects every barcode it reads until the user submits them (returned under
 * SCANNED_BARCODES_EXTRA) or cancels; without a licence it ends with the licence failure code.
 */
abstract class InternalBatchBarcodeCameraFragment : Fragment(), BarcodeDetectorFrameHandler.ResultHandler {

    /**
     * Keeps insertion order and holds no duplicates by BarcodeItem equality, so a code seen in
     * many frames counts once and the last element is the newest distinct code.
     */
    private val barcodes = LinkedHashSet<BarcodeItem>()
    private lateinit var cameraView: GalleroCameraView
    private lateinit var description: TextView
    private lateinit var permissionBinding: GalleroSdkCameraViewPermissionPlaceholderBinding
    private var frameHandler: BarcodeDetectorFrameHandler? = null
    /**
     * Built on first use from the class in the arguments, through its no-argument constructor,
     * which must exist or reflection throws. With no class, the base FormattedBarcodeDataMapper is
     * used.
     */
    private val mapper: FormattedBarcodeDataMapper by lazy {
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        (requireArguments().getSerializable(FORMATTED_DATA_MAPPER) as Class<out FormattedBarcodeDataMapper>?)
            ?.getDeclaredConstructor()?.newInstance() ?: FormattedBarcodeDataMapper()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.gallero_sdk_fragment_batch_barcode_camera, container, false)
        // With no settings bundle every lookup yields null, so each setting keeps its default.
        val configuration = requireArguments().getBundle(CUSTOM_CONFIGURATION) ?: Bundle()
        // Values come back untyped, and each use casts or compares them, so a title stored as a
        // non-String throws a ClassCastException.
        fun setting(param: BatchBarcodeScannerConfigurationParams) = configuration.getSerializable(param.key)
        cameraView = view.findViewById(R.id.gallero_camera_view)
        description = view.findViewById(R.id.finder_description)
        permissionBinding = GalleroSdkCameraViewPermissionPlaceholderBinding.bind(view.findViewById(R.id.camera_permission_view))
        val cancel = view.findViewById<TextView>(R.id.cancelBtn)
        val submit = view.findViewById<Button>(R.id.batch_barcode_submit_button)
        (setting(BatchBarcodeScannerConfigurationParams.CANCEL_BUTTON_TITLE) as String?)?.let { cancel.text = it }
        (setting(BatchBarcodeScannerConfigurationParams.SUBMIT_BUTTON_TITLE) as String?)?.let { submit.text = it }
        // Any value other than the two modes, null included, leaves the orientation unlocked.
        when (setting(BatchBarcodeScannerConfigurationParams.ORIENTATION_LOCK_MODE)) {
            CameraOrientationMode.PORTRAIT -> cameraView.lockToPortrait(true)
            CameraOrientationMode.LANDSCAPE -> cameraView.lockToLandscape(true)
            else -> {}
        }
        // Only a Boolean true turns the flash on, and null or any other value means off.
        val flash = setting(BatchBarcodeScannerConfigurationParams.FLASH_ENABLED) == true
        cancel.setOnClickListener { finish(Activity.RESULT_CANCELED, null) }
        // Hands over a list copy of the set, in the order the codes were first read.
        submit.setOnClickListener { finishWithResult(barcodes.toList()) }
        // Throws if the host activity is not a BaseActivity.
        permissionBinding.enableCameraBtn.setOnClickListener { (activity as BaseActivity).openPermissionSettings() }
        // Runs whenever the camera opens. The flash is reapplied each time, but the detector is
        // attached only on the first opening because frameHandler then stays set, so reopening
        // never adds a second handler.
        cameraView.setCameraOpenCallback(CameraOpenCallback {
            cameraView.useFlash(flash)
            if (frameHandler == null) frameHandler = BarcodeDetectorFrameHandler.attach(cameraView, GalleroSDK(requireContext()).createBarcodeDetector())
                .apply { addResultHandler(this@InternalBatchBarcodeCameraFragment) }
        })
        return view
    }

    /**
     * Checked on every start, so a permission granted in the system settings takes effect when the
     * user comes back.
     */
    override fun onStart() {
        super.onStart()
        val granted = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        if (granted) cameraPermissionGranted() else requestCameraPermission()
    }

    /**
     * Pairs with cameraView.onResume in cameraPermissionGranted, and the camera stays paused until
     * a later start finds the permission.
     */
    override fun onStop() {
        cameraView.onPause()
        super.onStop()
    }

    /**
     * A licence failure ends the screen at once. A success updates the text only when addAll added
     * at least one new code. Example: with A and B held, a frame of B and C adds C and shows 3,
     * while a frame of only A changes nothing.
     */
    override fun handle(result: FrameHandlerResult<List<BarcodeItem>, SdkLicenseError>): Boolean {
        when (result) {
            is FrameHandlerResult.Failure -> finish(BatchBarcodeScannerActivity.RESULT_LICENSE_INVALID, null)
            is FrameHandlerResult.Success -> if (barcodes.addAll(result.value)) newBarcodeProcessed()
        }
        return false
    }

    /** Shows how many codes were read and the last one, as the data mapper formats it. */
    fun newBarcodeProcessed() {
        // The last element of the set is the most recently added distinct code, and the mapper
        // turns it into the text for the format string.
        description.text = getString(R.string.gallero_sdk_barcodes_count, barcodes.size, barcodes.lastOrNull()?.let { mapper.decodeFormattedData(it) }.orEmpty())
    }

    /**
     * The list is copied into an ArrayList, which Intent stores through its Serializable overload.
     */
    fun finishWithResult(barcodes: List<BarcodeItem>) = finish(Activity.RESULT_OK, Intent().putExtra(SCANNED_BARCODES_EXTRA, ArrayList(barcodes)))

    /** Back cancels the scan: the activity handles it. */
    fun onBackPressed(): Boolean = false

    /**
     * The answer comes back through onRequestPermissionsResult under the same request code.
     */
    fun requestCameraPermission() = requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)

    @Deprecated("Deprecated in the fragment API")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An empty grantResults, as when the request is interrupted, counts as denied and shows
        // the placeholder with its settings button.
        if (requestCode == PERMISSIONS_REQUEST_CAMERA && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) cameraPermissionGranted()
        else permissionBinding.cameraPermissionView.visibility = View.VISIBLE
    }

    private fun cameraPermissionGranted() {
        permissionBinding.cameraPermissionView.visibility = View.GONE
        cameraView.onResume()
    }

    /**
     * When the fragment is detached, the activity is null and both calls are skipped.
     */
    private fun finish(resultCode: Int, data: Intent?) {
        activity?.setResult(resultCode, data)
        activity?.finish()
    }

    companion object {
        const val SCANNED_BARCODES_EXTRA = "scannedBarcodes"
        const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"
        const val FORMATTED_DATA_MAPPER = "FORMATTED_DATA_MAPPER"
        /**
         * Must match between requestPermissions and onRequestPermissionsResult.
         */
        const val PERMISSIONS_REQUEST_CAMERA = 2731
    }
}
