/*
 * A ListView that can swap its selector for a transparent one and later restore the saved
 * selector, hiding the highlight while the selection itself stays unchanged.
 */
package widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ListView;

/**
 * The list inside a ListPopup; while its selection is hidden it draws a clear selector instead of the highlight.
 */
public class PopupListView extends ListView {
    private boolean listSelectionHidden;
    private Drawable shownSelector;

    public PopupListView(Context context) {
        super(context);
    }

    public void setListSelectionHidden(boolean hidden) {
        // Returning when nothing changes stops a second hide from saving the transparent drawable
        // over the real selector.
        if (hidden == listSelectionHidden) {
            return;
        }
        listSelectionHidden = hidden;
        if (hidden) {
            shownSelector = getSelector();
            setSelector(new ColorDrawable(Color.TRANSPARENT));
        } else {
            setSelector(shownSelector);
        }
        // Redraws so the selector swap shows right away.
        invalidate();
    }

    public boolean isListSelectionHidden() {
        return listSelectionHidden;
    }
}
