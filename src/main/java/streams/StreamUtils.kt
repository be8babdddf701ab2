/*
 * Copies one stream into another; the nested use calls close both streams even when copying
 * throws.
 */
package streams

import java.io.InputStream
import java.io.OutputStream

object StreamUtils {
    /** Copies every byte of input to output, then closes both. */
    fun copy(input: InputStream, output: OutputStream, bufferSize: Int = DEFAULT_BUFFER_SIZE) {
        input.use { inp -> output.use { out -> inp.copyTo(out, bufferSize) } }
    }
}
