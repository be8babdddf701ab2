/*
 * Exposes file, module lookup, decryption, YAML, HTTP, clipboard, display and shader helpers to
 * JavaScript running in a WebView through @JavascriptInterface methods. Most paths from scripts
 * pass through toRelativePath and resolveSegments. They are then probed against gameDir, a variant
 * with "/www/" collapsed, externalDir and dataDir, in an order that differs per method. Writes go
 * to gameDir or to externalDir, depending on useGameDir, which init fixes once. Bytes cross the
 * bridge as JSON text produced by encodeBuffer and read back by decodeBuffer and isBufferJson.
 * Script sources are looked up in bundled assets first through findModuleSource, then on disk by
 * getScriptFile.
 */
package cyou.joiplay.joiplay.html

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import android.view.WindowManager
import android.webkit.JavascriptInterface
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.utilities.FileUtils
import cyou.joiplay.joiplay.utilities.Logger
import cyou.joiplay.joiplay.utilities.SaveFileDateFormat
import options.Options
import net.lingala.zip4j.ZipFile
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedWriter
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.util.Date
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * One instance serves one game. activity supplies assets, system services and dialogs. gameDir is
 * the root that script paths are resolved against. game supplies id, folder and type. options may
 * be null, in which case each feature flag falls back to its own default.
 */
class NwjsApi(val activity: Activity, val gameDir: File, val game: Game, val options: Options?) {

    /**
     * When true, writes go under gameDir; when false, they go under externalDir, and several reads
     * also consult dataDir.
     */
    var useGameDir: Boolean = true
    /**
     * Per-game folder under gameDataDir named by game.id; it is a read fallback and a second save
     * location.
     */
    val dataDir: File
    /**
     * Per-game folder under the external storage root, keyed by game.id.
     */
    val externalDir: File

    /**
     * Maps full shader source to its transpiled text; entries are added by transpileToGLSL3 and
     * never removed.
     */
    val shaderCache = LinkedHashMap<String, String>()

