/*
 * Shows a partner offer cashback and opens its link from the submit button. The offer is not
 * fetched by id. Instead, reload pulls the whole start page, checks that a partnerOffers section
 * lists cashbackId, and hands the matching Cashback to the callback; if no such section lists it,
 * the user is sent to MainActivity. The companion object turns a deep link's first path segment
 * into an intent that hosts this fragment in FragmentContainerActivity, using the same
 * createArguments call as createInstance.
 */
package de.renvevia.acardo.deeplink.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import de.elvivio.app.FragmentContainerActivity
import de.elvivio.http.HttpResult
import de.renvevia.acardo.api.ApiCalls
import de.renvevia.acardo.api.ErrorResponse
import de.renvevia.acardo.app.MainActivity
import de.renvevia.acardo.app.coupon.CashbackDetailAdapter
import de.renvevia.acardo.app.start.Cashback
import de.renvevia.acardo.app.start.SectionType
import de.renvevia.acardo.deeplink.SimpleUriParser
import de.renvevia.acardo.deeplink.UriParser
import de.renvevia.acardo.model.DealType
import de.renvevia.android.R

class LegacyPartnerDetailFragment : BaseLegacyCashbackDetailFragment() {

    override fun getTrackingType() = DealType.URL_DEAL

    /**
     * A click does nothing when the link is null. Otherwise the offer is tracked first, and then
     * the link is opened with ACTION_VIEW.
     */
    override fun initSubmitButton(view: View, cashback: Cashback) {
        view.findViewById<Button>(R.id.button_submit).apply {
            text = requireContext().getString(R.string.receipt_scan_upload_button)
            setOnClickListener {
                if (cashback.link != null) {
                    CashbackDetailAdapter.trackPartnerOffer(cashback, requireContext())
                    requireContext().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(cashback.link)))
                }
            }
        }
    }

    override fun reload(callback: (Cashback?) -> Unit) {
        // The offer is looked up on the start page, not fetched by id. On a failed status or a
        // null page the callback is never invoked, and the error is shown instead.
        ApiCalls().getStartPage { responseCode, startPage, responseString ->
            if (!isAdded) return@getStartPage
            if (HttpResult.isStatusOK(responseCode) && startPage != null) {
                // Any partner offer section that lists the cashback makes it a partner offer
                var isPartnerOffer = false
                startPage.sections.map { section ->
                    if (section.type == SectionType.partnerOffers) {
                        // Ids are compared as strings, so an id of 42 matches a cashbackId of
                        // "42". The !! requires every partnerOffers section to carry a non-null
                        // cashbackItems list.
                        if (section.cashbackItems!!.any { it.id.toString() == cashbackId }) isPartnerOffer = true
                    }
                }
                if (isPartnerOffer) {
                    var foundCashback: Cashback? = null
                    // This second scan covers every section, not only the partner ones, and it
                    // overwrites on each hit, so the last match in section order is the one passed
                    // on.
                    val cashback = startPage.sections.map {
                        it.cashbackItems?.map { cashback ->
                            if (cashback.id.toString() == cashbackId) foundCashback = cashback
                        }
                    }
                    // cashbackCoupon is set before the callback runs, so the callback can already
                    // read it.
                    cashbackCoupon = foundCashback
                    callback.invoke(foundCashback)
                } else {
                    // An offer that no partner section lists sends the user to the main
                    // screen and closes this one.
                    startActivity(Intent(context, MainActivity::class.java))
                    activity?.finish()
                }
            } else {
                ErrorResponse.showErrorDialog(requireContext(), responseString, "getStartPage")
            }
        }
        // Called after getStartPage returns, no matter which status the callback checks.
        loadingComponent!!.showSuccess()
    }

    companion object {
        @JvmField
        var URI_PARSER: UriParser = object : SimpleUriParser("renvevia", HOST_COUPONS) {
            override fun getIntentFromPathSegments(context: Context, pathSegments: List<String>): Intent? {
                var intent: Intent? = null
                try {
                    // An empty path list throws IndexOutOfBoundsException. That and
                    // NumberFormatException are caught and leave intent null, so the parser
                    // returns null instead of throwing.
                    intent = createIntent(context, pathSegments[0])
                } catch (ignored: NumberFormatException) {
                } catch (ignored: IndexOutOfBoundsException) {
                }
                return intent
            }
        }

        @JvmStatic
        fun createInstance(cashbackId: String): BaseLegacyCashbackDetailFragment {
            return LegacyPartnerDetailFragment().apply { arguments = createArguments(cashbackId) }
        }

        /**
         * Uses the same createArguments as createInstance, so a deep-linked fragment gets the
         * arguments a directly created one would get.
         */
        private fun createIntent(context: Context, cashbackId: String): Intent {
            return FragmentContainerActivity.createIntent(
                context,
                FragmentContainerActivity::class.java,
                LegacyPartnerDetailFragment::class.java,
                createArguments(cashbackId)
            )
        }

        private const val HOST_COUPONS = "partnerOffer"
    }
}
