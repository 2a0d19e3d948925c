/*
 * Onboarding screen with three swipe layouts that tracks each selected page. Whether onboarding is
 * completed or skipped, control ends in proceed, which opens MainActivity right away when logged
 * in, or otherwise after a blocking login dialog has been dismissed.
 */
package de.renvevia.acardo.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import de.elvivio.uicomponents.onboarding.BaseOnboardingActivity;
import de.elvivio.uicomponents.onboarding.OnboardingViewModel;
import de.renvevia.acardo.api.ApiCalls;
import de.renvevia.acardo.app.login.BlockingLoginDialogFragment;
import de.renvevia.acardo.tracking.FirebaseTracking;
import de.renvevia.android.R;

public class OnBoardingActivity extends BaseOnboardingActivity {

	@Override
	protected boolean forceShowOnboarding() {
		return false;
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		// The pager position is zero-based, so adding 1 gives screen numbers 1 to 3 for the three
		// layouts.
		FirebaseTracking.getInstance().trackScreen(OnBoardingActivity.this, getString(R.string.tracking_screen_onboarding, position + 1));
	}


	@Override
	protected OnboardingViewModel createOnboardingViewModel() {
		return new OnboardingViewModel.Builder(getContext())
				.setSwipeLayouts(new int[]{
						R.layout.onboarding_page_1,
						R.layout.onboarding_page_2,
						R.layout.onboarding_page_3
				})
				.create();
	}

	@Override
	protected void onContinueWithoutShowingOnboarding() {
		proceed();
	}

	@Override
	public void onOnboardingCompleted(boolean byButton) {
		proceed();
	}

	private void proceed() {
		if (ApiCalls.isLoggedIn()) {
			startNextActitvity();
		} else {
			BlockingLoginDialogFragment dialog = new BlockingLoginDialogFragment();
			// The next activity starts on any dismissal of the dialog, whatever the login outcome.
			dialog.setOnDismissListener(signInDialog -> startNextActitvity());
			dialog.show(getSupportFragmentManager(), null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// super.onCreate.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	private void startNextActitvity() {
		goToMainActivity();
	}

	private void goToMainActivity() {
		startActivity(new Intent(this, MainActivity.class));
		// Finishing removes the onboarding screen from the back stack, so back from MainActivity
		// does not return here.
		finish();
	}
}
