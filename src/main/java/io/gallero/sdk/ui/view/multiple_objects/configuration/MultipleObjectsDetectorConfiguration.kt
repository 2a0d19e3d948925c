package io.gallero.sdk.ui.view.multiple_objects.configuration

import java.io.Serializable

/**
 * Values of the multiple objects detector settings that are not plain types.
 */
class MultipleObjectsDetectorConfiguration {
    /** Accepted object shapes, long side to short side. */
    data class AspectRatioRange(val minimumAspectRatio: Double, val maximumAspectRatio: Double) : Serializable
}
