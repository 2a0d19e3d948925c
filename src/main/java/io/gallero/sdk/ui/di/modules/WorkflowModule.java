/*
 * Builds the workflow scanner factory from the step-to-scanner map and a contour detector, first
 * applying any given acceptance scores to that detector.
 */
package io.gallero.sdk.ui.di.modules;

import java.util.HashMap;

import io.gallero.sdk.core.contourdetector.ContourDetector;
import io.gallero.sdk.ui.entity.workflow.WorkflowScanner;
import io.gallero.sdk.ui.entity.workflow.WorkflowScannersFactory;
import io.gallero.sdk.ui.entity.workflow.WorkflowStep;

/**
 * Provides the scanners of a workflow's steps and its document detector, with the accepted angle
 * and size scores where given (null keeps the detector's own).
 */
public class WorkflowModule {

    /**
     * This map is passed on to WorkflowScannersFactory as is, not copied. Lookups there use a
     * step's exact class, so a subclass of a mapped step class gets no scanner (null).
     */
    private final HashMap<Class<? extends WorkflowStep>, Class<? extends WorkflowScanner>> workflowScanners;
    private final Double acceptedAngleScore;
    private final Double acceptedSizeScore;

    public WorkflowModule(HashMap<Class<? extends WorkflowStep>, Class<? extends WorkflowScanner>> workflowScanners,
                          Double acceptedAngleScore, Double acceptedSizeScore) {
        this.workflowScanners = workflowScanners;
        this.acceptedAngleScore = acceptedAngleScore;
        this.acceptedSizeScore = acceptedSizeScore;
    }

    public WorkflowScannersFactory provideWorkflowScannersFactory(ContourDetector contourDetector) {
        // The setters are called on the same detector object the factory then holds, before the
        // factory is built.
        if (acceptedAngleScore != null) contourDetector.setAcceptedAngleScore(acceptedAngleScore);
        if (acceptedSizeScore != null) contourDetector.setAcceptedSizeScore(acceptedSizeScore);
        return new WorkflowScannersFactory(workflowScanners, contourDetector);
    }
}
