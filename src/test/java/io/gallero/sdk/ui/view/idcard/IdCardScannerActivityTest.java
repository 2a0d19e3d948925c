/*
 * Runs the ID card scanner with a default configuration through ScannerRun. With no licence
 * installed by the test, it must end finishing with IdCardScannerActivity.RESULT_LICENSE_INVALID
 * as its result code.
 */
package io.gallero.sdk.ui.view.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import io.gallero.sdk.ui.ScannerRun;
import io.gallero.sdk.ui.view.idcard.configuration.IdCardScannerConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IdCardScannerActivityTest {

    @Test
    public void cameraFramesWithoutLicenceEndTheScanWith501() {
        // The two idle seconds inside ScannerRun are the only time the scan gets to run before the
        // assertions.
        IdCardScannerActivity activity = ScannerRun.run(IdCardScannerActivity.class,
                IdCardScannerActivity.newIntent(RuntimeEnvironment.getApplication(), new IdCardScannerConfiguration()));
        assertTrue(activity.isFinishing());
        assertEquals(IdCardScannerActivity.RESULT_LICENSE_INVALID, shadowOf(activity).getResultCode());
    }
}
