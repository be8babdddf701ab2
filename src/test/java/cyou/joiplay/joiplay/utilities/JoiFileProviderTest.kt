/*
 * Writes a five-byte file under the app's files directory, then reads it back through a content
 * URI with the app's content resolver. It also checks that a query on the same URI returns one row
 * giving the file's name and size.
 */
package cyou.joiplay.joiplay.utilities

import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class JoiFileProviderTest {
    @Test
    fun readsAFileAndDescribesIt() {
        val app = RuntimeEnvironment.getApplication()
        File(app.filesDir, "saves").mkdirs()
        File(app.filesDir, "saves/file1.rvdata2").writeText("hello")
        // The test expects the "files" segment after the authority to map to the app's files
        // directory, so "saves/file1.rvdata2" resolves to the file just written.
        val uri = Uri.parse("content://cyou.joiplay.joiplay.fileprovider/files/saves/file1.rvdata2")
        assertEquals("hello", app.contentResolver.openInputStream(uri)!!.use { String(it.readBytes()) })
        app.contentResolver.query(uri, null, null, null, null)!!.use {
            // The columns are checked in order because the row is then read by position: 0 for the
            // name and 1 for the size.
            assertEquals(listOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), it.columnNames.toList())
            it.moveToFirst()
            assertEquals("file1.rvdata2", it.getString(0))
            assertEquals(5L, it.getLong(1))
        }
    }
}
