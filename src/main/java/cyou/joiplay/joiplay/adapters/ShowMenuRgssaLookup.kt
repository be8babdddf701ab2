/*
 * Stores GameLauncher's RGSSA search result for the game's folder in the caller's holder,
 * overwriting it; the result may be null.
 */
package cyou.joiplay.joiplay.adapters

import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.utilities.GameLauncher
import java.io.File
import kotlin.jvm.internal.Ref

internal fun showMenuRgssaLookup(rgssaFile: Ref.ObjectRef<File?>, item: Game) {
    rgssaFile.element = GameLauncher.findRgssaFile(File(item.folder))
}
