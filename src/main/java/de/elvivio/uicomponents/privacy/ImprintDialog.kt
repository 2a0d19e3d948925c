package de.elvivio.uicomponents.privacy

import android.content.Context

import de.elvivio.uicomponents.R

/**
 * Shows the imprint page in a WebViewDialog without options.
 */
class ImprintDialog(context: Context, url: String) : WebViewDialog(context, context.getString(R.string.privacy_imprint), url)
