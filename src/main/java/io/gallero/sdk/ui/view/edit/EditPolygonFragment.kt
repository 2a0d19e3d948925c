/*
 * Hosts the screen for editing a page's crop polygon and styles it from a caller-supplied
 * configuration. newInstance stores the configuration map in the arguments. onCreate injects the
 * presenter and keeps only entries whose keys match CroppingConfigurationParams. onCreateView
 * inflates the layout and applyConfiguration pushes each present value onto the polygon view, the
 * window, the host activity or the presenter. onViewCreated checks the license and either closes
 * the screen or resumes the presenter with the view, which onDestroyView pauses. The navigator is
 * bound to the host activity only between onStart and onStop, and routes a finished Page or the
 * "CANCEL" and "CANCEL_LICENSE_INVALID" signals to CroppingActivity methods.
 */
package io.gallero.sdk.ui.view.edit

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import io.gallero.sdk.R
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.databinding.GalleroSdkFragmentEditPolygonBinding
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.ui.di.components.DaggerEditPolygonComponent
import io.gallero.sdk.ui.di.components.EditPolygonComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.NavigatorModule
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.base.configuration.OrientationMode
import io.gallero.sdk.ui.view.edit.configuration.CroppingAccessibilityConfiguration
import io.gallero.sdk.ui.view.edit.configuration.CroppingConfigurationParams
import java.io.Serializable
import java.util.HashMap
import javax.inject.Inject

/**
 * Implements Navigable by returning the single EditPolygonNavigator created with the fragment, so
 * the same navigator instance is bound and unbound on each start/stop cycle.
 */
class EditPolygonFragment : BaseFragment(), Navigable {

    companion object {
        /**
         * Copies every entry with putSerializable and does no filtering; unknown keys are removed
         * later in onCreate. For example, a map with one entry yields arguments holding one inner
         * bundle under CUSTOM_CONFIGURATION, and that bundle holds the single entry.
         */
        fun newInstance(configuration: Map<String, Serializable>): EditPolygonFragment {
            val fragment = EditPolygonFragment()
            val argBundle = Bundle()
            val innerBundle = Bundle()
            for ((key, value) in configuration) {
                innerBundle.putSerializable(key, value)
            }
            // The inner bundle is stored under CUSTOM_CONFIGURATION because that is the only
            // argument key onCreate reads.
            argBundle.putBundle(CUSTOM_CONFIGURATION, innerBundle)
            fragment.arguments = argBundle
            return fragment
        }

        const val TAG = "EditPolygonFragmentTAG"

        private const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"

    }

    init {
        // A retained fragment keeps its fields, injected presenter and parsed configuration across
        // configuration changes such as rotation, and onCreate does not run again. onCreateView
        // still runs for each new view, so applyConfiguration is replayed against the fresh
        // layout.
        retainInstance = true
    }

    /**
     * Filled by inject in onCreate. It must be set before onCreateView, because the PAGE entry in
     * applyConfiguration calls setPage on it.
     */
    @Inject
    lateinit var editPolygonPresenter: EditPolygonPresenter

    private val navigator = EditPolygonNavigator()

    private lateinit var editPolygonComponent: EditPolygonComponent

    /**
     * Assigned in onCreateView before applyConfiguration runs, because applyConfiguration reads
     * its binding for nearly every entry.
     */
    private lateinit var ediPolygonView: EditPolygonView

    private lateinit var galleroSDK: GalleroSDK

    /**
     * Starts empty, so when no arguments were given every checkIfValuePresented call skips its
     * block and the layout defaults stay.
     */
    private var editPolygonConfiguration: Map<String, Any> = hashMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Builds the component from the shared SDK UI component and a NavigatorModule wrapping
        // this fragment; inject then fills editPolygonPresenter.
        editPolygonComponent = DaggerEditPolygonComponent.builder()
                .sDKUIComponent(getSDKUIComponent(SDKUIComponent::class.java))
                .navigatorModule(NavigatorModule(this))
                .build()
                .also { it.inject(this) }

        // The !! throws if the fragment has no context, which is only possible before it is
        // attached.
        galleroSDK = GalleroSDK(context!!.applicationContext)

