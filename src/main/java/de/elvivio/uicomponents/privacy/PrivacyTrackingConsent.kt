/*
 * Shows a non-cancellable bottom sheet that asks for tracking consent, but only while the
 * persisted consent-known flag is false. Accept all and revoke all set isEnabled on every
 * described service, set the flag and close the sheet. Settings and privacy open a PrivacyDialog
 * that requires saving; imprint opens an ImprintDialog. Subclasses can override these three
 * actions.
 */
package de.elvivio.uicomponents.privacy

import android.content.Context
import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialog

import de.elvivio.app.BaseApplication
import de.elvivio.app.FontManager
import de.elvivio.preferences.PreferencesStore
import de.elvivio.uicomponents.R

open class PrivacyTrackingConsent(
    private val context: Context,
    private val descriptions: Array<PrivacyServiceDescription>,
    private val imprintUrl: String,
    private val privacyUrl: String) {

    /**
     * Created once per instance; each showConsentDialog call inflates a new view into it.
     */
    private val dialog = BottomSheetDialog(context, R.style.PrivacyBottomSheetDialog)

    fun showConsentDialog() {
        // Once any path has set the flag, later calls show nothing.
        if(isConsentStateKnown) {
            return
        }

        val view = View.inflate(context, R.layout.dialog_privacy_consent, null)

        view.findViewById<View>(R.id.button_accept_all).setOnClickListener {
            isConsentStateKnown = true
            descriptions.forEach { it.service.isEnabled = true }
            dialog.dismiss()
        }

        view.findViewById<View>(R.id.button_settings).setOnClickListener {
            showSettings()
        }

        view.findViewById<View>(R.id.button_privacy).setOnClickListener {
            showPrivacy()
        }

        view.findViewById<View>(R.id.button_revoke_all).setOnClickListener {
            isConsentStateKnown = true
            descriptions.forEach { it.service.isEnabled = false }
            dialog.dismiss()
        }

        view.findViewById<View>(R.id.button_imprint).setOnClickListener {
            showImprint()
        }

        dialog.setContentView(view)
        dialog.setCancelable(false)
        dialog.show()

        FontManager.getInstance().overrideFonts(context, view)
    }

    protected open fun showImprint() {
        ImprintDialog(context, imprintUrl).show()
    }

    protected open fun showSettings() {
        showPrivacy()
    }

    protected open fun showPrivacy() {
        PrivacyDialog(context, descriptions, privacyUrl, true).show()
        // The sheet closes without setting the flag. The flag is set only by saving in
        // PrivacyDialog, so until then the sheet will appear again on the next call.
        dialog.dismiss()
    }


    companion object {

        private const val KEY_CONSENT_STATE_KNOWN = "isConsentStateKnown"

        /**
         * A separate store from PRIVACY_SERVICES, so this flag never appears in
         * PrivacyService.allServiceKeys.
         */
        private val store get() = PreferencesStore(BaseApplication.getInstance() as Context, "PRIVACY_TRACKING_CONSENT")

        @JvmStatic
        var isConsentStateKnown: Boolean
            get() = store.loadValue(KEY_CONSENT_STATE_KNOWN, false)!!
            set(value) = store.storeValue(KEY_CONSENT_STATE_KNOWN, value)

    }
}
