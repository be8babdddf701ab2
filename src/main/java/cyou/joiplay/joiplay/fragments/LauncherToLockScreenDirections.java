/*
 * Navigation action from the launcher screen to the lock screen that always passes enableSetup as
 * false, so every instance equals every other and all share one hash.
 */
package cyou.joiplay.joiplay.fragments;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import cyou.joiplay.joiplay.R;

public final class LauncherToLockScreenDirections implements NavDirections {
    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof LauncherToLockScreenDirections);
    }

    @Override
    public final int getActionId() {
        return R.id.action_launcherFragment_to_lockScreenFragment;
    }

    @Override
    public final Bundle getArguments() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("enableSetup", false);
        return bundle;
    }

    @Override
    public final int hashCode() {
        // 1237 matches Boolean.hashCode(false), in line with the fixed enableSetup argument.
        return 1237;
    }

    @Override
    public final String toString() {
        return "ActionLauncherFragmentToLockScreenFragment(enableSetup=false)";
    }
}
