/*
 * Checks under Robolectric that the NFC passport scanner activity ends up finishing with
 * RESULT_LICENSE_INVALID as its result code. The activity is started through ScannerRun with an
 * intent from its own newIntent factory, whose only configuration entry sets the
 * save-photo-image-in-storage parameter to true.
 */
package io.gallero.sdk.ui.view.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import io.gallero.sdk.ui.ScannerRun;
import io.gallero.sdk.ui.view.nfc.configuration.NfcPassportConfigurationParams;

import java.io.Serializable;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The runner gives the test an Android runtime on the JVM, and the Config line makes it use a
 * plain Application rather than an application class from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NfcPassportScannerActivityTest {

    @Test
    public void cameraFramesWithoutLicenceEndTheScanWith501() {
        NfcPassportScannerActivity activity = ScannerRun.run(NfcPassportScannerActivity.class,
                NfcPassportScannerActivity.newIntent(RuntimeEnvironment.getApplication(),
                        Collections.<String, Serializable>singletonMap(NfcPassportConfigurationParams.SHOULD_SAVE_PHOTO_IMAGE_IN_STORAGE.getKey(), true)));
        assertTrue(activity.isFinishing());
        assertEquals(NfcPassportScannerActivity.RESULT_LICENSE_INVALID, shadowOf(activity).getResultCode());
    }
}
