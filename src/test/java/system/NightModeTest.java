/*
 * Robolectric tests of night mode: power-save toggling on a running activity, SunTimesCalculator
 * sunrise and sunset output, and how TwilightManager with SystemStateReceiver pick a mode. The
 * helpers fake the inputs. They shift the JVM default time zone to fix the local hour, set the
 * shadow power-save flag and broadcast its change, and plant a last known GPS fix. The tests
 * expect currentMode 1 for day and 2 for night.
 */
package system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.util.TypedValue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cyou.joiplay.joiplay.activities.TranslatorActivity;

@RunWith(RobolectricTestRunner.class)
public class NightModeTest {
    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A no-op callback, since these tests only call currentMode.
     */
    private final StateRefresher ignored = (a, b) -> { };

    @After
    public void restoreZone() {
        // setLocalHour changes the JVM-wide default zone, so it is put back to keep later tests on
        // the real local time.
        TimeZone.setDefault(zone);
    }

    /** Makes the local hour of Calendar.getInstance() the given one. */
    private static void setLocalHour(int hour) {
        // The offset is wrapped into -12..+11. For example, with UTC hour 20 and target 2: 2 - 20
        // + 12 = -6, floorMod gives 18, and minus 12 gives +6, so 20 + 6 wraps to 2.
        int offset = Math.floorMod(hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 12, 24) - 12;
        // %+03d always writes a sign and two digits, as in GMT+06:00 or GMT-05:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    /** Night bits of the UI mode, checked against the theme's background being dark. */
    private static boolean isNight(Activity activity) {
        TypedValue background = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        boolean night = (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        // This cross-checks that the applied theme agrees with the configuration: a dark
        // background has a red channel below 128.
        assertEquals(night, Color.red(background.data) < 128);
        return night;
    }

    private void setPowerSave(boolean on) {
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(on);
        app.sendBroadcast(new Intent("android.os.action.POWER_SAVE_MODE_CHANGED"));
        // Idling the main looper runs the receivers of the broadcast before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void powerSaveTurnsTheScreenNightAndDayAgain() {
        // At noon the hour alone would mean day, so the night mode seen here can only come from
        // power save.
        setLocalHour(12);
        setPowerSave(true);
        ActivityController<TranslatorActivity> controller = Robolectric.buildActivity(TranslatorActivity.class).setup();
        assertTrue(isNight(controller.get()));
        setPowerSave(false);
        assertFalse(isNight(controller.get()));
        setPowerSave(true);
        assertTrue(isNight(controller.get()));
        controller.pause().stop().destroy();
    }

    @Test
    public void sunTimesForLondonAtMidsummer() {
        SunTimesCalculator calculator = new SunTimesCalculator();
        // 2024-06-21 12:00 UTC; published: sunrise 03:43, sunset 20:21 UTC
        long noon = 1718971200000L;
        calculator.calculate(51.5074, -0.1278, noon);
        // Noon minus 8 h 17 min is 03:43, and noon plus 8 h 21 min is 20:21. The tolerance is
        // 180000 ms, which is three minutes.
        assertEquals(noon - (8 * 60 + 17) * 60000L, calculator.sunrise, 180000);
        assertEquals(noon + (8 * 60 + 21) * 60000L, calculator.sunset, 180000);
        assertEquals(0, calculator.state);
        // Ten hours after noon is 22:00 UTC, after the London sunset, so the expected state
        // changes from 0 to 1.
        calculator.calculate(51.5074, -0.1278, noon + 10 * 3600000L);
        assertEquals(1, calculator.state);
        // 180 days after June 21 falls in the polar night, where the test expects no sunrise (-1)
        // and the night state.
        calculator.calculate(78.2, 15.6, noon + 180 * 86400000L); // Svalbard in December
        assertEquals(-1, calculator.sunrise);
        assertEquals(1, calculator.state);
    }

    /** Puts the last known GPS location at the equator where the local solar time is the given hour. */
    private void placeAtSolarHour(double hour) {
        double utcHours = (System.currentTimeMillis() % 86400000L) / 3600000.0;
        Location location = new Location("gps");
        // The longitude is 15 degrees per hour of difference, wrapped into -180..179. For example,
        // with utcHours 9.5 and hour 12: 2.5 × 15 = 37.5, which rounds to 38, and 218 mod 360
        // minus 180 gives 38.
        location.setLongitude(Math.floorMod(Math.round((hour - utcHours) * 15) + 180, 360) - 180);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled("gps", true);
        shadowOf(manager).setLastKnownLocation("gps", location);
    }

    @Test
    public void locationDecidesAndItsStateIsCachedUntilTheUpdateTime() {
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        // Two o'clock would mean night if the hour were used, so day here proves the location won.
        setLocalHour(2); // the hour must not matter with a location
        placeAtSolarHour(12);
        TwilightManager twilight = new TwilightManager(app);
        SystemStateReceiver tracker = new SystemStateReceiver(ignored, twilight);
        assertEquals(1, tracker.currentMode());
        long untilSunset = twilight.state.nextUpdate - System.currentTimeMillis();
        // At the equator sunset comes about six hours after solar noon, hence the window from five
        // to seven hours.
        assertTrue(untilSunset > 5 * 3600000L && untilSunset < 7 * 3600000L);
        placeAtSolarHour(0);
        // The fix now says midnight, but the cached day state is still returned until nextUpdate
        // passes.
        assertEquals(1, tracker.currentMode());
        // Forcing nextUpdate into the past makes the next call recompute from the midnight
        // location.
        twilight.state.nextUpdate = System.currentTimeMillis() - 1;
        assertEquals(2, tracker.currentMode());
        assertTrue(twilight.state.isNight);
    }

    @Test
    public void withoutLocationTheHourDecides() {
        // No location permission is granted here, so only the local hour can decide.
        TwilightManager twilight = new TwilightManager(app);
        SystemStateReceiver tracker = new SystemStateReceiver(ignored, twilight);
        setLocalHour(2);
        assertEquals(2, tracker.currentMode());
        setLocalHour(12);
        assertEquals(1, tracker.currentMode());
        // A nextUpdate of 0 shows that the hour-based path sets no cache time.
        assertEquals(0, twilight.state.nextUpdate);
    }
}
