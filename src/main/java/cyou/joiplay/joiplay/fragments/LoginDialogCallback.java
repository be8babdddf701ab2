/*
 * Function0 whose invoke runs one of two CatalogHomeFragment calls, chosen by the mode each
 * constructor fixes. Mode 0 passes a dialog, the fragment and a user to onUserLoaded, and mode 1
 * passes two layouts and the fragment to swapLayouts. host and payload are stored loosely typed
 * and cast back in invoke, and the casts match because each constructor sets the mode together
 * with those types.
 */
package cyou.joiplay.joiplay.fragments;

import android.view.KeyEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import cyou.joiplay.joiplay.models.CatalogAPI;
import kotlin.jvm.functions.Function0;

public final class LoginDialogCallback implements Function0<Object> {
    public final int mode;

    public final KeyEvent.Callback host;

    public final Object payload;

    public final CatalogHomeFragment fragment;

    public LoginDialogCallback(ConstraintLayout constraintLayout, ConstraintLayout constraintLayout2, CatalogHomeFragment catalogHomeFragment) {
        this.mode = 1;
        this.host = constraintLayout;
        this.payload = constraintLayout2;
        this.fragment = catalogHomeFragment;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                return CatalogHomeFragment.onUserLoaded((MaterialDialog) this.host, this.fragment, (CatalogAPI.User) this.payload);
            default:
                return CatalogHomeFragment.swapLayouts((ConstraintLayout) this.host, (ConstraintLayout) this.payload, this.fragment);
        }
    }

    public LoginDialogCallback(MaterialDialog materialDialog, CatalogHomeFragment catalogHomeFragment, CatalogAPI.User user) {
        this.mode = 0;
        this.host = materialDialog;
        this.fragment = catalogHomeFragment;
        this.payload = user;
    }
}
