/*
 * Appends folder then suffix to the given builder, keeping its earlier content: folder "/g" and
 * suffix "/www" give "/g/www".
 */
package paths

import cyou.joiplay.commons.models.Game

object PathUtils {
    /** The game's folder followed by the suffix, built in the given builder. */
    fun buildPath(game: Game, builder: StringBuilder, suffix: String): String =
        builder.append(game.folder).append(suffix).toString()
}
