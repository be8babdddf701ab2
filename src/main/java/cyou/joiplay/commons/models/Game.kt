/*
 * One game's id, folder path and engine type string, all reassignable.
 */
package cyou.joiplay.commons.models

class Game(var id: String, var folder: String, var type: String)
