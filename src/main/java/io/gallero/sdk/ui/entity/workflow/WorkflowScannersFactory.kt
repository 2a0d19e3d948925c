package io.gallero.sdk.ui.entity.workflow

import io.gallero.sdk.core.contourdetector.ContourDetector

/**
 * Makes the scanner of a step from the step-to-scanner classes given to the workflow screen, and
 * holds the document detector its steps share.
 */
class WorkflowScannersFactory(
    private val scanners: Map<Class<out WorkflowStep>, Class<out WorkflowScanner>>,
    val contourDetector: ContourDetector
) {
    fun createScanner(step: WorkflowStep): WorkflowScanner? = scanners[step.javaClass]?.getDeclaredConstructor()?.newInstance()
}
