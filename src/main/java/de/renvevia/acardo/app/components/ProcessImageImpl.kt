/*
 * Reads the images referenced by a picker result Intent and turns each one into a stored page that
 * has been run through document detection. processImage gets the bitmaps from processGalleryResult
 * and adds each one to page file storage to obtain a page id. It then passes a page with an empty
 * polygon, an OK result and no filter to detectDocument. The processor and the storage each come
 * from a fresh GalleroSDK built from the held context.
 */
package de.renvevia.acardo.app.components

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.docprocessing.PageProcessor
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.process.ImageFilterType
import java.io.IOException

class ProcessImageImpl: IProcessImage {

    override fun processImage(data: Intent): MutableList<Page> {
        val bitMaps = processGalleryResult(data)
        val pageFileStorage = pageFileStorageInstance()
        val pageProcessor = pageProcessorInstance()
        return bitMaps.map { pageProcessor.detectDocument(Page(
                pageId = pageFileStorage.add(it),
                polygon = listOf(),
                result = DetectionResult.OK,
                filter = ImageFilterType.NONE
            )) }
            .toMutableList()
    }

    /**
     * A new GalleroSDK is built from the application context on each call, so it does not hold on
     * to a shorter-lived context.
     */
    override fun pageProcessorInstance(): PageProcessor {
        return GalleroSDK(context.applicationContext).createPageProcessor()
    }

    override fun pageFileStorageInstance(): PageFileStorage {
        return GalleroSDK(context.applicationContext).createPageFileStorage()
    }

    override fun processGalleryResult(data: Intent): MutableList<Bitmap> {
        // A single pick arrives in data and a multiple pick in clipData; for example, three
        // selected images are read at indices 0, 1 and 2. If neither is set, the non-null
        // assertion throws.
        val uris = if (data.data != null) listOf(data.data!!)
        else data.clipData!!.let { clipData ->
            (0 until clipData.itemCount).map { clipData.getItemAt(it).uri }
        }
        // An image whose loading throws IOException is dropped, so the result can be shorter than
        // the pick or empty.
        return uris.mapNotNull {
            try {
                MediaStore.Images.Media.getBitmap(context.contentResolver, it)
            } catch (t: IOException) {
                null
            }
        }.toMutableList()
    }

    constructor(context: Context) {
        this.context = context
    }

    val context: Context
}
