/*
 * Runs a minimal subclass of the health insurance card scanner through ScannerRun and expects it
 * to finish with the RESULT_CODE_LICENSE_INVALID constant that the camera fragment class defines.
 * Nothing in the test installs a licence.
 */
package io.gallero.sdk.ui.view.hic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import io.gallero.sdk.ui.ScannerRun;

import java.io.Serializable;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseHealthInsuranceCardScannerActivityTest {

    /** The screen as a caller extends it. */
    public static class CardScannerActivity extends BaseHealthInsuranceCardScannerActivity {
        @Override
        public BaseHealthInsuranceCardCameraFragment createFragment(Map<String, ? extends Serializable> configuration) {
            // The configuration map given to createFragment is passed unchanged to the concrete
            // camera fragment's factory.
            return HealthInsuranceCardCameraFragment.newInstance(configuration);
        }
    }

    @Test
    public void cameraFramesWithoutLicenceEndTheScanWith501() {
        Application app = RuntimeEnvironment.getApplication();
        // A plain explicit intent with no extras is used because the subclass has no newIntent
        // factory of its own.
        CardScannerActivity activity = ScannerRun.run(CardScannerActivity.class, new Intent(app, CardScannerActivity.class));
        assertTrue(activity.isFinishing());
        assertEquals(BaseHealthInsuranceCardCameraFragment.RESULT_CODE_LICENSE_INVALID, shadowOf(activity).getResultCode());
    }
}
