/*
 * Decodes the captured bytes and builds one matrix that first rotates by the capture's orientation
 * and then scales. The resulting bitmap goes to the draft repository, which returns the new page.
 */
package io.gallero.sdk.ui.view.interactor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.persistence.DraftPagesRepository
import io.gallero.sdk.persistence.Page

/**
 * Stores a snapped picture as a draft page, turned upright and scaled by imageScale.
 */
class SaveTakenPictureUseCase(private val draftPagesRepository: DraftPagesRepository) {

    fun savePicture(image: ByteArray, captureInfo: CaptureInfo, imageScale: Float): Page {
        val picture = BitmapFactory.decodeByteArray(image, 0, image.size)
            ?: throw IllegalArgumentException("picture is no image")
        val transform = Matrix()
        // postRotate and then postScale apply in that order. For example, orientation 90 with
        // scale 0.5 turns a 4000x3000 picture into a 1500x2000 one.
        transform.postRotate(captureInfo.imageOrientation.toFloat())
        transform.postScale(imageScale, imageScale)
        // Orientation 0 with scale 1 leaves an identity matrix, so the decoded bitmap is passed on
        // without a new bitmap being made.
        return draftPagesRepository.add(
            if (transform.isIdentity) picture
            else Bitmap.createBitmap(picture, 0, 0, picture.width, picture.height, transform, true)
        )
    }
}
