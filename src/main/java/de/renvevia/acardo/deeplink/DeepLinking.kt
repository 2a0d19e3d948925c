/*
 * Resolves deep-link URIs by asking the registered parsers in turn and returning the first
 * non-null intent, or null when none match.
 */
package de.renvevia.acardo.deeplink

import android.content.Context
import android.content.Intent
import android.net.Uri

object DeepLinking : UriParser {

    const val SCHEME_COUPONPLATZ = "renvevia"

    private val uriParsers: MutableCollection<UriParser> = mutableSetOf()

    @JvmStatic
    fun addUriParser(parser: UriParser) {
        uriParsers.add(parser)
    }

    @JvmStatic
    fun removeUriParser(parser: UriParser) {
        uriParsers.remove(parser)
    }

    override fun getIntentFromUri(context: Context, uri: Uri): Intent? {
        // mutableSetOf keeps insertion order, so the earliest-registered matching parser wins, and
        // registering the same parser twice has no effect.
        for (parser in uriParsers) {
            val intent = parser.getIntentFromUri(context, uri)
            if (intent != null) {
                return intent
            }
        }
        return null
    }
}
