/*
 * Bad or overflowing text with no default gives 0, and empty or null text gives the supplied
 * default.
 */
package com.google.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NumberUtilsTest {
    @Test
    fun badOrOverflowingInputGivesZeroOrTheDefault() {
        assertEquals(42, NumberUtils.parse_int("42", 7))
        assertEquals(0, NumberUtils.parse_int("x1"))
        // One past Integer.MAX_VALUE here, and one past Long.MAX_VALUE below; both are expected to
        // give 0.
        assertEquals(0, NumberUtils.parse_int("2147483648"))
        assertEquals(7, NumberUtils.parse_int("", 7))
        assertEquals(-9L, NumberUtils.parse_long("-9", 5L))
        assertEquals(0L, NumberUtils.parse_long("9223372036854775808"))
        assertEquals(5L, NumberUtils.parse_long(null, 5L))
    }
}
