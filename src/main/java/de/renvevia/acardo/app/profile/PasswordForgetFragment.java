/*
 * Shows a password-reset form in which a single email field both captures the address and decides
 * whether the reset button is enabled. Pressing the button sends a reset request for the captured
 * address. On success a confirmation dialog opens through the activity's fragment manager;
 * otherwise an error dialog is shown.
 */
package de.renvevia.acardo.app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.elvivio.http.APIResultHandler;
import de.elvivio.http.HttpResult;
import de.elvivio.widget.ValidatableEditText;
import de.renvevia.acardo.api.ApiCalls;
import de.renvevia.acardo.api.ErrorResponse;
import de.renvevia.acardo.app.components.ModalFullScreenDialogFragment;
import de.renvevia.acardo.tracking.FirebaseTracking;
import de.renvevia.android.R;

public class PasswordForgetFragment extends ModalFullScreenDialogFragment {
    /**
     * Holds the latest input whether valid or not; the disabled button, not this field, keeps an
     * invalid address from being sent.
     */
    private String email = "";

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_password_forget, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FirebaseTracking.getInstance().trackScreen(getActivity(), R.string.tracking_screen_login);

        final ValidatableEditText editTextEmail = (ValidatableEditText) view.findViewById(R.id.edit_text_email);

        final Button buttonResetPassword=(Button) view.findViewById(R.id.button_reset_password);
        buttonResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword(email);
            }
        });

        editTextEmail.setInputValidator(new ValidatableEditText.InputValidator() {

            @Override
            public ValidatableEditText.InputValidationResult validate(String input,
                                          ValidatableEditText.ValidationTriggerEvent validationTriggerEvent) {
                boolean valid = true;
                String validationError = null;

                // The raw input is stored before the check, so email can hold an invalid address
                // while the button is disabled.
                email = input;
                if (!StringValidation.isValidEmailAddress(email)) {
                    valid = false;
                    validationError = "Bitte gib eine g\u00fcltige E-Mail Adresse ein";
                }

                // Running on every validation keeps the button state in step with each edit.
                updateResetButton(buttonResetPassword, email);

                return new ValidatableEditText.InputValidationResult(valid, email, validationTriggerEvent,validationError);
            }
        });

        // Sets the button state for the initial empty email before any input arrives.
        updateResetButton(buttonResetPassword, email);
    }

    private static void updateResetButton(View v, String email) {
        // Uses the same check as the validator, so the button state and the shown error message
        // always agree.
        v.setEnabled(StringValidation.isValidEmailAddress(email));
    }

    private void resetPassword(String email) {
        if (email.isEmpty()) {
            return;
        }
        new ApiCalls().resetPassword(email, new APIResultHandler<Void>() {
            @Override
            public void done(int i, Void aVoid, Throwable e) {
                if (HttpResult.isStatusOK(i)) {
                    // The response can arrive after this dialog was removed; the check avoids
                    // calling getActivity on a detached fragment.
                    if (isAdded()) {
                        PasswordResetSuccessFragment frag = new PasswordResetSuccessFragment();
                        frag.show(getActivity().getSupportFragmentManager(), null);
                    }
                } else {
                    ErrorResponse.showErrorDialog(getContext(), e, "resetPassword");
                }
            }
        });
    }

    @Override
    public int getTheme() {
        return R.style.Dialog_Theme_Fullscreen;
    }
}
