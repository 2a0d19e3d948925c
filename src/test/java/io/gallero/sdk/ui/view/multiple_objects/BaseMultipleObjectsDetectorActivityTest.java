/*
 * Runs a minimal subclass of the multiple objects detector through ScannerRun and presses the
 * shutter as the user step. Nothing in the test installs a licence. The screen must then be
 * finishing with RESULT_CANCELED and no result intent, unlike the other scanners, which report a
 * licence code.
 */
package io.gallero.sdk.ui.view.multiple_objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import io.gallero.sdk.R;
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
public class BaseMultipleObjectsDetectorActivityTest {

    /** The screen as a caller extends it. */
    public static class ObjectsScannerActivity extends BaseMultipleObjectsDetectorActivity {
        @Override
        public BaseMultipleObjectsDetectorFragment createFragment(Map<String, ? extends Serializable> configuration) {
            // The configuration map is passed unchanged to the concrete detector fragment's
            // factory.
            return MultipleObjectsDetectorFragment.newInstance(configuration);
        }
    }

    @Test
    public void snapWithoutLicenceCancelsTheScan() {
        Application app = RuntimeEnvironment.getApplication();
        ObjectsScannerActivity activity = ScannerRun.run(ObjectsScannerActivity.class, new Intent(app, ObjectsScannerActivity.class),
                a -> a.findViewById(R.id.shutterBtn).performClick());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
