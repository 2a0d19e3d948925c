/*
 * Starts the batch barcode scanner with a default configuration and null as the last newIntent
 * argument, and expects it to end itself. Nothing in the test installs a licence, and afterwards
 * the activity must be finishing with RESULT_LICENSE_INVALID as its result code.
 */
package io.gallero.sdk.ui.view.barcode.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import io.gallero.sdk.ui.ScannerRun;
import io.gallero.sdk.ui.view.barcode.batch.configuration.BatchBarcodeScannerConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BatchBarcodeScannerActivityTest {

    @Test
    public void cameraFramesWithoutLicenceEndTheScanWith503() {
        // ScannerRun grants the camera permission and idles the main looper for two seconds with
        // RxJava IO work run in place, so the outcome is set by the time it returns.
        BatchBarcodeScannerActivity activity = ScannerRun.run(BatchBarcodeScannerActivity.class,
                BatchBarcodeScannerActivity.newIntent(RuntimeEnvironment.getApplication(), new BatchBarcodeScannerConfiguration(), null));
        assertTrue(activity.isFinishing());
        assertEquals(BatchBarcodeScannerActivity.RESULT_LICENSE_INVALID, shadowOf(activity).getResultCode());
    }
}
