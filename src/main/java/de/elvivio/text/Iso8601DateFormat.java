package de.elvivio.text;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A date format that supports an arbitrary date format
 * plus the <code>Z</code> shortcut for
 * <code>+0000</code>.
 * <p>
 * E.g. if your format is
 * <pre>
 * yyyy-MM-dd'T'HH:mm:ss.SSSZ
 * </pre>
 * <p>
 * then <code>2005-09-28T10:34:15.143Z</code> gets
 * <p>
 * internally converted once to
 * <pre>
 * 2005-09-28T10:34:15.143+0000
 * </pre>
 * <p>
 * and subsequently parsed with the format above.
 */
public class Iso8601DateFormat extends SimpleDateFormat {

    /**
     * required version UID for Serializable
     */
    private static final long serialVersionUID = 1274062545210653344L;

    public Iso8601DateFormat(String pattern) {
        super(pattern);
    }

    public Iso8601DateFormat(String pattern, Locale locale) {
        super(pattern, locale);
    }

    @Override
    public Date parse(String text) throws ParseException {
        // Every "Z" in the text becomes "+0000", not only a trailing one, so the pattern must
        // parse a numeric zone at that spot; a null text throws NullPointerException.
        return super.parse(text.replace("Z", "+0000"));
    }
}
