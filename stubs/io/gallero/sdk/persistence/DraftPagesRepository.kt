// Stand-in for the scanner SDK core: pages snapped by the camera before the scan is finished.
package io.gallero.sdk.persistence

import android.graphics.Bitmap
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.process.ImageFilterType

class DraftPagesRepository(private val pageFileStorage: PageFileStorage) {

    fun add(image: Bitmap): Page = Page(pageFileStorage.add(image), emptyList(), DetectionResult.OK, ImageFilterType.NONE)
}
