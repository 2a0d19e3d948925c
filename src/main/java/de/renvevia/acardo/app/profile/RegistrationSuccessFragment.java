/*
 * Supplies the fixed German heading and message that the e-mail inbox screen shows after a
 * successful registration.
 */
package de.renvevia.acardo.app.profile;

public class RegistrationSuccessFragment extends ToInboxFragment {
    @Override
    protected String getTitle() {
        return "Hurra!";
    }

    @Override
    protected String getMessage() {
        return "Deine Registrierung war erfolgreich.\n\nDu erhältst in Kürze einen Aktivierungslink über E-Mail. Viel Spaß beim Sparen!";
    }
}
