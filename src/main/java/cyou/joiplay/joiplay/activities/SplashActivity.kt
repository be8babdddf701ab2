/*
 * Lists the folders of JoiPlay/games on external storage as games, sorted by name and typed by
 * their files, and shows them through GamesAdapter.
 */
package cyou.joiplay.joiplay.activities

import android.os.Bundle
import android.os.Environment
import android.widget.ListView
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.adapters.GamesAdapter
import system.BaseActivity
import java.io.File

/** The game list: one row per folder in the games folder; tapping a row opens the game's menu. */
class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.games_activity_layout)
        val gamesDir = File("${Environment.getExternalStorageDirectory().absolutePath}/JoiPlay/games")
        // A missing or unreadable games folder gives null from listFiles and so an empty list.
        val games = gamesDir.listFiles()?.filter { it.isDirectory }?.sortedBy { it.name }
            ?.map { Game(it.name, it.absolutePath, gameType(it)) } ?: emptyList()
        val adapter = GamesAdapter(this, games)
        val list = findViewById<ListView>(R.id.games_list)!!
        list.adapter = adapter
        // games is the same list the adapter shows, so position indexes it directly.
        list.setOnItemClickListener { _, view, position, _ -> adapter.showMenu(view, games[position]) }
    }

    /** The game's type from the files it holds, first match. */
    private fun gameType(dir: File): String {
        fun has(path: String) = File(dir, path).exists()
        // A missing Data folder lists as null and counts as no match.
        fun data(ext: String) = File(dir, "Data").listFiles()?.any { it.name.endsWith(ext) } == true
        // Order matters: a folder holding both Game.rgssad and www/js/rpg_core.js is "rpgmxp".
        return when {
            has("Game.rgssad") || data(".rxdata") -> "rpgmxp"
            has("Game.rgss2a") || data(".rvdata") -> "rpgmvx"
            has("Game.rgss3a") || data(".rvdata2") -> "rpgmvxace"
            has("www/js/rpg_core.js") -> "rpgmmv"
            has("js/rmmz_core.js") -> "rpgmmz"
            File(dir, "renpy").isDirectory -> "renpy"
            has("index.html") || has("www/index.html") -> "html"
            else -> "unknown"
        }
    }
}
