/*
 * Binds a list of rebatable items to rows that show each item's name and GTIN in an AdapterView.
 * Items are read by position and never changed here, and each item's GTIN also serves as its row
 * id.
 */
package de.renvevia.acardo.app.coupon

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import de.renvevia.acardo.model.BranchInfo
import de.renvevia.android.R

class ProductsAdapter(private val inflater: LayoutInflater, private val items: List<BranchInfo.RebatableInfo>)
    : BaseAdapter() {

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    override fun getItemId(position: Int): Long = items[position].gtin

    override fun getView(position: Int, recycledView: View?, parent: ViewGroup): View {
        // A recycled row is reused as is, so both text fields are overwritten on every call.
        val view = recycledView ?: inflater.inflate(R.layout.item_rebatable, parent, false)
        with(getItem(position) as BranchInfo.RebatableInfo) {
            view.findViewById<TextView>(R.id.text_name).text = name
            view.findViewById<TextView>(R.id.text_gtin).text = gtin.toString()
        }

        return view
    }

}
