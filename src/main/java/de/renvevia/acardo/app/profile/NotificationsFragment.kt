/*
 * Shows two switches for email and push marketing consent. They start from the cached
 * MarketingConsent.lastValue, are refreshed from the API, and only then get listeners. After that,
 * each toggle sends its one consent to the server and, on success, stores the sent object as the
 * new cached value.
 */
package de.renvevia.acardo.app.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import de.elvivio.http.HttpResult
import de.renvevia.acardo.api.ApiCalls
import de.renvevia.acardo.api.ErrorResponse
import de.renvevia.acardo.app.components.FullScreenDialogFragment
import de.renvevia.acardo.model.Consent
import de.renvevia.acardo.model.ConsentType
import de.renvevia.acardo.model.MarketingConsent
import de.renvevia.android.R

import kotlin.jvm.JvmStatic

class NotificationsFragment : FullScreenDialogFragment() {

    companion object {
        @JvmStatic
        fun createInstance() =
            NotificationsFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_notifications, container, false)

    override fun onViewCreated(view: View, arguments: Bundle?) {
        super.onViewCreated(view, arguments)

        val emailSwitch = view.findViewById<CompoundButton>(R.id.switch_email)
        val pushSwitch = view.findViewById<CompoundButton>(R.id.switch_push)

        //initialize buttons with cached data before get actual data from API
        emailSwitch.isChecked = MarketingConsent.lastValue.isConsentAccepted(ConsentType.email_notification)
        pushSwitch.isChecked = MarketingConsent.lastValue.isConsentAccepted(ConsentType.push_notification)

        //query for get marketingConsent
        ApiCalls()
            .getMarketingConsent { statusCode, response, _ ->
                if (HttpResult.isStatusOK(statusCode)){
                    // Setting isChecked here sends no update, because the listeners are attached
                    // only after this refresh. A failed fetch leaves the cached state on the
                    // switches, and a successful one does not update MarketingConsent.lastValue.
                    emailSwitch.isChecked = MarketingConsent(response).isConsentAccepted(ConsentType.email_notification)
                    pushSwitch.isChecked = MarketingConsent(response).isConsentAccepted(ConsentType.push_notification)
                }

                //When data resolved from API (or not) set listeners
                emailSwitch.setOnCheckedChangeListener { _, isChecked ->
                    updateMarketingConsent(Consent(ConsentType.email_notification, isChecked))
                }

                pushSwitch.setOnCheckedChangeListener { _, isChecked ->
                    updateMarketingConsent(Consent(ConsentType.push_notification, isChecked))
                }
            }
    }

    private fun updateMarketingConsent(consent: Consent){

        // Only the changed consent is sent, wrapped in a one-element array.
        val marketingConsent = MarketingConsent(arrayOf(consent))

        ApiCalls()
            .setMarketingConsent(marketingConsent) { statusCode, _, errorResponse ->
                if (HttpResult.isStatusOK(statusCode)) {
                    MarketingConsent.lastValue = marketingConsent
                } else {
                    // requireContext throws if the fragment is already detached when the response
                    // arrives.
                    ErrorResponse.showErrorDialog(requireContext(), errorResponse, "setMarketingConsent")
                }
            }
    }
}
