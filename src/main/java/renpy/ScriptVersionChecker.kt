/*
 * Guesses a Ren'Py game's major version from its files.
 */
package renpy

import java.io.File

object ScriptVersionChecker {
    private val versionLine = Regex("""^\s*version\s*=\s*['"](\d+)""", RegexOption.MULTILINE)

    /** Whether the game's Ren'Py is older than 8 (Python 2). */
    fun isLegacyVersion(folder: String): Boolean {
        val vcVersion = File(folder, "renpy/vc_version.py")
        if (vcVersion.isFile) {
            // Only the leading digits of the first version line count: version = '7.4.11' gives 7,
            // so legacy.
            versionLine.find(vcVersion.readText())?.let { return it.groupValues[1].toInt() < 8 }
        }
        // Without a version line, a Python 2.7 library folder marks it legacy.
        return File(folder, "lib/python2.7").isDirectory || File(folder, "lib/pythonlib2.7").isDirectory
    }
}
