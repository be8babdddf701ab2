/*
 * Hands the game and the view's context to GameLauncher.showGameInfo; nothing else happens here.
 */
package cyou.joiplay.joiplay.adapters

import android.view.View
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.utilities.GameLauncher

internal fun showMenuGameInfo(item: Game, view: View) {
    GameLauncher.showGameInfo(view.context, item)
}
