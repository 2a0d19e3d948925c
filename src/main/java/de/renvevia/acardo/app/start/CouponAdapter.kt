/*
 * Binds BranchInfo.Coupon items into coupon rows of a recycler list, showing only the image, the
 * saved amount, the title and the expiry date. inflateItemView creates each row, and fillItemView
 * fills it again on every bind. The landscape image goes through the shared pulsing loader with a
 * transparent 16:9 placeholder.
 */
package de.renvevia.acardo.app.start

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import de.elvivio.adapter.BaseRecyclerAdapter
import de.elvivio.adapter.BaseViewHolder
import de.elvivio.widget.AsyncImageView
import de.renvevia.acardo.app.start.ImageLoadingAnimationHelper.setImageUrlWithAnimation
import de.renvevia.acardo.model.BranchInfo
import de.renvevia.android.R

import java.text.SimpleDateFormat

class CouponAdapter
/**
 * Constructs a new CouponAdapter.

 * @param context Context
 */
(val context: Context) : BaseRecyclerAdapter<BranchInfo.Coupon>() {

    override fun inflateItemView(itemViewType: Int, parent: ViewGroup): View {
        return LayoutInflater.from(context).inflate(R.layout.item_start_coupon, parent, false)
    }

    override fun fillItemView(holder: BaseViewHolder<BranchInfo.Coupon>) {
        val imageView = holder.itemView.findViewById<AsyncImageView>(com.facebook.R.id.image)
        setImageUrlWithAnimation(imageView, holder.item.landscapeImage, R.drawable.transparent_16_9)
        val saveAmountTextView = holder.itemView.findViewById<TextView>(R.id.text_save_amount)
        saveAmountTextView.text = holder.item.facevalueText
        val titleTextView = holder.itemView.findViewById<TextView>(R.id.text_title)
        titleTextView.text = holder.item.name
        val validUntilTextView = holder.itemView.findViewById<TextView>(R.id.text_valid_until)
        // A fixed German prefix is followed by the end date as day.month.four-digit year.
        validUntilTextView.text = "Gültig bis " + dateFormat.format(holder.item.endDate)
    }

    companion object {
        /**
         * The formatter is held once in the companion object and shared by all coupon adapters.
         */
        private val dateFormat = SimpleDateFormat("dd.MM.yyyy")
    }
}
