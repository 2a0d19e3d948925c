/*
 * Shows the maintenance layout. It overrides back handling without calling super, so pressing back
 * does not leave this screen.
 */
package de.renvevia.acardo.util

import android.os.Bundle

import de.elvivio.app.AppBaseActivity
import de.renvevia.android.R

class MaintenanceActivity  : AppBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activitiy_maintenance)
    }

    override fun onBackPressed() {
        // back navigation is disabled on this screen
    }

    companion object {
        fun createInstance() = MaintenanceActivity()
    }
}
