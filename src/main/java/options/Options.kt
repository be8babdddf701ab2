/*
 * Plain mutable flags; a new instance has only downscaleBitmaps on.
 */
package options

/** The player's option flags that NwjsApi reports to a game. */
class Options {
    var transpile: Boolean = false
    var webGL: Boolean = false
    var downscaleBitmaps: Boolean = true
}
