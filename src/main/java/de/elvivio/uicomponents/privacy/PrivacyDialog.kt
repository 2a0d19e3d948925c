/*
 * Extends WebViewDialog, titled with the privacy statement string and loading url. Below the page
 * it adds a list with one switch per service, each bound directly to that service's persisted
 * isEnabled flag. With mustSaveConsent true, the save button is shown and the dialog cannot be
 * cancelled. Pressing save is then the way out; it marks consent as known and dismisses. The
 * secondary constructor passes false.
 */
package de.elvivio.uicomponents.privacy

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.elvivio.adapter.BaseRecyclerAdapter
import de.elvivio.adapter.BaseViewHolder
import de.elvivio.uicomponents.R

class PrivacyDialog(
    context: Context,
    private val services: Array<PrivacyServiceDescription>,
    url: String,
    private val mustSaveConsent: Boolean) : WebViewDialog(context, context.getString(R.string.privacy_privacystatement), url) {

    override val hasOptions = true

    constructor(context: Context, services: Array<PrivacyServiceDescription>, url: String) : this(context, services, url, false)

    override fun onDialogViewCreated(view: View) {
        super.onDialogViewCreated(view)
        view.findViewById<View>(R.id.button_save).apply {
            visibility = if (mustSaveConsent) View.VISIBLE else View.GONE
            setOnClickListener {
                PrivacyTrackingConsent.isConsentStateKnown = true
                dialog.dismiss()
            }
        }
        view.findViewById<RecyclerView>(R.id.list_services).apply {
            layoutManager = LinearLayoutManager(this@PrivacyDialog.context)
            adapter = ServiceAdapter(this@PrivacyDialog.context, services)
        }
        // Set after the views are wired, so a required consent can only be closed through the save
        // button.
        isCancelable = !mustSaveConsent
    }

    class ServiceAdapter(private val context: Context, services: Array<PrivacyServiceDescription>) : BaseRecyclerAdapter<PrivacyServiceDescription>() {
        init {
            // The list is a fixed view of the services array; the adapter never changes it.
            dataSet = services.asList()
        }

        override fun inflateItemView(itemViewType: Int, parent: ViewGroup) = LayoutInflater.from(context).inflate(R.layout.privacy_item_service, parent, false)

        override fun fillItemView(holder: BaseViewHolder<PrivacyServiceDescription>) {
            holder.itemView.findViewById<CompoundButton>(R.id.switch_service).apply {
                text = holder.item.displayName
                // Clears the old listener first, because the holder may be recycled. Setting
                // isChecked with the previous item's listener still attached would write this
                // item's state into another service.
                setOnCheckedChangeListener(null)
                isChecked = holder.item.service.isEnabled
                setOnCheckedChangeListener { _, isChecked -> holder.item.service.isEnabled = isChecked }
            }
        }

    }

}
