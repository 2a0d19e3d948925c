package io.gallero.sdk.ui.view.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import io.gallero.sdk.ui.entity.workflow.Workflow;
import io.gallero.sdk.ui.entity.workflow.WorkflowStep;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WorkflowScannerActivityTest {

    @Test
    public void cameraFramesWithoutLicenceEndTheWorkflowWith501() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        WorkflowScannerActivity activity = Robolectric.buildActivity(WorkflowScannerActivity.class,
                WorkflowScannerActivity.newIntent(app, Collections.emptyMap(),
                        new Workflow(Collections.singletonList(new WorkflowStep("Seite", "", Collections.emptyList(), true)))))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        assertEquals(WorkflowScannerActivity.RESULT_LICENSE_INVALID, shadowOf(activity).getResultCode());
        RxJavaPlugins.reset();
    }
}
