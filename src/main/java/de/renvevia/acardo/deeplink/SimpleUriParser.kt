/*
 * Base for parsers bound to one scheme and host. Any other scheme or host yields null, and
 * matching URIs go to the subclass as path segments.
 */
package de.renvevia.acardo.deeplink

import android.content.Context
import android.content.Intent
import android.net.Uri

abstract class SimpleUriParser(protected val scheme: String, protected val host: String) : UriParser {

    final override fun getIntentFromUri(context: Context, uri: Uri): Intent? =
        if (scheme != uri.scheme || host != uri.host) null
        else getIntentFromPathSegments(context, uri.pathSegments)

    abstract fun getIntentFromPathSegments(context: Context, pathSegments: List<String>): Intent?
}
