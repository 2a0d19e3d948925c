/*
 * Shared activity logic for batch scanning. On first creation it rebuilds the configuration map
 * and mapper class from the launching Intent and hands them to the subclass's createFragment; on
 * recreation it finds the existing fragment by tag instead. Back presses, results, processing
 * notices and permission requests are passed on to that fragment.
 */
package io.gallero.sdk.ui.view.barcode.batch

import android.os.Bundle
import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.barcode.entity.FormattedBarcodeDataMapper
import io.gallero.sdk.ui.barcode.R
import io.gallero.sdk.ui.view.barcode.BaseBarcodeScannerActivity
import io.gallero.sdk.ui.view.barcode.batch.configuration.BatchBarcodeScannerConfigurationParams
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

abstract class InternalBatchBarcodeScannerActivity : BaseBarcodeScannerActivity<InternalBatchBarcodeCameraFragment>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gallero_sdk_activity_barcode_camera)
        // A restored activity already has its fragment in the fragment manager, so creating one
        // again would add a second copy.
        if (savedInstanceState == null) {
            var map: MutableMap<String, Serializable> = mutableMapOf()
            val bundleExtra: Bundle? = intent.getBundleExtra("CUSTOM_CONFIGURATION")
            if (bundleExtra != null) {
                map = HashMap()
                // Only keys defined by BatchBarcodeScannerConfigurationParams are copied and any
                // other bundle entry is dropped; with no bundle the map stays empty.
                val paramss = BatchBarcodeScannerConfigurationParams.values()
                val collection: MutableCollection<BatchBarcodeScannerConfigurationParams> = ArrayList()
                for (params in paramss) {
                    if (bundleExtra.containsKey(params.key)) {
                        collection.add(params)
                    }
                }
                for (params in collection) {
                    map[params.key] = bundleExtra.getSerializable(params.key)!!
                }
            }
            // The mapper class is sent as a Serializable extra, so it is cast back here.
            val c: Class<out FormattedBarcodeDataMapper>?
            if (intent.hasExtra("FORMATTED_DATA_MAPPER")) {
                c = intent.getSerializableExtra("FORMATTED_DATA_MAPPER") as Class<out FormattedBarcodeDataMapper>
            } else {
                c = null
            }
            barcodeCameraFragment = createFragment(map, c)
            // This tag must stay equal to the one used in the else branch, which looks the
            // fragment up after recreation.
            addFragment(R.id.fragmentContainer, barcodeCameraFragment, "BarcodeCameraFragmentTAG")
        } else {
            barcodeCameraFragment = supportFragmentManager.findFragmentByTag("BarcodeCameraFragmentTAG")!! as InternalBatchBarcodeCameraFragment
        }
    }
    abstract fun createFragment(configuration: Map<String, Serializable>,
                                customMapper: Class<out FormattedBarcodeDataMapper>? = null): InternalBatchBarcodeCameraFragment

    override fun onBackPressed() {
        // The fragment gets the back press first, and the activity does its default handling only
        // when the fragment returns false.
        if (!(barcodeCameraFragment as InternalBatchBarcodeCameraFragment).onBackPressed()) {
            super.onBackPressed()
        }
    }

    fun finishWithResult(barcodes: List<BarcodeItem>) {
        (barcodeCameraFragment as InternalBatchBarcodeCameraFragment).finishWithResult(barcodes)
    }

    fun newBarcodeProcessed() {
        (barcodeCameraFragment as InternalBatchBarcodeCameraFragment).newBarcodeProcessed()
    }

    override fun requestCameraPermission() {
        (barcodeCameraFragment as InternalBatchBarcodeCameraFragment).requestCameraPermission()
    }


}
