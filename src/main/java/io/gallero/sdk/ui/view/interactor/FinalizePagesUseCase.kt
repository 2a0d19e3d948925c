package io.gallero.sdk.ui.view.interactor

import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageStorageProcessor

/**
 * Finishes the snapped pages before they are handed out, limiting their document image size.
 */
class FinalizePagesUseCase(private val pageStorageProcessor: PageStorageProcessor) {

    fun finalizePages(pages: List<Page>, documentImageSizeLimit: PageStorageProcessor.Configuration.Size?): List<Page> =
        pages.map { pageStorageProcessor.process(it, PageStorageProcessor.Configuration(documentImageSizeLimit)) }
}
