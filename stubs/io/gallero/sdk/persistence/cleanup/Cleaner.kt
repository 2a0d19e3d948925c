// Stand-in for the scanner SDK core: removes the stored files of discarded pages.
package io.gallero.sdk.persistence.cleanup

import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage

class Cleaner(private val pageFileStorage: PageFileStorage) {

    fun remove(page: Page) {
        pageFileStorage.remove(page.pageId)
    }
}
