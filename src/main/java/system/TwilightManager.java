/*
 * Bundles a context with the LocationManager that context provides, plus one TwilightState created
 * with this object, so code that reads location and caches the day/night result shares a single
 * instance.
 */
package system;

import android.content.Context;
import android.location.LocationManager;

/** What the twilight tracker reads: the context, its location manager and the cached day/night state. */
public final class TwilightManager {
    public final Context context;
    public final LocationManager locationManager;
    public final TwilightState state = new TwilightState();

    public TwilightManager(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
