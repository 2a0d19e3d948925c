package io.gallero.sdk.ui.entity.workflow

import java.io.Serializable

/**
 * One step of a workflow: its texts, the aspect ratios its finder keeps (none: the document is
 * outlined freely) and whether a picture is taken. Subclasses name steps that have their own scanner.
 */
open class WorkflowStep(
    val title: String = "",
    val message: String = "",
    val requiredAspectRatios: List<AspectRatio> = emptyList(),
    val wantsCapturedPage: Boolean = true
) : Serializable

data class AspectRatio(val width: Double, val height: Double) : Serializable
