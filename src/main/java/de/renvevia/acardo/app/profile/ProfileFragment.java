/*
 * Shows the profile screen: the login or personal sections depending on ApiCalls.isLoggedIn, the
 * cashback balance, and entries that open dialogs for history, redemption, personal data,
 * notifications, help, contact and legal texts. Every resume or hide/show change calls reload.
 * reload first fills the balance from the value cached under "Int_CashbackCreditAmount", then
 * starts requests for user data, payment information and receipt history. The callbacks write
 * userData and paymentInfo, which onClick reads to gate or choose dialogs. Dialogs that can change
 * data call reload again when dismissed, so the screen refreshes after login, edits or a
 * redemption.
 */
package de.renvevia.acardo.app.profile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.elvivio.app.ApplicationPreferencesStore;
import de.elvivio.app.BaseFragment;
import de.elvivio.http.HttpResult;
import de.elvivio.uicomponents.privacy.ImprintDialog;
import de.elvivio.uicomponents.privacy.PrivacyDialog;
import de.renvevia.acardo.api.ApiCalls;
import de.renvevia.acardo.app.cashbackHistory.CashbackHistoryMainFragment;
import de.renvevia.acardo.app.cashbackRedemption.CashbackRedemptionFormFragment;
import de.renvevia.acardo.app.cashbackRedemption.CashbackRedemptionWithPreviousPaymentFragment;
import de.renvevia.acardo.app.cashbackRedemption.PaymentInformation;
import de.renvevia.acardo.app.components.CachingWebViewDialogFragment;
import de.renvevia.acardo.app.components.FullScreenDialogFragment;
import de.renvevia.acardo.app.rating.RatingEvent;
import de.renvevia.acardo.app.rating.RatingManager;
import de.renvevia.acardo.model.FormType;
import de.renvevia.acardo.model.UserData;
import de.renvevia.acardo.tracking.Tracking;
import de.renvevia.acardo.util.ExtensionsKt;
import de.renvevia.android.R;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Last user data passed to setUserStatus. It is null until the getUserData callback delivers
     * an OK result, and each reload resets it to null.
     */
    private UserData userData;
    /**
     * Written by the payment-information callback. It is null only until the first callback runs;
     * after that it holds either the server result or an all-null placeholder.
     */
    private PaymentInformation paymentInfo = null;

    public static ProfileFragment createInstance() {
        return new ProfileFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.button_login).setOnClickListener(this);
        view.findViewById(R.id.button_cashback_redemption).setOnClickListener(this);
        view.findViewById(R.id.history).setOnClickListener(this);
        view.findViewById(R.id.personal).setOnClickListener(this);
        view.findViewById(R.id.notifications).setOnClickListener(this);
        view.findViewById(R.id.help).setOnClickListener(this);
        view.findViewById(R.id.contact).setOnClickListener(this);
        view.findViewById(R.id.imprint).setOnClickListener(this);
        view.findViewById(R.id.privacy).setOnClickListener(this);
        view.findViewById(R.id.terms).setOnClickListener(this);
        view.findViewById(R.id.logout_btn).setOnClickListener(this);

        TextView userIdView = view.findViewById(R.id.tv_profile_user_id);
        // The same literal version text is shown here and copied in copyToClipBoard, so both
        // places must be changed together.
        userIdView.setText(getResources().getString(R.string.version_name, "8.0.8"));
        copyToClipBoard(userIdView);
    }

    private void copyToClipBoard(final TextView versionView){
        // Tapping the version text puts the literal on the clipboard, labelled with the copy
        // message string, and confirms with a short toast.
        versionView.setOnClickListener(e -> {
            ClipboardManager myClipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
            myClipboard.setPrimaryClip(ClipData.newPlainText(getResources().getString(R.string.copy_to_clipboard_message), "8.0.8"));
            Toast.makeText(getContext(), getResources().getString(R.string.copy_to_clipboard_message), Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen refetches all profile data.
        reload();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Fires on hiding as well as on showing, and both cases call reload.
        super.onHiddenChanged(hidden);
        reload();
    }

    private void reload() {
        new ApiCalls().getUserData((status, result, error) -> {
            if (HttpResult.isStatusOK(status)) {
                setUserStatus(result);
            }
        });

        // Looked up from the fragment's view on each reload; the null checks below cover layouts
        // where the view is not present.
        final Button button_cashback_redemption = (Button) findViewById(R.id.button_cashback_redemption);
        final ProgressBar progressBar = (ProgressBar) findViewById(com.facebook.R.id.progress_bar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // The payment-information callback hides the progress bar again, whatever the request
        // returns.
        updatePaymentInfo(button_cashback_redemption, progressBar);

        TextView tv = (TextView) findViewById(R.id.cashback_credit);
        // Cached balance in cents, or 0 if nothing is stored yet. It is shown at once so the field
        // is not empty while updateReceiptsHistory fetches the server value.
        int cents = ApplicationPreferencesStore.getInstance().loadValue("Int_CashbackCreditAmount", 0);
        tv.setText(ExtensionsKt.centToEuroString(cents,tv.getContext()));

        if (button_cashback_redemption != null) {
            // Enabled only for a positive balance, so 0 cents keeps redemption disabled.
            // updateReceiptsHistory applies the same rule again with the fresh balance.
            button_cashback_redemption.setEnabled(cents > 0);
        }

        updateReceiptsHistory(tv, button_cashback_redemption);

        // Clears userData, resets the salutation to plain "Hallo" and sets section visibility from
        // the current login state. The getUserData callback sets userData again when it runs with
        // an OK status.
        setUserStatus(null);
    }

    @Override
    public void onClick(View view) {
        // Each entry is matched by view id; clicks on any other view do nothing.
        switch (view.getId()) {
            case R.id.privacy:
                final PrivacyDialog dialog = new PrivacyDialog(
                requireContext(),
                Tracking.getDescriptions(),
                getString(R.string.privacy_url)
                );
                dialog.show();
                // After a dialog opens, the tapped entry ignores clicks for a short delay, so a
                // quick double tap does not open it twice.
                handleFastTap(R.id.privacy);
                break;

            case R.id.imprint:
                final ImprintDialog imprintDialog = new ImprintDialog(
                requireContext(),
                getString(R.string.imprint_url)
                );
                imprintDialog.show();
                handleFastTap(R.id.imprint);
                break;
            case R.id.terms:
                CachingWebViewDialogFragment.createInstance(
                        getString(R.string.terms_url),
                        CachingWebViewDialogFragment.getUrlForRawFile(getContext(), R.raw.nutzungsbedingungen),
                        "Nutzungsbedingungen"
                ).show(getFragmentManager(), null);
                handleFastTap(R.id.terms);
                break;
            case R.id.button_login:
                // Dismissing the login dialog calls reload, so the containers switch to the
                // logged-in layout once a token is stored.
                new LoginDialogFragment()
                        .setOnDismissListener(dialogInterface -> {
                            reload();
                        })
                        .show(getFragmentManager(), null);
                break;
            case R.id.personal:
                // Tapping before user data and payment information have loaded does nothing.
                if (userData != null && paymentInfo != null) {
                    UserDataFragment.createInstance(userData, paymentInfo)
                            .setOnDismissListener(dialogInterface -> {
                                reload();
                            })
                            .show(getFragmentManager(), null);
                }
                break;
            case R.id.help:
                HelpFragment helpFragment = new HelpFragment();
                helpFragment.createInstance(FormType.FORM_HELP)
                        .show(getFragmentManager(), null);
                break;
            case R.id.contact:
                HelpFragment helpFragmentContact = new HelpFragment();
                helpFragmentContact.createInstance(FormType.FORM_CONTACT)
                        .show(getFragmentManager(), null);
                break;
            case R.id.logout_btn:
                logout();
                break;
            case R.id.history:
                new CashbackHistoryMainFragment().show(getChildFragmentManager(), null);
                break;
            case R.id.button_cashback_redemption:
                FullScreenDialogFragment fragment;
                // A non-empty stored payment lets the user redeem with the previous payment
                // details. Otherwise the full form opens with userData, which may still be null at
                // this point.
                if (paymentInfo != null && paymentInfo.isNotEmpty()) {
                    fragment = CashbackRedemptionWithPreviousPaymentFragment.createInstance(paymentInfo);
                } else {
                    fragment = CashbackRedemptionFormFragment.createInstance(userData);
                }
                fragment.setOnDismissListener(dialogInterface -> {
                    reload();
                });
                fragment.show(getParentFragmentManager(), null);
                break;
            case R.id.notifications:
                NotificationsFragment.createInstance()
                        .setOnDismissListener(dialogInterface -> {
                            reload();
                        })
                        .show(getParentFragmentManager(), null);
                break;

        }
    }

    private void logout() {
        // The logout request is started but not awaited. The token is cleared and the app
        // restarted right after, whatever the request returns.
        logoutApiCall();
        logoutAndRestartApp();
    }

    private void logoutAndRestartApp() {
        ApiCalls.setToken(null);
        // Builds an intent for the package's launch activity that clears the current task, so the
        // app restarts at its entry screen without this screen on the back stack.
        Intent restartIntent = Intent.makeRestartActivityTask(getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName()).getComponent());
        getContext().startActivity(restartIntent);
    }

    private void logoutApiCall() {
        new ApiCalls()
                .logout((status, result, error) -> {
                    // Failures are only logged, and only when an error object is present.
                    if (!HttpResult.isStatusOK(status) && error != null) {
                        Log.e("logoutApiCall: ", error.getMessage());
                    }
                });
    }


    private void setUserStatus(UserData userData) {
        this.userData = userData;

        // Container visibility depends only on the stored login state, not on whether userData is
        // null.
        boolean isLoggedIn = ApiCalls.isLoggedIn();
        findViewById(R.id.container_personal).setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        findViewById(R.id.container_login).setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
        findViewById(R.id.container_cashbacks).setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.text_salutation)).setText(userData != null ? String.format("Hallo %1$s", userData.getFirstName()) : "Hallo");
    }

    private void updatePaymentInfo(Button cashbackButton, ProgressBar progressBar) {
        new ApiCalls()
                .getPaymentInformation((status, result, error) -> {
                    if(progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (result != null) {
                        paymentInfo = result;
                    } else {
                        // On a null result, a placeholder with all four fields null replaces any
                        // earlier value. paymentInfo is therefore never null after the first
                        // callback, and the personal entry can open even when the request failed.
                        paymentInfo = new PaymentInformation(null, null, null, null);
                    }
                    enableCashbackButtonIfAppropriate(cashbackButton);
                });
    }

    private void updateReceiptsHistory(TextView textView, Button cashbackButton) {
        new ApiCalls()
                .getReceiptHistory((status, result, error) -> {


                    // Without a result, the cached balance that reload displayed stays in place.
                    if (result == null || textView == null) return;

                    int currentBalance = ApplicationPreferencesStore.getInstance().loadValue("Int_CashbackCreditAmount", 0);
                    // Compares the server balance with the cached one before overwriting it. For
                    // example, cached 500 and server 750 cents counts as a cashback increase and
                    // feeds the rating manager; equal or lower balances do not.
                    if (result.getBalance() > currentBalance) {
                        RatingManager.increaseScoreAndRequestRating(RatingEvent.INCREASE_CASHBACK, getActivity());
                    }

                    String saldo = ExtensionsKt.centToEuroString(result.getBalance(), textView.getContext());
                    // Cached so that the next reload can show this balance at once and compare
                    // against it.
                    ApplicationPreferencesStore.getInstance().storeValue("Int_CashbackCreditAmount", result.getBalance());
                    textView.setText(saldo);
                    // Applies the same positive-balance rule as reload, now to the server balance.
                    cashbackButton.setEnabled(result.getBalance() > 0);
                });
    }

    private void handleFastTap(final Integer button_id) {
        // A handler posted to the current thread's looper re-enables the entry after 300 ms,
        // calling findViewById again at that point.
        findViewById(button_id).setClickable(false);
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        findViewById(button_id).setClickable(true);
                    }
                },
                300);
    }

    private void enableCashbackButtonIfAppropriate(Button cashbackButton) {

    }
}
