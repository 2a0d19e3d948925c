package io.gallero.sdk.ui.view.genericdocument.configuration

import java.io.Serializable

/**
 * Settings for GenericDocumentRecognizerActivity, kept under GenericDocumentRecognizerConfigurationParams keys.
 */
class GenericDocumentRecognizerConfiguration {
    val genericDocumentConfiguration: HashMap<String, Serializable> = hashMapOf()
}