    init {
        val preferredFormats = mapOf("yaml" to "PLUTO", "PLUTO" to "yaml", "json" to "KEL", "KEL" to "json")

        val saveDir =  File(gameDir.absolutePath + File.separator + "save")

        // FileUtils.isRestricted or API level 30 (R) and above gives true. Any exception from the
        // check gives false, which sends writes to externalDir.
        useGameDir = try {
            FileUtils.isRestricted(gameDir.absolutePath)  or (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        } catch (e: Exception) {
            false
        }

        // gameDataDir must already be set when this object is built; otherwise the !! throws here.
        dataDir = File(JoiPlay.gameDataDir!!.absolutePath + File.separator + game.id)

        externalDir = File("${Environment.getExternalStorageDirectory().absolutePath}/JoiPlay/games/${game.id}")
    }

    companion object {
        /**
         * Builds the JSON text used to carry bytes across the bridge, of the form type "Buffer"
         * plus a data array. Each byte is stored as its unsigned value, so byte -1 becomes 255.
         * decodeBuffer and isBufferJson read this form back.
         */
        @JvmStatic
        fun encodeBuffer(buffer: ByteArray): String {
            val jsonObject = org.json.JSONObject()
            jsonObject.put("type", "Buffer")

            val jsonArray = org.json.JSONArray()
            for (byte in buffer) {
                jsonArray.put(byte.toUByte())
            }
            jsonObject.put("data", jsonArray)

            return jsonObject.toString()
        }

        /**
         * Reverses encodeBuffer. It reads each element with getInt and narrows it with toByte, so
         * 255 becomes -1 and 256 wraps to 0. Input that is not JSON, or has no data array, throws
         * a JSONException; the type field is not checked.
         */
        @JvmStatic
        fun decodeBuffer(str: String): ByteArray {
            val jsonObject = org.json.JSONObject(str)

            val jsonArray = jsonObject.getJSONArray("data")

            val buffer = mutableListOf<Byte>()
            for (i in 0 until jsonArray.length()) {
                buffer.add(jsonArray.getInt(i).toByte())
            }

            return buffer.toTypedArray().toByteArray()
        }

        /**
         * True only for a JSON object whose type is "buffer" in any letter case. Plain text, YAML
         * or malformed JSON make the parse throw and yield false, which lets writeFileSync and the
         * YAML loaders accept either form.
         */
        @JvmStatic
        fun isBufferJson(str: String): Boolean {
            try {
                val jsonObject = org.json.JSONObject(str)
                return jsonObject.has("type") && jsonObject.getString("type").lowercase() == "buffer"
            } catch (e: Exception) {
                return false
            }
        }

        /**
         * A directory counts as a package when it holds package.json. A plain file is rejected
         * first, and a missing path yields false because nothing can exist under it.
         */
        @JvmStatic
        fun isPackageDir(dir: File): Boolean {
            if (dir.isFile) return false
            return File(dir.absolutePath + "/package.json").exists()
        }

        /**
         * Drops the last '/' segment: "a/b/c.js" gives "a/b", and a string with no slash, such as
         * "c.js", gives "". Backslashes are not separators here, unlike in resolveSegments.
         */
        @JvmStatic
        fun dirname(str: String): String {
            val path = str.split("/").toMutableList()
            path.removeLast()
            return path.joinToString("/")
        }

        /**
         * Splits on both '/' and '\', drops empty and '.' segments, and lets '..' pop the previous
         * segment. A '..' at the top is discarded, so the path never climbs above the root. The
         * result always starts with '/' and never ends with one: "a\\b/./c/../d/" gives "/a/b/d",
         * and an empty or all-dot input gives "".
         */
        @JvmStatic
        fun resolveSegments(path: String): String {
            val segments: MutableList<String> = path.split("/", "\\").toMutableList()
            val resolved: MutableList<String> = mutableListOf()

            for (segment in segments) {
                if (segment.isBlank()) continue
                else if (segment == ".") continue
                else if (segment == "..") {
                    if (resolved.isNotEmpty()) {
                        resolved.removeAt(resolved.lastIndex)
                    }
                } else {
                    resolved.add(segment)
                }
            }

            var newPath = ""
            for (segment in resolved) {
                newPath += "/" + segment
            }
            return newPath
        }
    }

    fun toRelativePath(path: String): String {
        // Fix wrong absolute path
        if (path.contains(gameDir.absolutePath)) {
            return path.replace(gameDir.absolutePath, "")
        } else if (path.contains(gameDir.absolutePath.replace("/www/", ""))) {
            return path.replace(gameDir.absolutePath.replace("/www/", ""), "")
        }
        return path
    }

    /**
     * Looks a script up among the bundled assets and returns its text, or null. Roots are tried in
     * order: html/node_modules, then html/node_modules/<module> and
     * html/node_modules/<dirname(callerPath)> when those arguments are not the literal
     * "undefined". Each root is also retried with trailing segments removed, down to two segments.
     * So "html/node_modules/a/b" is searched as itself, then as html/node_modules/a, then as
     * html/node_modules.
     */
    fun findModuleSource(path: String, module: String, callerPath: String): String? {
        val module_node_modules = mutableListOf("html/node_modules")
        if (module != "undefined") module_node_modules.add("html/node_modules/${module}")
        if (callerPath != "undefined") module_node_modules.add("html/node_modules/${dirname(callerPath)}")

        val assetManager = activity.assets

        for (node_modules in module_node_modules) {
            val segments = node_modules.split("/").toMutableList()

            while (segments.size >= 2) {
                val str = segments.joinToString("/")
                // The test is on the raw suffix without a dot, so any name ending in js or json is
                // opened as given rather than with an extension appended.
                val isModuleOrJson = path.lowercase().endsWith("js") || path.lowercase().endsWith("json")

                if (isModuleOrJson) {
                    // resolveSegments adds a leading '/', which asset paths cannot have, so it is
                    // removed here.
                    val target_path = resolveSegments("$str/${path}").removePrefix("/")
                    try {
                        val stream = assetManager.open(target_path)
                        val content = stream.bufferedReader()
                            .use { it.readText() }
                        return content
                    } catch (_: Exception) {
                        // Handle wrong case file
                        val targetFile = File(target_path)
                        val files = assetManager.list(dirname(target_path))
                        if (files != null) {
                            for (file in files) {
                                if (file.lowercase() == targetFile.name.lowercase()) {
                                    val stream = assetManager.open(dirname(target_path) + "/" + file)
                                    val content = stream.bufferedReader()
                                        .use { it.readText() }
                                    return content
                                }
                            }
                        }
                    }
                } else {

                    // Extensionless names are tried with .js first and only then with .json, each
                    // matched case-insensitively within its parent asset directory.
                    val target_js = resolveSegments("$str/$path.js").removePrefix("/")
                    val targetFile = File(target_js)
                    var files = assetManager.list(dirname(target_js))
                    if (files != null) {
                        for (file in files) {
                            if (file.lowercase() == targetFile.name.lowercase()) {
                                val stream = assetManager.open(dirname(target_js) + "/" + file)
                                val content = stream.bufferedReader()
                                    .use { it.readText() }
                                return content
                            }
                        }
                    }

                    val target_json = resolveSegments("$str/$path.json").removePrefix("/")
                    val jsonTargetFile = File(target_json)
                    files = assetManager.list(dirname(target_json))
                    if (files != null) {
                        for (file in files) {
                            if (file.lowercase() == jsonTargetFile.name.lowercase()) {
                                val stream = assetManager.open(dirname(target_json) + "/" + file)
                                val content = stream.bufferedReader()
                                    .use { it.readText() }
                                return content
                            }
                        }
                    }
                }
                // Climb one directory and retry the same relative path.
                segments.removeLast()
            }
        }

        return null
    }

    /**
     * Appends text to a file under gameDir, or under externalDir when useGameDir is false,
     * creating missing parent folders first. The append flag keeps existing content, and the text
     * is encoded as UTF-8. IOExceptions are logged and swallowed, so the script sees no error.
     */
    @JavascriptInterface
    fun appendFileSync(path: String, data: String) {
        val relativePath = resolveSegments(toRelativePath(path))
        return try {
            val file = if (useGameDir) {
                File(gameDir.absolutePath + File.separator + relativePath)
            } else {
                File(externalDir.absolutePath + File.separator + relativePath)
            }

            if ((file.parentFile != null) and !file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }

            FileOutputStream(file, true).writer().buffered(2048).use {
                it.append(data)
                it.close()
            }
        } catch (e: IOException) {
            Logger.log("appendFileSync : ${Log.getStackTraceString(e)}")
        }
    }

    /**
     * Hands the string back unchanged, so text routed through it is unaffected.
     */
    @JavascriptInterface
    fun applyOverrides(str: String): String {
        return str
    }

    /**
     * Accepts audio requests and does nothing with them; callers get no error.
     */
    @JavascriptInterface
    fun audio(json_str: String) {
    }

    /**
     * True if path exists in any of four disk locations (gameDir, gameDir/www, externalDir,
     * externalDir/www), each normalised. Failing that, it checks the bundled html/ assets by
     * opening and immediately closing a stream, treating any exception as absent.
     */
    @JavascriptInterface
    fun checkScriptFile(path: String): Boolean {
        val candidates = listOf(
            gameDir.absolutePath + "/" + path,
            gameDir.absolutePath + "/www/" + path,
            externalDir.absolutePath + "/" + path,
            externalDir.absolutePath + "/www/" + path
        )
        for (candidate in candidates) {
            if (File(resolveSegments(candidate)).exists()) return true
        }

        return try {
            val relative = resolveSegments("html/" + path)
            activity.assets.open(relative).close()
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Copies f1 to f2 in up to three independent attempts, each made only if its source exists.
     * The first uses both paths under gameDir. The second uses the same two with "/www/" collapsed
     * to "/". The third uses f1 and f2 normalised as absolute paths. Files are overwritten.
     * Directories go through copyRecursively without overwrite; its FileAlreadyExistsException is
     * an IOException, so it is logged and ends the remaining attempts.
     */
    @JavascriptInterface
    fun copyFileSync(f1: String, f2: String) {
        val relativeSource = resolveSegments(toRelativePath(f1))
        val relativeTarget = resolveSegments(toRelativePath(f2))
        try {
            var sourceFile: File = File(gameDir.absolutePath + File.separator + relativeSource)

            val targetFile = File(gameDir.absolutePath + File.separator + relativeTarget)
            if (!targetFile.parentFile.exists()) {
                targetFile.parentFile.mkdirs()
            }

            if (sourceFile.exists()) {
                if (sourceFile.isDirectory) {
                    sourceFile.copyRecursively(targetFile)
                } else {
                    sourceFile.copyTo(targetFile, true)
                }
            }

            // With gameDir /g/www, /g/www/data/a.json becomes /g/data/a.json, reaching files kept
            // beside the www folder.
            sourceFile = File(sourceFile.absolutePath.replace("/www/", "/"))
            val sourceTarget = File(targetFile.absolutePath.replace("/www/", "/"))

            if (sourceFile.exists()) {
                if (sourceFile.isDirectory) {
                    sourceFile.copyRecursively(sourceTarget)
                } else {
                    sourceFile.copyTo(sourceTarget, true)
                }
            }

            sourceFile = File(resolveSegments(f1))
            var targetFilevalue = File(resolveSegments(f2))

            if (sourceFile.exists()) {
                if (sourceFile.isDirectory) {
                    sourceFile.copyRecursively(targetFilevalue)
                } else {
                    sourceFile.copyTo(targetFilevalue, true)
                }
            }
        } catch (e: IOException) {
            Logger.log("copyFileSync is failed = ${Log.getStackTraceString(e)}")
        }
    }

    /**
     * Decrypts buffer JSON and returns the plaintext as buffer JSON. The UTF-8 bytes of key are
     * the AES key, so they must be 16, 24 or 32 bytes long, or Cipher.init throws to the script.
     * The literal "undefined" for data short-circuits to an empty buffer.
     */
    @JavascriptInterface
    fun decryptAESBuffer(
        algorithm: String,
        data: String,
        key: String,
        iv: String
    ): String {
        if (data == "undefined") return encodeBuffer(byteArrayOf())

        val encryptedData = decodeBuffer(data)

        // For this algorithm name, the first 16 payload bytes are the IV and the rest is AES-CTR
        // ciphertext. CTR without padding keeps the length, so a 40-byte payload yields 24
        // plaintext bytes. Payloads shorter than 16 bytes make copyOfRange throw.
        val decryptedData = if (algorithm == "OMORI") {
            val _iv = encryptedData.copyOfRange(0, 16)
            val input = encryptedData.copyOfRange(16, encryptedData.size)

            val cipher = Cipher.getInstance("AES/CTR/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(_iv))

            cipher.doFinal(input)
        } else {

            // Otherwise, algorithm is a full Cipher transformation string, and iv arrives as
            // buffer JSON too.
            val _iv = decodeBuffer(iv)

            val cipher = Cipher.getInstance(algorithm)
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(_iv))

            cipher.doFinal(encryptedData)
        }

        return encodeBuffer(decryptedData)
    }

    /**
     * Decrypts the file at path exactly as given, with no resolution against gameDir, and returns
     * the plaintext decoded in the platform default charset. A missing file yields "" after a
     * debug log. The special algorithm name reads the IV from the first 16 file bytes, as in
     * decryptAESBuffer. The general branch takes iv as a plain string whose UTF-8 bytes are the
     * IV, not as buffer JSON.
     */
    @JavascriptInterface
    fun decryptFileAES(
        algorithm: String,
        path: String,
        key: String,
        iv: String
    ): String {
        val file = File(path)
        if (!file.exists()) {
            Log.d("NWJSApi.decryptFile", "File not found ${file.absolutePath}")
            return ""
        }

        val input: ByteArray
        val str: String

        if (algorithm == "OMORI") {
            val rawData = file.readBytes()
            val _iv = rawData.copyOfRange(0, 16)
            input = rawData.copyOfRange(16, rawData.size)

            val cipher = Cipher.getInstance("AES/CTR/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(_iv))

            val result = cipher.doFinal(input)
            str = String(result)
        } else {
            input = file.readBytes()
            val _iv = iv.toByteArray()
            val cipher = Cipher.getInstance(algorithm)
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(_iv))

            val result = cipher.doFinal(input)
            str = String(result)
        }

        return str
    }

    /**
     * Parses JSON text into a Jackson tree and writes it back out as YAML; malformed JSON throws
     * to the caller.
     */
    @JavascriptInterface
    fun dumpYAML(obj: String): String {
        val yamlMapper = ObjectMapper(YAMLFactory())

        return yamlMapper.writeValueAsString(ObjectMapper().readTree(obj))
    }

    /**
     * Paths that scripts build from this value are mapped back to relative form by toRelativePath.
     */
    @JavascriptInterface
    fun execDir(): String {
        return gameDir.absolutePath
    }

    /**
     * Probes in order: gameDir plus the relative path, then the same with "/www/" collapsed, then
     * dataDir and externalDir, but only when useGameDir is false. The relative path already starts
     * with '/', and File collapses the doubled separator. Any exception is logged and reported as
     * false.
     */
    @JavascriptInterface
    fun existsSync(path: String): Boolean {
        val relativePath = resolveSegments(toRelativePath(path))
        return try {
            var target_file = File(gameDir.absolutePath + File.separator + relativePath)
            if (target_file.exists()) return true
            else {
                target_file = File(target_file.absolutePath.replace("/www/", "/"))
                if (target_file.exists()) return true
            }

            if (!useGameDir) {
                val dataExists = File(dataDir.absolutePath + File.separator + relativePath).exists()
                if (dataExists) return true

                val externalExists = File(externalDir.absolutePath + File.separator + relativePath).exists()
                if (externalExists) return true
            }

            false
        } catch (e: Exception) {
            Logger.log("existsSync : ${Log.getStackTraceString(e)}")
            false
        }

    }

    /**
     * Normalises both paths and joins game.folder onto any that do not already start with it, then
     * unzips with zip4j. zip4j errors propagate to the caller.
     */
    @JavascriptInterface
    fun extractAllTo(
        source: String,
        target: String,
        overWriteFiles: Boolean
    ) {
        var sourcePath = resolveSegments(source)
        if (!sourcePath.startsWith(game.folder)) {
            sourcePath = "${game.folder}/${sourcePath}"
        }

        var targetPath = resolveSegments(target)
        if (!targetPath.startsWith(game.folder)) {
            targetPath = "${game.folder}/${targetPath}"
        }
        Log.d("extractAllTo", "$sourcePath : $targetPath")

        ZipFile(sourcePath).extractAll(targetPath)
    }

    /**
     * Accepted and ignored.
     */
    @JavascriptInterface
    fun finishGame() {
    }

    /**
     * Performs a blocking GET with the shared httpClient. JavascriptInterface calls run off the UI
     * thread, so blocking is allowed here. A non-2xx response gives "", network failures throw
     * IOException to the script, and use closes the response.
     */
    @JavascriptInterface
    fun get(url: String): String {
        val request = Request.Builder()
            .url(url)
            .build()

        JoiPlay.httpClient.newCall(request).execute().use { response ->
            return if (!response.isSuccessful) "" else response.body!!.string()
        }
    }

    /**
     * Treats a path ending in .js or .json as a file and joins child onto its directory:
     * ("a/b/main.js", "../c") gives "/a/c", while ("a/b", "c") gives "/a/b/c".
     */
    @JavascriptInterface
    fun getChildPath(path: String, child: String): String {
        val _path = if (path.lowercase().endsWith(".js") || path.lowercase().endsWith(".json")) dirname(path) else path
        return resolveSegments("$_path/$child")
    }

    /**
     * Returns the clipboard text, or "" when there is none.
     */
    @JavascriptInterface
    fun getClipboard(): String {
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager

        return (clipboard.text ?: "").toString()
    }

    /**
     * Finds the folder, relative to gameDir or externalDir, from which module should load, or
     * returns null. It tries base under gameDir, gameDir/www, gameDir/node_modules and
     * gameDir/www/node_modules in turn and returns the first hit. Each base folder passes through
     * up to three stages. First, a direct match on module. Second, a package or index.js search in
     * the folder and its parent. Third, trimming the joined result back to a path that exists.
     */
    @JavascriptInterface
    fun getDistFolder(base: String?, module: String): String? {
        val folders = mutableListOf<String>()
        folders.add("${gameDir.absolutePath}/${base}")
        folders.add("${gameDir.absolutePath}/www/${base}")
        folders.add("${gameDir.absolutePath}/node_modules/${base}")
        folders.add("${gameDir.absolutePath}/www/node_modules/${base}")
        folders.forEach { basePath ->
            val module_path = File("${basePath}/${module}")
            val module_js_path = File("${basePath}/${module}.js")
            val module_json_path = File("${basePath}/${module}.json")
            var final_module_path: String? = null
            // Later checks overwrite earlier ones, so an entry named module beats module.js, which
            // beats module.json. A directory counts as itself, and a file counts as its parent.
            if (module_json_path.exists()) final_module_path = resolveSegments(module_json_path.parentFile.absolutePath)
            if (module_js_path.exists()) final_module_path = resolveSegments(module_js_path.parentFile.absolutePath)
            if (module_path.exists()) {
                final_module_path = if (!module_path.isFile) {
                    resolveSegments(module_path.absolutePath)
                } else {
                    resolveSegments(module_path.parentFile.absolutePath)
                }
            }

            if (!final_module_path.isNullOrBlank()) {
                // Module segments are stripped from the end, last first, each only when the string
                // ends with it exactly. /g/node_modules/lodash becomes /g/node_modules/. For
                // module a/b, /g/nm/a/b becomes /g/nm/a/, and the trailing slash stops further
                // stripping.
                val module_segments = module.split("/").toMutableList()
                while (module_segments.size > 0) {
                    final_module_path = final_module_path?.removeSuffix(module_segments.removeLast())
                }
            }

            // Both roots are stripped, so the result is relative: node_modules/ for gameDir /g in
            // the example above.
            if (!final_module_path.isNullOrBlank()) {
                val result = final_module_path.removePrefix("${gameDir.absolutePath}/")
                    .removePrefix("${externalDir.absolutePath}/")
                return result
            }

            // Second stage, reached only when the direct match failed. The order is: a package
            // directory in basePath, module.js in basePath, the same two in basePath's parent,
            // then index.js in basePath and then in its parent.
            final_module_path = null
            val nodeModules = File(basePath)
            if (nodeModules.exists()) {
                if (File("${nodeModules.absolutePath}/${module}").exists() && isPackageDir(File("${nodeModules.absolutePath}/${module}"))) {
                    final_module_path =
                        "${nodeModules.absolutePath}/${module}".removePrefix("${gameDir.absolutePath}/")
                            .removePrefix("${externalDir.absolutePath}/")
                } else if (File("${nodeModules.absolutePath}/${module}.js").exists()) {
                    final_module_path = File("${nodeModules.absolutePath}/${module}.js").parentFile.absolutePath
                        .removePrefix("${gameDir.absolutePath}/")
                        .removePrefix("${externalDir.absolutePath}/")
                } else if (File("${nodeModules.parentFile.absolutePath}/${module}").exists() && isPackageDir(File("${nodeModules.parentFile.absolutePath}/${module}"))) {
                    final_module_path =
                        "${nodeModules.parentFile.absolutePath}/${module}".removePrefix("${gameDir.absolutePath}/")
                            .removePrefix("${externalDir.absolutePath}/")
                } else if (File("${nodeModules.parentFile.absolutePath}/${module}.js").exists()) {
                    final_module_path =
                        File("${nodeModules.parentFile.absolutePath}/${module}.js").parentFile.absolutePath
                            .removePrefix("${gameDir.absolutePath}/")
                            .removePrefix("${externalDir.absolutePath}/")
                } else if (File("${nodeModules.absolutePath}/index.js").exists()) {
                    final_module_path =
                        nodeModules.absolutePath.removePrefix("${gameDir.absolutePath}/")
                            .removePrefix("${externalDir.absolutePath}/")
                } else if (File("${nodeModules.parentFile.absolutePath}/index.js").exists()) {
                    final_module_path =
                        nodeModules.parentFile.absolutePath.removePrefix("${gameDir.absolutePath}/")
                            .removePrefix("${externalDir.absolutePath}/")
                }
            }

            // Third stage: join the found folder with module, then drop trailing segments until
            // the joined relative path exists under gameDir or externalDir. A result of one
            // segment or fewer counts as a miss, and the next base folder is tried.
            if (final_module_path != null) {
                val final_module_parts = "$final_module_path/${module}".split("/").toMutableList()
                while (final_module_parts.size > 1) {
                    val final_module_parts_path = final_module_parts.joinToString("/")
                    var isPackageDir = false
                    listOf(gameDir.absolutePath, externalDir.absolutePath).forEach {
                        if (File("${it}/${final_module_parts_path}").exists()) {
                            isPackageDir = true
                        }
                    }
                    if (!isPackageDir) final_module_parts.removeLast()
                    else break
                }

                if (final_module_parts.size > 1) {
                    val result = final_module_parts.joinToString("/")
                    return result
                }

            }
        }

        return null
    }

    /**
     * Reads save/<name> under gameDir, or under externalDir when useGameDir is false, falling back
     * to dataDir/save. Returns "" when neither file exists, or on an IOException, which is logged.
     * The local gameDir shadows the property for the rest of the method.
     */
    @JavascriptInterface
    fun getFile(name: String): String {
        return try {

            val gameDir = if (useGameDir) gameDir else externalDir

            val saveDir = File(File(resolveSegments(gameDir.absolutePath) + File.separator + "save").absolutePath + File.separator + name)
            if (!saveDir.exists()) {
                val saveDir = File(resolveSegments(dataDir.absolutePath) + File.separator + "save" + File.separator + name)
                if (!saveDir.exists()) {
                    return ""
                }
                return saveDir.bufferedReader(bufferSize = 2048).use {
                    it.readText()
                }
            }

            saveDir.bufferedReader(bufferSize = 2048).use {
                it.readText()
            }
        } catch (e: IOException) {
            Logger.log("NWJSApi : Cant read save ${e.message}")
            ""
        }
    }

    /**
     * Returns the default display's refresh rate in hertz, for example 60.0.
     */
    @JavascriptInterface
    fun getFramerate(): Float {
        val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dis = wm.defaultDisplay
        return dis.refreshRate
    }


    /**
     * Resolves path against the parent of gameDir, one level above it. A .js file is returned as
     * text if it exists. For a .bin path, the sibling with the same base name and a .js extension
     * is read instead, so scripts/x.bin loads scripts/x.js. Every other case, including a missing
     * file, returns "".
     */
    @JavascriptInterface
    fun getNWBin(path: String): String {
        val gameDirWww = gameDir.parentFile

        val file = File("${gameDirWww?.absolutePath}/${path}")
        if (file.extension.lowercase() == "js" && file.exists()) {
            return file.readText()
        } else if (file.extension.lowercase() == "bin") {
            // removeSuffix leaves the dot, so "x.bin" becomes "x." and then "x.js".
            val file_js = File("${file.absolutePath}".removeSuffix(file.extension) + "js")
            if (file_js.exists()) {
                return file_js.readText()
            }
        }
        return ""
    }

    /**
     * Returns the source of a requested script, or null. module and callerPath widen the search,
     * and the literal "undefined" in either means absent. Bundled assets are searched first
     * through findModuleSource; an exception or blank result there falls through to the game's
     * files on disk.
     */
    @JavascriptInterface
    fun getScriptFile(path: String, module: String, callerPath: String): String? {
        Log.d("getScriptFile", "path: ${path}, module: ${module}, callerPath: ${callerPath}")
        var scriptPath = path
        // Requests that arrive as full local URLs are reduced to their path by removing this fixed
        // prefix.
        if (scriptPath.startsWith("http://127.0.0.1:4263/")) {
            scriptPath = scriptPath.removePrefix("http://127.0.0.1:4263/")
        }
        try {
            val module_content = findModuleSource(scriptPath, module, callerPath);
            if (!module_content.isNullOrBlank()) {
                return module_content
            }
        } catch (_: Exception) {
        }
        val gameBasePath = gameDir.absolutePath

        // Up to twelve bases: gameDir, gameDir/www and both node_modules folders, then the same
        // four joined with module, then with the caller's directory.
        val base_paths = mutableListOf<String>()

        base_paths.add(resolveSegments(gameBasePath))
        base_paths.add(resolveSegments("${gameDir.absolutePath}/www"))
        base_paths.add(resolveSegments("${gameBasePath}") + "/node_modules")
        base_paths.add(resolveSegments("${gameDir.absolutePath}/www/node_modules"))

        if (module != "undefined") {
            base_paths.add(resolveSegments("${gameDir.absolutePath}/${module}"))
            base_paths.add(resolveSegments("${gameDir.absolutePath}/www/${module}"))
            base_paths.add(resolveSegments("${gameDir.absolutePath}/node_modules/${module}"))
            base_paths.add(resolveSegments("${gameDir.absolutePath}/www/node_modules/${module}"))
        }

        if (callerPath != "undefined") {
            base_paths.add(resolveSegments("${gameDir.absolutePath}/${dirname(callerPath)}"))
            base_paths.add(resolveSegments("${gameDir.absolutePath}/www/${dirname(callerPath)}"))
            base_paths.add(resolveSegments("${gameDir.absolutePath}/node_modules/${dirname(callerPath)}"))
            base_paths.add(resolveSegments("${gameDir.absolutePath}/www/node_modules/${dirname(callerPath)}"))
        }

        // root is the segment count of gameDir, and each walk climbs only while it stays deeper
        // than that. So gameDir itself is never searched and nothing above it is reached. With
        // gameDir /g (segments "" and "g"), /g/node_modules/a is tried as itself and then as
        // /g/node_modules.
        val root = gameDir.absolutePath.split("/").size
        for (basePath in base_paths) {
            val segments = basePath.split("/").toMutableList()

            while (segments.size > root) {
                val str = segments.joinToString("/")

                // A name without a .js or .json suffix is tried with .js, then with .json, and
                // finally as <module>/index.js when that folder has no package.json. Only the
                // final name component is compared case-insensitively.
                val isModuleOrJson = scriptPath.lowercase().endsWith(".js") || scriptPath.lowercase().endsWith(".json")
                if (!isModuleOrJson) {
                    val js = File("$str/$scriptPath.js")
                    js.parentFile?.listFiles()?.forEach { file ->
                        if (file.name.lowercase() == js.name.lowercase()) {
                            return file.readText()
                        }
                    }

                    val json = File("$str/$scriptPath.json")
                    json.parentFile?.listFiles()?.forEach { file ->
                        if (file.name.lowercase() == json.name.lowercase()) {
                            return file.readText()
                        }
                    }

                    // Fall back to index.js for modules without package.json
                    if (!File("$str/${module}/package.json").exists()) {
                        val indexFile = File("$str/${module}/index.js")
                        if (indexFile.exists()) {
                            return indexFile.readText()
                        }
                    }
                } else {
                    val file = File("$str/$scriptPath")
                    file.parentFile?.listFiles()?.forEach {
                        if (it.name.lowercase() == file.name.lowercase()) {
                            return it.readText()
                        }
                    }

                    if (!File("$str/${module}/package.json").exists()) {
                        val indexFile = File("$str/${module}/index.js")
                        if (indexFile.exists()) {
                            return indexFile.readText()
                        }
                    }
                }
                // Climb one directory and retry.
                segments.removeLast()
            }

        }
        return null
    }

    /**
     * Returns the byte length of the resolved file; File.length gives 0 for a missing file. When
     * useGameDir is true the file is under gameDir. Otherwise the externalDir copy is used when it
     * exists, and the dataDir path when it does not.
     */
    @JavascriptInterface
    fun getSize(path: String): Long {
        val relativePath = resolveSegments(toRelativePath(path)).removeSuffix("/")

        val file = if (useGameDir) {
            File("${gameDir.absolutePath}" + File.separator + relativePath)
        } else {
            File("${dataDir.absolutePath}" + File.separator + relativePath).let {
                File("${externalDir.absolutePath}" + File.separator + relativePath).let { externalFile ->
                    if (externalFile.exists()) {
                        return@let externalFile
                    }
                    it
                }
            }
        }

        return file.length()
    }

    /**
     * Shares the save folder with getFile, so getStorage("k") reads the file that setStorage("k",
     * ...) wrote.
     */
    @JavascriptInterface
    fun getStorage(key: String): String {
        return getFile(key)
    }

    /**
     * Answers from the first location that exists, in order: gameDir, the "/www/"-collapsed
     * variant, path normalised as absolute, externalDir, then dataDir. The dataDir answer is
     * returned even when that path is missing, giving false. useGameDir plays no part here.
     */
    @JavascriptInterface
    fun isDir(path: String): Boolean {
        val relativePath = resolveSegments(toRelativePath(path))
        return try {
            var target_file = File(gameDir.absolutePath + File.separator + relativePath)
            if (target_file.exists()) return target_file.isDirectory
            else {
                target_file = File(target_file.absolutePath.replace("/www/", "/"))
                if (target_file.exists()) return target_file.isDirectory

                target_file = File(resolveSegments(path))
                if (target_file.exists()) return target_file.isDirectory

                target_file = File(externalDir.absolutePath + File.separator + relativePath)
                if (target_file.exists()) return target_file.isDirectory

                target_file = File(dataDir.absolutePath + File.separator + relativePath)

                return target_file.isDirectory
            }

        } catch (e: IOException) {
            Logger.log("readFileSync is failed = ${Log.getStackTraceString(e)}")
            false
        }
    }

    /**
     * Same probe order as isDir, answering isFile for the first existing candidate.
     */
    @JavascriptInterface
    fun isFile(path: String): Boolean {
        val relativePath = resolveSegments(toRelativePath(path))
        return try {
            var target_file = File(gameDir.absolutePath + File.separator + relativePath)
            if (target_file.exists()) return target_file.isFile
            else {
                target_file = File(target_file.absolutePath.replace("/www/", "/"))
                if (target_file.exists()) return target_file.isFile

                target_file = File(resolveSegments(path))
                if (target_file.exists()) return target_file.isFile

                target_file = File(externalDir.absolutePath + File.separator + relativePath)
                if (target_file.exists()) return target_file.isFile

                target_file = File(dataDir.absolutePath + File.separator + relativePath)
                return target_file.isFile
            }

        } catch (e: IOException) {
            Logger.log("readFileSync is failed = ${Log.getStackTraceString(e)}")
            false
        }
    }

    /**
     * True when name exists in either save folder: the one under gameDir or externalDir chosen by
     * useGameDir, or dataDir/save.
     */
    @JavascriptInterface
    fun isFileExists(name: String): Boolean {
        val gameDir = if (useGameDir) gameDir else externalDir
        val file = File("${resolveSegments(gameDir.absolutePath)}${File.separator}save${File.separator}${name}")

        val dataFile = File("${resolveSegments(dataDir.absolutePath)}${File.separator}save${File.separator}${name}")

        return file.exists() || dataFile.exists()
    }

    /**
     * Elvis binds tighter than &&, so the flag is (transpile, or false when options is null) and
     * the game type equals the fixed literal.
     */
    @JavascriptInterface
    fun isTranspileEnabled(): Boolean {
        return options?.transpile ?: false && "rpgmmv" == game.type
    }

    /**
     * Defaults to false when options is null.
     */
    @JavascriptInterface
    fun isWebGL(): Boolean {
        return options?.webGL ?: false
    }

    /**
     * Parses every document in a multi-document YAML stream and returns them as one JSON array:
     * "a: 1\n---\nb: 2" gives [{"a":1},{"b":2}]. Buffer JSON input is decoded to text first. The
     * literal "undefined" throws, which reaches the script as an error.
     */
    @JavascriptInterface
    fun loadAllYAML(data: String): String {
        if (data == "undefined") throw Exception("undefined")
        val yamlFactory = YAMLFactory()
        val parser = if (isBufferJson(data)) yamlFactory.createParser(
            String(
                decodeBuffer(
                    data
                )
            )
        ) else yamlFactory.createParser(data)

        val yamlReader = ObjectMapper().readValues(parser, Any::class.java)

        val yamlDataList = mutableListOf<Any?>()
        while (yamlReader.hasNextValue()) {
            yamlDataList.add(yamlReader.next())
        }

        return ObjectMapper().writeValueAsString(yamlDataList)
    }

    /**
     * Converts a single YAML document to JSON text; for example, "a: [1, 2]" gives {"a":[1,2]}.
     * Buffer JSON input is decoded first. The whole result is written to the debug log on every
     * call.
     */
    @JavascriptInterface
    fun loadYAML(data: String): String {
        if (data == "undefined") throw Exception("undefined")
        val yamlMapper = ObjectMapper(YAMLFactory())

        val value = yamlMapper.readValue(
            if (isBufferJson(data)) String(decodeBuffer(data)) else data,
            Any::class.java
        )

        val json = ObjectMapper().writeValueAsString(value)

        Log.d("loadYAML", json)

        return json
    }

    /**
     * Creates the directory and any missing parents under gameDir or externalDir, per useGameDir.
     * An existing target is left alone, and a false result from mkdirs is not reported.
     */
    @JavascriptInterface
    fun mkdirSync(path: String) {
        val relativePath = resolveSegments(toRelativePath(path))
        try {
            val targetFile = if (useGameDir) File("${gameDir.absolutePath}" + File.separator + relativePath) else File(
                "${externalDir.absolutePath}" + File.separator + relativePath
            )
            if (!targetFile.exists()) {
                targetFile.mkdirs()
            }
        } catch (e: Exception) {
            Logger.log("mkdirSync : ${Log.getStackTraceString(e)}")
        }
    }

    /**
     * Results always start with '/', with '.', '..' and empty segments resolved away.
     */
    @JavascriptInterface
    fun normalizePath(path: String): String {
        return resolveSegments(path)
    }

    /**
     * Hands the URL to any app able to view it. With no handler, startActivity throws
     * ActivityNotFoundException to the caller.
     */
    @JavascriptInterface
    fun openUrl(url: String) {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        activity.startActivity(intent)
    }

    /**
     * Sends a urlencoded form built from newline-separated key=value lines. Lines are trimmed, and
     * those without '=' are skipped. Each line splits at its first '=', so "a=1\nb=x=y\nc" sends
     * a=1 and b=x=y. Returns the body on success, otherwise "".
     */
    @JavascriptInterface
    fun postForm(url: String, formData: String): String {
        val formBuilder = FormBody.Builder()
        formData.split("\n").forEach {
            val param = it.trim()
            val i = param.indexOf('=')
            if (i < 0) return@forEach
            val key = param.substring(0, i)
            val value = param.substring(i + 1)

            formBuilder.add(key, value)
        }

        val request = Request.Builder()
            .url(url)
            .method("POST", formBuilder.build())
            .build()

        JoiPlay.httpClient.newCall(request).execute().use { response ->
            return if (!response.isSuccessful) "" else response.body!!.string()
        }
    }

    /**
     * Posts jsonData unchanged with a UTF-8 JSON media type; the result follows the same rules as
     * get.
     */
    @JavascriptInterface
    fun postJSON(url: String, jsonData: String): String {
        val request = Request.Builder()
            .url(url)
            .method("POST", jsonData.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()

        JoiPlay.httpClient.newCall(request).execute().use { response ->
            return if (!response.isSuccessful) "" else response.body!!.string()
        }
    }

    /**
     * Resolves path through the same fallback chain as isFile. A null or blank encoding returns
     * the bytes as buffer JSON, so binary content survives the bridge; any other value reads the
     * file as UTF-8 text. The final dataDir candidate is used even when missing, in which case the
     * read fails.
     */
    @JavascriptInterface
    fun readFileSync(path: String, encoding: String?): String {
        val relativePath = resolveSegments(toRelativePath(path))
        var targetFile = File(gameDir.absolutePath + File.separator + relativePath)
        if (!targetFile.exists()) {
            targetFile = File(targetFile.absolutePath.replace("/www/", "/"))
        }
        if (!targetFile.exists()) {
            targetFile = File(resolveSegments(path))
        }
        if (!targetFile.exists()) {
            targetFile = File(externalDir.absolutePath + File.separator + relativePath)
        }
        if (!targetFile.exists()) {
            targetFile = File(dataDir.absolutePath + File.separator + relativePath)
        }

        var content: String
        try {
            if (encoding == null || encoding.isBlank()) {
                val bufferedStream = BufferedInputStream(targetFile.inputStream(), 2048)

                content = bufferedStream.use { encodeBuffer(it.readBytes()) }
            } else {
                content = targetFile.inputStream().reader().buffered(2048).use { it.readText() }
            }
        } catch (e: Exception) {
            // Any read failure, including a missing file, returns this fixed sentinel string
            // rather than throwing.
            content = "\b\b\b"
        }


        return content
    }

    /**
     * Lists the entry names of a directory, chosen as in getSize, as a JSON array indented by four
     * spaces. A missing directory makes listFiles return null, giving "[]". Names come in
     * listFiles order, which is unsorted.
     */
    @JavascriptInterface
    fun readdirSync(path: String): String {
        val relativePath = resolveSegments(toRelativePath(path)).removeSuffix("/")

        val dir =  if (useGameDir) File("${gameDir.absolutePath}" + File.separator + relativePath) else File("${dataDir.absolutePath}" + File.separator + relativePath).let {
            File("${externalDir.absolutePath}" + File.separator + relativePath).let { externalDir ->
                if (externalDir.exists()) {
                    return@let externalDir
                }
                it
            }
        }

        val newArray = JSONArray()
        dir.listFiles()?.forEach {
            newArray.put(it.absolutePath.removePrefix("${dir.absolutePath}/"))
        }

        return newArray.toString(4)
    }

    /**
     * Deletes name from both save folders. A missing file is skipped, and a failed delete is not
     * reported. The locals gameDir and dataDir shadow the properties.
     */
    @JavascriptInterface
    fun removeFile(name: String) {
        val gameDir = if (useGameDir) gameDir else externalDir
        val saveDir = File("${File("${resolveSegments(gameDir.absolutePath)}${File.separator}save").absolutePath}${File.separator}${name}")
        if (saveDir.exists()) saveDir.delete()
        val dataDir = File("${File("${resolveSegments(dataDir.absolutePath)}${File.separator}save").absolutePath}${File.separator}${name}")
        if (dataDir.exists()) dataDir.delete()
    }

    /**
     * Moves f1 to f2 using the same three attempts as copyFileSync. renameTo signals failure by
     * returning false rather than throwing, and those results are ignored, so every attempt runs.
     * Once a source has moved, a later attempt that points at it finds nothing.
     */
    @JavascriptInterface
    fun renameFileSync(f1: String, f2: String) {
        val relativeSource = resolveSegments(toRelativePath(f1))
        val relativeTarget = resolveSegments(toRelativePath(f2))
        try {
            var sourceFile = File(gameDir.absolutePath + File.separator + relativeSource)

            val targetFile = File(gameDir.absolutePath + File.separator + relativeTarget)
            if (!targetFile.parentFile.exists()) {
                targetFile.parentFile.mkdirs()
            }

            if (sourceFile.exists()) {
                sourceFile.renameTo(targetFile)
            }

            sourceFile = File(sourceFile.absolutePath.replace("/www/", "/"))
            val sourceTarget = File(targetFile.absolutePath.replace("/www/", "/"))

            if (sourceFile.exists()) {
                sourceFile.renameTo(sourceTarget)
            }

            sourceFile = File(resolveSegments(f1))
            var targetFilevalue = File(resolveSegments(f2))

            if (sourceFile.exists()) {
                sourceFile.renameTo(targetFilevalue)
            }
        } catch (e: IOException) {
            Logger.log("readFileSync is failed = ${Log.getStackTraceString(e)}")
        }
    }

    /**
     * Asks the user for a file name, then writes data through writeFileSync only when the save
     * button is pressed; dismissing the dialog writes nothing. When path is the literal
     * "undefined", the prefill is the current date and time, formatted for the default locale,
     * with a .save extension.
     */
    @JavascriptInterface
    fun saveBlob(data: String, path: String) {
        var filename = path
        if (path == "undefined") {
            SaveFileDateFormat.prepare()
            filename = SaveFileDateFormat.forLocale(Locale.getDefault()).format(Date()) + ".save"
        }


        MaterialDialog(activity).show {
            // The edited text replaces filename, and the name is then resolved like any other
            // writeFileSync path.
            input(prefill = filename) { _, text ->
                filename = text.toString()
            }

            positiveButton(R.string.save) {
                writeFileSync(filename, data)
            }
        }
    }

    /**
     * Writes data to save/<key> under gameDir or externalDir, creating the folder, truncating any
     * existing file and encoding as UTF-8. A null or blank key does nothing, null data writes an
     * empty file, and IOExceptions are logged.
     */
    @JavascriptInterface
    fun saveFile(key: String?, data: String?) {
        if (key.isNullOrBlank()) return
        return try {

            val gameDir = if (useGameDir) gameDir else externalDir

            val saveDir = File(resolveSegments(gameDir.absolutePath) + File.separator + "save")
            if (!saveDir.exists()) {
                saveDir.mkdirs()
            }

            val saveFile = File(saveDir.absolutePath + File.separator + key)

            val writer = BufferedWriter(OutputStreamWriter(FileOutputStream(saveFile), Charsets.UTF_8), 2048)

            writer.use {
                it.write(data ?: "")
            }
            return
        } catch (e: IOException) {
            Logger.log("NWJSApi : Cant write save ${e.message}")
        }
    }

    /**
     * Replaces the clipboard contents with plain text.
     */
    @JavascriptInterface
    fun setClipboard(text: String) {
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager

        clipboard.setText(text)
    }

    /**
     * Shares save files with saveFile, so a blank key is ignored here too.
     */
    @JavascriptInterface
    fun setStorage(key: String, data: String) {
        return saveFile(key, data)
    }

    /**
     * Unlike the other flags, this one defaults to true when options is null.
     */
    @JavascriptInterface
    fun shouldDownscaleBitmaps(): Boolean {
        return options?.downscaleBitmaps ?: true
    }

    @JavascriptInterface
    fun stopMovie() {
    }

    /**
     * Rewrites an older-style shader into GLSL ES 3.00 form. Sources that already start with
     * #version are returned unchanged. Results are cached by the full source text, so an identical
     * request is answered from shaderCache.
     */
    @JavascriptInterface
    fun transpileToGLSL3(shader: String, isFrag: Boolean): String {
        if (shader.startsWith("#version")) return shader
        if (shaderCache.containsKey(shader)) return shaderCache[shader]!!

        // This is plain substring replacement. attribute becomes in, and varying becomes in for
        // fragment shaders and out for vertex shaders, so identifiers containing these words
        // change too.
        var fixedCode = if (isFrag) shader.replace("attribute", "in").replace("varying", "in")
        else shader.replace("attribute", "in").replace("varying", "out")

        // texture2D and texture3D both become texture.
        fixedCode = Regex("texture(2D|3D)").replace(fixedCode, "texture")

        // Only the whole word sample is renamed, so names like samples stay as they are.
        fixedCode = Regex("\\bsample\\b").replace(fixedCode, "mSample")

        if (isFrag) {
            fixedCode = fixedCode.replace("gl_FragColor", "mFragColor")
        }

        // The #version line must come first in the source, so it is prepended before the output
        // declaration is placed below it.
        fixedCode = "#version 300 es\n" + fixedCode

        if (isFrag) {
            // The mFragColor output is declared right after the first float precision statement:
            // "precision mediump float;\n" gains "\nout vec4 mFragColor;\n" after it. When no such
            // statement exists, no declaration is added.
            val precisionMatch = Regex("precision\\s+(high|medium|low)p\\s+float;\\s*").find(fixedCode)
            val glFragSegment = precisionMatch?.value

            if (glFragSegment != null) {
                fixedCode = fixedCode.replace(glFragSegment, "$glFragSegment\nout vec4 mFragColor;\n")
            }
        }

        shaderCache[shader] = fixedCode

        return fixedCode
    }

    /**
     * Deletes a file, or a directory with all its contents, under gameDir or externalDir per
     * useGameDir. A missing path does nothing, and delete results are ignored.
     */
    @JavascriptInterface
    fun unlinkSync(path: String) {
        val relativePath = resolveSegments(toRelativePath(path))
        try {
            val target_file: File = if (useGameDir) File(gameDir.absolutePath + File.separator + relativePath) else File(externalDir.absolutePath + File.separator + relativePath)
            if (target_file.exists()) if (target_file.isDirectory) {
                target_file.deleteRecursively()
            } else {
                target_file.delete()
            }
        } catch (e: IOException) {
            Logger.log("unlinkSync : ${Log.getStackTraceString(e)}")
        }
    }

    /**
     * Writes to the path under gameDir or externalDir, creating parent folders and replacing any
     * existing content. Buffer JSON is decoded and written as raw bytes; anything else is written
     * as UTF-8 text. IOExceptions are logged and not reported to the script.
     */
    @JavascriptInterface
    fun writeFileSync(path: String, data: String) {
        val relativePath = resolveSegments(toRelativePath(path))
        return try {
            val file = if (useGameDir) {
                File(gameDir.absolutePath + File.separator + relativePath)
            } else {
                File(externalDir.absolutePath + File.separator + relativePath)
            }

            if ((file.parentFile != null) and !file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }

            if (isBufferJson(data)) return file.writeBytes(decodeBuffer(data))

            file.bufferedWriter(bufferSize = 2048).use {
                it.write(data)
                it.close()
            }
        } catch (e: IOException) {
            Logger.log("writeFileSync : ${Log.getStackTraceString(e)}")
        }
    }
}
