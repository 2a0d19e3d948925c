/*
 * Shows one brochure page image, draws a link symbol at each clickout on it and opens that
 * clickout's url when a tap lands inside its hitbox. createInstance packs the page, brochure and
 * page number into arguments, which onCreate reads back. onViewCreated installs a bitmap handler
 * that copies the loaded bitmap, draws the symbols and fills clickoutHitboxHashMap; the tap
 * listener later searches that map. The loading component switches between the loading, image and
 * error frames. A matching tap opens a custom tab and sends a tracking event.
 */
package de.renvevia.acardo.app.brochures

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import de.elvivio.app.BaseFragment
import de.elvivio.app.getValue
import de.elvivio.app.putValue
import de.elvivio.graphics.MetricUtils
import de.elvivio.uicomponents.loading.state.StatefulLoadingComponent
import de.elvivio.uicomponents.loading.state.behaviour.ViewStateBehaviour
import de.elvivio.widget.AsyncPhotoView
import de.renvevia.acardo.app.start.SectionAdapter
import de.renvevia.acardo.model.Brochure
import de.renvevia.acardo.model.BrochurePage
import de.renvevia.acardo.model.DealType
import de.renvevia.acardo.model.EventDeal
import de.renvevia.acardo.model.EventType
import de.renvevia.acardo.model.TrackingEventModel
import de.renvevia.android.R
import de.renvevia.elvivio.webkit.CustomTabLauncher
import java.util.HashMap
import kotlin.math.roundToInt

class BrochurePageFragment : BaseFragment() {

    companion object {
        const val BROCHURE_PAGE_KEY = "BrochurePageUrl"
        const val BROCHURE_PAGE_NUMBER_KEY = "BrochurePageNumber"
        const val BROCHURE_KEY = "Brochure"
        /**
         * The symbol is 32 px at an image width of 360, so a 1080 px wide bitmap gives a scaling
         * factor of 3.0 and a 96 px symbol.
         */
        private const val BASELINE_SYMBOL_SIZE = 32
        private const val BASELINE_SCREEN_WIDTH = 360.0

        const val REQUEST_CODE_CUSTOM_TAB = 4376

        /**
         * A null page leads onViewCreated to show the error state instead of an image.
         */
        fun createInstance(page: BrochurePage?, pageNumber: Int, brochure: Brochure): BrochurePageFragment {
            return BrochurePageFragment().apply {
                arguments = Bundle().apply {
                    putValue(BROCHURE_PAGE_KEY, page)
                    putValue(BROCHURE_KEY, brochure)
                    putInt(BROCHURE_PAGE_NUMBER_KEY, pageNumber)
                }
            }
        }
    }

    private var page: BrochurePage? = null
    private var brochure: Brochure? = null
    private lateinit var loadingComponent: StatefulLoadingComponent
    private val hitBoxPaint = Paint().apply {
        color = Color.RED
        style = Paint.Style.STROKE
        strokeWidth = MetricUtils.dpToPx(2f)
    }
    /**
     * Maps each hitbox, in bitmap pixels, to its clickout url. The bitmap handler fills it and the
     * tap listener reads it. Two clickouts with equal rectangles share one key, so the later url
     * replaces the earlier one.
     */
    private val clickoutHitboxHashMap = HashMap<Rect, String>()

