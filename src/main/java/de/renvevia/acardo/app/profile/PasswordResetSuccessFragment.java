/*
 * Confirms a successful password reset request by giving ToInboxFragment a fixed German title and
 * message.
 */
package de.renvevia.acardo.app.profile;

public class PasswordResetSuccessFragment extends ToInboxFragment {


    @Override
    protected String getMessage() {
        return "Du erh\u00e4ltst in K\u00fcrze einen Link per E-Mail.";
    }

    @Override
    protected String getTitle() {
        return "Passwort erfolgreich zur\u00fcckgesetzt";
    }

}
