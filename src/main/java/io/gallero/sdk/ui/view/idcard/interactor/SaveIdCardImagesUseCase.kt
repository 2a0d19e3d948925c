/*
 * Writes the photo and signature images from an ID scan as JPEG files into a new randomly named
 * folder under the ID card images directory, then emits their file URIs. The work runs only when
 * the returned Single is subscribed. Either URI is null when its field or image is missing.
 */
package io.gallero.sdk.ui.view.idcard.interactor

import android.graphics.Bitmap
import android.net.Uri
import io.reactivex.Single
import io.gallero.sdk.idcardscanner.IdScanResult
import io.gallero.sdk.persistance.IdCardFileStorage
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor
import io.gallero.sdk.ui.view.idcard.entity.IdCardImagesResult
import io.gallero.sdk.util.log.LoggerProvider
import java.io.File
import java.io.IOException
import java.util.UUID
import javax.inject.Inject

class SaveIdCardImagesUseCase @Inject constructor(
        private val idCardFileStorage: IdCardFileStorage,
        private val imageFileIOProcessor: ImageFileIOProcessor
) {
    fun saveIdCardFields(photoField: IdScanResult.Field?, signatureField: IdScanResult.Field?): Single<IdCardImagesResult> {
        return Single.create { source ->
            try {
                // The random UUID subfolder keeps each call's files apart, so repeated saves never
                // overwrite an earlier photo.jpg or signature.jpg.
                val dir = File(idCardFileStorage.idCardImagesDirectory.path).resolve(UUID.randomUUID().toString())

                // If mkdirs fails, the Single gets an IOException here instead of failing later
                // during the image write.
                if (dir.exists() || dir.mkdirs()) {
                    val photoUri = photoField?.visualSource?.let { compressImage(dir, it, PHOTO_FILE_NAME) }
                    val signatureUri = signatureField?.visualSource?.let { compressImage(dir, it, SIGNATURE_FILE_NAME) }

                    source.onSuccess(IdCardImagesResult(photoUri, signatureUri))
                } else {
                    source.onError(IOException("Can't create dir ${dir.absolutePath}"))
                }

            } catch (e: IOException) {
                LoggerProvider.logger.logException(e)
                source.onError(e)
            }
        }
    }

    private fun compressImage(idCardDir: File, bitmap: Bitmap, fileName: String): Uri {
        val file = idCardDir.resolve(fileName)
        // JPEG quality 100 is the top of the 0–100 range.
        imageFileIOProcessor.writeImage(bitmap, Bitmap.CompressFormat.JPEG, 100, file)
        return Uri.fromFile(file)
    }

    companion object {
        const val PHOTO_FILE_NAME = "photo.jpg"
        const val SIGNATURE_FILE_NAME = "signature.jpg"
    }
}
