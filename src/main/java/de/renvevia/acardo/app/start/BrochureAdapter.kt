/*
 * Binds brochures to cards showing the first page image, the retailer name and the validity
 * period. A click sends a BROCHURE_CLICKED tracking event through SectionAdapter.trackDealPreview.
 * It then opens BrochureFragment in a FragmentContainerActivity, with the brochure under the
 * Brochure key. trackEvent sits in the companion and needs only a context, not an adapter.
 */
package de.renvevia.acardo.app.start

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import de.elvivio.adapter.BaseRecyclerAdapter
import de.elvivio.adapter.BaseViewHolder
import de.elvivio.app.FragmentContainerActivity
import de.elvivio.app.FragmentUtil
import de.elvivio.app.putValue
import de.elvivio.widget.AsyncImageView
import de.renvevia.acardo.app.brochures.BrochureFragment
import de.renvevia.acardo.model.Brochure
import de.renvevia.acardo.model.DealType
import de.renvevia.acardo.model.EventDeal
import de.renvevia.acardo.model.EventType
import de.renvevia.acardo.model.TrackingEventModel
import de.renvevia.acardo.model.UserData
import de.renvevia.android.R
import java.text.SimpleDateFormat

open class BrochureAdapter(val context: Context) : BaseRecyclerAdapter<StartBrochure>() {

    companion object {
        /**
         * Day and month only: a brochure valid from 3 to 9 March shows 03.03-09.03. One instance
         * is shared by every adapter.
         */
        val dateFormat = SimpleDateFormat("dd.MM")

        fun trackEvent(brochure: Brochure, eventType: EventType, context: Context) {
            // Only the brochure id and DealType.BROCHURE are set; the other deal fields stay null.
            val eventDeal = EventDeal(context, brochure.id, null, null, null, null, null, null, DealType.BROCHURE)

            val model = TrackingEventModel(context)
            model.type = eventType
            model.eventDeal = arrayListOf(eventDeal)
            SectionAdapter.trackDealPreview(model)
        }
    }

    private val handler = Handler()

    var userData: UserData? = null
        set(value) {
            field = value
            handler.post {
                notifyItemChanged(0)
            }
        }

    override fun inflateItemView(viewType: Int, parent: ViewGroup) = LayoutInflater.from(context).inflate(R.layout.item_start_brochure, parent, false)

    override fun fillItemView(holder: BaseViewHolder<StartBrochure>) {
        holder.itemView.findViewById<AsyncImageView>(R.id.image).let {
            ImageLoadingAnimationHelper.setImageUrlWithAnimation(it, holder.item.firstPage.imageUrl)
        }

        holder.itemView.findViewById<TextView>(R.id.text_title).text = holder.item.retailer.name

        val builder = StringBuilder()
        // The period is filled only when both dates exist. Otherwise the text is set to an empty
        // string, so a recycled card does not keep the previous brochure's dates.
        if (holder.item.validFrom != null && holder.item.validTo != null) {
            builder.append(dateFormat.format(holder.item.validFrom))
            builder.append("-")
            builder.append(dateFormat.format(holder.item.validTo))
        }
        holder.itemView.findViewById<TextView>(R.id.text_period).text = builder.toString()

        holder.itemView.setOnClickListener {
            trackEvent(holder.item, EventType.BROCHURE_CLICKED, context)

            val args = Bundle()
            args.putValue("Brochure", holder.item)
            FragmentUtil(context, R.anim.dialog_enter_vertical, de.elvivio.http.R.anim.fade_out).startFragmentAsActivity(BrochureFragment::class.java, FragmentContainerActivity::class.java, args)
        }
    }
}
