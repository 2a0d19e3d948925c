/*
 * A receipt upload screen that opens the document scanner as soon as its view exists, passing the
 * base class's getPagesLauncher to startReceiptScan. createInstance stores the cashback id and
 * refund flag as arguments, which survive fragment recreation.
 */
package de.renvevia.acardo.app.receiptUpload

import android.os.Bundle
import android.view.View
import kotlin.jvm.JvmStatic

class ReceiptUploadFromCamera : ReceiptUploadFragment() {
    override fun onViewCreated(view: View, arguments: Bundle?) {
        super.onViewCreated(view, arguments)
        // This runs on every view creation, so the scanner opens again if the view is recreated.
        startReceiptScan(getPagesLauncher)
    }

    companion object {
        const val PREVIOUS_FRAGMENT_KEY = "isFromRefundFragment"
        const val CASHBACK_ID_KEY = "ReceiptUploadCashbackId"

        @JvmStatic
        fun createInstance(cashbackId: String, isRefund: Boolean): ReceiptUploadFromCamera {
            val fragment = ReceiptUploadFromCamera()
            val bundle = Bundle()
            bundle.putString(CASHBACK_ID_KEY, cashbackId)
            bundle.putBoolean(PREVIOUS_FRAGMENT_KEY, isRefund)
            fragment.arguments = bundle
            return fragment
        }
    }
}
