/*
 * Runs the text data scanner for a single step through ScannerRun. With no licence installed by
 * the test, it must end finishing with TextDataScannerActivity.RESULT_LICENSE_INVALID as its
 * result code.
 */
package io.gallero.sdk.ui.view.generictext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import io.gallero.sdk.ui.ScannerRun;
import io.gallero.sdk.ui.view.generictext.entity.TextDataScannerStep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextDataScannerActivityTest {

    @Test
    public void cameraFramesWithoutLicenceEndTheScanWith501() {
        // The step is built from its label alone, and newIntent takes that step in place of a
        // configuration object.
        TextDataScannerActivity activity = ScannerRun.run(TextDataScannerActivity.class,
                TextDataScannerActivity.newIntent(RuntimeEnvironment.getApplication(), new TextDataScannerStep("Zählerstand")));
        assertTrue(activity.isFinishing());
        assertEquals(TextDataScannerActivity.RESULT_LICENSE_INVALID, shadowOf(activity).getResultCode());
    }
}
