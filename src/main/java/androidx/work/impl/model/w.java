package androidx.work.impl.model;

import android.content.Context;
import android.location.LocationManager;

import com.google.common.base.A_2;

/** What the twilight tracker reads: the context, its location manager and the cached day/night state. */
public final class w {
    public final Context d;
    public final LocationManager f;
    public final A_2 g = new A_2();

    public w(Context context) {
        this.d = context;
        this.f = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
