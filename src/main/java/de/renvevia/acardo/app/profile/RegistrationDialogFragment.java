/*
 * Runs the registration form: five validated text fields, a salutation spinner and two checkboxes
 * feed one RegistrationData object. Each field's validation listener stores the input when it is
 * valid and null otherwise, then calls updateRegisterButton. That method enables registration only
 * when birthday, email, first name, last name and password are set and the terms checkbox is
 * checked. The register button sends the collected data through ApiCalls.register. On an OK status
 * it logs a tracking event with the email, dismisses this dialog and shows a success dialog;
 * otherwise it shows an error dialog.
 */
package de.renvevia.acardo.app.profile;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import de.elvivio.http.APIResultHandler;
import de.elvivio.http.HttpResult;
import de.elvivio.widget.UrlMovementMethod;
import de.elvivio.widget.ValidatableEditText;
import de.renvevia.acardo.api.ApiCalls;
import de.renvevia.acardo.api.ErrorResponse;
import de.renvevia.acardo.app.components.CachingWebViewDialogFragment;
import de.renvevia.acardo.app.components.ModalFullScreenDialogFragment;
import de.renvevia.acardo.model.RegistrationData;
import de.renvevia.acardo.tracking.FacebookTracking;
import de.renvevia.acardo.tracking.FirebaseTracking;
import de.renvevia.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RegistrationDialogFragment extends ModalFullScreenDialogFragment {

    /**
     * Terms consent checkbox; its checked state is one of the conditions for enabling
     * registration.
     */
    private CheckBox agb_check_box;
    /**
     * Marketing consent checkbox; its state is copied into registrationCredentials on change but
     * is not required for registration.
     */
    private CheckBox marketing_check_box;
    private Button button_register;
    /**
     * Single object holding the form state. Fields stay null while their input is missing or
     * invalid, so updateRegisterButton can test them directly.
     */
    private RegistrationData registrationCredentials;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FirebaseTracking.getInstance().trackScreen(getActivity(), R.string.tracking_screen_registration);

        ValidatableEditText editTextFirstName = (ValidatableEditText) view.findViewById(R.id.edit_text_first_name);
        ValidatableEditText editTextLastname = (ValidatableEditText) view.findViewById(R.id.edit_text_last_name);
        ValidatableEditText editTextEmail = (ValidatableEditText) view.findViewById(R.id.edit_text_email);
        ValidatableEditText editTextPassword = (ValidatableEditText) view.findViewById(R.id.edit_text_password);
        // The birthday field is filled through a date picker rather than typed input; see
        // createBirthdayPicker.
        ValidatableEditText editTextBirthday = createBirthdayPicker(view);

        TextView AGBTextView = (TextView) view.findViewById(R.id.text_agb);
        button_register = (Button) view.findViewById(R.id.button_register);
        agb_check_box = (CheckBox) view.findViewById(R.id.checkbox_accept_agb);
        marketing_check_box = (CheckBox) view.findViewById(R.id.checkbox_accept_marketing);
        // Must exist before createSalutationSpinner and the listeners below run. The spinner
        // callback, which can fire for the initial item, writes to this object and to
        // button_register.
        registrationCredentials = new RegistrationData();

        createSalutationSpinner(view);

        //make AGB text view clickable
        AGBTextView.setMovementMethod(new UrlMovementMethod(new UrlMovementMethod.OnUrlClickedCallback() {
            @Override
            public void onUrlClicked(String url) {
                // Matches the tapped URL against the configured privacy and terms URLs. Those two
                // open in-app, with bundled raw files as the local source; any other URL goes to
                // an ACTION_VIEW intent.
                if (url.equals(getString(R.string.privacy_url))) {
                    LegalFragment.createInstance(url,
                            LegalFragment.getUrlForRawFile(getContext(), R.raw.datenschutz),
                            "Datenschutz", true
                    ).show(getFragmentManager(), null);
                } else if (url.equals(getString(R.string.terms_url))) {
                    CachingWebViewDialogFragment.createInstance(url,
                            CachingWebViewDialogFragment.getUrlForRawFile(getContext(), R.raw.nutzungsbedingungen),
                            "Nutzungsbedingungen"
                    ).show(getFragmentManager(), null);
                } else {
                    Intent openURL = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(openURL);
                }
            }
        }));

        setNotEmptyValidator(editTextFirstName);
        editTextFirstName.setValidationListener(new ValidatableEditText.ValidationListener() {
            @Override
            public void onValidation(ValidatableEditText.InputValidationResult result) {
                if (result.isValid()) {
                    // Stores the validated text. Invalid input sets null, so a field edited from
                    // valid to empty disables the button again.
                    registrationCredentials.setFirstName(result.getInput());
                } else {
                    registrationCredentials.setFirstName(null);
                }

                updateRegisterButton();
            }
        });

        setNotEmptyValidator(editTextLastname);
        editTextLastname.setValidationListener(new ValidatableEditText.ValidationListener() {
            @Override
            public void onValidation(ValidatableEditText.InputValidationResult result) {
                if (result.isValid()) {
                    registrationCredentials.setLastName(result.getInput());
                } else {
                    registrationCredentials.setLastName(null);
                }

                updateRegisterButton();
            }
        });

        setEmailAddressValidator(editTextEmail);
        editTextEmail.setValidationListener(new ValidatableEditText.ValidationListener() {
            @Override
            public void onValidation(ValidatableEditText.InputValidationResult result) {
                if (result.isValid()) {
                    registrationCredentials.setEmailAddress(result.getInput());
                } else {
                    registrationCredentials.setEmailAddress(null);
                }

                updateRegisterButton();
            }
        });

        setBirthdayValidator(editTextBirthday);
        editTextBirthday.setValidationListener(new ValidatableEditText.ValidationListener() {
            @Override
            public void onValidation(ValidatableEditText.InputValidationResult result) {
                if (result.isValid()) {
                    // StringValidation.parseDateString converts the validated text to a Date, and
                    // only a non-null Date counts toward enabling registration.
                    Date birthdayDate = StringValidation.parseDateString(result.getInput());
                    registrationCredentials.setBirthdayDate(birthdayDate);
                } else {
                    registrationCredentials.setBirthdayDate(null);
                }

                updateRegisterButton();
            }
        });

        setPasswordValidator(editTextPassword);
        editTextPassword.setValidationListener(new ValidatableEditText.ValidationListener() {
            @Override
            public void onValidation(ValidatableEditText.InputValidationResult result) {
                if (result.isValid()) {
                    registrationCredentials.setPassword(result.getInput());
                } else {
                    registrationCredentials.setPassword(null);
                }

                updateRegisterButton();
            }
        });

        agb_check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateRegisterButton();
            }
        });

        // Marketing consent is written directly without calling updateRegisterButton, since it is
        // not part of the enabling rule.
        marketing_check_box.setOnCheckedChangeListener((compoundButton, b) -> registrationCredentials.setMarketingConsent(b));

        button_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sends registrationCredentials as they stand at click time, including the
                // salutation and marketing consent last set by the spinner and checkbox.
                new ApiCalls().register(registrationCredentials, new APIResultHandler<Void>() {
                    @Override
                    public void done(int status, Void result, Throwable error) {

                        if (HttpResult.isStatusOK(status)) {
                            //FB Tracking
                            Bundle params = new Bundle();
                            // The tracked email is the stored validated value, the same one just
                            // registered.
                            params.putString("email", registrationCredentials.getEmailAddress());
                            FacebookTracking.getInstance().logEvent("register", params);

                            // This dialog is dismissed before the success dialog is shown, and the
                            // success dialog's dismiss listener calls dismiss on this fragment
                            // again.
                            RegistrationDialogFragment.this.dismiss();

                            //when the success dialog is dismissed, also dismiss the registration dialog
                            new RegistrationSuccessFragment()
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            RegistrationDialogFragment.this.dismiss();
                                        }
                                    })
                                    .show(getFragmentManager(), null);
                        } else {
                            // For a non-OK status, passes the error (which may be null) and the
                            // "register" context to ErrorResponse.
                            ErrorResponse.showErrorDialog(getContext(), error, "register");
                        }
                    }
                });
            }
        });

        // Runs once after all listeners are set; with every field still null, this leaves the
        // button disabled.
        updateRegisterButton();
    }

    private ValidatableEditText createBirthdayPicker(View view) {
        final ValidatableEditText editText = (ValidatableEditText) view.findViewById(R.id.text_view_birthday_picker);
        // Keeps the last picked date across openings. It starts at the current date, so the first
        // picker shows today.
        final Calendar myCalendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months are 0-based like Calendar.MONTH, so the value is stored
                // unchanged; picking 5 March 2000, for example, delivers monthOfYear 2.
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.YEAR, year);
                updateLabel();
            }

            void updateLabel() {
                // Writes the date in the default locale's default date style.
                editText.setText(SimpleDateFormat.getDateInstance().format(myCalendar.getTime()));
            }
        };

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap opens a new picker preset to myCalendar, which holds the last picked
                // date.
                new DatePickerDialog(getContext(), date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        return editText;
    }

    @Override
    public int getTheme() {
        return R.style.Dialog_Theme_Fullscreen;
    }

    private void setPasswordValidator(ValidatableEditText editTextPassword) {
        editTextPassword.setInputValidator(new ValidatableEditText.InputValidator() {
            @Override
            public ValidatableEditText.InputValidationResult validate(String input, ValidatableEditText.ValidationTriggerEvent type) {
                // Validity comes entirely from StringValidation.isValidSecurePassword. The error
                // text is set only when the check fails and is null otherwise.
                boolean isValid = StringValidation.isValidSecurePassword(input);

                String errorMessage = isValid ? null : getString(R.string.input_field_email_error_incorrect_password);

                return new ValidatableEditText.InputValidationResult(isValid, input, type, errorMessage);
            }
        });
    }

    private void setBirthdayValidator(ValidatableEditText validatableEditText) {
        validatableEditText.setInputValidator(new ValidatableEditText.InputValidator() {
            @Override
            public ValidatableEditText.InputValidationResult validate(String input, ValidatableEditText.ValidationTriggerEvent type) {
                // Validity comes from StringValidation.isValidAge with 16 as its second argument.
                // Any failure, including an empty field, shows the generic required-field message.
                boolean isValid = StringValidation.isValidAge(input, 16);
                String errorMessage = null;

                if (!isValid) {
                    isValid = false;
                    errorMessage = "Dies ist ein Pflichtfeld";
                }
                return new ValidatableEditText.InputValidationResult(isValid, input, type, errorMessage);
            }
        });
    }

    private void setNotEmptyValidator(ValidatableEditText ed) {
        ed.setInputValidator(new ValidatableEditText.InputValidator() {
            @Override
            public ValidatableEditText.InputValidationResult validate(String input, ValidatableEditText.ValidationTriggerEvent type) {
                boolean isValid = true;
                String errorMessage = null;

                // Only the empty string fails; whitespace-only input passes this check.
                if (input.isEmpty()) {
                    isValid = false;
                    errorMessage = "Dies ist ein Pflichtfeld";
                }
                return new ValidatableEditText.InputValidationResult(isValid, input, type, errorMessage);
            }
        });
    }

    void setEmailAddressValidator(ValidatableEditText validatableEditText) {
        validatableEditText.setInputValidator(new ValidatableEditText.InputValidator() {
            @Override
            public ValidatableEditText.InputValidationResult validate(String input, ValidatableEditText.ValidationTriggerEvent type) {
                // On failure the message asks for a valid email address; the input itself is
                // passed through unchanged.
                boolean isValid = StringValidation.isValidEmailAddress(input);
                String errorMessage = null;

                if (!isValid) {
                    isValid = false;
                    errorMessage = "Bitte gib eine gültige E-Mail Adresse ein";
                }
                return new ValidatableEditText.InputValidationResult(isValid, input, type, errorMessage);
            }
        });
    }

    private Spinner createSalutationSpinner(View view) {
        Spinner spinner = (Spinner) view.findViewById(R.id.spinner_salutation);

        // Index 0 is a hint rather than a salutation, and indices 1 to 3 are the selectable
        // values. onItemSelected relies on these positions.
        String[] items = new String[]{"Anrede", "Frau", "Herr", "Divers"};
        List<String> itemList = new ArrayList<>(Arrays.asList(items));
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, itemList) {
            @Override
            public View getDropDownView(
                    int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                // The hint row is drawn in the lighter hint color in the drop-down, and every real
                // option in black.
                if (position == 0) {
                    // Set the hint text color
                    tv.setTextColor(getContext().getResources().getColor(R.color.white_02));
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                // Disabling position 0 keeps the hint from being picked in the drop-down once
                // another item is chosen.
                return position != 0;
            }
        };
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The selected view can be null, in which case nothing is updated.
                if (view != null) {
                    TextView tv = (TextView) view.findViewById(R.id.text_view_spinner_item);
                    if (position == 0) {
                        tv.setTextColor(getContext().getResources().getColor(R.color.white_02));
                        button_register.setEnabled(false);
                        // Selecting the hint clears the salutation. The button is disabled here,
                        // but updateRegisterButton below recomputes its state without regard to
                        // salutation.
                        registrationCredentials.setSalutation(null);
                    } else if (position == 3) {
                        tv.setTextColor(Color.BLACK);
                        // The last option is stored as an empty string rather than its label:
                        // choosing "Frau" stores "Frau", while the last option stores "".
                        registrationCredentials.setSalutation("");
                    } else {
                        tv.setTextColor(Color.BLACK);
                        registrationCredentials.setSalutation(tv.getText().toString());
                    }
                    updateRegisterButton();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Set after the listener, so the selection callback is already in place when the first
        // item is selected.
        spinner.setAdapter(spinnerArrayAdapter);

        return spinner;
    }

    private void updateRegisterButton() {
        // The rule for enabling registration. Salutation and marketing consent are not part of it,
        // and every validation listener and the terms checkbox re-evaluate it.
        boolean enabled = registrationCredentials.getBirthdayDate() != null &&
                !TextUtils.isEmpty(registrationCredentials.getEmailAddress()) &&
                !TextUtils.isEmpty(registrationCredentials.getFirstName()) &&
                !TextUtils.isEmpty(registrationCredentials.getLastName()) &&
                (!TextUtils.isEmpty(registrationCredentials.getPassword())) &&
                agb_check_box.isChecked();

        button_register.setEnabled(enabled);
    }

    private boolean allInputFieldsValid() {
        return false;
    }


}
