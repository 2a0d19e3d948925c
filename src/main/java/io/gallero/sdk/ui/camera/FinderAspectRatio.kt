package io.gallero.sdk.ui.camera

import io.gallero.sdk.ui.entity.workflow.AspectRatio

/**
 * Width to height of a finder window.
 */
data class FinderAspectRatio(val width: Double, val height: Double) : java.io.Serializable

fun List<AspectRatio>.toFinderAspectRatios(): List<FinderAspectRatio> = map { FinderAspectRatio(it.width, it.height) }
