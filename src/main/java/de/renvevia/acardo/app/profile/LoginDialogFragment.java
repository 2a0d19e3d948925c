/*
 * Runs the login dialog: the email and password fields feed two string fields that gate the login
 * button, and the button starts a chain of two API calls. A successful login stores the token and
 * then fetches the acceptance state. When both consents are true, favorites are synced, the dialog
 * dismisses once that sync reports back, and MainActivity replaces the current activity; when a
 * consent is false a terms dialog opens instead. A failure of either call opens an error dialog
 * tagged with that call's name. Separate buttons open the registration and password-reset dialogs.
 */
package de.renvevia.acardo.app.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import de.elvivio.http.APIResultHandler;
import de.elvivio.http.HttpResult;
import de.elvivio.widget.ValidatableEditText;
import de.renvevia.acardo.api.ApiCalls;
import de.renvevia.acardo.api.ErrorResponse;
import de.renvevia.acardo.app.MainActivity;
import de.renvevia.acardo.app.components.ModalFullScreenDialogFragment;
import de.renvevia.acardo.model.AcceptanceModel;
import de.renvevia.acardo.model.Branch;
import de.renvevia.acardo.model.LoginResponse;
import de.renvevia.acardo.tracking.FirebaseTracking;
import de.renvevia.android.R;

public class LoginDialogFragment extends ModalFullScreenDialogFragment {
    /**
     * Both hold the last accepted input and start empty, so the button starts disabled; the click
     * handler reads these fields, not the text fields.
     */
    private String password = "";
    private String email = "";

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_login, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FirebaseTracking.getInstance().trackScreen(getActivity(),R.string.tracking_screen_login);
        final ValidatableEditText editTextEmail = (ValidatableEditText) view.findViewById(R.id.edit_text_email);
        final ValidatableEditText editTextPassword = (ValidatableEditText) view.findViewById(R.id.edit_text_password);

        final Button login_button=(Button) view.findViewById(R.id.button_login);

        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(email,password);
            }
        });

        // This RegistrationDialogFragment is never shown; it only attaches its email validator to
        // the email field, whose results the listener below consumes.
        RegistrationDialogFragment reg=new RegistrationDialogFragment();
        reg.setEmailAddressValidator(editTextEmail);

        // An invalid address resets email to empty, so the button turns off again instead of
        // keeping an older valid value.
        editTextEmail.setValidationListener(result -> {
            if(result.isValid()) {
                email = result.getInput();
            }
            else{
                email = "";
            }
            updateLoginButton(login_button, email, password);
        });

        editTextPassword.setInputValidator(new ValidatableEditText.InputValidator() {
            @Override
            public ValidatableEditText.InputValidationResult validate(String input, ValidatableEditText.ValidationTriggerEvent validationTriggerEvent) {

                // Every input counts as valid; this validator only captures the password and
                // refreshes the button on each change.
                password = input;
                updateLoginButton(login_button, email, password);

                return new ValidatableEditText.InputValidationResult(true, input, validationTriggerEvent, null);
            }
        });

        // Sets the initial disabled state before any validation event has fired.
        updateLoginButton(login_button, email, password);

        Button button_registration=(Button) view.findViewById(R.id.button_registration);
        button_registration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegistrationDialogFragment frag = new RegistrationDialogFragment();
                frag.show(getFragmentManager(), null);
            }
        });

        Button button_password_forget = (Button) view.findViewById(R.id.button_password_lost);
        button_password_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordForgetFragment frag = new PasswordForgetFragment();
                frag.show(getFragmentManager(), null);
            }
        });
    }

    private static void updateLoginButton(Button loginButton, String email, String password) {
        // Enabled only when both values are non-empty; for example a valid email with an empty
        // password leaves it disabled.
        loginButton.setEnabled(!(email.isEmpty() || password.isEmpty()));
    }

    private void login(String email, String password) {
        if (email.isEmpty() && password.isEmpty()) {
            return;
        }
        new ApiCalls().login(email, password, new APIResultHandler<LoginResponse>() {
            @Override
            public void done(final int statusCode, final LoginResponse loginResponse, final Throwable t) {
                if (HttpResult.isStatusOK(statusCode) && loginResponse!=null) {
                    // The token is set on ApiCalls before the acceptance request is built.
                    ApiCalls.setToken(loginResponse.getToken());

                    new ApiCalls().getAcceptance(new APIResultHandler<AcceptanceModel>() {
                        @Override
                        public void done(final int statusCode, final AcceptanceModel acceptanceModel, final Throwable t) {
                            if (HttpResult.isStatusOK(statusCode) && acceptanceModel!=null) {
                                // A response that lacks either flag ends the flow without
                                // navigation, dialog or error message.
                                if (acceptanceModel.getDpr() == null || acceptanceModel.getTos() == null) {
                                    return;
                                }
                                if (acceptanceModel.getDpr() && acceptanceModel.getTos()) {
                                    // Dismissal waits for the favorites sync callback, while
                                    // MainActivity starts and the host activity finishes right
                                    // away without waiting for it.
                                    Branch.syncFavorites(() -> dismiss());
                                    Intent intent = new Intent(getActivity(), MainActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                } else {
                                    // At least one consent is false, so the terms dialog is shown
                                    // and this fragment is passed to it.
                                    showTermsDialog(acceptanceModel);
                                }
                            } else {
                                ErrorResponse.showErrorDialog(getContext(), t, "getAcceptance");
                            }
                        }
                    });
                } else {
                    ErrorResponse.showErrorDialog(getContext(), t, "login");
                }
            }
        });
    }



    private void showTermsDialog(AcceptanceModel acceptanceModel) {

        TermsDialog termsDialog = new TermsDialog(getContext(), acceptanceModel, this, false, null);

        // Starts from the window's current attributes and overrides only the size: full width,
        // height fitted to the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(termsDialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        termsDialog.show();
        // The size is applied after show, onto the window of the displayed dialog.
        termsDialog.getWindow().setAttributes(lp);
    }

    @Override
    public int getTheme() {
        return R.style.Dialog_Theme_Fullscreen;
    }
}
