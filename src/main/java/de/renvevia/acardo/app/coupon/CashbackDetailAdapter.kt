/*
 * Builds one pager page per cashback offer by filling the detail layout from a Cashback item and
 * wiring its submit button. If an offer has a link, the button records a tracking event and opens
 * that link in an external viewer. If it has none, the button asks the owning
 * CashbackDetailFragment to show its bottom dialog with the offer id. Page colours switch between
 * a vegan theme and a default theme, three indicators are tinted from the limitation level, and
 * the product list appears only when it has entries.
 */
package de.renvevia.acardo.app.coupon

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentManager
import com.google.android.material.appbar.AppBarLayout
import de.elvivio.adapter.SimplePagerAdapter
import de.elvivio.widget.AsyncImageView
import de.elvivio.widget.LinearAdapterLayout
import de.renvevia.acardo.app.start.Cashback
import de.renvevia.acardo.app.start.SectionAdapter
import de.renvevia.acardo.model.DealType
import de.renvevia.acardo.model.EventDeal
import de.renvevia.acardo.model.EventType
import de.renvevia.acardo.model.TrackingEventModel
import de.renvevia.acardo.tracking.TrackingUtilsImpl
import de.renvevia.android.R
import java.text.SimpleDateFormat

/**
 * Items are read by position when each page is created, so the list passed in must be non-null and
 * cover every position the pager requests.
 */
class CashbackDetailAdapter (context: Context, private val fragmentManager: FragmentManager, private val fragment: CashbackDetailFragment, items: List<Cashback>?) : SimplePagerAdapter<Cashback>(context, items) {

