/*
 * Rebuilds the Game from the launch intent's id, folder and type extras, then loads its index page
 * in a JavaScript-enabled WebView that exposes NwjsApi to the page.
 */
package cyou.joiplay.joiplay.html

import android.annotation.SuppressLint
import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import cyou.joiplay.commons.models.Game
import options.Options
import java.io.File

/** The HTML game player: hosts the game's page in a WebView with NwjsApi as its "nwjs" bridge. */
class NwjsActivity : Activity() {

    lateinit var game: Game
    lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras become empty strings, not null.
        game = Game(
            intent.getStringExtra("id") ?: "",
            intent.getStringExtra("folder") ?: "",
            intent.getStringExtra("type") ?: ""
        )

        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.allowFileAccess = true
        webView.addJavascriptInterface(NwjsApi(this, File(game.folder), game, Options()), "nwjs")
        setContentView(webView)

        // The www/index.html layout is tried first; otherwise index.html in the folder itself is
        // loaded, even if absent.
        val index = File(game.folder, "www/index.html").takeIf { it.exists() } ?: File(game.folder, "index.html")
        // A file URI, which needs the allowFileAccess set above.
        webView.loadUrl(Uri.fromFile(index).toString())
    }
}
