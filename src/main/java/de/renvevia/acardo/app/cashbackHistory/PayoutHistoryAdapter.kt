package de.renvevia.acardo.app.cashbackHistory

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.renvevia.acardo.model.CashbackContactModel
import de.renvevia.acardo.model.CashbackContactTypeModel
import de.renvevia.acardo.util.centToEuroString
import de.renvevia.android.R

/**
 * Adapter to show all payouts with date, amount and status
 *
 * It gets all necessary information out of the transaction object given
 * and displays it in the correct layout.
 */
class PayoutHistoryAdapter(private val context: Context?, private val dataSource: Array<Transaction>, var coupiesUserId: Long?) :
        RecyclerView.Adapter<PayoutHistoryAdapter.ViewHolder>() {
    /**
     * A null context makes this cast throw, so construction fails without a context.
     */
    private val inflater: LayoutInflater =
            context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater


    //here we create the viewHolder we assign the looks and layout of the single Item.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayoutHistoryAdapter.ViewHolder {
        //Inflate Layout an create ViewHolder with the inflated layout
        val inflater = LayoutInflater.from(parent.context)
        val inflatedView = inflater.inflate(R.layout.item_payout_history, parent, false)
        return ViewHolder(inflatedView)
    }


    //here we set all values for each single Item
    override fun onBindViewHolder(holder: PayoutHistoryAdapter.ViewHolder, position: Int) {
        val item = dataSource[position]
        // context!! is only reached after construction succeeded, which already required a
        // non-null context.
        holder.bindItems(item, context!!, coupiesUserId)
    }

    //number of items in the data source
    override fun getItemCount() = dataSource.size


    //The Viewholder class
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * history carries coupiesUserId from the adapter and goes into the contact model's user
         * slot.
         */
        fun bindItems(payout: Transaction, context: Context, history: Long?) {
            //find Views from the Layout by views id
            val conPayoutHistoryDate = itemView.findViewById<TextView>(R.id.payout_history_date)
            val conPayoutHistoryValue = itemView.findViewById<TextView>(R.id.payout_history_status)
            val contactButton = itemView.findViewById<ImageView>(R.id.button_contact_form)

            //assign correct content
            conPayoutHistoryDate.text = CashbackHistoryFragment.dateFormat.format(payout.createdAt)
            // The cent amount is converted to a euro string and followed by the status text from
            // PaymentStatus.toString.
            conPayoutHistoryValue.text = "${payout.amount.centToEuroString(context)} ${payout.paymentStatus}"
            //only visible for payments that are not paid out
            if (payout.paymentStatus != PaymentStatus.PAYED_OUT) {
                contactButton.visibility = View.VISIBLE
            } else {
                contactButton.visibility = View.GONE
            }
            // The listener is reset on every bind, so a recycled holder always opens the form for
            // the payout it currently shows.
            contactButton.setOnClickListener {
                //open dialog
                showHistoryServiceDialog(context, CashbackContactModel(
                        CashbackContactTypeModel.PAYMENT,
                        null,
                        history,
                        null,
                        null,
                        payout.id
                ))
            }


        }

        /**
         * Opens the contact form dialog for the given contact model
         * @param context - the context from the adapter
         * @param cashbackContactModel - the Model with contact type, user and transaction set
         *
         */
        private fun showHistoryServiceDialog(context: Context, cashbackContactModel: CashbackContactModel) {
            val dialog = ContactFormDialog(context, cashbackContactModel)
            val lp: WindowManager.LayoutParams = buildDialog(dialog)
            // The adjusted attributes are applied after show(), so the shown window gets the
            // full-width size.
            dialog.show()
            dialog.window!!.attributes = lp
        }

        /**
         * Copies the dialog's current window attributes and changes only the size: full screen
         * width, height wrapped to the content.
         */
        private fun buildDialog(dialog: Dialog): WindowManager.LayoutParams {
            val lp = WindowManager.LayoutParams()
            lp.copyFrom(dialog.window!!.attributes)
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            return lp
        }
    }
}
