/*
 * Provides the cashback for the base detail dialog by fetching branch info and picking the entry
 * whose id matches cashbackId. An unknown id sends the user to the main screen instead. The submit
 * button opens the camera receipt upload for this id and is disabled once the user limit is used
 * up.
 */
package de.renvevia.acardo.deeplink.fragment

import android.content.Intent
import android.view.View
import android.widget.Button

import androidx.fragment.app.FragmentActivity

import de.elvivio.http.HttpResult
import de.renvevia.acardo.api.ApiCalls
import de.renvevia.acardo.api.ErrorResponse
import de.renvevia.acardo.app.MainActivity
import de.renvevia.acardo.app.receiptUpload.ReceiptUploadFromCamera
import de.renvevia.acardo.app.start.Cashback
import de.renvevia.acardo.model.DealType
import de.renvevia.android.R

class LegacyCashbackDetailFragment : BaseLegacyCashbackDetailFragment() {

    override fun reload(callback: (cashback: Cashback?) -> Unit) {
        ApiCalls().getBranchInfo({ code, branchInfo, error ->
            if (!isAdded) return@getBranchInfo
            if (HttpResult.isStatusOK(code) && branchInfo != null) {
                val isCashbackInBranchInfo = branchInfo.cashbackItems?.any {
                    it.id.toString() == cashbackId
                }
                if (isCashbackInBranchInfo == true) {
                    // When several entries share the id, lastOrNull keeps the last one.
                    cashbackCoupon = branchInfo.cashbackItems.lastOrNull { it.id.toString() == cashbackId }
                    callback(cashbackCoupon)
                } else {
                    // The callback is never called on this path, so the detail views stay
                    // unfilled.
                    startActivity(Intent(context, MainActivity::class.java))
                    activity?.finish()
                }
            } else {
                ErrorResponse.showErrorDialog(requireContext(), error, "getBranchInfo")
            }
            // Runs for success, unknown id and error alike, while the fragment is added, replacing
            // the spinner with the main container.
            loadingComponent.showSuccess()
        }, "9f6ebe1e-30d2-4461-8854-6323d27d2d94")
    }

    override fun getTrackingType() = DealType.CASHBACK

    override fun initSubmitButton(view: View, cashback: Cashback) {

        val submitButton = view.findViewById<Button>(R.id.button_submit)

        // Zero or negative remaining uses disables the button and swaps its label.
        if (cashback.userLimit <= 0) {
            submitButton.isEnabled = false
            submitButton.text = requireContext().getString(R.string.cashback_detail_user_limit_max)
        }

        submitButton.setOnClickListener {
            val uploadReceiptFromCamera = ReceiptUploadFromCamera.createInstance(
                cashbackId, false
            )
            // The cast requires the hosting context to be a FragmentActivity.
            uploadReceiptFromCamera.show(
                (context as FragmentActivity).supportFragmentManager, null
            )
        }
    }
}
