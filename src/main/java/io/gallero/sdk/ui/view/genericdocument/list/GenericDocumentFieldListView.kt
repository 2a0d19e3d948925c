/*
 * Shows the fields recognized from generic documents as a scrollable list inside a bottom sheet,
 * together with a confidence badge, a field count, clear and submit buttons and scanning tips. A
 * caller passes a State to updateState, which subscribes on the main thread to three of its
 * streams: documents, average confidence and scanning step. Each stream redraws its own part of
 * the view. Documents are flattened into the top-level fields first, then each nested document as
 * a labelled section. Strings, colors and display maps come from a Configuration read from the
 * theme at construction, and clicks are forwarded to whatever Listener is set at the time of the
 * click.
 */
package io.gallero.sdk.ui.view.genericdocument.list

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.transition.Fade
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.gallero.genericdocument.entity.DocumentProperties
import io.gallero.genericdocument.entity.Field
import io.gallero.genericdocument.entity.FieldProperties
import io.gallero.genericdocument.entity.GenericDocument
import io.gallero.genericdocument.entity.ModelConstants
import io.gallero.sdk.ui.genericdocument.R
import io.gallero.sdk.ui.genericdocument.databinding.GalleroSdkGenericDocumentListViewBinding
import io.gallero.sdk.ui.view.genericdocument.DocumentRecognitionStep
import io.gallero.sdk.ui.view.widget.ToastView
import javax.inject.Provider
import kotlin.math.roundToInt

/**
 * Inflates its layout into itself, so it can only be created with an AttributeSet, as from XML.
 */
class GenericDocumentFieldListView(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs), IGenericDocumentFieldListView {

    /**
     * Holds the State last passed to updateState; it is read only to subscribe to its confidence
     * and step streams.
     */
    private var state = IGenericDocumentFieldListView.State.DEFAULT
    private var listener: IGenericDocumentFieldListView.Listener = IGenericDocumentFieldListView.Listener.NULL
    /**
     * Collects the three subscriptions that each updateState call adds; onDetachedFromWindow
     * clears them.
     */
    private val subscriptions = CompositeDisposable()

    internal val binding: GalleroSdkGenericDocumentListViewBinding

