/*
 * Supplies StateTracker with night-mode decisions from one of two sources: power save mode, or day
 * and night worked out from location and sun times. For the second, currentMode caches its answer
 * in the TwilightManager's state until nextUpdate. After that it recomputes from the newest last
 * known location, or from the clock when none is available. createIntentFilter lists the
 * broadcasts for each source, and onChange asks the refresher to refresh.
 */
package system;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import java.util.Calendar;

import tracker.StateTracker;

/**
 * kind is fixed by the constructor: 0 watches power save mode through a PowerManager, 1 derives
 * day or night from a TwilightManager. currentMode returns MODE_NIGHT_YES for power save or night,
 * otherwise MODE_NIGHT_NO.
 */
public final class SystemStateReceiver extends StateTracker {
    public final int kind;
    public final StateRefresher refresher;
    /**
     * Cast in currentMode by kind: a PowerManager for kind 0.
     */
    public final Object service;

    public SystemStateReceiver(StateRefresher refresher, Context context) {
        super(refresher);
        this.kind = 0;
        this.refresher = refresher;
        // The PowerManager comes from the application context; the passed context itself is not
        // stored.
        this.service = context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
    }

    @Override
    public final void onChange() {
        // Both kinds refresh the same way, with both flags true.
        switch (this.kind) {
            case 0:
                this.refresher.refresh(true, true);
                return;
            default:
                this.refresher.refresh(true, true);
                return;
        }
    }

    @Override
    public final int currentMode() {
        switch (this.kind) {
            case 0:
                return PowerSaveChecker.isPowerSaveMode((PowerManager) this.service)
                        ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO;
            default: {
                TwilightManager twilight = (TwilightManager) this.service;
                TwilightState twilightState = twilight.state;
                boolean isNight;
                // While nextUpdate is still in the future, the cached answer is used without
                // touching location or sun times.
                if (twilightState.nextUpdate > System.currentTimeMillis()) {
                    isNight = twilightState.isNight;
                } else {
                    Context context = twilight.context;
                    int coarsePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
                    Location gpsLocation = null;
                    LocationManager locationManager = twilight.locationManager;
                    Location lastKnownLocation;
                    // The network location is read only when coarse location is granted, and the
                    // GPS location only when fine location is granted. A failed lookup is logged
                    // and treated as no location.
                    if (coarsePermission == PackageManager.PERMISSION_GRANTED) {
                        try {
                            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            } else {
                                lastKnownLocation = null;
                            }
                        } catch (Exception ex) {
                            Log.d("TwilightManager", "Failed to get last known location", ex);
                            lastKnownLocation = null;
                        }
                    } else {
                        lastKnownLocation = null;
                    }
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        try {
                            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            }
                        } catch (Exception ex) {
                            Log.d("TwilightManager", "Failed to get last known location", ex);
                        }
                    }
                    // Use the newer of the two locations
                    if (gpsLocation != null && lastKnownLocation != null
                            ? gpsLocation.getTime() > lastKnownLocation.getTime() : gpsLocation != null) {
                        // With a network fix at time 100 and a GPS fix at 200, GPS wins. With
                        // equal times the network fix is kept, and GPS is used alone when the
                        // network fix is missing.
                        lastKnownLocation = gpsLocation;
                    }
                    isNight = false;
                    if (lastKnownLocation != null) {
                        long currentTime = System.currentTimeMillis();
                        // The calculator is created on first use and shared, and each calculate
                        // overwrites its state, sunrise and sunset.
                        if (SunTimesCalculator.instance == null) {
                            SunTimesCalculator.instance = new SunTimesCalculator();
                        }
                        SunTimesCalculator calculator = SunTimesCalculator.instance;
                        calculator.calculate(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(),
                                currentTime - DateUtils.DAY_IN_MILLIS);
                        calculator.calculate(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), currentTime);
                        // Read after today's calculation: state 1 marks night.
                        if (calculator.state == 1) {
                            isNight = true;
                        }
                        // Today's sunrise and sunset must be copied out before the next call,
                        // which overwrites them with tomorrow's values.
                        long todaySunrise = calculator.sunrise;
                        long todaySunset = calculator.sunset;
                        calculator.calculate(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(),
                                DateUtils.DAY_IN_MILLIS + currentTime);
                        long tomorrowSunrise = calculator.sunrise;
                        // Re-check one minute after the next sunrise or sunset, or in twelve hours if unknown
                        long updateTime = todaySunrise != -1L && todaySunset != -1L
                                ? (currentTime <= todaySunset ? currentTime > todaySunrise ? todaySunset : todaySunrise : tomorrowSunrise) + DateUtils.MINUTE_IN_MILLIS
                                : currentTime + 43200000L;
                        // Only this branch stores into the cache. Worked example with sunrise
                        // 06:00 and sunset 18:00: at 12:00 the next check is 18:01, at 03:00 it is
                        // 06:01, and at 20:00 it is tomorrow's sunrise plus one minute. A sunrise
                        // or sunset of -1 gives now plus twelve hours.
                        twilightState.isNight = isNight;
                        twilightState.nextUpdate = updateTime;
                    } else {
                        // This branch does not update twilightState, so nextUpdate stays in the
                        // past and every call repeats the location lookup.
                        Log.i("TwilightManager",
                                "Could not get last known location. This is probably because the app does not have any location permissions. Falling back to hardcoded sunrise/sunset values.");
                        // Without a location, 22:00 to 06:00 counts as night
                        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                        // At 23:00 or 05:00 this gives night; at 06:00 or 21:00, day.
                        if (hour < 6 || hour >= 22) {
                            isNight = true;
                        }
                    }
                }
                return isNight ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO;
            }
        }
    }

    @Override
    public final IntentFilter createIntentFilter() {
        switch (this.kind) {
            case 0:
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
                return intentFilter;
            default:
                IntentFilter intentFilter2 = new IntentFilter();
                intentFilter2.addAction(Intent.ACTION_TIME_CHANGED);
                intentFilter2.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                intentFilter2.addAction(Intent.ACTION_TIME_TICK);
                return intentFilter2;
        }
    }

    /**
     * Used for kind 1; service holds the TwilightManager, not a system service.
     */
    public SystemStateReceiver(StateRefresher refresher, TwilightManager obj) {
        super(refresher);
        this.kind = 1;
        this.refresher = refresher;
        this.service = obj;
    }
}
