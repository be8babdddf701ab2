/*
 * A single callback; the implementing class decides what its two flags mean.
 */
package system;

/** Told by a state tracker that the state it watches may have changed. */
public interface StateRefresher {
    void refresh(boolean allowRecreate, boolean fromTracker);
}
