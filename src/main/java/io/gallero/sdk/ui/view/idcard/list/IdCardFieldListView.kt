/*
 * Bottom sheet view for the ID card scan. It renders the latest field list from the State it is
 * given and shows a tip toast whenever the step changes. Clear and submit taps go to the listener,
 * and tapping the peek view toggles the sheet between expanded and collapsed. Configuration holds
 * texts, colours and per-type labels that are read when rows or fields are drawn, so changes to it
 * show on the next refresh.
 */
package io.gallero.sdk.ui.view.idcard.list

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.gallero.sdk.idcardscanner.IdScanResult
import io.gallero.sdk.ui.idcard.R
import io.gallero.sdk.ui.idcard.databinding.GalleroSdkIdCardFieldItemBinding
import io.gallero.sdk.ui.idcard.databinding.GalleroSdkIdcardListViewBinding
import io.gallero.sdk.ui.utils.StatelessView
import io.gallero.sdk.ui.view.widget.ToastView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.BehaviorProcessor
import kotlin.math.roundToInt

/**
 * Bottom sheet with what the ID card scan has read: overall confidence, the fields (text or image)
 * and the clear and submit buttons; tips tell which side to scan next.
 */
class IdCardFieldListView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), StatelessView<IdCardFieldListView.State> {

    enum class Step { INITIAL, FRONT_DONE, BACK_DONE, ALL_DONE }

    class State {
        /**
         * Starts with an empty list, so subscribers see no fields at once. step has no initial
         * value, so no tip appears until a step is pushed.
         */
        val fields: BehaviorProcessor<List<IdScanResult.Field>> = BehaviorProcessor.createDefault(emptyList())
        val step: BehaviorProcessor<Step> = BehaviorProcessor.create()
    }

    interface Listener {
        fun submitButtonClick()
        fun clearClick()
    }

    class Configuration(context: Context) {
        var startScanningTitle = context.getString(R.string.generic_document_start_scanning_title)
        var scanFrontSideTitle = context.getString(R.string.generic_document_scan_front_side_title)
        var scanBackSideTitle = context.getString(R.string.generic_document_scan_back_side_title)
        var scannedEverythingTitle = context.getString(R.string.generic_document_scanned_everything)
        var fieldsCountText = context.getString(R.string.generic_document_fields_count)
        var confidenceValue = context.getString(R.string.generic_document_confidence_value)
        var imageTitle = context.getString(R.string.generic_document_image_title)
        var noDataTitle = context.getString(R.string.generic_document_no_data_title)
        var primaryColor = ContextCompat.getColor(context, R.color.gallero_sdk_colorAccent)
        var fieldsCountTextColor = ContextCompat.getColor(context, R.color.gallero_sdk_details_text)
        var fieldConfidenceHighColor = ContextCompat.getColor(context, R.color.gallero_sdk_confidence_high)
        var fieldConfidenceModerateColor = ContextCompat.getColor(context, R.color.gallero_sdk_confidence_moderate)
        var fieldConfidenceLowColor = ContextCompat.getColor(context, R.color.gallero_sdk_confidence_low)
        var fieldConfidenceTextColor = ContextCompat.getColor(context, R.color.gallero_sdk_details_background)
        var tipTextColor = ContextCompat.getColor(context, R.color.gallero_sdk_details_background)
        var tipBackgroundColor = ContextCompat.getColor(context, R.color.gallero_sdk_hint_background)
        val customTranslationMap: MutableMap<IdScanResult.Field.Type, String> = HashMap()

        /**
         * Thresholds are strict: 0.95 is high, exactly 0.9 is moderate, and exactly 0.5 is low.
         */
        fun confidenceColor(confidence: Double) =
            if (confidence > 0.9) fieldConfidenceHighColor else if (confidence > 0.5) fieldConfidenceModerateColor else fieldConfidenceLowColor
    }

    val listBinding = GalleroSdkIdcardListViewBinding.inflate(LayoutInflater.from(context), this, true)
    val configuration = Configuration(context)
    /**
     * Null until setListener, so clear and submit taps before then are ignored.
     */
    private var listener: Listener? = null
    private val subscriptions = CompositeDisposable()
    private var fields: List<IdScanResult.Field> = emptyList()

