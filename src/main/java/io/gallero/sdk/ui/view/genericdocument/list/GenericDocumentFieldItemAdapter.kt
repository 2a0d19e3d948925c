/*
 * Shows recognized document data as a RecyclerView list of two row kinds, section titles and
 * fields, both built on GenericDocumentListViewModel. A new list is handed to ListAdapter, which
 * diffs it against the old one with DIFF. Every row uses the same item layout, and binding decides
 * per item the text, typeface and whether the value line shows.
 */
package io.gallero.sdk.ui.view.genericdocument.list

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import io.gallero.genericdocument.entity.Field
import io.gallero.sdk.ui.genericdocument.R
import javax.inject.Provider

/** A row of the field list: a section title or a field. */
sealed class GenericDocumentListViewModel

data class SectionViewModel(val title: String) : GenericDocumentListViewModel()

data class FieldViewModel(val field: Field) : GenericDocumentListViewModel()

/**
 * Lists the fields of the recognized documents under their sections, in the configured colours.
 */
class GenericDocumentFieldItemAdapter(
    private val context: Context,
    private val configuration: Provider<GenericDocumentFieldListView.Configuration>
) : ListAdapter<GenericDocumentListViewModel, GenericDocumentFieldItemAdapter.ViewHolder>(DIFF) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.generic_document_field_title)
        val value: TextView = view.findViewById(R.id.generic_document_field_value)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.gallero_sdk_generic_document_field_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The Provider is read on every bind, so a colour change reaches rows bound afterwards.
        holder.title.setTextColor(configuration.get().primaryColor)
        when (val item = getItem(position)) {
            is SectionViewModel -> {
                holder.title.text = item.title
                holder.title.setTypeface(null, Typeface.BOLD)
                // Holders are recycled between both row kinds, so each branch sets typeface and
                // value visibility; otherwise a field row reusing a section's holder would stay
                // bold with its value hidden.
                holder.value.visibility = View.GONE
            }
            is FieldViewModel -> {
                holder.title.text = item.field.type.name
                holder.title.setTypeface(null, Typeface.NORMAL)
                // A field without a value shows an empty string rather than text left over from a
                // recycled row.
                holder.value.text = item.field.value?.text.orEmpty()
                holder.value.visibility = View.VISIBLE
            }
        }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<GenericDocumentListViewModel>() {
            // Identity and content use the same equals check, so any item counted as the same also
            // has equal content; a changed row is handled as a removal plus an insertion rather
            // than a change.
            override fun areItemsTheSame(oldItem: GenericDocumentListViewModel, newItem: GenericDocumentListViewModel) = oldItem == newItem
            override fun areContentsTheSame(oldItem: GenericDocumentListViewModel, newItem: GenericDocumentListViewModel) = oldItem == newItem
        }
    }
}
