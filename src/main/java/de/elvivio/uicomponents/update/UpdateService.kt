/*
 * Starts an UpdateManager for an activity and update-info URL, using PlayStoreUpdateManager unless
 * a manager is passed in.
 */
package de.elvivio.uicomponents.update

import de.elvivio.app.AppBaseActivity

object UpdateService {
  @JvmStatic
  fun init(activity: AppBaseActivity, updateInfoUrl: String) {
    PlayStoreUpdateManager.start(activity, updateInfoUrl)
  }

  @JvmStatic
  fun init(activity: AppBaseActivity, updateInfoUrl: String, updateManager: UpdateManager<*>) {
    updateManager.start(activity, updateInfoUrl)

  }
}