        arguments?.let {
            val configurationBundle = it.getBundle(CUSTOM_CONFIGURATION)

            configurationBundle?.let { bundle ->
                val result = HashMap<String, Serializable>()

                // Only keys defined in CroppingConfigurationParams are kept; any other key in the
                // bundle is silently dropped. Values put by newInstance come from a non-null
                // Serializable map, so the !! below holds for them.
                val usedKeysList = CroppingConfigurationParams.values()

                val intersection = usedKeysList.filter {
                    bundle.containsKey(it.key)
                }

                intersection.forEach {
                    result[it.key] = bundle.getSerializable(it.key)!!
                }

                // Replaces the whole configuration map rather than merging it with any earlier
                // one.
                setConfiguration(result)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.gallero_sdk_fragment_edit_polygon, container, false)
        ediPolygonView = view.findViewById(R.id.polygonView)
        applyConfiguration(GalleroSdkFragmentEditPolygonBinding.bind(view))
        return view
    }

    @SuppressLint("NewApi")
    private fun applyConfiguration(polygonViewBinding: GalleroSdkFragmentEditPolygonBinding) {
        // Values are applied in the enum's declaration order, not in the map's order. The with
        // block exposes the polygon view's binding (image, topBar, buttons), while
        // polygonViewBinding is the fragment layout's own binding.
        CroppingConfigurationParams.values().forEach { key ->
            with(ediPolygonView.binding) {
                when (key) {
                    CroppingConfigurationParams.ORIENTATION_LOCK_MODE -> {
                        checkIfValuePresented(key) {
                            // Each value is cast to the type its key expects, and a value of
                            // another type throws ClassCastException. Orientation modes other than
                            // PORTRAIT and LANDSCAPE leave requestedOrientation unchanged. The
                            // SENSOR variants still allow both directions of the chosen
                            // orientation.
                            when (editPolygonConfiguration[key.key] as OrientationMode) {
                                OrientationMode.PORTRAIT -> {
                                    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                                }
                                OrientationMode.LANDSCAPE -> {
                                    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                                }
                                else -> {
                                }
                            }
                        }
                    }
                    CroppingConfigurationParams.PAGE -> {
                        checkIfValuePresented(key) {
                            // The page goes to the presenter, not to the view. It is set here,
                            // before onViewCreated calls resume.
                            editPolygonPresenter.setPage(editPolygonConfiguration[key.key] as Page)
                        }
                    }
                    CroppingConfigurationParams.POLYGON_COLOR -> {
                        checkIfValuePresented(key) {
                            // Edge, anchor, magnetic-edge and width values are passed straight to
                            // the polygon image view as Ints.
                            image.setEdgeColor(editPolygonConfiguration[key.key] as Int)
                        }
                    }
                    CroppingConfigurationParams.ANCHOR_POINTS_COLOR -> {
                        checkIfValuePresented(key) {
                            image.setAnchorPointsColor(editPolygonConfiguration[key.key] as Int)
                        }
                    }
                    CroppingConfigurationParams.POLYGON_COLOR_MAGNETIC -> {
                        checkIfValuePresented(key) {
                            image.setEdgeColorOnLine(editPolygonConfiguration[key.key] as Int)
                        }
                    }
                    CroppingConfigurationParams.POLYGON_LINE_WIDTH -> {
                        checkIfValuePresented(key) {
                            image.setEdgeWidth(editPolygonConfiguration[key.key] as Int)
                        }
                    }
                    CroppingConfigurationParams.TOP_BAR_BACKGROUND_COLOR -> {
                        checkIfValuePresented(key) {
                            val containerTopBarColor = editPolygonConfiguration[key.key] as Int
                            val mActivity = this@EditPolygonFragment.context as Activity
                            val window = mActivity?.let { mActivity.window }
                            window?.apply {
                                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for the window to
                                // paint statusBarColor itself.
                                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                            }
                            window?.apply { statusBarColor = containerTopBarColor }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Luminance runs from 0.0 to 1.0. White gives 1.0, which is above
                                // 0.5, so the light-status-bar flag is ORed in and status bar
                                // icons are drawn dark. Black gives 0.0, which leaves the flags
                                // untouched. The flag is only ever added here, never cleared.
                                val isDark = androidx.core.graphics.ColorUtils.calculateLuminance(containerTopBarColor) > 0.5
                                if (isDark) {
                                    window?.decorView?.let {
                                        it.systemUiVisibility = it.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                    }
                                }
                            }
                            // The same color is also applied to the in-layout top bar, so it
                            // matches the status bar.
                            topBar.setBackgroundColor(containerTopBarColor)
                        }
                    }
                    CroppingConfigurationParams.TOP_BAR_BUTTONS_COLOR -> {
                        checkIfValuePresented(key) {
                            // Cancel and done share one color value.
                            cancel.setTextColor(editPolygonConfiguration[key.key] as Int)
                            done.setTextColor(editPolygonConfiguration[key.key] as Int)
                        }
                    }
                    CroppingConfigurationParams.BOTTOM_BAR_BACKGROUND_COLOR -> {
                        checkIfValuePresented(key) {
                            bottomBar.setBackgroundColor(editPolygonConfiguration[key.key] as Int)
                        }
                    }
                    CroppingConfigurationParams.BOTTOM_BAR_BUTTONS_COLOR -> {
                        checkIfValuePresented(key) {
                            // SRC_IN tints the progress spinner's drawable with the color and
                            // keeps the drawable's shape.
                            progress.indeterminateDrawable.setColorFilter(editPolygonConfiguration[key.key] as Int, PorterDuff.Mode.SRC_IN)
                            rotate.setTextColor(editPolygonConfiguration[key.key] as Int)
                            reset.setTextColor(editPolygonConfiguration[key.key] as Int)
                            detect.setTextColor(editPolygonConfiguration[key.key] as Int)
                        }
                    }
                    CroppingConfigurationParams.BACKGROUND_COLOR -> {
                        checkIfValuePresented(key) {
                            // This color goes to the fragment layout's background view through
                            // polygonViewBinding, not through the polygon view's binding.
                            polygonViewBinding.backgroundView.setBackgroundColor(editPolygonConfiguration[key.key] as Int)
                        }
                    }
                    CroppingConfigurationParams.CANCEL_BUTTON_TITLE -> {
                        checkIfValuePresented(key) {
                            cancel.text = editPolygonConfiguration[key.key] as String
                        }
                    }
                    CroppingConfigurationParams.ROTATE_BUTTON_TITLE -> {
                        checkIfValuePresented(key) {
                            rotate.text = editPolygonConfiguration[key.key] as String
                        }
                    }
                    CroppingConfigurationParams.ROTATE_BUTTON_HIDDEN -> {
                        checkIfValuePresented(key) {
                            // With true the button is GONE and takes no layout space. With false
                            // it is made VISIBLE.
                            rotate.visibility = if(editPolygonConfiguration[key.key] as Boolean) View.GONE else View.VISIBLE
                        }
                    }
                    CroppingConfigurationParams.DETECT_RESET_BUTTON_HIDDEN -> {
                        checkIfValuePresented(key) {
                            // With true, detect and reset are both hidden and disabled. With
                            // false, detect is shown and reset is set to GONE.
                            if(editPolygonConfiguration[key.key] as Boolean) {
                                detect.visibility = View.GONE
                                detect.isEnabled = false
                                reset.visibility = View.GONE
                                reset.isEnabled = false
                            } else {
                                detect.visibility = View.VISIBLE
                                reset.visibility = View.GONE
                            }
                        }
                    }
                    CroppingConfigurationParams.RESET_BUTTON_TITLE -> {
                        checkIfValuePresented(key) {
                            reset.text = editPolygonConfiguration[key.key] as String
                        }
                    }
                    CroppingConfigurationParams.DETECT_BUTTON_TITLE -> {
                        checkIfValuePresented(key) {
                            detect.text = editPolygonConfiguration[key.key] as String
                        }
                    }
                    CroppingConfigurationParams.DONE_BUTTON_TITLE -> {
                        checkIfValuePresented(key) {
                            done.text = editPolygonConfiguration[key.key] as String
                        }
                    }
                    CroppingConfigurationParams.HINT_TITLE -> {
                        checkIfValuePresented(key) {
                            val hintTitle = editPolygonConfiguration[key.key] as String
                            // An empty title hides the hint view, and the text is assigned in
                            // either case.
                            hintTextView.visibility = if (hintTitle.isNotEmpty()) View.VISIBLE else View.GONE
                            hintTextView.text = hintTitle
                        }
                    }
                    CroppingConfigurationParams.HINT_TITLE_COLOR -> {
                        checkIfValuePresented(key) {
                            hintTextView.setTextColor(editPolygonConfiguration[key.key] as Int)
                        }
                    }
                    CroppingConfigurationParams.USE_BUTTONS_ALL_CAPS -> {
                        checkIfValuePresented(key) {
                            val useAllCaps = editPolygonConfiguration[key.key] as Boolean
                            // One flag applies to all five buttons.
                            cancel.isAllCaps = useAllCaps
                            reset.isAllCaps = useAllCaps
                            detect.isAllCaps = useAllCaps
                            done.isAllCaps = useAllCaps
                            rotate.isAllCaps = useAllCaps
                        }
                    }
                    CroppingConfigurationParams.ACCESSIBILITY_CONFIGURATION -> {
                        checkIfValuePresented(key) {
                            val configuration = editPolygonConfiguration[key.key] as CroppingAccessibilityConfiguration
                            // Each button's content description is its label and hint joined by
                            // prepareAccessibilityDescription.
                            cancel.contentDescription = prepareAccessibilityDescription(configuration.cancelButtonAccessibilityLabel, configuration.cancelButtonAccessibilityHint)
                            reset.contentDescription = prepareAccessibilityDescription(configuration.resetButtonAccessibilityLabel, configuration.resetButtonAccessibilityHint)
                            detect.contentDescription = prepareAccessibilityDescription(configuration.detectButtonAccessibilityLabel, configuration.detectButtonAccessibilityHint)
                            done.contentDescription = prepareAccessibilityDescription(configuration.doneButtonAccessibilityLabel, configuration.doneButtonAccessibilityHint)
                            rotate.contentDescription = prepareAccessibilityDescription(configuration.rotateButtonAccessibilityLabel, configuration.rotateButtonAccessibilityHint)
                        }
                    }
                }
            }
        }

    }

    private fun prepareAccessibilityDescription(label: String, hint: String): String {
        // For example, a label "Cancel" and a hint "Closes editor" produce "Cancel\nCloses
        // editor".
        return "$label\n$hint"
    }

    override fun onStart() {
        super.onStart()
        // The activity is null when the fragment is detached, and in that case binding is skipped.
        activity?.let {
            navigator.bind(it)
        }
    }

    override fun onStop() {
        // Unbinds before super.onStop, so the navigator is only bound while the fragment is
        // started.
        navigator.unbind()
        super.onStop()
    }

    // Runs the block only when the configuration contains the given key
    private fun checkIfValuePresented(value: CroppingConfigurationParams, block:(value: Any) -> Unit): Boolean? =
        editPolygonConfiguration.containsKey(value.key).takeIf { it }?.apply(block)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the view exists. If the license is invalid, the host must be a
        // CroppingActivity for the cast to succeed, and the presenter is not resumed.
        if (!galleroSDK.licenseInfo.isValid) {
            (activity as CroppingActivity).closeEditLicenseInvalid()
        } else {
            // Hands the presenter the polygon view; this pairs with pause in onDestroyView.
            editPolygonPresenter.resume(ediPolygonView)
        }
    }

    override fun getNavigator(): Navigator {
        return navigator
    }

    override fun onDestroyView() {
        // Pauses the presenter before the view is torn down by super.onDestroyView.
        editPolygonPresenter.pause()
        super.onDestroyView()
    }

    /**
     * Lists three action nodes for the CroppingActivity host: a Page result, the
     * "CANCEL_LICENSE_INVALID" signal and the "CANCEL" signal.
     */
    class EditPolygonNavigator : NodeNavigator<CroppingActivity>(listOf(closeEditing(), cancelEditingLicenseInvalid(), cancel())) {
        companion object {
            /**
             * Matches any Page object, wraps it in FinishEdit and passes it to closeEdit.
             */
            private fun closeEditing(): NodeNavigator.NavigationNode<CroppingActivity> =
                Nodes.actionNode({ it is Page }, { activity, page -> activity.closeEdit(EditPolygonPresenter.FinishEdit(page as Page)) })
            /**
             * Matches only the exact string "CANCEL_LICENSE_INVALID", which closes the screen
             * through the license-invalid path.
             */
            private fun cancelEditingLicenseInvalid(): NodeNavigator.NavigationNode<CroppingActivity> =
                Nodes.actionNode(Nodes.anyOf(listOf("CANCEL_LICENSE_INVALID")), { activity, _ -> activity.closeEditLicenseInvalid() })
            /**
             * Matches only the exact string "CANCEL", which calls cancelEditing.
             */
            private fun cancel(): NodeNavigator.NavigationNode<CroppingActivity> =
                Nodes.actionNode(Nodes.anyOf(listOf("CANCEL")), { activity, _ -> activity.cancelEditing() })
        }
    }

    /**
     * Called only from onCreate, with the filtered map built there.
     */
    private fun setConfiguration(value: Map<String, Serializable>) {
        editPolygonConfiguration = value
    }

}
