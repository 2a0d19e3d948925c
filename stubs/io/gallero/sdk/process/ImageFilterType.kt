// Stand-in for the scanner SDK core: image filters for document pages, and image turning.
package io.gallero.sdk.process

import android.graphics.Bitmap
import android.graphics.Matrix

enum class ImageFilterType { NONE }

class ImageProcessor {
    /** The image turned clockwise by the given degrees. */
    fun rotate(image: Bitmap, degrees: Int): Bitmap =
        if (degrees % 360 == 0) image
        else Bitmap.createBitmap(image, 0, 0, image.width, image.height, Matrix().apply { postRotate(degrees.toFloat()) }, true)
}