    override fun createPage(inflater: LayoutInflater, position: Int): View {
        val view = inflater.inflate(R.layout.item_cashback_detail, null, false)
        val cashback = items!![position]
        val submitBtn = view.findViewById<Button>(R.id.button_submit)
        // The limit text is filled before the link check, which may hide it again for link offers.
        view.findViewById<TextView>(R.id.user_limit_text).text = context.resources.getString(R.string.cashback_deals_user_limit_count, cashback.userLimit.toString())
        // A link offer hides the receipt hint with GONE, which frees its space. It hides the limit
        // label and value with INVISIBLE, which keeps their space.
        if(cashback.link != null){
            submitBtn.text = "Jetzt teilnehmen"
            view.findViewById<TextView>(R.id.item_cashback_receipt_hint_text).visibility = View.GONE
            view.findViewById<TextView>(R.id.label_user_limit_text).visibility = View.INVISIBLE
            view.findViewById<TextView>(R.id.user_limit_text).visibility = View.INVISIBLE
        } else {
            submitBtn.text = context.getString(R.string.receipt_scan_upload_button)
        }
        // This check runs after the label is chosen, so a zero or negative limit overrides either
        // label and disables the button. For example, a link offer with userLimit 0 shows the
        // maximum-reached text and cannot be clicked.
        if(cashback.userLimit <= 0) {
            submitBtn.isEnabled = false
            submitBtn.text = context.getString(R.string.cashback_detail_user_limit_max)
        }
        // The link is checked again at click time, and the bottom dialog receives the offer id as
        // a string.
        submitBtn.setOnClickListener {
            if(cashback.link != null) {
                trackPartnerOffer(cashback, context)
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(cashback.link)))
            } else {
                fragment.showBottomDialog(cashback.id.toString())
            }
        }
        view.findViewById<AppBarLayout>(R.id.appBarLayout).visibility = View.GONE
        // Start and end dates are formatted as a two-digit day, a two-digit month and a four-digit
        // year, separated by dots.
        val dtf = SimpleDateFormat("dd.MM.yyyy")
        view.findViewById<AsyncImageView>(R.id.image_product).setImageUrl(cashback.imageUrl)
        view.findViewById<TextView>(R.id.text_save_amount).text = cashback.facevalueText
        view.findViewById<TextView>(R.id.item_cashback_start_date).text = dtf.format(cashback.startDate)
        view.findViewById<TextView>(R.id.item_cashback_end_date).text = dtf.format(cashback.endDate)
        view.findViewById<TextView>(R.id.text_product_name).text = cashback.title
        view.findViewById<LinearLayout>(R.id.limitation_level_container).visibility = View.VISIBLE
        view.findViewById<ProgressBar>(R.id.loading_circle).visibility = View.GONE
        view.findViewById<TextView>(R.id.text_disclaimer).text = cashback.disclaimer
        val cashbackDescriptionWebView = view.findViewById<WebView>(R.id.text_condition)
        // The description is treated as HTML, wrapped in a font element naming the Montserrat
        // face, and loaded with a null base URL.
        cashbackDescriptionWebView.loadDataWithBaseURL(null, "<font face='Montserrat'>" + cashback.description + "</font>", "text/html", "utf-8", null)
        // Comparing with true sends a null vegan flag to the default theme. Both branches style
        // the same five views, so every page gets a complete theme.
        if(cashback.vegan == true){
            view.findViewById<LinearLayout>(R.id.cashback_detail_main_container).setBackgroundResource(R.color.vegan_cashback_green)
            view.findViewById<CardView>(R.id.cashback_upload_container).setBackgroundResource(R.color.vegan_cashback_green)
            view.findViewById<TextView>(R.id.text_save_amount).backgroundTintList = context.resources.getColorStateList(R.color.vegan_coupon_text_green)
            view.findViewById<Button>(R.id.button_submit).backgroundTintList = context.resources.getColorStateList(R.color.vegan_coupon_text_green)
            //Set background color manually for webView
            cashbackDescriptionWebView.setBackgroundColor(context.resources.getColor(R.color.vegan_cashback_green))
        } else {
            view.findViewById<LinearLayout>(R.id.cashback_detail_main_container).setBackgroundResource(R.color.white01)
            view.findViewById<CardView>(R.id.cashback_upload_container).setBackgroundResource(R.color.white01)
            view.findViewById<TextView>(R.id.text_save_amount).backgroundTintList = context.resources.getColorStateList(R.color.primary_accent_color)
            view.findViewById<Button>(R.id.button_submit).backgroundTintList = context.resources.getColorStateList(R.color.secondary_accent_color)
            //Reset background color for webView
            cashbackDescriptionWebView.setBackgroundColor(context.resources.getColor(R.color.white01))
        }
        val indicator1 = view.findViewById<ImageView>(R.id.limitation_level_iv1)
        val indicator2 = view.findViewById<ImageView>(R.id.limitation_level_iv2)
        val indicator3 = view.findViewById<ImageView>(R.id.limitation_level_iv3)
        val redMsg = view.findViewById<TextView>(R.id.limitation_level_red_msg)
        // Red, yellow and green tint one, two or three indicators respectively, and the remaining
        // ones become grey. MULTIPLY combines each colour with the drawable's own pixels, and
        // mutate() keeps the tint from reaching other users of the same drawable. Any other value,
        // including null, leaves all three indicators untinted and the red message at its layout
        // default.
        when (cashback.limitationLevel) {
            "red" -> {
                indicator1.drawable.mutate().setColorFilter(context.resources.getColor(R.color.cashback_deals_indicator_red), PorterDuff.Mode.MULTIPLY)
                indicator2.drawable.mutate().setColorFilter(context.resources.getColor(R.color.grey_03), PorterDuff.Mode.MULTIPLY)
                indicator3.drawable.mutate().setColorFilter(context.resources.getColor(R.color.grey_03), PorterDuff.Mode.MULTIPLY)
                redMsg.visibility = View.VISIBLE
            }
            "yellow" -> {
                indicator1.drawable.mutate().setColorFilter(context.resources.getColor(R.color.cashback_deals_indicator_yellow), PorterDuff.Mode.MULTIPLY)
                indicator2.drawable.mutate().setColorFilter(context.resources.getColor(R.color.cashback_deals_indicator_yellow), PorterDuff.Mode.MULTIPLY)
                indicator3.drawable.mutate().setColorFilter(context.resources.getColor(R.color.grey_03), PorterDuff.Mode.MULTIPLY)
            }
            "green" -> {
                indicator1.drawable.mutate().setColorFilter(context.resources.getColor(R.color.cashback_deals_indicator_green), PorterDuff.Mode.MULTIPLY)
                indicator2.drawable.mutate().setColorFilter(context.resources.getColor(R.color.cashback_deals_indicator_green), PorterDuff.Mode.MULTIPLY)
                indicator3.drawable.mutate().setColorFilter(context.resources.getColor(R.color.cashback_deals_indicator_green), PorterDuff.Mode.MULTIPLY)
            }
        }
        // A null rebatable array becomes an empty list, which hides the products container.
        val listProducts = cashback.rebatableItems?.asList().orEmpty()
        view.findViewById<LinearAdapterLayout>(R.id.list_products).setAdapter(ProductsAdapter(LayoutInflater.from(context), listProducts))
        view.findViewById<View>(R.id.container_products).visibility = if (listProducts.isEmpty()) View.GONE else View.VISIBLE
        return view
    }

    companion object {
        /**
         * Wraps the offer in a single URL-deal event, with the face value type and amount parsed
         * from its facevalue text. The event is marked as a link click carrying the clicked link,
         * and the model is handed to SectionAdapter.trackDealPreview.
         */
        fun trackPartnerOffer(item: Cashback, context: Context) {
            val trackingUtils = TrackingUtilsImpl()
            val deal: EventDeal = EventDeal(context, item.id.toInt(), null, null, null, trackingUtils.getFAceValueTypeFromText(item.facevalueText), trackingUtils.getFaceValueFromText(item.facevalueText), item.title, DealType.URL_DEAL)
            val model = TrackingEventModel(context)
            val dealList: MutableList<EventDeal> = mutableListOf()
            dealList.add(deal)
            model.eventDeal = ArrayList(dealList)
            model.type = EventType.DEAL_LINK_CLICKED
            model.clickedLink = item.link
            SectionAdapter.trackDealPreview(model)
        }
    }
}
