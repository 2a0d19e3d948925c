/*
 * Runs the MRZ scanner through ScannerRun with only an application context in newIntent. With no
 * licence installed by the test, it must end finishing with
 * MRZScannerActivity.RESULT_LICENSE_INVALID as its result code.
 */
package io.gallero.sdk.ui.view.mrz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import io.gallero.sdk.ui.ScannerRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MRZScannerActivityTest {

    @Test
    public void cameraFramesWithoutLicenceEndTheScanWith501() {
        MRZScannerActivity activity = ScannerRun.run(MRZScannerActivity.class, MRZScannerActivity.newIntent(RuntimeEnvironment.getApplication()));
        assertTrue(activity.isFinishing());
        assertEquals(MRZScannerActivity.RESULT_LICENSE_INVALID, shadowOf(activity).getResultCode());
    }
}
