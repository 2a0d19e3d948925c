/*
 * A receipt upload screen whose pages arrive as a fragment result instead of from the camera. The
 * listener registered under "ServiceFormFragment" stores the delivered list in pages and passes it
 * to handlePagesAndUpdateUI.
 */
package de.renvevia.acardo.app.receiptUpload

import android.os.Bundle
import android.view.View
import androidx.fragment.app.setFragmentResultListener
import kotlin.jvm.JvmStatic

class ReceiptUploadFromGallery: ReceiptUploadFragment() {

    override fun onViewCreated(view: View, arguments: Bundle?) {
        super.onViewCreated(view, arguments)
        setFragmentResultListener("ServiceFormFragment") { _, bundle ->
            pages = bundle.getParcelableArrayList("imagePreviewPathKey")!!
            handlePagesAndUpdateUI(pages)
        }
    }

    companion object {
        /**
         * These are the same key strings as in the camera variant, so arguments have the same
         * layout for both.
         */
        const val PREVIOUS_FRAGMENT_KEY = "isFromRefundFragment"
        const val CASHBACK_ID_KEY = "ReceiptUploadCashbackId"

        @JvmStatic
        fun createInstance(cashbackId: String, isRefund: Boolean): ReceiptUploadFromGallery {
            val fragment = ReceiptUploadFromGallery()
            val bundle = Bundle()
            bundle.putString(CASHBACK_ID_KEY, cashbackId)
            bundle.putBoolean(PREVIOUS_FRAGMENT_KEY, isRefund)
            fragment.arguments = bundle
            return fragment
        }
    }
}
