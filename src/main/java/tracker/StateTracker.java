/*
 * Base for trackers that react to system broadcasts. setup registers a receiver built on the
 * subclass's filter, every matching broadcast calls the subclass's onChange, and cleanup
 * unregisters that receiver. Subclasses reach their owner through stateRefresher.
 */
package tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import system.StateRefresher;

/** Watches one kind of system state through broadcasts and reports each of them to onChange. */
public abstract class StateTracker {
    protected final StateRefresher stateRefresher;
    private BroadcastReceiver receiver;

    protected StateTracker(StateRefresher stateRefresher) {
        this.stateRefresher = stateRefresher;
    }

    public abstract void onChange();

    public abstract int currentMode();

    public abstract IntentFilter createIntentFilter();

    /**
     * The filter is built here, once per registration, so a different createIntentFilter result
     * takes effect only after cleanup and a new setup.
     */
    public void setup(Context context) {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                onChange();
            }
        };
        context.registerReceiver(receiver, createIntentFilter());
    }

    /**
     * Clearing receiver makes later calls do nothing until setup runs again.
     */
    public void cleanup(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
