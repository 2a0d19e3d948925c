// Stand-in for the scanner SDK core: file processors; the image one writes compressed images.
package io.gallero.sdk.persistence.fileio

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class FileIOProcessor

class ImageFileIOProcessor {
    @Throws(IOException::class)
    fun writeImage(image: Bitmap, format: Bitmap.CompressFormat, quality: Int, file: File) {
        FileOutputStream(file).use { if (!image.compress(format, quality, it)) throw IOException("can't write ${file.path}") }
    }
}
