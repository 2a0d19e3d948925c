/*
 * Checks under Robolectric that the workflow scanner activity finishes with RESULT_LICENSE_INVALID
 * as its result code. The activity is started through ScannerRun with an empty configuration map
 * and a workflow of a single step.
 */
package io.gallero.sdk.ui.view.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import io.gallero.sdk.ui.ScannerRun;
import io.gallero.sdk.ui.entity.workflow.Workflow;
import io.gallero.sdk.ui.entity.workflow.WorkflowStep;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WorkflowScannerActivityTest {

    @Test
    public void cameraFramesWithoutLicenceEndTheWorkflowWith501() {
        WorkflowScannerActivity activity = ScannerRun.run(WorkflowScannerActivity.class,
                WorkflowScannerActivity.newIntent(RuntimeEnvironment.getApplication(), Collections.emptyMap(),
                        new Workflow(Collections.singletonList(new WorkflowStep("Seite", "", Collections.emptyList(), true)))));
        // Both checks are needed: isFinishing only shows that the activity is closing, while the
        // result code recorded by its Robolectric shadow shows which result it set.
        assertTrue(activity.isFinishing());
        assertEquals(WorkflowScannerActivity.RESULT_LICENSE_INVALID, shadowOf(activity).getResultCode());
    }
}
