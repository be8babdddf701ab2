/*
 * Launches one coroutine in the given scope as soon as an instance is built, collecting the l_2
 * flow through a t_2 made from this instance.
 */
package com.google.firebase.sessions

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/** Collects the session states of [states] in [scope]; [c] holds the latest one. */
class y_2(states: Flow<l_2>, scope: CoroutineScope) {
    @JvmField
    val c = AtomicReference<l_2>()

    init {
        scope.launch { states.collect(t_2(this@y_2)) }
    }
}
