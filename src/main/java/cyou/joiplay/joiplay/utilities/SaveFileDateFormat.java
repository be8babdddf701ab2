/*
 * Builds file-name-safe timestamp formats; forLocale prepares the pattern itself, so calling
 * prepare first is optional.
 */
package cyou.joiplay.joiplay.utilities;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** Date formats for default file names (e.g. a save's timestamp). */
public final class SaveFileDateFormat {
    private static String pattern;

    /** Readies the pattern that {@link #forLocale(Locale)} uses. */
    public static void prepare() {
        if (pattern == null) pattern = "yyyy-MM-dd_HH-mm-ss";
    }

    /** A timestamp format for {@code locale} that is fit for a file name. */
    public static SimpleDateFormat forLocale(Locale locale) {
        prepare();
        // A new instance per call, since a SimpleDateFormat is not safe to share between threads.
        return new SimpleDateFormat(pattern, locale);
    }
}
