package io.gallero.sdk.ui.view.idcard.entity

import android.net.Uri

/**
 * Where the card's photo and signature images were saved; null when not saved.
 */
data class IdCardImagesResult(val photoUri: Uri?, val signatureUri: Uri?)
