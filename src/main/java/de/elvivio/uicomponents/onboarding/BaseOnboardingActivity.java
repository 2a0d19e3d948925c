/*
 * Base activity that, on first use or when a subclass forces it, runs an OnboardingViewController
 * inside a frame of its base layout; otherwise it hands control straight to
 * onContinueWithoutShowingOnboarding. The controller is built in onCreate and only started in
 * onPostCreate, once the subclass's onCreate has finished. Completion is recorded as an
 * EventEngine event under KEY_ONBOARDING_COMPLETED before the activity's own onOnboardingCompleted
 * runs, so later launches skip onboarding unless forceShowOnboarding returns true. Back presses go
 * to the controller first, and the ProgressListener callbacks are empty hooks for subclasses to
 * override.
 */
package de.elvivio.uicomponents.onboarding;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import de.elvivio.app.AppBaseActivity;
import de.elvivio.events.EventEngine;
import de.elvivio.uicomponents.R;

/**
 * An {@link AppBaseActivity} that displays an {@link OnboardingViewController} if it was never shown before.
 *
 */
public abstract class BaseOnboardingActivity
    extends AppBaseActivity
    implements OnboardingViewController.CompletionListener, OnboardingViewController.ProgressListener {

    /**
     * Event key whose state in EventEngine records whether onboarding has ever been completed.
     */
    protected static final String KEY_ONBOARDING_COMPLETED = "APP_ONBOARDING_COMPLETED";

    private OnboardingViewController onboardingViewController;

    @Override
    protected void onCreate(
        @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_onboarding_base);
        // Must follow setContentView, because createOnboardingViewController looks up the
        // onboarding_container frame in the inflated layout.
        onboardingViewController = createOnboardingViewController();
    }

    @Override
    protected void onPostCreate(
        Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // If neither the event has been recorded nor the subclass forces onboarding, the
        // controller is created but never started.
        if (shouldShowOnboarding()) {
            onboardingViewController.start();
        } else {
            onContinueWithoutShowingOnboarding();
        }
    }

    protected OnboardingViewController createOnboardingViewController() {
        FrameLayout container = (FrameLayout) findViewById(R.id.onboarding_container);
        // The wrapping listener records the completed state first, then forwards the forced flag
        // to the activity's own completion callback, which subclasses implement.
        OnboardingViewController onboardingViewController =
            new OnboardingViewController(this, container, createOnboardingViewModel(),
                // redirect the onCompletionListener and save the onboarding as shown
                new OnboardingViewController.CompletionListener() {
                    @Override
                    public void onOnboardingCompleted(
                        boolean forced) {
                        saveOnboardingShowedState();
                        BaseOnboardingActivity.this.onOnboardingCompleted(forced);
                    }
                });
        onboardingViewController.setProgressListener(this);
        return onboardingViewController;
    }

    @Override
    public void onBackPressed() {
        // A true result means the controller consumed the back press, for example by paging back;
        // only otherwise does the activity handle it normally.
        if (getOnboardingViewController().handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    protected boolean shouldShowOnboarding() {
        // True when the completion event has never fired, or when the subclass forces a repeat
        // showing regardless of history.
        return EventEngine.getInstance().getEventState(KEY_ONBOARDING_COMPLETED).neverOccurred() || forceShowOnboarding();
    }

    /**
     * Should return true if the onboarding is sometimes displayed even if it was shown before.
     */
    protected abstract boolean forceShowOnboarding();

    /**
     * Called if the onboarding is not shown at all.
     */
    protected abstract void onContinueWithoutShowingOnboarding();

    /**
     * Override to instantiate the ViewModel for the onboarding.
     */
    protected abstract OnboardingViewModel createOnboardingViewModel();

    protected void saveOnboardingShowedState() {
        // Fires the event only on the first completion, so forced repeat showings do not fire it
        // again.
        if (EventEngine.getInstance().getEventState(KEY_ONBOARDING_COMPLETED).neverOccurred()) {
            EventEngine.getInstance().fireEvent(KEY_ONBOARDING_COMPLETED);
        }
    }

    public OnboardingViewController getOnboardingViewController() {
        return onboardingViewController;
    }

    // ProgressListener methods

    @Override
    public void onPageCreated(
        int index,
        View page) {
    }

    /**
     * These four ProgressListener callbacks do nothing here; subclasses override the ones they
     * need.
     */
    @Override
    public void onPageScrolled(
        int index,
        float positionOffset,
        int positionOffsetPixels,
        float elasticOvershoot) {
    }

    @Override
    public void onPageSelected(
        int index) {
    }

    @Override
    public void onTransitionFinished(
        int index) {
    }
}
