/*
 * Shows an adapter's items in a PopupWindow below an anchor view, wrapping them in a fresh
 * PopupListView on each show. The list's item selection goes to a SpinnerSelectionListener built
 * from this popup. dropDownList follows the open list, so callers can reach it while the popup is
 * up.
 */
package widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import cyou.joiplay.joipad.view.SpinnerSelectionListener;

/**
 * A list that pops up over an anchor view; dropDownList is the shown list, null while closed.
 */
public class ListPopup {
    public PopupListView dropDownList;

    private final Context context;
    private final ListAdapter adapter;
    private PopupWindow window;

    public ListPopup(Context context, ListAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    public void show(View anchor) {
        // Closing any earlier window first keeps at most one open popup per instance.
        dismiss();
        PopupListView list = new PopupListView(context);
        list.setAdapter(adapter);
        list.setOnItemSelectedListener(new SpinnerSelectionListener(this, 1));
        list.setListSelectionHidden(true);
        dropDownList = list;
        // An anchor that has not been laid out yet reports width 0, so the popup then wraps its
        // content.
        window = new PopupWindow(list, anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clears the field also when the window closes without a call to this class's dismiss.
        window.setOnDismissListener(() -> dropDownList = null);
        window.showAsDropDown(anchor);
    }

    public void dismiss() {
        if (window != null) {
            window.dismiss();
            window = null;
        }
        dropDownList = null;
    }
}
