package io.gallero.sdk.ui.view.interactor

import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.cleanup.Cleaner

/**
 * Deletes the files of draft pages that are thrown away.
 */
class RemoveDraftPageUseCase(private val cleaner: Cleaner) {

    fun removePages(pages: List<Page>) = pages.forEach { cleaner.remove(it) }
}
