/*
 * Builds a y_2 from a three-value flow inside runBlocking, then expects c to hold the last value,
 * s3.
 */
package com.google.firebase.sessions

import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class SessionCollectorTest {
    @Test
    fun keepsTheLastState() {
        lateinit var collector: y_2
        runBlocking { collector = y_2(flowOf(l_2("s1"), l_2("s2"), l_2("s3")), this) }
        assertEquals(l_2("s3"), collector.c.get())
    }
}
