/*
 * One selection listener serving two kinds of owner, picked by mode at construction. In mode 0 the
 * selected item's text becomes the owning KeyCodeSpinner's keyCode. In any other mode, a valid
 * selection makes the owning ListPopup's dropDownList show its selection again.
 */
package cyou.joiplay.joipad.view;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import widget.ListPopup;
import widget.PopupListView;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int mode;
    public final Object owner;

    public SpinnerSelectionListener(Object obj, int mode) {
        this.mode = mode;
        this.owner = obj;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        switch (this.mode) {
            case 0:
                // Any failure here, such as an item that is not a String or an owner that is not a
                // KeyCodeSpinner, is swallowed and leaves keyCode unchanged.
                try {
                    String str = (String) adapterView.getItemAtPosition(position);
                    KeyCodeSpinner keyCodeSpinner = (KeyCodeSpinner) this.owner;
                    // The item is a key name without its prefix: "ENTER" becomes "KEYCODE_ENTER",
                    // which KeyEvent maps to KEYCODE_ENTER (66).
                    keyCodeSpinner.keyCode = KeyEvent.keyCodeFromString("KEYCODE_" + str);
                    return;
                } catch (Exception ignored) {
                    return;
                }
            default:
                // An invalid position is ignored. In every other mode the owner must be a ListPopup.
                if (position == AdapterView.INVALID_POSITION) {
                    return;
                }
                PopupListView listView = ((ListPopup) this.owner).dropDownList;
                if (listView != null) {
                    listView.setListSelectionHidden(false);
                    return;
                }
                return;
        }
    }

    /**
     * Clearing the selection changes nothing.
     */
    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }

    private final void ignoreDeselection(AdapterView adapterView) {
    }

    private final void ignoreSelection(AdapterView adapterView) {
    }
}
