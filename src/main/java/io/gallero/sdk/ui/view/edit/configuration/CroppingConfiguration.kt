package io.gallero.sdk.ui.view.edit.configuration

import java.io.Serializable

/**
 * Settings for CroppingActivity, by CroppingConfigurationParams key.
 */
class CroppingConfiguration {
    val editPolygonConfiguration: HashMap<String, Serializable> = hashMapOf()
}
