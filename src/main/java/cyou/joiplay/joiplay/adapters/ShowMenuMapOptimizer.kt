/*
 * Launches the game with mapoptimizer.rb as its customScript bundle entry; if the launch throws,
 * the failure is logged and the unknown-type notice for item.type is shown.
 */
package cyou.joiplay.joiplay.adapters

import android.os.Bundle
import android.view.View
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.utilities.GameLauncher
import cyou.joiplay.joiplay.utilities.Logger

internal fun showMenuMapOptimizer(view: View, item: Game) {
    val bundle = Bundle()
    bundle.putString("customScript", "mapoptimizer.rb")
    try {
        GameLauncher.launchWithScript(view.context, item, bundle, 8)
    } catch (e: Exception) {
        Logger.info("Launcher : Unknown game type.")
        GameLauncher.showUnknownType(view.context, item.type)
    }
}
