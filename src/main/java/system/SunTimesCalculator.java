/*
 * Computes the sunrise and sunset nearest a given moment from latitude and longitude, as epoch
 * milliseconds, and records whether that moment falls in the night. Each call to calculate
 * overwrites sunrise, sunset and state together, so readers should take all three right after the
 * same call. The steps follow the sunrise equation: mean solar noon, the sun's anomaly and
 * ecliptic longitude, the declination, and then the hour angle at which the sun's centre sits
 * 0.833 degrees below the horizon.
 */
package system;

/**
 * Sunrise and sunset from the standard solar position formulas (the sunrise equation, with the
 * sun's centre 0.833 degrees below the horizon for refraction and its radius).
 */
public final class SunTimesCalculator {
    public static SunTimesCalculator instance;

    private static final long J2000_MILLIS = 946728000000L; // 2000-01-01 12:00 UTC
    private static final double DAY_MILLIS = 86400000.0;

    public long sunrise;
    public long sunset;
    /** 1 night, 0 day, at the time last given to calculate. */
    public int state;

    /** Sets sunrise and sunset of the solar day that holds timeMillis (-1 if the sun stays up or down). */
    public void calculate(double latitude, double longitude, long timeMillis) {
        // Fractional days since the reference noon, so whole numbers fall on 12:00 UTC.
        double days = (timeMillis - J2000_MILLIS) / DAY_MILLIS;
        // Picks the local mean solar noon nearest timeMillis, with east longitude positive: at
        // longitude 90, the rounded day k gives k - 0.25, which is 06:00 UTC.
        double meanNoon = Math.round(days + longitude / 360.0) - longitude / 360.0;
        double anomaly = Math.toRadians((357.5291 + 0.98560028 * meanNoon) % 360.0);
        double center = 1.9148 * Math.sin(anomaly) + 0.02 * Math.sin(2 * anomaly) + 0.0003 * Math.sin(3 * anomaly);
        double eclipticLongitude = anomaly + Math.toRadians(center + 180.0 + 102.9372);
        // Transit corrects mean noon by the two equation-of-time terms.
        double transit = meanNoon + 0.0053 * Math.sin(anomaly) - 0.0069 * Math.sin(2 * eclipticLongitude);
        // 23.4397 degrees is the axial tilt used to turn ecliptic longitude into declination.
        double declination = Math.asin(Math.sin(eclipticLongitude) * Math.sin(Math.toRadians(23.4397)));
        double lat = Math.toRadians(latitude);
        double cosHourAngle = (Math.sin(Math.toRadians(-0.833)) - Math.sin(lat) * Math.sin(declination))
                / (Math.cos(lat) * Math.cos(declination));
        // The hour-angle cosine leaves (-1, 1) when the sun never climbs to -0.833 degrees that
        // day (>= 1, polar night, state 1) or never sinks below it (<= -1, midnight sun, state 0);
        // both times are then -1.
        if (cosHourAngle >= 1 || cosHourAngle <= -1) {
            sunrise = -1;
            sunset = -1;
            state = cosHourAngle >= 1 ? 1 : 0;
            return;
        }
        // Half the daylight as a fraction of a day: at the equator with declination 0 the cosine
        // is about -0.0145, acos gives about 90.83 degrees, and halfDay is about 0.252 days, so
        // sunrise and sunset fall about 6 h 3 min either side of transit.
        double halfDay = Math.acos(cosHourAngle) / (2 * Math.PI);
        sunrise = J2000_MILLIS + Math.round((transit - halfDay) * DAY_MILLIS);
        sunset = J2000_MILLIS + Math.round((transit + halfDay) * DAY_MILLIS);
        // It is day only strictly between the two times, so the exact sunrise or sunset
        // millisecond counts as night.
        state = timeMillis > sunrise && timeMillis < sunset ? 0 : 1;
    }
}