    /**
     * Stays -1 only if there are no arguments. If the key is missing, getInt returns 0.
     */
    private var pageNumber: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            page = requireArguments().getValue<BrochurePage?>(BROCHURE_PAGE_KEY)
            // The brochure is null when the arguments carry no brochure key.
            brochure = if (requireArguments().containsKey(BROCHURE_KEY)) {
                requireArguments().getValue<Brochure?>(BROCHURE_KEY)
            } else {
                null
            }
            pageNumber = requireArguments().getInt(BROCHURE_PAGE_NUMBER_KEY)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_brochure_page, container, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, arguments: Bundle?) {
        super.onViewCreated(view, arguments)

        // Must be assigned before the bitmap handler or the null-page branch calls it.
        loadingComponent = createLoadingComponent(view)

        view.findViewById<AsyncPhotoView>(R.id.brochure_image).apply {
            // Clears any earlier image so the view starts out empty while loading.
            setImageBitmap(null)
            page?.also { page ->
                loadingComponent.showLoading()
                val drawable = ResourcesCompat.getDrawable(this@BrochurePageFragment.resources, R.drawable.ic_brochure_link, null)
                setBitmapHandler { imageView, bitmap ->
                    if (bitmap != null) {
                        // Works on a mutable copy, because a Canvas can only draw onto a mutable
                        // bitmap.
                        val copy = bitmap.copy(Bitmap.Config.ARGB_8888, true)
                        val canvas = Canvas(copy)
                        page.clickouts?.also { clickouts ->
                            for (clickout in clickouts) {
                                //The clickout symbol is scaled with the image width,
                                //the hitbox covers the clickout area and the symbol
                                val scalingFactor = copy.width / BASELINE_SCREEN_WIDTH
                                val clickoutSymbolSize = (BASELINE_SYMBOL_SIZE * scalingFactor).roundToInt()
                                // Ratios are relative to the bitmap size. For example, leftRatio
                                // 0.25 on a 1000 px wide bitmap gives left = 250.
                                val left = (clickout.leftRatio * bitmap.width).roundToInt()
                                val top = (clickout.topRatio * bitmap.height).roundToInt()
                                //The symbol is placed at the top left corner of the clickout
                                val clickoutRect = Rect(
                                        left,
                                        top,
                                        left + clickoutSymbolSize,
                                        top + clickoutSymbolSize)

                                val hitboxRect = Rect(
                                        left,
                                        top,
                                        left + (clickout.width * bitmap.width).roundToInt(),
                                        top + (clickout.height * bitmap.height).roundToInt()
                                )
                                // Widens the hitbox so it also covers the symbol when the clickout
                                // area is smaller than the symbol.
                                hitboxRect.union(clickoutRect)

                                clickoutHitboxHashMap[hitboxRect] = clickout.url

                                drawable?.apply {
                                    bounds = clickoutRect
                                    draw(canvas)
                                }
                            }
                        }
                        // Shows the copy with the symbols drawn on it, not the original bitmap.
                        imageView.setImageBitmap(copy)
                        loadingComponent.showSuccess()
                    } else {
                        loadingComponent.showError()
                    }
                }
                setImageUrl(page.imageUrl)
                setOnPhotoTapListener { view, x, y ->
                    //Map the relative tap position onto the drawable's pixel coordinates
                    val absoluteX = x * view.drawable.intrinsicWidth
                    // For example, a tap at x = 0.5 on a drawable 1000 px wide gives absoluteX =
                    // 500, which is then compared against the pixel hitboxes.
                    val absoluteY = y * view.drawable.intrinsicHeight
                    // The first containing hitbox wins and the loop stops. HashMap iteration order
                    // is unspecified, so overlapping hitboxes have no fixed priority.
                    for (entry in clickoutHitboxHashMap) {
                        val hitbox = entry.key
                        if (absoluteX >= hitbox.left && absoluteX <= hitbox.right &&
                                absoluteY >= hitbox.top && absoluteY <= hitbox.bottom) {

                            CustomTabLauncher.startCustomTab(this@BrochurePageFragment, entry.value, { _, _, _ -> }, REQUEST_CODE_CUSTOM_TAB)
                            trackEvent(brochure!!, entry.value, pageNumber)
                            break
                        }
                    }

                }
            } ?: run {
                // With no page there is nothing to load, so the error frame is shown at once.
                loadingComponent.showError()
            }
        }

    }

    /**
     * Ties each state to one view: the loading frame, the page image for success, and the error
     * frame.
     */
    private fun createLoadingComponent(view: View): StatefulLoadingComponent {
        return StatefulLoadingComponent().apply {
            setLoadingBehaviour(ViewStateBehaviour(view.findViewById(R.id.loading_frame)))
            setSuccessBehaviour(ViewStateBehaviour(view.findViewById(R.id.brochure_image)))
            setErrorBehaviour(ViewStateBehaviour(view.findViewById(R.id.error_frame)))
        }
    }

    private fun trackEvent(brochure: Brochure, link: String, pageNumber: Int) {
        // Only the brochure id and the deal type are filled in; the other deal fields are null.
        val deal = EventDeal(requireContext(), brochure.id, null, null, null, null, null, null, DealType.BROCHURE)
        val model = TrackingEventModel(requireContext())
        model.type = EventType.BROCHURE_PAGE_LINK_CLICKED
        model.clickedLink = link
        // The event carries a list holding this single deal.
        model.eventDeal = java.util.ArrayList<EventDeal>().apply { add(deal) }
        model.pageId = pageNumber
        SectionAdapter.trackDealPreview(model)
    }

}
