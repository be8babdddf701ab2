/*
 * Application that points gameDataDir at a "games" folder in internal storage when the process
 * starts, and shares one OkHttpClient.
 */
package cyou.joiplay.joiplay

import android.app.Application
import okhttp3.OkHttpClient
import java.io.File

class JoiPlay : Application() {

    override fun onCreate() {
        super.onCreate()
        gameDataDir = File(filesDir, "games")
    }

    companion object {
        /** Where each game's own data is kept, under its id. */
        @JvmStatic
        var gameDataDir: File? = null

        @JvmStatic
        val httpClient: OkHttpClient = OkHttpClient()
    }
}
