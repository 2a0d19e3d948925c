package io.gallero.sdk.ui.view.interactor

import io.gallero.sdk.docprocessing.PageProcessor
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.process.ImageFilterType

/**
 * Finds the document on a snapped page, crops it and sets the page's filter.
 */
class FilterDocumentPageUseCase(private val pageProcessor: PageProcessor) {

    fun filterDocumentPage(page: Page, filter: ImageFilterType): Page =
        pageProcessor.detectDocument(page).copy(filter = filter)
}
