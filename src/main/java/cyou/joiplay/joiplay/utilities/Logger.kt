/*
 * Logs under the "Launcher" tag and decides from a game's files whether it needs decryption.
 */
package cyou.joiplay.joiplay.utilities

import android.util.Log
import org.json.JSONObject
import java.io.File

object Logger {
    private const val TAG = "Launcher"

    fun info(msg: String) {
        Log.i(TAG, msg)
    }

    fun log(msg: String) {
        Log.d(TAG, msg)
    }

    /**
     * RGSS types need it when an archive is present; MV and MZ when their System.json, tried in
     * data/ then www/data/, flags encrypted images or audio. Unreadable JSON is logged and gives
     * false.
     */
    fun needsDecryption(folder: String, type: String): Boolean = when (type) {
        "rpgmxp", "rpgmvx", "rpgmvxace" -> GameLauncher.findRgssaFile(File(folder)) != null
        "rpgmmv", "rpgmmz" -> listOf("data/System.json", "www/data/System.json").map { File(folder, it) }
            .firstOrNull { it.isFile }?.let { file ->
                try {
                    val system = JSONObject(file.readText())
                    system.optBoolean("hasEncryptedImages") || system.optBoolean("hasEncryptedAudio")
                } catch (e: Exception) {
                    log("needsDecryption : ${e.message}")
                    false
                }
            } ?: false
        else -> false
    }
}
