/*
 * Drives the generic-document camera screen by wiring injected presenters, the camera view, the
 * field-list view and a per-session recognizer together. In onCreate it only stores an optional
 * configuration read from the fragment arguments. onCreateView inflates the layout, hands the
 * recognizer to the camera view and pushes every configuration parameter into the presenters and
 * views. Presenters run against their views, with the navigator bound to the activity, only
 * between onStart and onStop. Injected fields must be filled during a subclass's onCreate, because
 * onCreateView already uses them.
 */
package io.gallero.sdk.ui.view.genericdocument

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.gallero.genericdocument.entity.GenericDocument
import io.gallero.sdk.genericdocument.GenericDocumentRecognizer
import io.gallero.sdk.ui.genericdocument.R
import io.gallero.sdk.ui.result.ResultWrapper
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.genericdocument.configuration.GenericDocumentConfigurationHelper
import io.gallero.sdk.ui.view.genericdocument.configuration.GenericDocumentRecognizerConfigurationParams
import io.gallero.sdk.ui.view.genericdocument.list.GenericDocumentFieldListPresenter
import io.gallero.sdk.ui.view.genericdocument.list.GenericDocumentFieldListView
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase
import javax.inject.Inject
import javax.inject.Named

abstract class BaseGenericDocumentCameraFragment : BaseFragment(), Navigable {
    /**
     * Both views are assigned in onCreateView, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cameraView: GenericDocumentCameraView
    lateinit var fieldListView: GenericDocumentFieldListView

    @Inject
    lateinit var cameraPresenter: GenericDocumentCameraPresenter

    @Inject
    lateinit var fieldListPresenter: GenericDocumentFieldListPresenter

    @Inject
    lateinit var checkCameraPermissionUseCase: CheckCameraPermissionUseCase

    /**
     * The field: use-site target puts both annotations on the backing field, so the "PerSession"
     * named binding is the one injected.
     */
    @field:[Inject Named("PerSession")]
    lateinit var documentRecognizer: GenericDocumentRecognizer

    private val navigator = GenericDocumentCameraNavigator()
    private val configurationHelper = GenericDocumentConfigurationHelper()

    init {
        // A retained instance survives activity recreation, keeping its presenters, navigator and
        // configuration helper, and letting the activity find it again by tag.
        retainInstance = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the nested bundle the helper's configuration is left unset; with it, only keys
        // matching a GenericDocumentRecognizerConfigurationParams entry are copied and unknown
        // keys are ignored.
        val configurationBundle = arguments?.getBundle(CUSTOM_CONFIGURATION)
        if (configurationBundle != null) {
            // Build map <Key, Parameter> by filtering existing keys
            val configuration = GenericDocumentRecognizerConfigurationParams.values()
                    .filter { it -> configurationBundle.containsKey(it.getKey()) }
                    // Put the Pair(key, value) in map
                    .map { param ->
                        param.getKey() to configurationBundle.getSerializable(param.getKey())!!
                    }.toMap()
            // Set the configuration
            setConfiguration(configuration)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        val contentView = activity?.layoutInflater?.inflate(R.layout.gallero_sdk_fragment_generic_document_camera, container, false)!!

        cameraView = contentView.findViewById(R.id.genericDocumentCameraView)
        // The sharpness threshold is set before the recognizer reaches the camera view.
        documentRecognizer.acceptedSharpnessScore = GENERIC_DOCUMENT_SCANNER_ACCEPTED_SHARPNESS_SCORE
        cameraView.setDocumentRecognizer(documentRecognizer)
        fieldListView = contentView.findViewById(R.id.genericDocumentListView)
        // Runs only after both views are found, since every parameter may be applied to either
        // view.
        applyConfiguration()

        return contentView
    }

    override fun onStart() {
        super.onStart()

        // The navigator only holds the activity while started; onStop unbinds it again.
        activity?.let { navigator.bind(it) }
        // The use case is set before resume, so it is in place when the presenter starts with its
        // view.
        cameraPresenter.checkCameraPermissionUseCase = checkCameraPermissionUseCase
        cameraPresenter.resume(cameraView)
        fieldListPresenter.resume(fieldListView)
    }

    override fun onStop() {
        super.onStop()

        cameraPresenter.pause()
        fieldListPresenter.pause()
        navigator.unbind()
    }

    override fun getNavigator(): Navigator = navigator

    /**
     * Other request codes are ignored; an unmatched result leaves the presenter untouched.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSIONS_REQUEST_CAMERA -> {
                // Example: permissions [CAMERA] with grants [PERMISSION_GRANTED] reports granted,
                // whereas a denied grant or empty arrays leave nothing to match and report denied.
                permissions.zip(grantResults.toList()).toMap().filterKeys { it ->
                    it == Manifest.permission.CAMERA
                }.values.firstOrNull { it == PackageManager.PERMISSION_GRANTED }
                        ?.run {
                            cameraPresenter.cameraPermissionGranted()
                        }
                        ?: run {
                            cameraPresenter.cameraPermissionDenied()
                        }
            }
        }
    }

    private fun setConfiguration(configuration: Map<String, Any>) {
        configurationHelper.setConfiguration(configuration)
    }

    /**
     * Iterates all parameters, not only those supplied, leaving absent ones to the helper;
     * context!! requires the fragment to be attached.
     */
    private fun applyConfiguration() {
        GenericDocumentRecognizerConfigurationParams.values().forEach { param ->
            configurationHelper.applyConfigurationValue(
                    param,
                    cameraPresenter,
                    fieldListPresenter,
                    cameraView,
                    fieldListView,
                    context!!
            )
        }
    }

    /**
     * Requesting through the fragment routes the answer to this fragment's
     * onRequestPermissionsResult; when detached the call does nothing.
     */
    fun requestCameraPermission() {
        activity?.let {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)
        }
    }

    fun finishWithResult(resultDocumentIds: List<ResultWrapper<GenericDocument>>) {
        activity?.setResult(Activity.RESULT_OK, buildResultIntent(resultDocumentIds))
        activity?.finish()
    }

    /**
     * The list is copied into an ArrayList so it can be stored through the Serializable overload
     * of putExtra.
     */
    private fun buildResultIntent(resultDocumentId: List<ResultWrapper<GenericDocument>>): Intent {
        val resultData = Intent()
        resultData.putExtra(BaseGenericDocumentRecognizerActivity.EXTRACTED_FIELDS_EXTRA, ArrayList(resultDocumentId))
        return resultData
    }

    /**
     * Returns true when the field list consumed the back press, so the activity skips its default
     * handling.
     */
    fun onBackPressed(): Boolean {
        return fieldListView.onBackPressed()
    }

    companion object {
        /**
         * Matched in onRequestPermissionsResult to recognise the answer to
         * requestCameraPermission.
         */
        const val PERMISSIONS_REQUEST_CAMERA = 2726
        const val TAG = "GenericDocumentCameraFragmentTAG"
        const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"

        const val GENERIC_DOCUMENT_SCANNER_ACCEPTED_SHARPNESS_SCORE = 80f
    }
}
