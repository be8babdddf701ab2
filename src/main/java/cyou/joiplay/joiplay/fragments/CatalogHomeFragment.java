package cyou.joiplay.joiplay.fragments;

import androidx.fragment.app.Fragment;

import cyou.joiplay.joiplay.models.CatalogAPI;

/**
 * The catalog's home screen; it keeps the user signed in through its login dialog.
 */
public class CatalogHomeFragment extends Fragment {
    public CatalogAPI.User user;
}
