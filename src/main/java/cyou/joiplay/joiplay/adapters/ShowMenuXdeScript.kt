/*
 * Copies the bundled renpy/xde.rpy asset to game/xde.rpy inside the game's folder, then launches
 * the game with an empty bundle.
 */
package cyou.joiplay.joiplay.adapters

import android.os.Bundle
import android.view.View
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.utilities.GameLauncher
import paths.PathUtils
import streams.StreamUtils
import java.io.File
import java.io.FileOutputStream

internal fun showMenuXdeScript(item: Game, view: View) {
    val bundle = Bundle()
    val inputStream = view.context.assets.open("renpy/xde.rpy")
    // FileOutputStream truncates any existing xde.rpy, and the copy completes before the launch
    // below.
    val outputStream = FileOutputStream(File(PathUtils.buildPath(item, StringBuilder(), "/game/xde.rpy")))
    StreamUtils.copy(inputStream, outputStream, bufferSize = DEFAULT_BUFFER_SIZE)
    GameLauncher.launchWithFlags(view.context, item, bundle, 16777216)
}
