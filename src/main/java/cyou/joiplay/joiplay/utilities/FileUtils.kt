/*
 * Tells whether a path is app-specific storage from its text alone.
 */
package cyou.joiplay.joiplay.utilities

import java.io.File

object FileUtils {
    /** Whether [path] lies in app-specific storage (Android/data, Android/obb or an app's internal data dir). */
    @JvmStatic
    fun isRestricted(path: String): Boolean {
        // The appended slash lets a path ending in Android/obb match, e.g. "/sdcard/Android/obb".
        val p = File(path).absolutePath + "/"
        return Regex("/Android/(data|obb)/").containsMatchIn(p) ||
                p.startsWith("/data/data/") || p.startsWith("/data/user/")
    }
}
