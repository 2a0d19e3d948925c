/*
 * Represents one on/off flag stored under key in the PRIVACY_SERVICES preferences, read as false
 * until written. Every write notifies the optional listener, even if the value has not changed.
 * allServiceKeys returns only the keys written at least once, as a fresh copy.
 */
package de.elvivio.uicomponents.privacy

import android.content.Context

import de.elvivio.app.BaseApplication
import de.elvivio.preferences.PreferencesStore

import java.util.ArrayList

class PrivacyService(val key: String) {

    var listener: PrivacyServiceListener? = null

    var isEnabled: Boolean
        get() = store.loadValue(key, false)!!
        set(value) {
            store.storeValue(key, value)
            listener?.onEnabledChanged(value)
        }

    interface PrivacyServiceListener {
        fun onEnabledChanged(newValue: Boolean)
    }

    companion object {

        private const val STORE_NAME = "PRIVACY_SERVICES"

        @JvmStatic
        val allServiceKeys: List<String>
            get() {
                val sharedPreferences = BaseApplication.getInstance().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE)
                return ArrayList(sharedPreferences.all.keys)
            }

        private val store get() = PreferencesStore(BaseApplication.getInstance() as Context, STORE_NAME)

    }
}
