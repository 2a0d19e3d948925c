/*
 * Shows each scanned page bitmap in its own preview row. A null item leaves the image view empty,
 * because setImageBitmap accepts null.
 */
package de.renvevia.acardo.app.receiptUpload

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import de.elvivio.adapter.BaseRecyclerAdapter
import de.elvivio.adapter.BaseViewHolder
import de.renvevia.android.R

class PagesAdapter : BaseRecyclerAdapter<Bitmap?>() {
    override fun inflateItemView(itemViewType: Int, parent: ViewGroup): View {
        // attachToRoot is false because the RecyclerView adds the view itself.
        return LayoutInflater.from(parent.context).inflate(R.layout.item_receipt_preview_page, parent, false)
    }

    override fun fillItemView(holder: BaseViewHolder<Bitmap?>) {
        val item = holder.item
        holder.itemView.findViewById<ImageView>(R.id.preview_image).setImageBitmap(holder.item)
    }
}
