/*
 * Declares how an image picker result becomes bitmaps and then stored, document-detected pages.
 */
package de.renvevia.acardo.app.components

import android.content.Intent
import android.graphics.Bitmap
import io.gallero.sdk.docprocessing.PageProcessor
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage

/**
 * Turns a picker result Intent into bitmaps or Gallero pages.
 */
interface IProcessImage {
    fun processImage(data: Intent): MutableList<Page>
    /**
     * These factories supply the processor and storage that processImage uses.
     */
    fun pageProcessorInstance(): PageProcessor
    fun pageFileStorageInstance(): PageFileStorage
    fun processGalleryResult(data: Intent): MutableList<Bitmap>
}
