/*
 * Runs a minimal subclass of the license plate scanner through ScannerRun and expects it to finish
 * with BaseLicensePlateScannerActivity.RESULT_LICENSE_INVALID as its result code. Besides
 * supplying the fragment, the subclass sets the SDK theme and serves a Dagger SDKUIComponent
 * through HasComponent, since the base screen is extended here without the surrounding setup a
 * host app would add. Nothing in the test installs a licence.
 */
package io.gallero.sdk.ui.view.licenseplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import io.gallero.sdk.GalleroSDK;
import io.gallero.sdk.R;
import io.gallero.sdk.ui.ScannerRun;
import io.gallero.sdk.ui.di.HasComponent;
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent;
import io.gallero.sdk.ui.di.components.SDKUIComponent;
import io.gallero.sdk.ui.di.modules.RXModule;

import java.io.Serializable;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseLicensePlateScannerActivityTest {

    /** The screen as a caller extends it. */
    public static class PlateScannerActivity extends BaseLicensePlateScannerActivity implements HasComponent<SDKUIComponent> {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme must be set before super.onCreate so that views inflated during creation
            // already use it.
            setTheme(R.style.GalleroSdkTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public BaseLicensePlateScannerFragment createFragment(Map<String, ? extends Serializable> configuration) {
            // The configuration map goes unchanged to the concrete fragment's factory.
            return LicensePlateScannerFragment.newInstance(configuration);
        }

        @Override
        public SDKUIComponent getComponent() {
            // Each call builds a new component from an RXModule and the SDK component of a new SDK
            // object created on the application; nothing is cached between calls.
            return DaggerSDKUIComponent.builder().rXModule(new RXModule()).sdkComponent(new GalleroSDK(getApplication()).getSdkComponent()).build();
        }
    }

    @Test
    public void cameraFramesWithoutLicenceEndTheScanWith501() {
        Application app = RuntimeEnvironment.getApplication();
        PlateScannerActivity activity = ScannerRun.run(PlateScannerActivity.class, new Intent(app, PlateScannerActivity.class));
        assertTrue(activity.isFinishing());
        assertEquals(BaseLicensePlateScannerActivity.RESULT_LICENSE_INVALID, shadowOf(activity).getResultCode());
    }
}
