/*
 * Picks one of two bundled xun scripts by the game's script version, copies it into the game as
 * game/xun.rpy, then launches with an empty bundle.
 */
package cyou.joiplay.joiplay.adapters

import android.os.Bundle
import android.view.View
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.utilities.GameLauncher
import paths.PathUtils
import renpy.ScriptVersionChecker
import streams.StreamUtils
import java.io.File
import java.io.FileOutputStream

internal fun showMenuXunScript(item: Game, view: View) {
    val bundle = Bundle()
    
    // Games whose script_version.txt has a major version below 8 get xun1.rpy
    val isLegacy = File("${item.folder}/game/script_version.txt").let { f ->
        if (f.exists()) {
            try {
                // Elvis binds tighter than <, so a non-numeric first field counts as 8 (not
                // legacy); e.g. "(7, 4, 1)" becomes [7, null, null], and 7 < 8 is legacy.
                f.readText().trim().replace("(", "").replace(")", "").split(",").map { it.toIntOrNull() }.let { it[0] ?: 8 < 8 }
            } catch (e: Exception) {
                // A missing file or a read failure defers to ScriptVersionChecker.
                ScriptVersionChecker.isLegacyVersion(item.folder)
            }
        }
        else ScriptVersionChecker.isLegacyVersion(item.folder)
    }
    
    val path = if (isLegacy) "renpy/xun1.rpy" else "renpy/xun2.rpy"
    val inputStream = view.context.assets.open(path)
    val outputStream = FileOutputStream(File(PathUtils.buildPath(item, StringBuilder(), "/game/xun.rpy")))
    StreamUtils.copy(inputStream, outputStream, bufferSize = DEFAULT_BUFFER_SIZE)
    GameLauncher.launchWithFlags(view.context, item, bundle, 16777216)
}
