/*
 * Base activity that keeps its resources' night bits in step with two SystemStateReceiver
 * trackers, one over itself and one over a TwilightManager. The trackers are set up in onCreate
 * and cleaned up in onDestroy, and refresh combines their modes.
 */
package system;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * An activity that shows in night colours while power saving is on or the sun is down, and in day
 * colours otherwise, by setting the night bits of its resources' UI mode.
 */
public class BaseActivity extends Activity implements StateRefresher {
    private SystemStateReceiver powerSaveTracker;
    private SystemStateReceiver twilightTracker;
    private int themeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        powerSaveTracker = new SystemStateReceiver(this, this);
        twilightTracker = new SystemStateReceiver(this, new TwilightManager(this));
        powerSaveTracker.setup(this);
        twilightTracker.setup(this);
        // Not recreated here: the activity is still being created, and views made afterward
        // already read the updated resources.
        refresh(false, false);
    }

    @Override
    public void setTheme(int resid) {
        super.setTheme(resid);
        // Kept so refresh can apply the theme again after the mode changes.
        themeId = resid;
    }

    @Override
    public void refresh(boolean allowRecreate, boolean fromTracker) {
        int night = powerSaveTracker.currentMode() == AppCompatDelegate.MODE_NIGHT_YES
                || twilightTracker.currentMode() == AppCompatDelegate.MODE_NIGHT_YES
                ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO;
        Resources res = getResources();
        Configuration config = new Configuration(res.getConfiguration());
        // Already in the wanted mode, so the update and recreate are skipped.
        if ((config.uiMode & Configuration.UI_MODE_NIGHT_MASK) == night) {
            return;
        }
        // Example: going from NO to YES clears the night mask bits and ORs in UI_MODE_NIGHT_YES,
        // leaving the other mode bits as they were.
        config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | night;
        res.updateConfiguration(config, res.getDisplayMetrics());
        // The theme's DayNight parent was picked under the old mode: apply it again under the new one
        if (themeId != 0) {
            getTheme().applyStyle(themeId, true);
        }
        if (allowRecreate) {
            recreate();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleaned up before super.onDestroy, in the same order they were set up.
        powerSaveTracker.cleanup(this);
        twilightTracker.cleanup(this);
        super.onDestroy();
    }
}
