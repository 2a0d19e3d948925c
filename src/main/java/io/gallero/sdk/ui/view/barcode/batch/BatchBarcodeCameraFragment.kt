/*
 * Builds the batch barcode screen with the arguments bundle its inherited code reads back for its
 * view and its mapper.
 */
package io.gallero.sdk.ui.view.barcode.batch

import android.os.Bundle
import io.gallero.sdk.barcode.entity.FormattedBarcodeDataMapper
import java.io.Serializable

/**
 * The batch barcode camera screen.
 */
class BatchBarcodeCameraFragment : InternalBatchBarcodeCameraFragment() {

    companion object {
        @JvmStatic
        fun newInstance(configuration: Map<String, Serializable>, formattedDataMapper: Class<out FormattedBarcodeDataMapper>?) =
            BatchBarcodeCameraFragment().apply {
                arguments = Bundle().apply {
                    // Each configuration entry goes into a nested bundle, and a null mapper class
                    // is stored as null, which makes the screen use the base mapper.
                    putBundle(CUSTOM_CONFIGURATION, Bundle().apply { configuration.forEach { (key, value) -> putSerializable(key, value) } })
                    putSerializable(FORMATTED_DATA_MAPPER, formattedDataMapper)
                }
            }
    }
}
