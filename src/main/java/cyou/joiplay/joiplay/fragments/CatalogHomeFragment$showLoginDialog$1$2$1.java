package cyou.joiplay.joiplay.fragments;

import com.afollestad.materialdialogs.MaterialDialog;

import cyou.joiplay.joiplay.models.CatalogAPI;
import kotlin.Unit;

/**
 * The login dialog's end: the loaded user is signed in and the dialog closes.
 */
public final class CatalogHomeFragment$showLoginDialog$1$2$1 {
    public static Unit onUserLoaded(MaterialDialog dialog, CatalogHomeFragment fragment, CatalogAPI.User user) {
        fragment.user = user;
        dialog.dismiss();
        return Unit.INSTANCE;
    }
}
