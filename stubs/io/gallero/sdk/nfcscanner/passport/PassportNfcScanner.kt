// Stand-in for the scanner SDK core: reads a passport's chip over NFC with the keys from its machine readable zone; there is no chip access (ISO 14443 / BAC) here, so every read fails as on a passport without a chip.
package io.gallero.sdk.nfcscanner.passport

import android.graphics.Bitmap
import android.nfc.Tag
import io.gallero.mrzscanner.model.MRZRecognitionResult
import java.io.IOException

/** What the chip holds: its machine readable zone and the holder's photo. */
class PassportChipData(val mrz: String, val photo: Bitmap?)

class PassportNfcScanner {
    @Throws(IOException::class)
    fun readChip(tag: Tag, mrz: MRZRecognitionResult): PassportChipData = throw NoChipException()

    class NoChipException : IOException("no passport chip")
}
