/*
 * Robolectric tests of the game list. Each test creates game folders under external storage,
 * builds SplashActivity, opens a row's popup menu and checks its entries, the started intents,
 * written files, dialogs and toasts. A game's type comes from marker files inside its folder, and
 * the menu offered follows that type.
 */
package cyou.joiplay.joiplay.activities

import android.content.Intent
import android.os.Environment
import android.view.Menu
import android.widget.ListView
import android.widget.TextView
import cyou.joiplay.joiplay.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val games get() = File(Environment.getExternalStorageDirectory(), "JoiPlay/games")
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Creates the game folder and each file along with its parents, and returns the folder for
     * later path checks.
     */
    private fun game(id: String, vararg files: Pair<String, String>) = File(games, id).also { dir ->
        dir.mkdirs()
        files.forEach { (path, text) -> File(dir, path).apply { parentFile!!.mkdirs() }.writeText(text) }
    }

    /**
     * Builds a fresh activity on every call, so each menu and tap sees the folders as they are at
     * that moment.
     */
    private fun list(): ListView = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        .findViewById<ListView>(R.id.games_list)!!

    private fun menu(position: Int = 0): Menu {
        val list = list()
        // Clicks with a row view from the adapter so the listener gets the arguments of a real
        // tap; the menu is then read from the latest popup.
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        return ShadowPopupMenu.getLatestPopupMenu().menu
    }

    private fun titles(menu: Menu) = (0 until menu.size()).map { menu.getItem(it).title.toString() }

    /**
     * Returns the next started intent, or null when the item started nothing.
     */
    private fun tap(item: Int, position: Int = 0): Intent? {
        menu(position).performIdentifierAction(item, 0)
        return shadowOf(app).nextStartedActivity
    }

    private fun asset(path: String) = app.assets.open(path).reader().readText()

    @Test
    fun listsGamesWithTheirMenusAndPlaysHtml() {
        // Marker files set the type: Data/Map001.rxdata gives rpgmxp, renpy/main.py gives renpy,
        // and www/index.html gives html. A folder with none of them is unknown.
        game("a", "Data/Map001.rxdata" to "")
        game("b", "renpy/main.py" to "")
        val html = game("c", "www/index.html" to "")
        game("d", "readme.txt" to "")
        val list = list()
        // Reads each row as id:type from its two text lines.
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }.map {
            it.findViewById<TextView>(android.R.id.text1)!!.text.toString() + ":" +
                it.findViewById<TextView>(android.R.id.text2)!!.text
        }
        assertEquals(listOf("a:rpgmxp", "b:renpy", "c:html", "d:unknown"), rows)
        // The menu follows the type, and the unknown game offers only Info.
        assertEquals(listOf("Info", "Play", "Map optimizer", "RV script"), titles(menu(0)))
        assertEquals(listOf("Info", "Play", "Xde script", "Xun script"), titles(menu(1)))
        assertEquals(listOf("Info"), titles(menu(3)))
        // Play on the html game starts NwjsActivity, passing the game's id, absolute folder and
        // type as string extras.
        val play = tap(R.string.menu_play, 2)!!
        assertEquals("cyou.joiplay.joiplay.html.NwjsActivity", play.component!!.className)
        assertEquals(listOf("c", html.absolutePath, "html"), listOf("id", "folder", "type").map { play.getStringExtra(it) })
    }

    @Test
    fun rgssScriptsStartTheEngineWithTheirScript() {
        val dir = game("vx", "Data/Scripts.rvdata2" to "")
        // Both script items send the same RUN_RPGMVXACE action and differ only in the customScript
        // name; the flags must include bit 8.
        for ((item, script) in listOf(R.string.menu_map_optimizer to "mapoptimizer.rb", R.string.menu_rv_script to "rv.rb")) {
            val intent = tap(item)!!
            assertEquals("cyou.joiplay.joiplay.action.RUN_RPGMVXACE", intent.action)
            assertEquals(script, intent.getStringExtra("customScript"))
            assertEquals(dir.absolutePath, intent.getStringExtra("folder"))
            assertEquals(8, intent.flags and 8)
        }
    }

    @Test
    fun renpyScriptsAreWrittenIntoTheGameAndStartTheEngine() {
        val dir = game("rp", "renpy/vc_version.py" to "version = '7.4.11.2266'\n", "game/script.rpy" to "")
        // Xde copies the bundled renpy/xde.rpy asset into the game's game folder, then starts the
        // engine with bit 16777216 set in its flags.
        val xde = tap(R.string.menu_xde_script)!!
        assertEquals(asset("renpy/xde.rpy"), File(dir, "game/xde.rpy").readText())
        assertEquals("cyou.joiplay.joiplay.action.RUN_RENPY", xde.action)
        assertEquals(16777216, xde.flags and 16777216)

        val scriptVersion = File(dir, "game/script_version.txt")
        val vcVersion = File(dir, "renpy/vc_version.py")
        // Each call changes the version files, taps Xun and compares game/xun.rpy with the
        // expected asset. The first argument is also the failure message.
        fun xun(expected: String, setup: () -> Unit) {
            setup()
            val intent = tap(R.string.menu_xun_script)!!
            assertEquals(expected, asset(expected), File(dir, "game/xun.rpy").readText())
            assertEquals(16777216, intent.flags and 16777216)
        }
        // Order matters, since each step starts from the files the last one left.
        // script_version.txt is checked first, then renpy/vc_version.py, then a lib/python2.7
        // folder. As these cases expect, major version 8 picks xun2 and 7 picks xun1.
        xun("renpy/xun2.rpy") { scriptVersion.writeText("(8, 1, 3)") }
        xun("renpy/xun1.rpy") { scriptVersion.writeText("(7, 4, 11)") }
        xun("renpy/xun1.rpy") { scriptVersion.delete() }
        xun("renpy/xun2.rpy") { vcVersion.writeText("version = '8.0.3.22090809'\n") }
        xun("renpy/xun1.rpy") { vcVersion.delete(); File(dir, "lib/python2.7").mkdirs() }
    }

    @Test
    fun withoutAnEngineAppMapOptimizerShowsTheUnknownType() {
        // Game.rgssad alone marks an rpgmxp game, as the toast text shows.
        game("xp", "Game.rgssad" to "")
        // With activity checks on, starting an intent that no installed activity handles fails,
        // and the app is expected to show a toast instead.
        shadowOf(app).checkActivities(true)
        tap(R.string.menu_map_optimizer)
        assertEquals("Unknown game type: rpgmxp", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun infoShowsTheGameInADialog() {
        val dir = game("odd", "notes.txt" to "")
        tap(R.string.menu_info)
        val message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        // The dialog text has three lines: id, type and absolute folder.
        assertEquals("Id: odd\nType: unknown\nFolder: ${dir.absolutePath}", message)
    }

    @Test
    fun encryptedGamesShowADisabledLine() {
        // An RGSS3A archive adds a disabled first item naming the archive. A www game whose
        // System.json flags encrypted audio gets a plain Needs decryption line, and a false image
        // flag adds none.
        game("a", "game.RGSS3A" to "", "Data/Scripts.rvdata2" to "")
        game("b", "www/js/rpg_core.js" to "", "www/data/System.json" to """{"hasEncryptedAudio":true}""")
        game("c", "js/rmmz_core.js" to "", "data/System.json" to """{"hasEncryptedImages":false}""")
        val rgss = menu(0)
        assertEquals("Needs decryption (game.RGSS3A)", rgss.getItem(0).title.toString())
        assertFalse(rgss.getItem(0).isEnabled)
        assertEquals(listOf("Needs decryption", "Info", "Play"), titles(menu(1)))
        assertEquals(listOf("Info", "Play"), titles(menu(2)))
    }
}
