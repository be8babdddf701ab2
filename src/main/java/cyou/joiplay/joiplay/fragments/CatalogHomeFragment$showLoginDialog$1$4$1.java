package cyou.joiplay.joiplay.fragments;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import kotlin.Unit;

/**
 * The login dialog's layout switch: the first layout is hidden and the second shown.
 */
public final class CatalogHomeFragment$showLoginDialog$1$4$1 {
    public static Unit swapLayouts(ConstraintLayout hide, ConstraintLayout show, CatalogHomeFragment fragment) {
        hide.setVisibility(View.GONE);
        show.setVisibility(View.VISIBLE);
        return Unit.INSTANCE;
    }
}
