/*
 * Drives the update flow: UpdateService.init loads the supported-versions list from the test
 * backend and, by the installed version name, either shows a dialog offering an update or starts
 * ForceUpdateActivity. SelfUpdateManager redirects the offer to ApkDownloaderActivity, which
 * downloads a build and hands it to the package installer. clickPositive waits for the dialog,
 * checks its message and confirms it, then drains the main looper so the resulting activity start
 * is recorded before the test reads it. VersionNameValidator is checked on its own for version
 * parts larger than an int.
 */
package de.elvivio;

import static de.renvevia.acardo.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.zip.ZipFile;

import de.elvivio.core.updater.ExternalUpdater;
import de.elvivio.core.updater.ExternalVersion;
import de.elvivio.core.updater.Updater;
import de.elvivio.core.updater.VersionNameValidator;
import de.elvivio.app.AppBaseActivity;
import de.elvivio.uicomponents.R;
import de.elvivio.uicomponents.update.ApkDownloaderActivity;
import de.elvivio.uicomponents.update.BaseSupportedVersionsRequest;
import de.elvivio.uicomponents.update.ForceUpdateActivity;
import de.elvivio.uicomponents.update.SupportedVersionsRequest;
import de.elvivio.uicomponents.update.UpdateManager;
import de.elvivio.uicomponents.update.UpdateService;
import de.renvevia.acardo.BackendTestRunner;
import de.renvevia.acardo.TestBackend;
import de.renvevia.acardo.util.MaintenanceActivity;

@RunWith(BackendTestRunner.class)
public class UpdateTest {

	private final String versionsUrl = TestBackend.server().baseUrl() + "app/supported-versions";

	/** An app that updates itself outside the Play Store, with the downloader screen. */
	static class SelfUpdateManager extends UpdateManager<ExternalVersion> {
		@Override
		public SupportedVersionsRequest<ExternalVersion> createSupportedVersionsRequest() {
			// Parses the list response into an ExternalVersion array.
			return new BaseSupportedVersionsRequest<>(ExternalVersion[].class);
		}

		@Override
		public Updater<ExternalVersion> createUpdater() {
			// createIntent is overridden so an update opens the downloader screen with the build
			// URL instead of the default target.
			return new ExternalUpdater<ExternalVersion>(null) {
				@Override
				public Intent createIntent(AppBaseActivity activity, String downloadUrl) {
					return ApkDownloaderActivity.createIntent(activity, downloadUrl);
				}
			};
		}
	}

	private static void clickPositive() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Eine neue Version ist verfügbar.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click posts work to the main looper; idling runs it so getNextStartedActivity finds
		// the started intent.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listedVersionWithUpdateInfoOffersPlayStore() {
		MaintenanceActivity activity = Robolectric.buildActivity(MaintenanceActivity.class).setup().get();
		// Without a manager argument the default manager is used, and confirming the dialog starts
		// an intent for the store page; waitFor on isFinishing shows the activity then closes
		// itself.
		UpdateService.init(activity, versionsUrl);
		clickPositive();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=de.renvevia.android", store.getDataString());
		waitFor(activity::isFinishing);
	}

	@Test
	public void versionPartsBeyondIntRangeCompareAsNumbers() {
		// 2147483648 is one more than Integer.MAX_VALUE, so comparing the parts as ints would
		// fail; the result 1 shows they compare as wider numbers.
		assertEquals(Integer.valueOf(1), VersionNameValidator.compareVersions("8.0.2147483648", "8.0.2147483647"));
	}

	@Test
	public void unlistedVersionForcesUpdateScreen() {
		MaintenanceActivity activity = Robolectric.buildActivity(MaintenanceActivity.class).setup().get();
		// The shadow's mutable package info lets the test pose as version 7.9.0, which the list
		// does not contain; the finally block restores the real name even when an assertion fails.
		PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		String installed = info.versionName;
		info.versionName = "7.9.0";
		try {
			UpdateService.init(activity, versionsUrl);
			Intent[] next = new Intent[1];
			// The intent is kept from inside the poll, because getNextStartedActivity removes what
			// it returns and a second call would not see it again.
			waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
			assertEquals(ForceUpdateActivity.class.getName(), next[0].getComponent().getClassName());
			// The force screen is built from the captured intent, and its action button must open
			// a store page.
			ForceUpdateActivity force = Robolectric.buildActivity(ForceUpdateActivity.class, next[0]).setup().get();
			force.findViewById(R.id.action_button).performClick();
			assertEquals("play.google.com", shadowOf(force).getNextStartedActivity().getData().getHost());
		} finally {
			info.versionName = installed;
		}
	}

	@Test
	public void selfUpdateDownloadsBuildAndStartsInstaller() throws Exception {
		MaintenanceActivity activity = Robolectric.buildActivity(MaintenanceActivity.class).setup().get();
		UpdateService.init(activity, versionsUrl, new SelfUpdateManager());
		clickPositive();
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(ApkDownloaderActivity.class.getName(), download.getComponent().getClassName());

		ActivityController<ApkDownloaderActivity> controller = Robolectric.buildActivity(ApkDownloaderActivity.class, download).setup();
		ApkDownloaderActivity downloader = controller.get();
		Button install = downloader.findViewById(R.id.install_button);
		waitFor(install::isEnabled);
		// Pausing and resuming after the download checks that the install button stays enabled
		// across the lifecycle.
		controller.pause().resume();
		assertTrue(install.isEnabled());
		install.performClick();
		Intent installer = shadowOf(downloader).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer.getAction());
		// The installer gets a URI whose authority is the app's updater provider rather than a
		// plain file path.
		assertEquals("de.renvevia.android.updater", installer.getData().getAuthority());
		// Opening the file as a zip and finding an entry proves a real archive was written to the
		// apks folder of the external cache.
		File apk = new File(downloader.getExternalCacheDirs()[0], "apks/renvevia-810.apk");
		try (ZipFile zip = new ZipFile(apk)) {
			assertNotNull(zip.getEntry("META-INF/version.txt"));
		}
	}

	@Test
	public void downloadOfUnknownBuildShowsFailure() {
		// The backend has no such build, so the download fails, a failure dialog appears and the
		// install button stays disabled.
		Intent intent = ApkDownloaderActivity.createIntent(RuntimeEnvironment.getApplication(),
				TestBackend.server().baseUrl() + "app/builds/renvevia-1.0.apk");
		ApkDownloaderActivity downloader = Robolectric.buildActivity(ApkDownloaderActivity.class, intent).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Der Download ist fehlgeschlagen.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(((Button) downloader.findViewById(R.id.install_button)).isEnabled());
	}
}
