package io.gallero.sdk.ui.entity.workflow

import io.gallero.sdk.persistence.Page
import java.io.Serializable

/**
 * What a step produced: the page captured for it, if it takes one, and what its scanner read.
 */
data class WorkflowStepResult(
    val step: WorkflowStep,
    val capturedPage: Page? = null,
    val scanResult: Serializable? = null
) : Serializable
