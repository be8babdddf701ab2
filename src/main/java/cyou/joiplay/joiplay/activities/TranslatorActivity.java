/*
 * Activity that only shows translator_activity_layout on top of what BaseActivity.onCreate sets
 * up.
 */
package cyou.joiplay.joiplay.activities;

import android.os.Bundle;

import cyou.joiplay.joiplay.R;
import system.BaseActivity;

public class TranslatorActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.translator_activity_layout);
    }
}
