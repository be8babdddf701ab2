/*
 * Starts a game by its type string: HTML-based types open NwjsActivity in this app, while RGSS and
 * Ren'Py types send an action intent for another app. The game travels as id, folder and type
 * extras, which NwjsActivity reads back.
 */
package cyou.joiplay.joiplay.utilities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.R
import java.io.File

object GameLauncher {
    /**
     * Lower case, matched against lowercased file names, so "Game.RGSSAD" also counts.
     */
    private val rgssaNames = setOf("game.rgssad", "game.rgss2a", "game.rgss3a")

    /** Starts the engine of the game's type; the RGSS and Ren'Py engines are separate apps. */
    fun launchWithFlags(context: Context, game: Game, bundle: Bundle, flags: Int) {
        val intent = when (game.type) {
            "rpgmmv", "rpgmmz", "html" -> Intent().setClassName(context, "cyou.joiplay.joiplay.html.NwjsActivity")
            "rpgmxp", "rpgmvx", "rpgmvxace", "renpy" ->
                Intent("cyou.joiplay.joiplay.action.RUN_" + game.type.uppercase())
            else -> throw IllegalArgumentException("Unknown game type: ${game.type}")
        }
        intent.putExtras(bundle)
        // Put after the bundle, so these three keys override the same keys in it.
        intent.putExtra("id", game.id).putExtra("folder", game.folder).putExtra("type", game.type)
        intent.addFlags(flags)
        Logger.info("Launcher : Starting ${game.id} (${game.type}).")
        context.startActivity(intent)
    }

    fun launchWithScript(context: Context, game: Game, bundle: Bundle, flags: Int) =
        launchWithFlags(context, game, bundle, flags)

    fun showUnknownType(context: Context, type: String) {
        Toast.makeText(context, context.getString(R.string.unknown_game_type, type), Toast.LENGTH_SHORT).show()
    }

    fun showGameInfo(context: Context, game: Game) {
        AlertDialog.Builder(context)
            .setTitle(R.string.menu_info)
            .setMessage(context.getString(R.string.game_info, game.id, game.type, game.folder))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    fun findRgssaFile(folder: File): File? =
        folder.listFiles()?.firstOrNull { it.isFile && it.name.lowercase() in rgssaNames }
}
