// Stand-in for the scanner SDK core: a barcode read, how its data is formatted for display, and the barcode reader's extra settings.
package io.gallero.sdk.barcode.entity

import java.io.Serializable
import java.util.EnumSet

enum class BarcodeFormat { QR_CODE, EAN_13, EAN_8, CODE_128, DATA_MATRIX, MSI_PLESSEY }

data class BarcodeItem(val text: String, val format: BarcodeFormat) : Serializable

/** Turns a barcode's data into the text shown for it; subclasses need a no-argument constructor. */
open class FormattedBarcodeDataMapper {
    open fun decodeFormattedData(item: BarcodeItem): String = item.text
}

enum class MSIPlesseyChecksumAlgorithm { Mod10, Mod11IBM, Mod11NCR, Mod1010, Mod1110IBM, Mod1110NCR }

class BarcodeScannerAdditionalConfig {
    companion object {
        @JvmField
        val DEFAULT_MSI_PLESSEY_CHECKSUM_ALGORITHMS: EnumSet<MSIPlesseyChecksumAlgorithm> = EnumSet.of(MSIPlesseyChecksumAlgorithm.Mod10)
    }
}
