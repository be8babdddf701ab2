/*
 * Navigation action from settings to the lock screen that carries a caller-chosen enableSetup flag
 * in its argument Bundle. Two instances are equal exactly when their flags match.
 */
package cyou.joiplay.joiplay.fragments;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import cyou.joiplay.joiplay.R;

public final class SettingsToLockScreenDirections implements NavDirections {
    public final boolean enableSetup;

    public SettingsToLockScreenDirections(boolean enableSetup) {
        this.enableSetup = enableSetup;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof SettingsToLockScreenDirections) && this.enableSetup == ((SettingsToLockScreenDirections) obj).enableSetup;
    }

    @Override
    public final int getActionId() {
        return R.id.action_settingsFragment_to_lockScreenFragment;
    }

    @Override
    public final Bundle getArguments() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("enableSetup", this.enableSetup);
        return bundle;
    }

    @Override
    public final int hashCode() {
        // Returns Boolean.hashCode of the flag, 1231 for true and 1237 for false, so equal
        // instances hash alike.
        if (this.enableSetup) {
            return 1231;
        }
        return 1237;
    }

    @Override
    public final String toString() {
        return "ActionSettingsFragmentToLockScreenFragment(enableSetup=" + this.enableSetup + ')';
    }
}