    internal val configuration: Configuration
    private val fieldAdapter: GenericDocumentFieldItemAdapter
    /**
     * Assigned in init from the bottom sheet's CoordinatorLayout params; the layout must attach a
     * BottomSheetBehavior there or the cast in init throws.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>

    init {
        // attachToParent is true, so the inflated layout becomes this FrameLayout's child and the
        // binding needs no further addView.
        binding = GalleroSdkGenericDocumentListViewBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        )

        // Reads listener at click time, so a listener set later through setListener still receives
        // clicks from these buttons.
        binding.genericDocumentClearButton.setOnClickListener {
            listener.clearClick()
        }
        binding.genericDocumentSubmitButton.setOnClickListener {
            listener.submitButtonClick()
        }
        // The confidence badge and the peek arrow both open or close the sheet.
        binding.genericDocumentConfidenceView.setOnClickListener {
            toggleDetails()
        }
        binding.genericDocumentBottomSheetPeekArrow.setOnClickListener {
            toggleDetails()
        }
        // Must run before the adapter is built, because the adapter's Provider returns this same
        // instance, so later edits such as primaryColor are seen at bind time.
        configuration = Configuration.prepareDefault(context)
        binding.genericDocumentVerticalRecyclerView.apply {
            layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
        fieldAdapter = GenericDocumentFieldItemAdapter(context, Provider { configuration })
        binding.genericDocumentVerticalRecyclerView.adapter = fieldAdapter

        val layoutBottomSheet =
            binding.genericDocumentBottomSheet.layoutParams as CoordinatorLayout.LayoutParams

        // Unchecked cast: the sheet view's behavior is assumed to be a BottomSheetBehavior over a
        // plain View.
        bottomSheetBehavior = layoutBottomSheet.behavior as BottomSheetBehavior<View>
        bottomSheetBehavior.addBottomSheetCallback(
            object : BottomSheetBehavior.BottomSheetCallback() {
                // Both branches start a fade first so the visibility change animates. The count
                // shows only while fully expanded. Intermediate states such as dragging or
                // settling hide it without a callback, and detailsClosed fires only on collapsed
                // or hidden.
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        animateFieldsCount()
                        binding.genericDocumentFieldsCount.visibility = View.VISIBLE
                        listener.detailsOpened()
                    } else {
                        animateFieldsCount()
                        binding.genericDocumentFieldsCount.visibility = View.INVISIBLE
                        if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                            listener.detailsClosed()
                        }
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {

                }

                // beginDelayedTransition on the count's parent makes the next layout change under
                // it, the visibility switch, animate with a 100 ms fade.
                private fun animateFieldsCount() {
                    TransitionManager.beginDelayedTransition(
                        binding.genericDocumentFieldsCount.parent as ViewGroup,
                        Fade().apply {
                            duration = FADE_ANIMATION_DURATION_MS
                        }
                    )
                }
            }
        )
    }

    /**
     * Any state other than expanded, including collapsed, half-expanded or settling, switches to
     * expanded; only expanded switches back to collapsed.
     */
    private fun toggleDetails() {
        bottomSheetBehavior.state =
            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                BottomSheetBehavior.STATE_COLLAPSED
            } else {
                BottomSheetBehavior.STATE_EXPANDED
            }
    }

    override fun setListener(listener: IGenericDocumentFieldListView.Listener) {
        this.listener = listener
    }

    /**
     * Each call adds three new subscriptions to subscriptions; earlier ones stay in the container
     * until it is cleared on detach.
     */
    override fun updateState(newState: IGenericDocumentFieldListView.State) {
        state = newState

        // distinctUntilChanged drops consecutive equal document lists, so the list and buttons are
        // redrawn only when the content changes.
        subscriptions.add(newState.documents
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe { result ->
                val visibleFields =  result.flatMap {
                        it.fields
                    }.filter { shouldDisplayField(it) }
                    .map { FieldViewModel(it) }

                val childrenFields =
                    extractChildrenFields(result.flatMap { it.children })

                // Example: a top-level document with two visible fields and one child with one
                // visible field gives 2 fields + 1 section + 1 field = 4 items. The count text
                // below uses items.size, so section headers are counted too.
                val items = visibleFields + childrenFields

                // The scroll runs in the commit callback, after the new list has been applied, so
                // it targets the new first row.
                fieldAdapter.submitList(items) {
                    binding.genericDocumentVerticalRecyclerView.scrollToPosition(0)
                }

                // Enabled whenever at least one document exists, even if none of its fields passes
                // shouldDisplayField.
                binding.genericDocumentClearButton.isEnabled = result.isNotEmpty()

                binding.genericDocumentFieldsCount.setTextColor(configuration.fieldsCountTextColor)
                binding.genericDocumentFieldsCount.text =
                    String.format(configuration.fieldsCountText, items.size)

                binding.genericDocumentSubmitButton.isEnabled = result.isNotEmpty()
            }
        )

        // A value above 0 is shown as a rounded percentage on a tinted badge. Example: 0.876
        // becomes 88 and takes the moderate color, because it is not above 0.9. Exactly 0.9 is
        // moderate, exactly 0.5 is low, and 0 or less shows noDataTitle.
        subscriptions.add(state.averageConfidence
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe { result ->
                if (result > 0) {
                    binding.genericDocumentConfidenceView.text =
                        String.format(configuration.confidenceValue, (result * 100).roundToInt())
                    binding.genericDocumentConfidenceView.setBackgroundResource(R.drawable.gallero_rounded_corners)
                    binding.genericDocumentConfidenceView.setTextColor(configuration.fieldConfidenceTextColor)

                    binding.genericDocumentConfidenceView.backgroundTintList =
                        ColorStateList.valueOf(
                            if (result > 0.9) {
                                configuration.fieldConfidenceHighColor
                            } else if (result > 0.5) {
                                configuration.fieldConfidenceModerateColor
                            } else {
                                configuration.fieldConfidenceLowColor
                            }
                        )
                } else {
                    binding.genericDocumentConfidenceView.text = configuration.noDataTitle
                    binding.genericDocumentConfidenceView.setTextColor(configuration.primaryColor)
                    // Removing the background drops the rounded badge set in the other branch, so
                    // the no-data text appears plain.
                    binding.genericDocumentConfidenceView.background = null
                }
            }
        )

        // Each distinct step shows one tip. Steps not listed here show nothing.
        subscriptions.add(state.scanningStep
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe { result ->
                // Once one side is done, prompt for the other one
                when (result) {
                    DocumentRecognitionStep.INITIAL -> {
                        showToast(configuration.startScanningTitle)
                    }
                    DocumentRecognitionStep.FRONT_DONE -> {
                        showToast(configuration.scanBackSideTitle)
                    }
                    DocumentRecognitionStep.BACK_DONE -> {
                        showToast(configuration.scanFrontSideTitle)
                    }
                    DocumentRecognitionStep.ALL_DONE -> {
                        showToast(configuration.scannedEverythingTitle)
                    }
                    else -> {}
                }
            }
        )
    }

    /**
     * Walks depth-first. For each document it adds a section label and its visible fields, if any,
     * then its descendants' entries. A document with no visible fields gets no label, but its
     * children are still listed. The label names only the direct parent, so a grandchild reads
     * "child — grandchild", not the full path. Top-level callers pass no parent, so the first
     * level uses its own name alone.
     */
    private fun extractChildrenFields(
        childrenDocuments: List<GenericDocument>,
        parent: GenericDocument? = null
    ): List<GenericDocumentListViewModel> {
        val displayModels = ArrayList<GenericDocumentListViewModel>()
        childrenDocuments.forEach {
            val fields = it.fields
                .filter { field -> shouldDisplayField(field) }
                .map { field -> FieldViewModel(field) }

            val children =
                extractChildrenFields(it.children, it)

            if (fields.isNotEmpty()) {
                val sectionLabelModel = SectionViewModel(if (parent == null) {
                    getDocumentDisplayName(it)
                } else {
                    "${getDocumentDisplayName(parent)} \u2014 ${getDocumentDisplayName(it)}"
                })
                displayModels.add(sectionLabelModel)
                displayModels.addAll(fields)
            }
            displayModels.addAll(children)
        }
        return displayModels
    }

    /**
     * Looks up the field's normalized type name in fieldsDisplayMap. A missing entry, or any state
     * other than the two listed, hides the field. VisibleIfNotEmpty requires non-null text that is
     * not blank; whitespace alone counts as empty.
     */
    internal fun shouldDisplayField(field: Field): Boolean {
        return when (configuration.fieldsDisplayMap[field.type.normalizedName]?.defaultDisplayState) {
            FieldProperties.DisplayState.AlwaysVisible -> true
            FieldProperties.DisplayState.VisibleIfNotEmpty -> field.value?.text?.isNotBlank() == true
            else -> false
        }
    }

    /**
     * Falls back to the raw type name when documentDisplayMap has no entry or no display text.
     */
    private fun getDocumentDisplayName(document: GenericDocument): String {
        return configuration.documentDisplayMap[document.type.normalizedName]?.defaultDisplayText
            ?: document.type.name
    }

    /**
     * Colors are applied on every call, so edits to the configuration's tip colors show on the
     * next toast.
     */
    private fun showToast(message: String) {
        binding.genericDocumentToastView.setToastBackgroundColor(configuration.tipBackgroundColor)
        binding.genericDocumentToastView.setTextColor(configuration.tipTextColor)
        binding.genericDocumentToastView.showToast(message, ToastView.Duration.SHORT)
    }

    /**
     * clear() disposes the current subscriptions, but the container stays usable. After
     * reattaching, nothing updates until updateState is called again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        subscriptions.clear()
    }

    /**
     * Tints the sheet's background drawable; the drawable's shape is kept.
     */
    fun setBottomSheetBackgroundColor(color: Int) {
        binding.genericDocumentBottomSheet.backgroundTintList = ColorStateList.valueOf(color)
    }

    /**
     * Android picks the first matching state set, so the disabled entry must come before the empty
     * set, which matches every state. Disabled text uses alpha 100 of 255, about 39%. For example,
     * 0xFF2196F3 becomes 0x642196F3.
     */
    fun setBottomSheetPrimaryColor(color: Int) {
        binding.genericDocumentClearButton.setTextColor(
            ColorStateList(
                arrayOf(
                    intArrayOf(-android.R.attr.state_enabled),
                    intArrayOf()
                ),
                intArrayOf(
                    Color.argb(DISABLED_BUTTON_ALPHA, Color.red(color), Color.green(color), Color.blue(color)),
                    color
                )
            )
        )
        binding.genericDocumentBottomSheetPeekArrow.imageTintList = ColorStateList.valueOf(color)

        binding.genericDocumentConfidenceView.setTextColor(
            color
        )
        // Stored so the no-data badge and the adapter, through its Provider, use the new color;
        // notifyDataSetChanged rebinds visible rows so they pick it up.
        configuration.primaryColor = color
        fieldAdapter.notifyDataSetChanged()
    }

    @Suppress("MagicNumber")
    fun onBackPressed(): Boolean {
        if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            return true
        }
        return false
    }

    /**
     * Mutable so callers can override strings, colors and display rules after construction. The
     * view reads the values at render time rather than copying them.
     */
    data class Configuration(
        var scanBackSideTitle: String,
        var scanFrontSideTitle: String,
        var startScanningTitle: String,
        var scannedEverythingTitle: String,
        var confidenceValue: String,
        var fieldsCountText: String,
        var imageTitle: String,
        var noDataTitle: String,
        var primaryColor: Int,
        var fieldsCountTextColor: Int,
        var fieldConfidenceHighColor: Int,
        var fieldConfidenceModerateColor: Int,
        var fieldConfidenceLowColor: Int,
        var fieldConfidenceTextColor: Int,
        var tipTextColor: Int,
        var tipBackgroundColor: Int,
        val fieldsDisplayMap: MutableMap<String, FieldProperties> = HashMap(),
        val documentDisplayMap: MutableMap<String, DocumentProperties> = HashMap()
    ) {
        companion object {
            @SuppressLint("ResourceType")
            fun prepareDefault(context: Context): Configuration = Configuration(
                scanBackSideTitle = context.getString(R.string.generic_document_scan_back_side_title),
                scanFrontSideTitle = context.getString(R.string.generic_document_scan_front_side_title),
                startScanningTitle = context.getString(R.string.generic_document_start_scanning_title),
                scannedEverythingTitle = context.getString(R.string.generic_document_scanned_everything),
                confidenceValue = context.getString(R.string.generic_document_confidence_value),
                fieldsCountText = context.getString(R.string.generic_document_fields_count),
                imageTitle = context.getString(R.string.generic_document_image_title),
                noDataTitle = context.getString(R.string.generic_document_no_data_title),
                primaryColor = getColor(context, R.attr.details_color_primary),
                fieldsCountTextColor = getColor(
                    context,
                    R.attr.generic_document_fields_count_text_color
                ),
                fieldConfidenceHighColor = getColor(
                    context,
                    R.attr.generic_document_field_confidence_high_color
                ),
                fieldConfidenceModerateColor = getColor(
                    context,
                    R.attr.generic_document_field_confidence_moderate_color
                ),
                fieldConfidenceLowColor = getColor(
                    context,
                    R.attr.generic_document_field_confidence_low_color
                ),
                fieldConfidenceTextColor = getColor(
                    context,
                    R.attr.generic_document_field_confidence_text_color
                ),
                tipTextColor = getColor(
                    context,
                    R.attr.generic_document_field_tip_text_color
                ),
                tipBackgroundColor = getColor(
                    context,
                    R.attr.generic_document_field_tip_background_color
                ),
                fieldsDisplayMap = HashMap(ModelConstants.fieldProps),
                documentDisplayMap = HashMap(ModelConstants.docProps)
            )

            /**
             * Resolves a theme attribute to the color resource it references. recycle runs in
             * finally, so the TypedArray is released even if reading fails. The attribute must
             * point to a color resource; otherwise the id falls back to 0.
             */
            private fun getColor(context: Context, @AttrRes colorAttr: Int): Int {
                val attrs = context.obtainStyledAttributes(intArrayOf(colorAttr))
                val typedArrayIndex = 0
                @ColorRes val colorRes = try {
                    attrs.getResourceId(typedArrayIndex, 0)
                } finally {
                    attrs.recycle()
                }

                return ContextCompat.getColor(context, colorRes)
            }

        }
    }

    companion object {
        /**
         * Duration of the fade when the field count appears or hides.
         */
        private const val FADE_ANIMATION_DURATION_MS = 100L

        /**
         * Alpha, out of 255, for the clear button's text while disabled.
         */
        private const val DISABLED_BUTTON_ALPHA = 100
    }
}
