/*
 * Shows cashback offers in the shared detail pager and lets the user pick receipt images from the
 * gallery for one promotion. showBottomDialog stores the promotion id and opens a bottom sheet
 * whose callback is importImageWithDetect, which launches a multi-select image chooser. The
 * launcher's result handler turns the returned images into document-detected pages, publishes them
 * as a fragment result and opens ReceiptUploadFromGallery for the stored id. promId is kept in the
 * instance state so that the id outlives recreation while the chooser is open.
 */
package de.renvevia.acardo.app.coupon

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.viewpager.widget.PagerAdapter
import de.elvivio.app.putValue
import de.renvevia.acardo.app.components.DialogImplementation
import de.renvevia.acardo.app.components.ProcessImageImpl
import de.renvevia.acardo.app.rating.RatingEvent
import de.renvevia.acardo.app.rating.RatingManager
import de.renvevia.acardo.app.receiptUpload.ReceiptUploadFromGallery
import de.renvevia.acardo.app.start.Cashback
import de.renvevia.acardo.app.start.Store
import de.renvevia.android.R
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.docprocessing.PageProcessor
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.process.ImageFilterType

class CashbackDetailFragment : MultiDetailFragment<Cashback>() {

    /**
     * Promotion whose receipt is being uploaded; set by showBottomDialog and read when the gallery
     * result arrives.
     */
    private var promId : String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On a fresh start there is no saved state, so the current field value (null) is kept.
        promId = savedInstanceState?.getString("promId") ?: promId
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("promId", promId)
    }

    companion object {
        /**
         * Items are stored as an array because MultiDetailFragment reads KEY_ITEMS back with
         * getSerializable and casts it to Array<T>; index is required there, while store and
         * couponId may be null.
         */
        fun createInstance(store: Store?, items: List<Cashback>, index: Int, couponId : String?): CashbackDetailFragment {
            val fragment = CashbackDetailFragment()
            val args = Bundle()

            with(args) {
                putValue(KEY_ITEMS, items.toTypedArray())
                putValue(KEY_STORE, store)
                putValue(KEY_INDEX, index)
                putValue(KEY_COUPON_ID, couponId)
            }

            fragment.arguments = args
            return fragment
        }
    }

    // Handle the images picked from the gallery
    private val selectPictureFromGalleryResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            processImage(result.data!!)
            // The processed pages go to the listener registered for "ServiceFormFragment" under
            // "imagePreviewPathKey".
            setFragmentResult(
                "ServiceFormFragment",
                bundleOf("imagePreviewPathKey" to processImage(result.data!!))
            )
            ReceiptUploadFromGallery.createInstance(promId.toString(), false).show(parentFragmentManager, null)
        }
    }

    override fun createPagerAdapter(context: Context, parentFragmentManager: FragmentManager, items: List<Cashback>): PagerAdapter =
            CashbackDetailAdapter(context, parentFragmentManager, this, items)

    override fun updateFooter(position: Int, items: List<Cashback>) {
        view?.let { view ->
            val positionView = view.findViewById<TextView>(R.id.text_position)
            val validUntilView = view.findViewById<TextView>(R.id.text_valid_until)
            // The pager position is zero-based, so the first of three items shows "1/3".
            positionView.text = "${position + 1}/${items.size}"
            // The date is formatted with the shared dd.MM.yyyy formatter from the base class, e.g.
            // "Gültig bis 31.12.2024".
            validUntilView.text = "Gültig bis ${dateFormat.format(items[position].endDate)}"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each closed detail view counts as a CLOSE_DETAIL event toward the rating prompt.
        RatingManager.increaseScoreAndRequestRating(RatingEvent.CLOSE_DETAIL, activity)
    }

    fun showBottomDialog(promotionId: String) {
        // Must be stored before the dialog opens because the launcher callback reads promId, not
        // the parameter.
        promId = promotionId
        val bottomSheetDialog = DialogImplementation()
        bottomSheetDialog.showBottomDialog(this.layoutInflater, requireContext(), this::importImageWithDetect, promotionId, false)
    }

    /* select images from the gallery */
    fun importImageWithDetect() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        // EXTRA_LOCAL_ONLY false lets the chooser offer content that is not on the device, and
        // EXTRA_ALLOW_MULTIPLE lets several images come back in one result.
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, false)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        // wait for answer and process it
        selectPictureFromGalleryResultLauncher.launch(Intent.createChooser(intent, "Select Image"))
    }

    //process all images get over intent
    private fun processImage(data: Intent): List<Page> {
        // For each bitmap returned by ProcessImageImpl, the bitmap is saved to page storage,
        // wrapped in a Page with no polygon, DetectionResult.OK and no filter, and then run
        // through document detection; the pages come back in bitmap order, and no bitmaps give an
        // empty list.
        val processImageClass = ProcessImageImpl(requireContext())
        val bitmapList = processImageClass.processGalleryResult(data)
        val list: MutableList<Page> = mutableListOf()
        // Use storage and image processor provided by ProcessImageImpl GALLERO_SDK
        val storage: PageFileStorage = processImageClass.pageFileStorageInstance()
        val defaultPageProcessor: PageProcessor = processImageClass.pageProcessorInstance()
        for (bitmap in bitmapList) {
            // Store the bitmap to image file storage GALLERO_SDK
            val imageFileUri = storage.add(bitmap)
            // Create a Page instance GALLERO_SDK
            val page = Page(imageFileUri, emptyList(), DetectionResult.OK, ImageFilterType.NONE)
            // Detect Polygon GALLERO_SDK
            val detectedPage = defaultPageProcessor.detectDocument(page)
            list.add(detectedPage)
        }
        return list
    }

    /**
     * Makes the dialog use the full-screen style.
     */
    override fun getTheme(): Int = R.style.Dialog_Theme_Fullscreen
}