    /**
     * Reads the fields property on every call, so showFields replaces it before notifying.
     */
    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = fields.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            GalleroSdkIdCardFieldItemBinding.inflate(LayoutInflater.from(parent.context), parent, false).root) {}

        // Binds the holder's item view again each time. An image field shows the image title and
        // its bitmap, while a text field hides the image. Confidence prints as a rounded
        // percentage, so 0.876 gives 88.
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val field = fields[position]
            with(GalleroSdkIdCardFieldItemBinding.bind(holder.itemView)) {
                // A custom label for the type takes precedence over the enum name.
                idCardFieldType.text = configuration.customTranslationMap[field.type] ?: field.type.name
                idCardFieldType.setTextColor(configuration.primaryColor)
                idCardFieldValue.text = if (field.visualSource != null) configuration.imageTitle else field.value
                idCardFieldImage.visibility = if (field.visualSource != null) View.VISIBLE else View.GONE
                field.visualSource?.let { idCardFieldImage.setImageBitmap(it) }
                idCardFieldConfidence.text = String.format(configuration.confidenceValue, (field.confidence * 100).roundToInt())
                idCardFieldConfidence.setTextColor(configuration.fieldConfidenceTextColor)
                idCardFieldConfidenceImage.setColorFilter(configuration.confidenceColor(field.confidence))
            }
        }
    }

    init {
        listBinding.idCardVerticalRecyclerView.layoutManager = LinearLayoutManager(context)
        listBinding.idCardVerticalRecyclerView.adapter = adapter
        listBinding.idCardClearButton.setOnClickListener { listener?.clearClick() }
        listBinding.idCardSubmitButton.setOnClickListener { listener?.submitButtonClick() }
        listBinding.idCardBottomPeekView.setOnClickListener {
            BottomSheetBehavior.from(listBinding.idCardBottomSheet).apply {
                // Any state other than expanded, such as collapsed or dragging, moves to expanded.
                state = if (state == BottomSheetBehavior.STATE_EXPANDED) BottomSheetBehavior.STATE_COLLAPSED else BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * Drops the previous state's subscriptions first, so only the newest State drives the view.
     * Both streams are handled on the main thread.
     */
    override fun updateState(newState: State) {
        subscriptions.clear()
        subscriptions.add(newState.fields.observeOn(AndroidSchedulers.mainThread()).subscribe { showFields(it) })
        // Only a change of step shows a tip, so pushing the same step again does nothing.
        // FRONT_DONE asks for the back side, and BACK_DONE asks for the front.
        subscriptions.add(newState.step.distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()).subscribe { step ->
            showTip(when (step!!) {
                Step.INITIAL -> configuration.startScanningTitle
                Step.FRONT_DONE -> configuration.scanBackSideTitle
                Step.BACK_DONE -> configuration.scanFrontSideTitle
                Step.ALL_DONE -> configuration.scannedEverythingTitle
            })
        })
    }

    fun setBottomSheetBackgroundColor(color: Int) {
        listBinding.idCardBottomSheet.backgroundTintList = ColorStateList.valueOf(color)
    }

    /**
     * Rows read the primary colour at bind time, so the adapter is refreshed to repaint their type
     * labels.
     */
    fun setBottomSheetPrimaryColor(color: Int) {
        configuration.primaryColor = color
        listBinding.idCardClearButton.setTextColor(color)
        listBinding.idCardBottomSheetPeekArrow.imageTintList = ColorStateList.valueOf(color)
        adapter.notifyDataSetChanged()
    }

    private fun showFields(newFields: List<IdScanResult.Field>) {
        fields = newFields
        adapter.notifyDataSetChanged()
        // Clear and submit are enabled only while at least one field is listed.
        listBinding.idCardClearButton.isEnabled = fields.isNotEmpty()
        listBinding.idCardSubmitButton.isEnabled = fields.isNotEmpty()
        listBinding.idCardFieldsCount.setTextColor(configuration.fieldsCountTextColor)
        listBinding.idCardFieldsCount.text = String.format(configuration.fieldsCountText, fields.size)
        // The average of an empty list is NaN, so in that case the no-data title is shown and the
        // confidence colour is left unchanged. Otherwise, for example, confidences of 0.8 and 0.96
        // average to 0.88, which prints as 88 with the moderate colour.
        val confidence = fields.map { it.confidence }.average()
        listBinding.idCardConfidenceView.text =
            if (fields.isEmpty()) configuration.noDataTitle else String.format(configuration.confidenceValue, (confidence * 100).roundToInt())
        if (fields.isNotEmpty()) listBinding.idCardConfidenceView.setTextColor(configuration.confidenceColor(confidence))
    }

    private fun showTip(message: String) {
        listBinding.idCardToastView.setToastBackgroundColor(configuration.tipBackgroundColor)
        listBinding.idCardToastView.setTextColor(configuration.tipTextColor)
        listBinding.idCardToastView.showToast(message, ToastView.Duration.SHORT)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops updates when detached; they start again only on the next updateState.
        subscriptions.clear()
    }
}
