package io.gallero.sdk.ui.view.nfc

import android.net.Uri

/**
 * Told where the passport holder's photo from the chip was saved. Implementations, named in the
 * configuration by class, need a no-argument constructor.
 */
interface PassportPhotoSaveCallback {
    fun onPassportPhotoSaved(photoUri: Uri)
}
