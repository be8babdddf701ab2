/*
 * Checks the lock screen navigation directions, their enableSetup argument and their value
 * equality. Also checks both LoginDialogCallback constructors against a CatalogHomeFragment.
 */
package cyou.joiplay.joiplay.fragments

import android.app.Activity
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.afollestad.materialdialogs.MaterialDialog
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.models.CatalogAPI
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FragmentsTest {
    /**
     * Equal objects must also hash the same, so both are checked together.
     */
    private fun assertAgree(a: Any, b: Any) {
        assertEquals(a, b)
        assertEquals(a.hashCode(), b.hashCode())
    }

    @Test
    fun directionsGiveActionIdAndEnableSetup() {
        val launcher = LauncherToLockScreenDirections()
        assertEquals(R.id.action_launcherFragment_to_lockScreenFragment, launcher.actionId)
        // A default of true would hide a missing key, so reading false proves the key was stored
        // as false.
        assertFalse(launcher.arguments.getBoolean("enableSetup", true))
        assertAgree(launcher, LauncherToLockScreenDirections())
        for (flag in listOf(true, false)) {
            val settings = SettingsToLockScreenDirections(flag)
            assertEquals(R.id.action_settingsFragment_to_lockScreenFragment, settings.actionId)
            // The default is the opposite of flag, so a match shows the key was written with that
            // value.
            assertEquals(flag, settings.arguments.getBoolean("enableSetup", !flag))
            assertAgree(settings, SettingsToLockScreenDirections(flag))
        }
        assertNotEquals(SettingsToLockScreenDirections(true), SettingsToLockScreenDirections(false))
    }

    @Test
    fun loginCallbackSwapsLayoutsAndSignsInTheUser() {
        val activity = Robolectric.setupActivity(Activity::class.java)
        val fragment = CatalogHomeFragment()
        val form = ConstraintLayout(activity)
        val progress = ConstraintLayout(activity).apply { visibility = View.GONE }
        // The layout form hides the form, shows the progress layout and returns Unit.
        assertSame(Unit, LoginDialogCallback(form, progress, fragment).invoke())
        assertEquals(View.GONE, form.visibility)
        assertEquals(View.VISIBLE, progress.visibility)

        val dialog = MaterialDialog(activity).apply { show() }
        val user = CatalogAPI.User("joi")
        // The dialog form stores the user on the fragment and closes the dialog.
        assertSame(Unit, LoginDialogCallback(dialog, fragment, user).invoke())
        assertSame(user, fragment.user)
        assertFalse(dialog.isShowing)
    }
}
