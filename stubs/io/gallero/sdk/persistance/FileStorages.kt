// Stand-in for the scanner SDK core: where the ID card scanner keeps the images it saves; the passport storage is only handed on.
package io.gallero.sdk.persistance

import android.content.Context
import java.io.File

class IdCardFileStorage(context: Context) {
    val idCardImagesDirectory = File(context.filesDir, "gallero_idcards")
}

class NfcPassportFileStorage
