package system;

import android.content.Context;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;
import android.util.Log;

import java.util.Calendar;

import tracker.StateTracker;

/**
 * kind is fixed by the constructor: 0 watches power save mode through a PowerManager, 1 derives
 * day or night from a w object. currentMode returns 2 for power save or night, otherwise 1.
 */
public final class SystemStateReceiver extends StateTracker {
    public final int kind;
    public final StateRefresher refresher;
    public final Object service;

    public SystemStateReceiver(StateRefresher refresher, Context context) {
        super(refresher);
        this.kind = 0;
        this.refresher = refresher;
        this.service = (PowerManager) context.getApplicationContext().getSystemService("power");
    }

    @Override
    public final void onChange() {
        switch (this.kind) {
            case 0:
                // Both kinds handle a change the same way.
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
                return PowerSaveChecker.isPowerSaveMode((PowerManager) this.service) ? 2 : 1;
            default: {
                androidx.work.impl.model.w twilight = (androidx.work.impl.model.w) this.service;
                com.google.common.base.A_2 twilightState = (com.google.common.base.A_2) twilight.g;
                long nextUpdate = twilightState.c;
                long now = System.currentTimeMillis();
                int dayMode = 1;
                boolean isNight;
                // While the stored next-update time is still in the future, the cached night flag
                // is reused and no location is read.
                if (nextUpdate > now) {
                    isNight = twilightState.b;
                } else {
                    Context context = (Context) twilight.d;
                    int coarsePermission = jakarta.xml.bind.a_2.I(context, "android.permission.ACCESS_COARSE_LOCATION");
                    Location gpsLocation = null;
                    LocationManager locationManager = (LocationManager) twilight.f;
                    Location lastKnownLocation;
                    // The network location is read only when the coarse check returns 0, and the
                    // GPS location only when the fine check returns 0. A failed lookup is logged
                    // and treated as no location.
                    if (coarsePermission == 0) {
                        try {
                            if (locationManager.isProviderEnabled("network")) {
                                lastKnownLocation = locationManager.getLastKnownLocation("network");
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
                    if (jakarta.xml.bind.a_2.I(context, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                        try {
                            if (locationManager.isProviderEnabled("gps")) {
                                gpsLocation = locationManager.getLastKnownLocation("gps");
                            }
                        } catch (Exception ex) {
                            Log.d("TwilightManager", "Failed to get last known location", ex);
                        }
                    }
                    // Use the newer of the two locations
                    if (gpsLocation != null && lastKnownLocation != null
                            ? gpsLocation.getTime() > lastKnownLocation.getTime() : gpsLocation != null) {
                        lastKnownLocation = gpsLocation;
                    }
                    isNight = false;
                    if (lastKnownLocation != null) {
                        long currentTime = System.currentTimeMillis();
                        // Created lazily once and shared; each calculate call overwrites its
                        // sunrise, sunset and state fields.
                        if (SunTimesCalculator.instance == null) {
                            SunTimesCalculator.instance = new SunTimesCalculator();
                        }
                        SunTimesCalculator calculator = SunTimesCalculator.instance;
                        calculator.calculate(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(),
                                currentTime - 86400000L);
                        calculator.calculate(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), currentTime);
                        // state, sunrise and sunset are read after the call for now; -1 for
                        // sunrise or sunset means unknown.
                        if (calculator.state == 1) {
                            isNight = true;
                        }
                        long todaySunrise = calculator.sunrise;
                        long todaySunset = calculator.sunset;
                        calculator.calculate(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(),
                                86400000L + currentTime);
                        long tomorrowSunrise = calculator.sunrise;
                        // Re-check one minute after the next sunrise or sunset, or in twelve hours if unknown
                        long updateTime = todaySunrise != -1L && todaySunset != -1L
                                ? (currentTime <= todaySunset ? currentTime > todaySunrise ? todaySunset : todaySunrise : tomorrowSunrise) + 60000L
                                : currentTime + 43200000L;
                        twilightState.b = isNight;
                        twilightState.c = updateTime;
                    } else {
                        // This fallback does not update the cached state, so the next call tries
                        // the location again.
                        Log.i("TwilightManager",
                                "Could not get last known location. This is probably because the app does not have any location permissions. Falling back to hardcoded sunrise/sunset values.");
                        // Without a location, 22:00 to 06:00 counts as night
                        int hour = Calendar.getInstance().get(11);
                        if (hour < 6 || hour >= 22) {
                            isNight = true;
                        }
                    }
                }
                return isNight ? 2 : dayMode;
            }
        }
    }

    @Override
    public final IntentFilter createIntentFilter() {
        switch (this.kind) {
            case 0:
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.os.action.POWER_SAVE_MODE_CHANGED");
                return intentFilter;
            default:
                IntentFilter intentFilter2 = new IntentFilter();
                // Time changes and the per-minute TIME_TICK make the receiver recompute, so a
                // cached next-update time gets noticed once it passes.
                intentFilter2.addAction("android.intent.action.TIME_SET");
                intentFilter2.addAction("android.intent.action.TIMEZONE_CHANGED");
                intentFilter2.addAction("android.intent.action.TIME_TICK");
                return intentFilter2;
        }
    }

    /**
     * Used for kind 1; service holds the w object, not a system service.
     */
    public SystemStateReceiver(StateRefresher refresher, androidx.work.impl.model.w obj) {
        super(refresher);
        this.kind = 1;
        this.refresher = refresher;
        this.service = obj;
    }
}
