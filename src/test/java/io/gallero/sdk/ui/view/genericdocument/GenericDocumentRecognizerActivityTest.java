/*
 * Runs the generic document recognizer with a default configuration through ScannerRun. With no
 * licence installed by the test, it must end finishing with
 * GenericDocumentRecognizerActivity.RESULT_LICENSE_INVALID as its result code.
 */
package io.gallero.sdk.ui.view.genericdocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import io.gallero.sdk.ui.ScannerRun;
import io.gallero.sdk.ui.view.genericdocument.configuration.GenericDocumentRecognizerConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GenericDocumentRecognizerActivityTest {

    @Test
    public void cameraFramesWithoutLicenceEndTheScanWith501() {
        // The camera permission is granted inside ScannerRun before the activity is built, so the
        // screen gets camera frames during the two idle seconds instead of stopping at a
        // permission prompt.
        GenericDocumentRecognizerActivity activity = ScannerRun.run(GenericDocumentRecognizerActivity.class,
                GenericDocumentRecognizerActivity.newIntent(RuntimeEnvironment.getApplication(), new GenericDocumentRecognizerConfiguration()));
        assertTrue(activity.isFinishing());
        assertEquals(GenericDocumentRecognizerActivity.RESULT_LICENSE_INVALID, shadowOf(activity).getResultCode());
    }
}
