package de.renvevia.acardo.deeplink

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * A general interface to parse [Uri]s used in the app scheme.
 * The default implementation is [DeepLinking], which can hold multiple instances
 * of [UriParser] that build up different parts.
 */
interface UriParser {

    /**
     * Return null for a Uri this parser does not handle, so DeepLinking tries the next one.
     */
    fun getIntentFromUri(context: Context, uri: Uri): Intent?
}
