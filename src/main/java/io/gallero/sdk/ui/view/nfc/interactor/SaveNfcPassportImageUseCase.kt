/*
 * Saves a passport photo as a full-quality JPEG file and returns its file URI.
 */
package io.gallero.sdk.ui.view.nfc.interactor

import android.graphics.Bitmap
import android.net.Uri
import io.gallero.sdk.persistance.NfcPassportFileStorage
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor
import java.io.File
import java.util.UUID

/**
 * Saves the holder's photo from a passport chip as a JPEG.
 */
class SaveNfcPassportImageUseCase(
    private val nfcPassportFileStorage: NfcPassportFileStorage,
    private val imageFileIOProcessor: ImageFileIOProcessor
) {
    fun savePhoto(photo: Bitmap): Uri {
        // Creates the directory if needed; a random UUID name keeps each saved photo from
        // overwriting another.
        val file = File(nfcPassportFileStorage.nfcPassportImagesDirectory.apply { mkdirs() }, "${UUID.randomUUID()}.jpg")
        imageFileIOProcessor.writeImage(photo, Bitmap.CompressFormat.JPEG, 100, file)
        return Uri.fromFile(file)
    }
}
