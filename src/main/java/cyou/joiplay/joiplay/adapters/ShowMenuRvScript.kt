/*
 * Starts the game with rv.rb set as the customScript bundle entry; any launch exception is logged
 * and turned into the unknown-type notice for item.type.
 */
package cyou.joiplay.joiplay.adapters

import android.os.Bundle
import android.view.View
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.utilities.GameLauncher
import cyou.joiplay.joiplay.utilities.Logger

internal fun showMenuRvScript(item: Game, view: View) {
    val bundle = Bundle()
    bundle.putString("customScript", "rv.rb")
    try {
        GameLauncher.launchWithScript(view.context, item, bundle, 8)
    } catch (e: Exception) {
        Logger.info("Launcher : Unknown game type.")
        GameLauncher.showUnknownType(view.context, item.type)
    }
}
