// Stand-in for the scanner SDK core: how page images are stored (format, quality, preview size).
package io.gallero.sdk.persistence

import android.graphics.Bitmap

enum class CameraImageFormat(val compressFormat: Bitmap.CompressFormat, val extension: String) {
    JPG(Bitmap.CompressFormat.JPEG, "jpg")
}

class PageStorageSettings private constructor(
    val imageFormat: CameraImageFormat,
    val imageQuality: Int,
    val previewTargetMax: Int
) {
    class Builder {
        private var imageFormat = CameraImageFormat.JPG
        private var imageQuality = 90
        private var previewTargetMax = 1000

        fun imageFormat(format: CameraImageFormat) = apply { imageFormat = format }

        fun imageQuality(quality: Int) = apply { imageQuality = quality }

        fun previewTargetMax(max: Int) = apply { previewTargetMax = max }

        fun build() = PageStorageSettings(imageFormat, imageQuality, previewTargetMax)
    }
}
