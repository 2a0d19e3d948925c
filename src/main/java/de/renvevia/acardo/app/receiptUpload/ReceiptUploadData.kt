/*
 * Pairs a promotion with its receipt, typed as PDF unless overridden.
 */
package de.renvevia.acardo.app.receiptUpload

data class ReceiptUploadData(
        val promotionId : String,
        val receipt : String,
        val mimeType: String = "application/pdf"
)
