/*
 * Wraps a nullable array of Consent entries and reports whether a given ConsentType was accepted.
 * The companion's lastValue reads and writes the whole object through ApplicationPreferencesStore
 * under one fixed key. On reads it passes a default with email and push consent both true.
 */
package de.renvevia.acardo.model

import de.elvivio.app.ApplicationPreferencesStore
import java.io.Serializable

data class MarketingConsent(val marketing_consents: Array<Consent?>?) : Serializable {

    fun isConsentAccepted(type: ConsentType): Boolean {
        // Takes the first matching entry; a null array, null entries or a missing type all lead to
        // false.
        val c: Consent? = marketing_consents?.find() { type == it?.type }
        return c?.accepted ?: false
    }

    companion object {

        private const val KEY_LAST_VALUE = "MarketingConsentLastValue"

        private val defaultValue =
            MarketingConsent(
                arrayOf(
                    Consent(ConsentType.email_notification, true),
                    Consent(ConsentType.push_notification, true)
                )
            )

        var lastValue: MarketingConsent
            get() {
                val instance = ApplicationPreferencesStore.getInstance()
                // The cast throws if the stored data is not a MarketingConsent.
                return instance.loadData(KEY_LAST_VALUE, defaultValue) as MarketingConsent
            }
            set(value) {
                val instance = ApplicationPreferencesStore.getInstance()
                instance.storeData(KEY_LAST_VALUE, value)
            }
    }
}
