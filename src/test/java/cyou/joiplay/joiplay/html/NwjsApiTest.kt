/*
 * Tests the JavaScript bridge that NwjsActivity registers on its WebView under the name nwjs. Each
 * test gets a temporary game folder holding www/index.html, starts the player on it with id g1 and
 * type rpgmmv, and takes the bridge from the WebView. Bridge methods are then called directly, as
 * page script would call them. Paths are relative to the game folder, and binary data travels as
 * buffer JSON made by encodeBuffer.
 */
package cyou.joiplay.joiplay.html

import android.content.Intent
import android.os.Looper
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.sun.net.httpserver.HttpServer
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.html.NwjsApi.Companion.encodeBuffer
import org.json.JSONArray
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.InetSocketAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class NwjsApiTest {
    @get:Rule val tmp = TemporaryFolder()
    lateinit var dir: File
    lateinit var player: NwjsActivity
    lateinit var api: NwjsApi

    private fun play(folder: File): NwjsActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), NwjsActivity::class.java)
            .putExtra("id", "g1").putExtra("folder", folder.path).putExtra("type", "rpgmmv")
        return Robolectric.buildActivity(NwjsActivity::class.java, intent).setup().get()
    }

    /**
     * Writes text to a path under root, the game folder by default, creating parent folders first.
     */
    private fun put(path: String, text: String, root: File = dir) = File(root, path).apply { parentFile!!.mkdirs(); writeText(text) }

    @Before fun start() {
        dir = tmp.newFolder("game")
        put("www/index.html", "<html/>")
        player = play(dir)
        // Reads the bridge back from the WebView's registered interfaces, so the test uses the
        // same object the page would.
        api = shadowOf(player.webView).getJavascriptInterface("nwjs") as NwjsApi
    }

    @Test fun playerHostsBridgeAndLoadsIndex() {
        assertEquals("file://$dir/www/index.html", shadowOf(player.webView).lastLoadedUrl)
        assertTrue(player.webView.settings.javaScriptEnabled)
        assertEquals(dir, api.gameDir)
        val plain = tmp.newFolder("plain")
        assertEquals("file://$plain/index.html", shadowOf(play(plain).webView).lastLoadedUrl)
    }

    @Test fun fileRoundTrip() {
        // An absolute path inside the game folder and a path relative to it reach the same file.
        api.writeFileSync("$dir/www/data/a.txt", "hi")
        api.appendFileSync("www/data/a.txt", "!")
        assertEquals("hi!", api.readFileSync("www/data/a.txt", "utf8"))
        // Any encoding other than utf8, including the empty string, returns the bytes as buffer
        // JSON.
        val buf = api.readFileSync("www/data/a.txt", "")
        assertTrue(NwjsApi.isBufferJson(buf) && NwjsApi.decodeBuffer(buf).contentEquals("hi!".toByteArray()))
        // A buffer JSON value is written as raw bytes, so 0 and -1 land as 0x00 and 0xFF.
        api.writeFileSync("www/data/b.bin", encodeBuffer(byteArrayOf(0, -1)))
        assertArrayEquals(byteArrayOf(0, -1), File(dir, "www/data/b.bin").readBytes())
        assertTrue(api.existsSync("www/data/a.txt") && api.isDir("www/data") && api.isFile("www/data/a.txt"))
        // isFile is false for a folder, and existsSync is false for a missing path.
        assertFalse(api.existsSync("www/none") || api.isFile("www/data"))
        api.renameFileSync("www/data/a.txt", "www/data/c.txt")
        api.copyFileSync("www/data/c.txt", "www/data/d.txt")
        api.unlinkSync("www/data/b.bin")
        val names = JSONArray(api.readdirSync("www/data"))
        // readdirSync returns a JSON array of names. After the rename, copy and unlink, only c.txt
        // and d.txt remain, in any order.
        assertEquals(setOf("c.txt", "d.txt"), List(names.length()) { names[it] }.toSet())
        // The text hi! is three bytes.
        assertEquals(3L, api.getSize("www/data/d.txt"))
    }

    @Test fun savesAndStorage() {
        // Saves are written to the save folder under the game folder.
        api.saveFile("file1.rpgsave", "abc")
        assertEquals("abc", File(dir, "save/file1.rpgsave").readText())
        assertTrue(api.isFileExists("file1.rpgsave"))
        assertEquals("abc", api.getFile("file1.rpgsave"))
        api.setStorage("config", "{}")
        assertEquals("{}", api.getStorage("config"))
        api.removeFile("file1.rpgsave")
        assertFalse(api.isFileExists("file1.rpgsave"))
        assertEquals("", api.getFile("file1.rpgsave"))
        // A save that exists only under gameDataDir in g1/save is also found, so lookups reach the
        // data folder named by the game id.
        put("g1/save/old.rpgsave", "old", JoiPlay.gameDataDir!!)
        assertTrue(api.isFileExists("old.rpgsave"))
        assertEquals("old", api.getFile("old.rpgsave"))
    }

    @Test fun yaml() {
        // YAML comes back as compact JSON with keys in document order, and buffer JSON input is
        // read as YAML text.
        assertEquals("""{"a":1,"b":["x"]}""", api.loadYAML("a: 1\nb: [x]"))
        assertEquals("""{"a":1}""", api.loadYAML(encodeBuffer("a: 1".toByteArray())))
        // Documents split by --- become one JSON array.
        assertEquals("""[{"a":1},"two"]""", api.loadAllYAML("a: 1\n---\ntwo\n"))
        val json = """{"name":"Grue","hp":450,"tags":["boss","dark"]}"""
        // Dumping JSON to YAML and loading it again gives the identical string, so key order and
        // number types survive the round trip.
        assertEquals(json, api.loadYAML(api.dumpYAML(json)))
    }

    @Test fun aesDecryption() {
        // A 16-byte key selects AES-128, and the IV holds the bytes 0 to 15.
        val key = "0123456789abcdef"
        val iv = ByteArray(16) { it.toByte() }
        fun enc(mode: String) = Cipher.getInstance(mode).apply {
            init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv))
        }.doFinal("secret".toByteArray())
        val plain = encodeBuffer("secret".toByteArray())
        val cbc = "AES/CBC/PKCS5Padding"
        // For CBC, the input and IV go in as buffer JSON and the plain bytes come back as buffer
        // JSON.
        assertEquals(plain, api.decryptAESBuffer(cbc, encodeBuffer(enc(cbc)), key, encodeBuffer(iv)))
        // The second mode takes its IV from the first 16 bytes of the data and decrypts the rest
        // as CTR without padding, so the iv argument is not needed.
        val omori = iv + enc("AES/CTR/NoPadding")
        assertEquals(plain, api.decryptAESBuffer("OMORI", encodeBuffer(omori), key, "undefined"))
        val file = File(dir, "data.KEL").apply { writeBytes(omori) }
        // decryptFileAES reads the same layout from a file and returns text.
        assertEquals("secret", api.decryptFileAES("OMORI", file.path, key, ""))
    }

    @Test fun http() {
        // Port 0 lets the system choose a free port. The handler echoes the method, Content-Type
        // and body, and answers 404 for /missing.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val out = "${ex.requestMethod} ${ex.requestHeaders.getFirst("Content-Type")} ${ex.requestBody.reader().readText()}"
                .toByteArray()
            ex.sendResponseHeaders(if (ex.requestURI.path == "/missing") 404 else 200, out.size.toLong())
            ex.responseBody.use { it.write(out) }
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}"
            // A GET is expected to send no content type and no body.
            assertEquals("GET null ", api.get("$url/x"))
            // A 404 status gives an empty string instead of the body.
            assertEquals("", api.get("$url/missing"))
            // postForm joins newline-separated pairs into a form body and encodes the space as
            // %20.
            assertEquals("POST application/x-www-form-urlencoded a=1&b=x%20y", api.postForm(url, "a=1\nb=x y"))
            assertEquals("POST application/json; charset=utf-8 {\"k\":2}", api.postJSON(url, "{\"k\":2}"))
        } finally {
            server.stop(0)
        }
    }

    @Test fun modulesScriptsShadersZip() {
        put("www/node_modules/m/package.json", "{}")
        put("www/node_modules/m/lib/main.js", "main")
        put("www/node_modules/idx/index.js", "idx")
        // The request for Main.js is expected to find lib/main.js despite the capital letter, and
        // a bare module name finds its index.js.
        assertEquals("main", api.getScriptFile("m/lib/Main.js", "undefined", "undefined"))
        assertEquals("idx", api.getScriptFile("idx", "idx", "undefined"))
        assertTrue(api.checkScriptFile("node_modules/m/package.json"))
        assertFalse(api.checkScriptFile("nope.js"))
        assertEquals("www/node_modules/", api.getDistFolder("node_modules", "m"))

        val frag = "precision mediump float;\nvarying vec2 v;\nuniform sampler2D sample;\nvoid main(){ gl_FragColor = texture2D(sample, v); }"
        // Fragment shaders gain the ES 3.00 header and an out vec4 mFragColor in place of
        // gl_FragColor. varying becomes in, texture2D becomes texture, and the uniform named
        // sample becomes mSample, with a blank line after the precision line.
        assertEquals("#version 300 es\nprecision mediump float;\n\nout vec4 mFragColor;\nin vec2 v;\nuniform sampler2D mSample;\n" +
            "void main(){ mFragColor = texture(mSample, v); }", api.transpileToGLSL3(frag, true))
        // Vertex shaders turn attribute into in and varying into out.
        assertEquals("#version 300 es\nin vec2 p;\nout vec2 v;", api.transpileToGLSL3("attribute vec2 p;\nvarying vec2 v;", false))

        ZipOutputStream(File(dir, "p.zip").outputStream()).use {
            it.putNextEntry(ZipEntry("pack/a.txt")); it.write("A".toByteArray())
        }
        // The zip and target paths are relative to the game folder, and entry folders are kept
        // under out.
        api.extractAllTo("p.zip", "out", true)
        assertEquals("A", File(dir, "out/pack/a.txt").readText())
    }

    @Test fun saveBlobAsksNameThenWrites() {
        api.saveBlob(encodeBuffer(byteArrayOf(7)), "undefined")
        // The name dialog appears only after the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // With the name undefined, the field is prefilled with a timestamp name ending in .save.
        assertTrue(dialog.getInputField().text.toString().matches(Regex("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.save")))
        dialog.getInputField().setText("www/mine.save")
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The entered path is resolved against the game folder.
        assertArrayEquals(byteArrayOf(7), File(dir, "www/mine.save").readBytes())
    }
}
