/*
 * Binds each item as the parent brochure adapter does, then hides the title text for every item.
 */
package de.renvevia.acardo.app.start

import android.content.Context
import android.view.View
import android.widget.TextView
import de.elvivio.adapter.BaseViewHolder
import de.renvevia.android.R

class FavoriteBrochureAdapter(context: Context) : BrochureAdapter(context) {
    override fun fillItemView(holder: BaseViewHolder<StartBrochure>) {
        super.fillItemView(holder)
        val titleTextView = holder.itemView.findViewById<TextView>(R.id.text_title)
        // GONE also frees the title's layout space, not only its text.
        titleTextView.visibility = View.GONE
    }
}
