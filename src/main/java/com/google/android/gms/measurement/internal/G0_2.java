package com.google.android.gms.measurement.internal;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** Date formats for default file names (e.g. a save's timestamp). */
public final class G0_2 {
    private static String pattern;

    /** Readies the pattern that {@link #e(Locale)} uses. */
    public static void p() {
        if (pattern == null) pattern = "yyyy-MM-dd_HH-mm-ss";
    }

    /** A timestamp format for {@code locale} that is fit for a file name. */
    public static SimpleDateFormat e(Locale locale) {
        p();
        return new SimpleDateFormat(pattern, locale);
    }
}
