/*
 * Flow collector that casts each emitted value to l_2 and passes it to set on the c field of its
 * y_2, then returns Unit.
 */
package com.google.firebase.sessions;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class t_2 implements FlowCollector {
    public final y_2 c;

    public t_2(y_2 c) {
        this.c = c;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        l_2 state = (l_2) value;
        this.c.c.set(state);
        return Unit.INSTANCE;
    }
}
