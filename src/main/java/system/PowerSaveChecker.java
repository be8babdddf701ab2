/*
 * Asks the given PowerManager whether battery saver mode is on at this moment.
 */
package system;

import android.os.PowerManager;

public final class PowerSaveChecker {
    private PowerSaveChecker() {
    }

    public static boolean isPowerSaveMode(PowerManager powerManager) {
        return powerManager.isPowerSaveMode();
    }
}
