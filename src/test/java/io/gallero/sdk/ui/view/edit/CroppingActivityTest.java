/*
 * Opens the cropping screen on one stored page and expects it to be finishing right after setup,
 * with CroppingActivity.RESULT_LICENSE_INVALID as the result code. No camera is involved, so the
 * activity is built directly instead of through ScannerRun, and nothing here installs a licence.
 */
package io.gallero.sdk.ui.view.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;

import io.gallero.sdk.GalleroSDK;
import io.gallero.sdk.core.contourdetector.DetectionResult;
import io.gallero.sdk.persistence.Page;
import io.gallero.sdk.process.ImageFilterType;
import io.gallero.sdk.ui.view.edit.configuration.CroppingConfiguration;
import io.gallero.sdk.ui.view.edit.configuration.CroppingConfigurationParams;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CroppingActivityTest {

    @Test
    public void editingAPageWithoutLicenceEndsWith501() {
        Application app = RuntimeEnvironment.getApplication();
        // A blank 40 by 60 ARGB_8888 bitmap is stored, and the id returned is what the Page below
        // refers to, so the screen has a real stored page to open.
        String pageId = new GalleroSDK(app).createPageFileStorage().add(Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888));
        CroppingConfiguration configuration = new CroppingConfiguration();
        // The page goes into the edit-polygon map under the PAGE key, with an empty list, an OK
        // detection result and no filter.
        configuration.getEditPolygonConfiguration().put(CroppingConfigurationParams.PAGE.getKey(),
                new Page(pageId, Collections.emptyList(), DetectionResult.OK, ImageFilterType.NONE));
        // No looper idling follows setup, so the asserted finish must already have happened during
        // setup.
        CroppingActivity activity = Robolectric.buildActivity(CroppingActivity.class, CroppingActivity.newIntent(app, configuration)).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(CroppingActivity.RESULT_LICENSE_INVALID, shadowOf(activity).getResultCode());
    }
}
