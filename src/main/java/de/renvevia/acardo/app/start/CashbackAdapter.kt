/*
 * Turns Cashback items into rows of a recycler list. inflateItemView creates each row from the
 * cashback layout, and fillItemView fills it again every time the row is shown for an item. Each
 * bind looks up every child view again and loads the image through the pulsing placeholder helper.
 * It then sets the texts, picks card and badge colours from the vegan flag and tints three
 * indicator dots from the limitation level. Because rows are reused, each bind sets the user-limit
 * text and the indicator container visible again after an earlier item may have changed them.
 */
package de.renvevia.acardo.app.start

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import de.elvivio.adapter.BaseRecyclerAdapter
import de.elvivio.adapter.BaseViewHolder
import de.elvivio.widget.AsyncImageView
import de.renvevia.acardo.app.start.ImageLoadingAnimationHelper.setImageUrlWithAnimation
import de.renvevia.android.R

import java.text.SimpleDateFormat

/**
 * The context is used both to inflate rows and to look up strings and colours while binding.
 */
class CashbackAdapter
/**
 * Constructs a new CashbackAdapter.

 * @param context Context
 */
(val context: Context) : BaseRecyclerAdapter<Cashback>() {

    override fun inflateItemView(itemViewType: Int, parent: ViewGroup): View {
        return LayoutInflater.from(context).inflate(R.layout.item_start_cashback, parent, false)
    }

    // Order matters here: the user-limit text and its visibility are set first, and later steps
    // may override them through the link check and the red level.
    override fun fillItemView(holder: BaseViewHolder<Cashback>) {
        val imageView = holder.itemView.findViewById<AsyncImageView>(com.facebook.R.id.image)
        setImageUrlWithAnimation(imageView, holder.item.imageUrl, R.drawable.transparent_16_9)
        val saveAmountTextView = holder.itemView.findViewById<TextView>(R.id.text_save_amount)
        saveAmountTextView.text = holder.item.facevalueText
        val userLimitTextView = holder.itemView.findViewById<TextView>(R.id.user_limit_text)
        userLimitTextView.text = context.resources.getString(R.string.cashback_deals_user_limit_count, holder.item.userLimit.toString())
        // Made visible on every bind, so a reused row that was hidden for an item with a link
        // shows the text again.
        userLimitTextView.visibility = View.VISIBLE
        val limitationIndicatorContainer = holder.itemView.findViewById<LinearLayout>(R.id.limitation_level_container)
        limitationIndicatorContainer.visibility = View.VISIBLE
        val indicator1 = holder.itemView.findViewById<ImageView>(R.id.limitation_level_iv1)
        val indicator2 = holder.itemView.findViewById<ImageView>(R.id.limitation_level_iv2)
        val indicator3 = holder.itemView.findViewById<ImageView>(R.id.limitation_level_iv3)
        val textTitle = holder.itemView.findViewById<TextView>(R.id.text_title)
        textTitle.text = holder.item.title
        // VEGAN MODE
        val viewRenvevia = holder.itemView.findViewById<LinearLayout>(R.id.card_container)
        // Comparing with true treats a null vegan flag like false, which gives the white card and
        // the accent-coloured badge.
        if (holder.item.vegan == true) {
            viewRenvevia.setBackgroundResource(R.color.vegan_cashback_green)
            saveAmountTextView.backgroundTintList = context.resources.getColorStateList(R.color.vegan_coupon_text_green)
        } else {
            viewRenvevia.setBackgroundResource(R.color.white01)
            saveAmountTextView.backgroundTintList = context.resources.getColorStateList(R.color.primary_accent_color)
        }
        // Any non-null link hides the user-limit line, whatever the limitation level writes into
        // it afterwards.
        if (holder.item.link != null) {
            userLimitTextView.visibility = View.GONE
        }
        // States: GREEN and YELLOW and RED
        when (holder.item.limitationLevel) {
            "green" -> {
                // mutate() gives this view its own drawable state, so the filter does not reach
                // other views that share the same drawable resource. MULTIPLY blends the colour
                // into the dot image. Green lights all three dots.
                indicator1.drawable.mutate().setColorFilter(context.resources.getColor(R.color.cashback_deals_indicator_green), PorterDuff.Mode.MULTIPLY)
                indicator2.drawable.mutate().setColorFilter(context.resources.getColor(R.color.cashback_deals_indicator_green), PorterDuff.Mode.MULTIPLY)
                indicator3.drawable.mutate().setColorFilter(context.resources.getColor(R.color.cashback_deals_indicator_green), PorterDuff.Mode.MULTIPLY)
            }
            "red" -> {
                // Red lights only the first dot, greys the other two and replaces the user-limit
                // count with the red-level message.
                indicator1.drawable.mutate().setColorFilter(context.resources.getColor(R.color.cashback_deals_indicator_red), PorterDuff.Mode.MULTIPLY)
                indicator2.drawable.mutate().setColorFilter(context.resources.getColor(R.color.grey_03), PorterDuff.Mode.MULTIPLY)
                indicator3.drawable.mutate().setColorFilter(context.resources.getColor(R.color.grey_03), PorterDuff.Mode.MULTIPLY)
                userLimitTextView.text = context.resources.getString(R.string.cashback_deals_user_limit_red)
            }
            "yellow" -> {
                // Yellow lights two dots and greys the third. Any other value, including null,
                // leaves each dot with whatever filter it already had.
                indicator1.drawable.mutate().setColorFilter(context.resources.getColor(R.color.cashback_deals_indicator_yellow), PorterDuff.Mode.MULTIPLY)
                indicator2.drawable.mutate().setColorFilter(context.resources.getColor(R.color.cashback_deals_indicator_yellow), PorterDuff.Mode.MULTIPLY)
                indicator3.drawable.mutate().setColorFilter(context.resources.getColor(R.color.grey_03), PorterDuff.Mode.MULTIPLY)
            }
        }
        val validUntilTextView = holder.itemView.findViewById<TextView>(R.id.text_valid_until)
        // A fixed German prefix is followed by the end date in the shared
        // day.month.four-digit-year format.
        validUntilTextView.text = "Gültig bis " + dateFormat.format(holder.item.endDate)
    }

    /**
     * Creates a color filter that tints the indicator dots with the given color resource.
     */
    fun colorDots(color: Int, context: Context): PorterDuffColorFilter {
        // SRC_IN keeps the dot's shape (its alpha) and paints it fully in the given colour, unlike
        // the MULTIPLY filters above, which blend with the image's own colours.
        return PorterDuffColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_IN)
    }

    companion object {
        /**
         * One formatter is shared by every instance of this adapter. It formats with the device's
         * default locale and time zone.
         */
        private val dateFormat = SimpleDateFormat("dd.MM.yyyy")
    }
}
