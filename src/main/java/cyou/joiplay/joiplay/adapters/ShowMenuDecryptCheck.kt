/*
 * Writes Logger.needsDecryption for the game's folder and type into the caller-owned boolean
 * holder, replacing its previous value.
 */
package cyou.joiplay.joiplay.adapters

import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.utilities.Logger
import kotlin.jvm.internal.Ref

internal fun showMenuDecryptCheck(decrypt: Ref.BooleanRef, item: Game) {
    decrypt.element = Logger.needsDecryption(item.folder, item.type)
}
