package io.gallero.sdk.ui.view.barcode.batch.configuration

/**
 * Settings of the batch barcode scanner screen; each value is kept in the configuration map under its key.
 */
enum class BatchBarcodeScannerConfigurationParams {
    FLASH_ENABLED, ORIENTATION_LOCK_MODE, CANCEL_BUTTON_TITLE, SUBMIT_BUTTON_TITLE;

    val key: String get() = name
}
