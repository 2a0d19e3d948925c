/*
 * Runs the document scanner in single-page mode through ScannerRun and expects it to finish with
 * DocumentScannerActivity.RESULT_LICENSE_INVALID as its result code. Nothing in the test installs
 * a licence.
 */
package io.gallero.sdk.ui.view.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import io.gallero.sdk.ui.ScannerRun;
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DocumentScannerActivityTest {

    @Test
    public void cameraFramesWithoutLicenceEndTheScanWith501() {
        DocumentScannerConfiguration configuration = new DocumentScannerConfiguration();
        // Multi-page is switched off before the configuration goes into newIntent, so the started
        // screen receives the single-page setting.
        configuration.setMultiPageEnabled(false);
        DocumentScannerActivity activity = ScannerRun.run(DocumentScannerActivity.class,
                DocumentScannerActivity.newIntent(RuntimeEnvironment.getApplication(), configuration));
        assertTrue(activity.isFinishing());
        assertEquals(DocumentScannerActivity.RESULT_LICENSE_INVALID, shadowOf(activity).getResultCode());
    }
}
