package cyou.joiplay.joiplay.models

/**
 * The catalog's API types used by the app; the catalog's sign-in server is not rebuilt here.
 */
class CatalogAPI {
    /** The signed-in catalog user. */
    class User(var name: String)
}
