/*
 * Covers the two users of SpinnerSelectionListener: a KeyCodeSpinner, whose chosen key name sets
 * keyCode, and a ListPopup, whose list shows its highlight again once an item is selected.
 */
package cyou.joiplay.joipad.view

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.widget.ArrayAdapter
import android.widget.TextView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import widget.ListPopup

@RunWith(RobolectricTestRunner::class)
class SpinnerSelectionListenerTest {
    private val activity = Robolectric.setupActivity(Activity::class.java)
    /**
     * Runs queued main-thread work so selection callbacks fire before the assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun choosingAKeyNameSetsKeyCode() {
        val spinner = KeyCodeSpinner(activity)
        activity.setContentView(spinner)
        // Looks up the row whose item is A, so the test does not depend on list order.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == "A" })
        idle()
        assertEquals(KeyEvent.KEYCODE_A, spinner.keyCode)
    }

    @Test
    fun selectingInShownPopupShowsTheSelection() {
        val anchor = TextView(activity)
        activity.setContentView(anchor)
        val popup = ListPopup(activity, ArrayAdapter(activity, android.R.layout.simple_list_item_1, listOf("a", "b", "c")))
        popup.show(anchor)
        idle()
        val list = popup.dropDownList
        // The highlight is hidden first, so the check shows that selecting position 2 cleared the
        // flag. dismiss then leaves dropDownList null.
        list.setListSelectionHidden(true)
        list.setSelection(2)
        idle()
        assertFalse(list.isListSelectionHidden)
        popup.dismiss()
        assertNull(popup.dropDownList)
    }
}
