/*
 * Static checks on registration input: e-mail syntax, password shape and minimum age from a
 * birthdate string. parseDateString turns display text into a Date with the default-locale date
 * format, and isValidAge builds on it, so both expect the same text format that the birthday
 * picker writes.
 */
package de.renvevia.acardo.app.profile;

import android.util.Patterns;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class StringValidation {
    //Password must be at least 8 characters long
    private final static String PASSWORD_REGEX = "^(?=.*[a-zA-Z0-9])(?=\\S+$).{8,}$";

    public static boolean isValidEmailAddress(String email) {
        // An empty string is rejected before the platform e-mail pattern is applied.
        if (email.isEmpty()) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidSecurePassword(String password) {
        if (password.isEmpty()) {
            return false;
        }
        return password.matches(PASSWORD_REGEX);
    }

    /**
     * Returns false when the text can't be parsed, because parseDateString then gives null.
     */
    public static boolean isValidAge(String dateString, int minimumAge) {
        Date birthday = parseDateString(dateString);
        if (birthday != null) {
            Calendar targetDate = new GregorianCalendar();
            targetDate.setTime(birthday);
            // minDate is now minus minimumAge years and keeps the current time of day. The parsed
            // birthday sits at midnight, so a birthday exactly minimumAge years ago still counts
            // as old enough.
            Calendar minDate = new GregorianCalendar();
            minDate.add(Calendar.YEAR, -minimumAge);

            return !minDate.before(targetDate);
        }
        return false;
    }


    public static Date parseDateString(String dateString) {
        Date birthday = null;
        // Uses the default locale's medium date style, so the accepted text changes with the
        // device language.
        DateFormat dateFormat = SimpleDateFormat.getDateInstance();
        try {
            birthday = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return birthday;
    }
}
