/*
 * Static callbacks for the catalog fragment's login dialog, each returning Kotlin's Unit so Kotlin
 * lambdas can return their result.
 */
package cyou.joiplay.joiplay.fragments;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;

import cyou.joiplay.joiplay.models.CatalogAPI;
import kotlin.Unit;

/**
 * The catalog's home screen; it keeps the user signed in through its login dialog.
 */
public class CatalogHomeFragment extends Fragment {
    /**
     * Null until onUserLoaded stores a user.
     */
    public CatalogAPI.User user;

    /** The login dialog's end: the loaded user is signed in and the dialog closes. */
    public static Unit onUserLoaded(MaterialDialog dialog, CatalogHomeFragment fragment, CatalogAPI.User user) {
        fragment.user = user;
        dialog.dismiss();
        return Unit.INSTANCE;
    }

    /** The login dialog's layout switch: the first layout is hidden and the second shown. */
    public static Unit swapLayouts(ConstraintLayout hide, ConstraintLayout show, CatalogHomeFragment fragment) {
        // GONE also frees the hidden layout's space, unlike INVISIBLE.
        hide.setVisibility(View.GONE);
        show.setVisibility(View.VISIBLE);
        return Unit.INSTANCE;
    }
}
