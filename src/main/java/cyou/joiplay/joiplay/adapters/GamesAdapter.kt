/*
 * Adapts the game list to two-line rows and builds each game's popup menu. showMenu fills two
 * holders, then offers an info item, a play item for known types and extra tools by engine; play
 * goes through GameLauncher and falls back to a toast.
 */
package cyou.joiplay.joiplay.adapters

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.PopupMenu
import android.widget.TextView
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.utilities.GameLauncher
import cyou.joiplay.joiplay.utilities.Logger
import java.io.File
import kotlin.jvm.internal.Ref

/** Rows of the game list (id and type), and each game's menu. */
class GamesAdapter(private val context: Context, private val games: List<Game>) : BaseAdapter() {

    override fun getCount() = games.size

    override fun getItem(position: Int) = games[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Recycled rows are reused, and both texts are set every time.
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(android.R.layout.simple_list_item_2, parent, false)
        view.findViewById<TextView>(android.R.id.text1)!!.text = games[position].id
        view.findViewById<TextView>(android.R.id.text2)!!.text = games[position].type
        return view
    }

    /** Opens the game's menu; each item's id is its title's string id. */
    fun showMenu(view: View, item: Game) {
        // Plain holders passed to the two calls below; the values they hold afterward decide
        // whether the disabled note is shown.
        val decrypt = Ref.BooleanRef()
        val rgssaFile = Ref.ObjectRef<File?>()
        showMenuDecryptCheck(decrypt, item)
        showMenuRgssaLookup(rgssaFile, item)

        val popup = PopupMenu(context, view)
        val menu = popup.menu
        fun add(title: Int, action: () -> Unit) {
            // Using menu.size() as the order keeps items in the order they are added.
            menu.add(0, title, menu.size(), title).setOnMenuItemClickListener { action(); true }
        }
        if (decrypt.element) {
            // Example: a found Game.rgss3a appends " (Game.rgss3a)" to the note.
            val name = rgssaFile.element?.let { " (${it.name})" } ?: ""
            // Disabled so it shows as information only; it is added before any other item.
            menu.add(0, R.string.needs_decryption, 0, context.getString(R.string.needs_decryption) + name)
                .isEnabled = false
        }
        add(R.string.menu_info) { showMenuGameInfo(item, view) }
        // "unknown" games get no play item, so the launcher's own unknown-type exception is not
        // expected here.
        if (item.type != "unknown") {
            add(R.string.menu_play) {
                try {
                    // Any exception, including one from starting an absent engine activity, ends
                    // in the unknown-type toast.
                    GameLauncher.launchWithFlags(view.context, item, Bundle(), 0)
                } catch (e: Exception) {
                    Logger.info("Launcher : Unknown game type.")
                    GameLauncher.showUnknownType(view.context, item.type)
                }
            }
        }
        when (item.type) {
            "rpgmxp", "rpgmvx", "rpgmvxace" -> {
                add(R.string.menu_map_optimizer) { showMenuMapOptimizer(view, item) }
                add(R.string.menu_rv_script) { showMenuRvScript(item, view) }
            }
            "renpy" -> {
                add(R.string.menu_xde_script) { showMenuXdeScript(item, view) }
                add(R.string.menu_xun_script) { showMenuXunScript(item, view) }
            }
        }
        popup.show()
    }
}
