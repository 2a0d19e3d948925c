/*
 * Scans receipt pages with the document scanner, previews them in a horizontal swipe list, then
 * either uploads them as one PDF or returns one image path to the caller. createInstance stores
 * the cashback id and a mode flag as arguments, and onCreate reads them back. A scan result comes
 * in through getPagesLauncher and replaces pages. handlePagesAndUpdateUI then loads preview
 * bitmaps and refreshes the buttons and list. The upload button picks the PDF upload or the
 * image-path result based on the mode flag, and a cancelled scan, an empty scan or a dismissed
 * dialog all close this fragment.
 */
package de.renvevia.acardo.app.receiptUpload

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import de.elvivio.http.HttpResult
import de.elvivio.image.ImageFileTask
import de.elvivio.image.SimpleImageTarget
import de.elvivio.uicomponents.loading.state.StatefulLoadingComponent
import de.elvivio.uicomponents.loading.state.behaviour.ViewStateBehaviour
import de.renvevia.acardo.api.ApiCalls
import de.renvevia.acardo.app.components.ModalFullScreenDialogFragment
import de.renvevia.android.R
import de.renvevia.elvivio.widget.CircleIndicatorDecoration
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.process.PDFPageSize
import io.gallero.sdk.ui.view.camera.DocumentScannerActivity
import java.io.File
import java.io.FileInputStream
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class ReceiptUploadFragment : ModalFullScreenDialogFragment() {

    private lateinit var retakePhotoButton: Button
    private lateinit var uploadPhotoButton: Button

    private lateinit var recycler: RecyclerView
    private lateinit var loadingComponent: StatefulLoadingComponent
    private lateinit var decoration: RecyclerView.ItemDecoration

    /**
     * Created once with the fragment and reattached to the RecyclerView each time the view is
     * built.
     */
    private val adapter = PagesAdapter()

    /**
     * Set only from arguments in onCreate; true routes the upload button to submitRefundForm
     * instead of the PDF upload.
     */
    private var isFromRefundFragment = false

    var cashbackId: String = ""

    /**
     * The latest scan result, shared by the preview, the PDF renderer and the single-path lookup.
     */
    var pages: MutableList<Page> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to an empty id and to the PDF-upload mode.
        cashbackId = arguments?.getString(CASHBACK_ID_KEY) ?: ""
        isFromRefundFragment = arguments?.getBoolean(PREVIOUS_FRAGMENT_KEY) ?: false
    }

    /**
     * Registered as a property initializer, so registration happens while the fragment is
     * constructed, which the Activity Result API requires before the fragment starts.
     */
    val getPagesLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->

            if (result.resultCode == Activity.RESULT_OK) {
                // Cleared first so a retake replaces the earlier pages instead of adding to them.
                pages.clear()
                val documentScanResultParcelable =
                    result.data?.getParcelableArrayExtra("SNAPPED_PAGE_EXTRA")
                documentScanResultParcelable?.let {
                    // Each parcelable is cast to Page; an element of another type throws
                    // ClassCastException here.
                    pages.addAll(it.map { page -> page as Page })
                }

                // A missing extra and an empty array both end in the error dialog, whose dismissal
                // closes the fragment.
                if (pages.isNotEmpty()) {
                    handlePagesAndUpdateUI(pages)
                } else {
                    showErrorDialogToQuit()
                }

            } else {
                // Any result other than RESULT_OK, such as the user backing out of the scanner,
                // closes the fragment.
                dismiss()
            }

        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_receipt_upload, container, false)
    }

    override fun onViewCreated(view: View, arguments: Bundle?) {
        super.onViewCreated(view, arguments)

        // Shows the spinner until handlePagesAndUpdateUI calls showSuccess, which swaps in the
        // page list.
        loadingComponent = StatefulLoadingComponent().apply {
            setLoadingBehaviour(ViewStateBehaviour(view.findViewById(R.id.loading_circle)))
            setSuccessBehaviour(ViewStateBehaviour(view.findViewById(R.id.pages_recycler)))
        }.also {
            it.showLoading()
        }

        decoration = CircleIndicatorDecoration().apply {
            colorActive = resources.getColor(R.color.orange_01)
        }

        recycler = view.findViewById<RecyclerView>(R.id.pages_recycler).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(decoration)
            adapter = this@ReceiptUploadFragment.adapter
        }

        // Snaps the horizontal list so a swipe settles with one page centered.
        LinearSnapHelper().attachToRecyclerView(recycler)

        retakePhotoButton = view.findViewById<Button>(R.id.button_new_photo).apply {
            setOnClickListener {
                // Reuses the same launcher, so a retake goes through the result handling above.
                startReceiptScan(getPagesLauncher)
            }
        }

        uploadPhotoButton = view.findViewById<Button>(R.id.button_upload_receipt).apply {
            setOnClickListener {
                if (isFromRefundFragment) submitRefundForm()
                else submitReceiptUpload()
            }
        }
    }

    private fun submitRefundForm() {
        // Refund mode hands back one preview image path rather than rendering a PDF.
        saveReceiptAndFinish(getSingleImagePathPages(pages))
    }

    private fun submitReceiptUpload() {
        // Renders every page into a single PDF with fixed A4 page size; a null result leads to the
        // error dialog.
        startReceiptUpload(
            Gallero.pdfRenderer.renderDocumentFromPages(pages, PDFPageSize.FIXED_A4)
        )
    }

    private fun startReceiptUpload(pdf: File?) {
        if (pdf == null) {
            showErrorDialogToQuit()
            return
        }
        // If the fragment is detached, nothing is shown or uploaded.
        val context = context ?: return

        val dialog = UploadDialog(context).apply {
            // Dismissing the dialog after either outcome also closes this fragment.
            setOnDismissListener {
                this@ReceiptUploadFragment.dismiss()
            }
            show()
        }

        // The whole PDF is read into memory and Base64 encoded without line breaks, then sent with
        // cashbackId; only an OK status counts as success.
        ApiCalls().uploadReceipt(
            ReceiptUploadData(
                cashbackId,
                Base64.encodeToString(FileInputStream(pdf).use { it.readBytes() }, Base64.NO_WRAP)),
        ) { httpResult, _, error ->
            if (HttpResult.isStatusOK(httpResult)) dialog.showSuccess() else dialog.showError(error, "uploadReceipt")
        }
    }

    private fun saveReceiptAndFinish(path: String?) {
        // The path is null when pages is empty; the caller receives it under the
        // "FragmentRequestKey" request key.
        setFragmentResult(
            "FragmentRequestKey",
            bundleOf("UploadedReceiptImage" to path)
        )

        dismiss()
    }

    fun startReceiptScan(launcher: ActivityResultLauncher<Intent>) {
        context?.let {
            // If the scanner is not active, the error is shown after a 1000 ms delay in
            // lifecycleScope, so it is dropped if the fragment is destroyed first.
            if (!Gallero.isActive(it)) {
                // scanner not available: wait a moment, then report the error
                lifecycleScope.launch {
                    delay(1000L)
                    showErrorDialogToQuit()
                }
                return
            }
            val intent =
                DocumentScannerActivity.newIntent(it, Gallero.createDocumentScannerConfig(it))

            launcher.launch(intent)
        }
    }


    /**
     * Runs in lifecycleScope, so the view updates after the bitmap load happen on the main thread
     * and stop if the fragment is destroyed.
     */
    fun handlePagesAndUpdateUI(pages: Collection<Page>) {
        lifecycleScope.launch {
            val images = loadImagesFromPages(pages)

            retakePhotoButton.text =
                context?.resources?.getQuantityText(
                    R.plurals.receipt_scan_new_photo_button,
                    images.size
                )
            // Pages whose preview fails to load are dropped, so the button is disabled when no
            // page loads.
            uploadPhotoButton.isEnabled = images.isNotEmpty()

            // The dot indicator is shown only for two or more pages; removing it before adding it
            // keeps repeated scans from stacking copies.
            if (images.size < 2) {
                recycler.removeItemDecoration(decoration)
            } else {
                recycler.removeItemDecoration(decoration)
                recycler.addItemDecoration(decoration)
            }

            adapter.setDataSet(images)

            loadingComponent.showSuccess()
        }
    }

    /**
     * Resolves each page's preview file path and starts one async load per page, then awaits all
     * of them. awaitAll keeps input order, so if page 2 of 3 fails, the list holds pages 1 and 3
     * in that order.
     */
    private suspend fun loadImagesFromPages(pages: Collection<Page>): List<Bitmap> =
        withContext(Dispatchers.Default) {
            pages
                .map {
                    val path = Gallero.pageStorage
                        .getPreviewImageURI(it.pageId, PageFileStorage.PageFileType.DOCUMENT).path
                    lifecycleScope.async { loadImageFromPath(path) }
                }.awaitAll()
                .filterNotNull()
        }

    private fun getSingleImagePathPages(pages: Collection<Page>): String? {
        var path: String? = null
        // Each pass overwrites path, so the result is the last page's preview path, or null for no
        // pages.
        pages.map {
            path = Gallero.pageStorage
                .getPreviewImageURI(it.pageId, PageFileStorage.PageFileType.DOCUMENT).path
        }

        return path
    }

    /**
     * Wraps the callback-based image task as a suspend call; the callback must fire exactly once,
     * because resuming a continuation twice throws.
     */
    @Suppress("RedundantSuspendModifier")
    suspend fun loadImageFromPath(path: String?): Bitmap? = suspendCoroutine { continuation ->
        if (!TextUtils.isEmpty(path)) {
            ImageFileTask(object : SimpleImageTarget() {
                override fun handleImageBitmap(bitmap: Bitmap?) {
                    continuation.resume(bitmap)
                }
            }, path!!).run()
        } else {
            // A null or empty path resumes with null at once, and the caller filters that out.
            continuation.resume(null)
        }
    }

    /**
     * Pressing OK cancels the dialog, and that or any other dismissal triggers dismiss() on this
     * fragment.
     */
    fun showErrorDialogToQuit() {
        AlertDialog.Builder(context)
            .setTitle(context?.getString(R.string.error_dialog_title))
            .setMessage(context?.getString(R.string.error_dialog_body))
            .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.cancel() }
            .setOnDismissListener { dismiss() }
            .create()
            .show()
    }


    companion object {
        /**
         * These keys tie createInstance to the argument reads in onCreate.
         */
        const val CASHBACK_ID_KEY = "ReceiptUploadCashbackId"
        const val PREVIOUS_FRAGMENT_KEY = "isFromRefundFragment"

        @JvmStatic
        fun createInstance(cashbackId: String, isRefund: Boolean) =
            ReceiptUploadFragment().apply {
                val bundle = Bundle()
                bundle.putString(CASHBACK_ID_KEY, cashbackId)
                bundle.putBoolean(PREVIOUS_FRAGMENT_KEY, isRefund)
                arguments = bundle
            }
    }
}
