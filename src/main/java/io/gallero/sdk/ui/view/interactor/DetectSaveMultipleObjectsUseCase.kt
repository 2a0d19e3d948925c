/*
 * Turns one camera capture into a page for each object found on it. The bytes are decoded and
 * turned upright by the capture's orientation, and then the detector is asked for outlines. For
 * each outline, a new page is built over the full picture and cropped to that outline. Bytes that
 * don't decode throw IllegalArgumentException.
 */
package io.gallero.sdk.ui.view.interactor

import android.graphics.BitmapFactory
import io.gallero.multipleobjectsscanner.MultipleObjectsDetector
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.docprocessing.PageProcessor
import io.gallero.sdk.entity.RotationType
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.process.ImageFilterType
import io.gallero.sdk.process.ImageProcessor

/**
 * Finds the objects on a snapped picture and stores each as a page cut to its outline; null when
 * the detector may not run (no valid licence).
 */
class DetectSaveMultipleObjectsUseCase(
    private val pageProcessor: PageProcessor,
    private val pageFileStorage: PageFileStorage,
    private val imageProcessor: ImageProcessor,
    private val multipleObjectsDetector: MultipleObjectsDetector
) {
    fun detectAndSave(image: ByteArray, captureInfo: CaptureInfo): List<Page>? {
        val picture = imageProcessor.rotate(
            BitmapFactory.decodeByteArray(image, 0, image.size) ?: throw IllegalArgumentException("picture is no image"),
            captureInfo.imageOrientation)
        // A null from the detector returns before any page is built, so pageFileStorage.add is
        // never called in that case.
        val polygons = multipleObjectsDetector.detectOnBitmap(picture) ?: return null
        // pageFileStorage.add runs once per polygon, so three outlines give three pages, each over
        // the same picture. An empty list gives no pages. No extra rotation is applied, since the
        // bitmap is already upright.
        return polygons.map { polygon ->
            val page = Page(pageFileStorage.add(picture), polygon, DetectionResult.OK, ImageFilterType.NONE)
            pageProcessor.cropAndRotate(page, RotationType.ROTATION_0, polygon)
        }
    }
}
