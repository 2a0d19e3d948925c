// Stand-in for the scanner SDK core: where the ID card and passport scanners keep the images they save.
package io.gallero.sdk.persistance

import android.content.Context
import java.io.File

class IdCardFileStorage(context: Context) {
    val idCardImagesDirectory = File(context.filesDir, "gallero_idcards")
}

class NfcPassportFileStorage(context: Context) {
    val nfcPassportImagesDirectory = File(context.filesDir, "gallero_passports")
}
