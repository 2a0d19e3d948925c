/*
 * Shows the user's e-mail, name, birthdate and bank details from the fragment arguments and lets
 * parts of them be edited in place. Tapping a read-only bank row, or a name row when a name is
 * missing, swaps that group to edit fields. Text watchers and the birthdate validator set three
 * shared flags and enable the save button. Save then sends one request per flagged group
 * (birthdate, name, bank details) through ApiCalls, and each successful response dismisses the
 * fragment. Arguments must come from createInstance, because onViewCreated requires both stored
 * objects.
 */
package de.renvevia.acardo.app.profile;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import de.elvivio.http.HttpResult;
import de.elvivio.widget.ValidatableEditText;
import de.renvevia.acardo.api.ApiCalls;
import de.renvevia.acardo.api.ErrorResponse;
import de.renvevia.acardo.app.cashbackRedemption.PaymentInformation;
import de.renvevia.acardo.app.components.FullScreenDialogFragment;
import de.renvevia.acardo.model.UserData;
import de.renvevia.acardo.model.UserNameModel;
import de.renvevia.acardo.tracking.FirebaseTracking;
import de.renvevia.acardo.util.Keyboard;
import de.renvevia.android.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class UserDataFragment extends FullScreenDialogFragment implements View.OnClickListener {
    private static final String ARG_USER_DATA = "UserData";
    private static final String ARG_PAYMENT_INFO = "PaymentInfo";
    /**
     * These three flags are written by the edit listeners and read only by the save click. Name
     * and bank flags are only ever set to true; the birthdate flag follows the validation result.
     */
    boolean isBirthdateUpdated = false;
    boolean isBankAccountUpated = false;
    boolean isNameUpdated = false;

    /**
     * Both objects go into the arguments Bundle as Serializable so they survive fragment
     * recreation. onViewCreated fails if either is missing.
     */
    public static UserDataFragment createInstance(UserData userData, PaymentInformation paymentInformation) {
        Bundle options = new Bundle();
        options.putSerializable(ARG_USER_DATA, userData);
        options.putSerializable(ARG_PAYMENT_INFO, paymentInformation);

        UserDataFragment fragment = new UserDataFragment();
        fragment.setArguments(options);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_data, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FirebaseTracking.getInstance().trackScreen(getActivity(), R.string.tracking_screen_user_data);

        // requireArguments throws when the fragment was built without createInstance.
        // requireNonNull then catches a missing entry before the casts.
        Serializable arg = requireArguments().getSerializable(ARG_USER_DATA);
        Objects.requireNonNull(arg);
        UserData userData = (UserData) arg;

        arg = requireArguments().getSerializable(ARG_PAYMENT_INFO);
        Objects.requireNonNull(arg);
        PaymentInformation paymentInfo = (PaymentInformation) arg;
        setText(view, R.id.text_email, userData.getEmail());

        // Password changes go through a separate dialog rather than an edit field here.
        view.findViewById(R.id.button_reset_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpdatePasswordFragment();
            }
        });

        initUserData(view, userData);
        initBankData(view, paymentInfo, userData);
    }


    /**
     * Names are editable only when at least one is empty. In that case both rows get an edit icon
     * and route their taps to onClick, otherwise they stay read-only text.
     */
    private void initUserData(View view, UserData userData) {
        TextView firstname = view.findViewById(R.id.text_firstname);
        TextView lastname = view.findViewById(R.id.text_lastname);

        firstname.setText(userData.getFirstName());
        lastname.setText(userData.getLastName());

        if (userData.getFirstName().isEmpty() || userData.getLastName().isEmpty()) {
            Drawable myDrawable = getContext().getDrawable(R.drawable.ic_menu_edit);

            firstname.setCompoundDrawablesWithIntrinsicBounds(null, null, myDrawable, null);
            lastname.setCompoundDrawablesWithIntrinsicBounds(null, null, myDrawable, null);

            firstname.setOnClickListener(this);
            lastname.setOnClickListener(this);
        }
    }

    /**
     * Swaps both name rows from text to edit fields, which can only be reached from onClick on a
     * name row.
     */
    private void showUserDataUpdatefields(View view) {

        LinearLayout llContainerFirstname = view.findViewById(R.id.container_first_name_edit);
        LinearLayout llFirstnamemNonEditable = view.findViewById(R.id.first_name_container);
        LinearLayout llContainerLastname = view.findViewById(R.id.container_last_name_edit);
        LinearLayout llLastnameNonEditable = view.findViewById(R.id.last_name_container);

        EditText editfirstname = view.findViewById(R.id.first_name_edit);
        EditText editlastname = view.findViewById(R.id.last_name_edit);
        final Button save = (Button) view.findViewById(R.id.button_save);

        llContainerFirstname.setVisibility(View.VISIBLE);
        llContainerLastname.setVisibility(View.VISIBLE);
        // Both names are sent together, so the stored ones are filled in before the watchers start.
        editfirstname.setText(((TextView) view.findViewById(R.id.text_firstname)).getText());
        editlastname.setText(((TextView) view.findViewById(R.id.text_lastname)).getText());

        llFirstnamemNonEditable.setVisibility(View.GONE);
        llLastnameNonEditable.setVisibility(View.GONE);

        // Focus goes to the first-name field so the keyboard opens there.
        editfirstname.requestFocus();
        editfirstname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty edit enables save and marks the name group. Clearing a field to
                // empty neither disables save nor clears the flag.
                if (s.length() > 0) {
                    save.setEnabled(true);
                    isNameUpdated = true;
                }
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editlastname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the first-name watcher, so editing either name marks both for
                // sending.
                if (s.length() > 0) {
                    save.setEnabled(true);
                    isNameUpdated = true;
                }
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }


    /**
     * A dialog is shown for either outcome. The fragment is dismissed only on success. The context
     * is taken before the request, because another save request may dismiss this fragment first.
     */
    private void updateUserData(UserNameModel userModel) {
        final Context context = requireContext();
        new ApiCalls().updateUserName(userModel, (statusCode, response, error) -> {
            final SuccessDialog successDialog = new SuccessDialog(context);
            successDialog.show();
            if (HttpResult.isStatusOK(statusCode)) {
                successDialog.showSuccess(context.getString(R.string.update_name_success));
                dismiss();
            } else {
                successDialog.showError(error, "updateUserName");
            }
        });
    }

    /**
     * Shown on the parent fragment manager without a tag, so it opens as a separate dialog over
     * this one.
     */
    private void showUpdatePasswordFragment() {
        UpdatePasswordFragment fragment = UpdatePasswordFragment.createInstance();
        fragment.show(getParentFragmentManager(), null);
    }

    /**
     * Does nothing when the id isn't found or isn't a TextView.
     */
    private static void setText(View view, int id, String text) {
        View tempView = view.findViewById(id);
        if (tempView instanceof TextView) {
            ((TextView) tempView).setText(text);
        }
    }

    /**
     * Fills the read-only bank rows, wires the birthdate field, the delete button, the bank edit
     * watchers, the IBAN lookup and the save click. Any of the three bank rows opens all three
     * bank editors through onClick.
     */
    private void initBankData(View view, PaymentInformation paymentInformation, UserData userdata) {

        TextView empfanger = view.findViewById(R.id.empfanger);
        EditText editempfanger = view.findViewById(R.id.empfanger_edit);
        EditText editFirstname = view.findViewById(R.id.first_name_edit);
        EditText editLastname = view.findViewById(R.id.last_name_edit);
        TextView iban = view.findViewById(R.id.iban);
        EditText editiban = view.findViewById(R.id.iban_edit);
        TextView bic = view.findViewById(R.id.bic);
        EditText editBic = view.findViewById(R.id.bic_edit);
        // Only updateBirthdate touches this bar, hiding it when the server answers.
        ProgressBar progress = view.findViewById(com.facebook.R.id.progress_bar);

        empfanger.setText(paymentInformation.getRemittee());
        iban.setText(paymentInformation.getIban());
        bic.setText(paymentInformation.getBic());
        empfanger.setOnClickListener(this);
        iban.setOnClickListener(this);
        bic.setOnClickListener(this);


        // The birthdate view must be a ValidatableEditText for this cast and for the validator
        // calls below.
        ValidatableEditText birthdateEdit = (ValidatableEditText) view.findViewById(R.id.birthdate_text);
        final Button save = (Button) view.findViewById(R.id.button_save);
        // The birthdate is editable only while none is stored. createBirthdayPicker returns the
        // same view it receives, so birthdateEdit keeps pointing at this field.
        if (userdata.getBirthDate() == null) {
            birthdateEdit.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    AppCompatResources.getDrawable(getContext(), R.drawable.ic_menu_edit), null);
            birthdateEdit = createBirthdayPicker(view);
            setBirthdayValidator(birthdateEdit);
            // Save follows the validity of the date, and only a valid date is sent with it.
            birthdateEdit.setValidationListener(new ValidatableEditText.ValidationListener() {
                @Override
                public void onValidation(ValidatableEditText.InputValidationResult result) {
                    save.setEnabled(result.isValid());
                    isBirthdateUpdated = result.isValid();
                }
            });
        } else {
            // With a stored date, the field just shows it as a dd.MM.yyyy hint and gets no picker
            // or validator, so isBirthdateUpdated stays false.
            birthdateEdit.setHint(android.text.format.DateFormat.format("dd.MM.yyyy", userdata.getBirthDate()).toString());
        }

        ((TextView) view.findViewById(R.id.btn_delete_account)).setOnClickListener(v ->
                new DeleteAccountDialog(getContext()).show());

        editempfanger.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each of the three bank editors marks the whole bank group, and emptying a field
                // does not undo that.
                if (s.length() > 0) {
                    save.setEnabled(true);
                    isBankAccountUpated = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editiban.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    save.setEnabled(true);
                    isBankAccountUpated = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs the local mod-97 check after every change and marks the field while the
                // text fails it.
                if (!isIbanValid(s.toString()))
                    editiban.setError(getResources().getString(R.string.cashback_redemption_form_iban_validation_error));

            }
        });
        editBic.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                if (s.length() > 0) {
                    save.setEnabled(true);
                    isBankAccountUpated = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the length is checked here, so an error appears for anything other than 8
                // or 11 characters, including an empty field.
                if (!validateBic(s.toString())) {
                    editBic.setError(getResources().getString(R.string.cashback_redemption_form_bic_validation_error));
                }

            }
        });

        editiban.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key hides the keyboard and asks the server about the typed IBAN.
                // Returning true consumes that action, and other actions fall through to the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Keyboard.hideKeyboard(v);
                    new ApiCalls().isValidIban(editiban.getText().toString(), (statusCode, model, error) -> {
                        if (HttpResult.isStatusOK(statusCode)) {
                            if (model != null) {
                                // A returned BIC fills the BIC field and clears its error. Setting
                                // the text also fires the BIC watcher, which marks the bank group
                                // when the text is non-empty.
                                if (model.getBic() != null) {
                                    editBic.setText(model.getBic());
                                    editBic.setError(null);
                                } else {
                                    // Clearing the field runs the BIC watcher's afterTextChanged
                                    // with an empty string, which sets the BIC error.
                                    editBic.setText("");
                                }
                            }
                        } else {
                            // Any non-OK status shows the server error and leaves the fields
                            // unchanged.
                            ErrorResponse.showErrorDialog(getContext(), error, "isValidIban");
                        }

                    });
                    return true;
                }
                return false;
            }
        });

        // birthdateEdit was reassigned above, so the lambda needs this effectively final copy.
        ValidatableEditText finalBirthdateEdit = birthdateEdit;
        // Sending depends only on the three flags, not on the IBAN or BIC error markers. Up to
        // three independent requests start in the order birthdate, name, bank. Their responses can
        // arrive in any order, and each success calls dismiss.
        save.setOnClickListener(v -> {
            if (isBirthdateUpdated) {
                updateBirthdate(finalBirthdateEdit.getText().toString(), progress);

            }
            if (isNameUpdated) {
                // Both name fields are sent together even if only one was edited, since the model
                // carries first and last name.
                UserNameModel userModel = new UserNameModel(editFirstname.getText().toString(), editLastname.getText().toString());
                updateUserData(userModel);
            }
            if (isBankAccountUpated) {
                String empfanger1 = editempfanger.getText().toString();
                String iban1 = editiban.getText().toString();
                String bic1 = editBic.getText().toString();
                // Always sends as a bank account with the current text of all three bank editors,
                // whichever one was changed.
                PaymentInformation paymentInformations = new PaymentInformation(PaymentInformation.PaymentType.BANK_ACCOUNT, empfanger1, iban1, bic1);
                updatePaymentInfo(paymentInformations, progress);
            }


        });


    }

    /**
     * Validates by the mod-97 rule after trimming outer whitespace. Length must be 15 to 34
     * characters, and any inner space or symbol makes getNumericValue negative, so the IBAN is
     * rejected.
     */
    private boolean isIbanValid(String ibanNo) {
        ibanNo = ibanNo.trim();
        if (!(ibanNo.length() < 15 || ibanNo.length() > 34)) {
            // Move the first four characters to the end and compute the mod-97 checksum
            String newIbanNo = ibanNo.substring(4) + ibanNo.substring(0, 4);

            long total = 0;
            for (int i = 0; i < newIbanNo.length(); i++) {
                // Letters map to 10..35, in either case, and shift the total by two decimal
                // places; digits shift it by one. For example, a total of 12 followed by '5' gives
                // 125, and then 'A' gives 12510.
                int charValue = Character.getNumericValue(newIbanNo.charAt(i));
                if (!(charValue < 0 || charValue > 35)) {
                    int multiplier = (charValue > 9) ? 100 : 10;
                    total = total * multiplier + charValue;
                    // Reducing mod 97 keeps the same remainder while keeping total small enough
                    // that the next total*100+35 can't overflow a long.
                    if (total > 999999999)
                        total = total % 97;
                } else {
                    return false;
                }
            }
            total = total % 97;
            // The mod-97 check passes only when the remainder is 1.
            return (total == 1) ? true : false;
        }
        return false;
    }

    /**
     * Any non-null string of 8 or 11 characters passes; the characters themselves aren't
     * inspected.
     */
    private boolean validateBic(String bic) {
        if (bic == null) {
            return false;
        }
        boolean isBicValid = false;
        if ((bic.length() == 8) || (bic.length() == 11)) {
            isBicValid = true;
        }
        return isBicValid;
    }

    /**
     * Same response handling as updateUserData, but the success text is a fixed English string
     * rather than a string resource.
     */
    private void updatePaymentInfo(PaymentInformation paymentInformation, ProgressBar progress) {
        final Context context = requireContext();
        new ApiCalls().sendUpdatePaymentInfoRequest(paymentInformation, (statusCode, response, error) -> {
            final SuccessDialog successDialog = new SuccessDialog(context);
            successDialog.show();
            if (HttpResult.isStatusOK(statusCode)) {
                successDialog.showSuccess("Information successfully updated");
                dismiss();
            } else {
                successDialog.showError(error, "sendUpdatePaymentInfoRequest");
            }
        });
    }

    /**
     * Hides the three read-only bank rows, shows their editors together, and puts focus on the
     * remittee field.
     */
    void showBankEditText(View view) {
        LinearLayout llContainerIban = view.findViewById(R.id.container_iban);
        LinearLayout llContainerIbanEdit = view.findViewById(R.id.container_iban_edit);
        LinearLayout llContainerBic = view.findViewById(R.id.container_bic);
        LinearLayout llContainerBicEdit = view.findViewById(R.id.container_bic_edit);
        LinearLayout llContainerEmpfrage = view.findViewById(R.id.container_empfrage);
        LinearLayout llContainerEmpfrageEdit = view.findViewById(R.id.container_empfrage_edit);
        EditText editempfanger = view.findViewById(R.id.empfanger_edit);
        llContainerIban.setVisibility(View.GONE);
        llContainerIbanEdit.setVisibility(View.VISIBLE);
        llContainerBic.setVisibility(View.GONE);
        llContainerBicEdit.setVisibility(View.VISIBLE);
        llContainerEmpfrage.setVisibility(View.GONE);
        llContainerEmpfrageEdit.setVisibility(View.VISIBLE);
        editempfanger.requestFocus();
    }

    /**
     * Handles only the views registered with setOnClickListener(this); other ids do nothing.
     * getRootView gives the window root, so findViewById there still reaches this fragment's
     * views.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iban:
            case R.id.bic:
            case R.id.empfanger:
                showBankEditText(v.getRootView());
                break;
            case R.id.text_firstname:
            case R.id.text_lastname:
                showUserDataUpdatefields(v.getRootView());
                break;

        }

    }

    /**
     * The calendar starts at today and keeps the last picked date, so reopening the picker starts
     * from the previous choice.
     */
    private ValidatableEditText createBirthdayPicker(View view) {
        ValidatableEditText birthdateEditText = (ValidatableEditText) view.findViewById(R.id.birthdate_text);
        final Calendar myCalendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener datePicker = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based like Calendar.MONTH, so it can be stored as is.
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.YEAR, year);
                updateLabel();
            }

            void updateLabel() {
                // Writes with the same default-locale format that StringValidation.parseDateString
                // reads, so the validator and updateBirthdate can parse this text back.
                java.text.DateFormat df = SimpleDateFormat.getDateInstance();

                birthdateEditText.setText(df.format(myCalendar.getTime()));
            }

        };

        birthdateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getContext(), datePicker, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        return birthdateEditText;
    }

    private void setBirthdayValidator(ValidatableEditText birthdateEditText) {
        birthdateEditText.setInputValidator(new ValidatableEditText.InputValidator() {
            @Override
            public ValidatableEditText.InputValidationResult validate(String input, ValidatableEditText.ValidationTriggerEvent event) {
                boolean valid = true;
                String message = null;
                // Rejects text that can't be parsed as well as any date less than 16 years ago,
                // with the same required-field message in both cases.
                if (!StringValidation.isValidAge(input, 16)) {
                    valid = false;
                    message = "Dies ist ein Pflichtfeld";
                }
                return new ValidatableEditText.InputValidationResult(valid, input, event, message);
            }
        });
    }

    /**
     * Converts the displayed default-locale date into the yyyy-MM-dd text sent to the server. The
     * lint suppression covers that fixed, locale-free pattern.
     */
    private void updateBirthdate(String birthdateText, ProgressBar progress) {
        Date date = StringValidation.parseDateString(birthdateText);
        @SuppressLint("SimpleDateFormat") String serverFormat = new SimpleDateFormat("yyyy-MM-dd").format(date);
        // The context is taken before the request so the error dialog can still be built if
        // another save response has already dismissed this fragment.
        final Context context = requireContext();
        new ApiCalls().updateBirthDate(serverFormat, (statusCode, response, error) -> {
            progress.setVisibility(View.GONE);
            if (HttpResult.isStatusOK(statusCode)) {
                dismiss();
            } else {
                ErrorResponse.showErrorDialog(context, error, "updateBirthDate");
            }
        });
    }


}
