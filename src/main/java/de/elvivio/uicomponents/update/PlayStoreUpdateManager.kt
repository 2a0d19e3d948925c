/*
 * Singleton UpdateManager for the Play Store. It builds its version request from the
 * Array<Version> class, creates a PlayStoreUpdater and sets showUiDelay to 2000.
 */
package de.elvivio.uicomponents.update

import de.elvivio.core.updater.PlayStoreUpdater
import de.elvivio.core.updater.Updater
import de.elvivio.core.updater.Version

object PlayStoreUpdateManager : UpdateManager<Version>() {
  override var showUiDelay: Long = 2000

  override fun createSupportedVersionsRequest(): SupportedVersionsRequest<Version> {
    return BaseSupportedVersionsRequest(Array<Version>::class.java)
  }

  override fun createUpdater(): Updater<Version> {
    return PlayStoreUpdater()
  }
}
