/*
 * A mutable holder with no logic; its fields start as false and 0.
 */
package system;

/** The cached twilight state: isNight, and the time (millis) after which it is computed again. */
public final class TwilightState {
    public boolean isNight;
    public long nextUpdate;
}
