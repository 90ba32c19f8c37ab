package unnamed

import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

// Bridges between code that passes its continuation explicitly and real suspend functions.

/** Runs a real suspend call for code that passes its continuation explicitly. */
fun bridge(continuation: Continuation<Any?>, body: suspend () -> Any?): Any? =
    body.startCoroutineUninterceptedOrReturn(continuation)

/** Calls code that takes its continuation explicitly from a real suspend function. */
suspend fun awaitCps(call: (Continuation<Any?>) -> Any?): Any? =
    suspendCoroutineUninterceptedOrReturn { call(it) }

/** A flow collector whose emit passes its continuation explicitly. */
interface CpsFlowCollector : FlowCollector<Any?> {
    fun emitCps(value: Any?, continuation: Continuation<Any?>): Any?
    override suspend fun emit(value: Any?) {
        awaitCps { emitCps(value, it) }
    }
}

/** A flow collected with an explicit continuation. */
interface CpsFlow {
    fun collectCps(collector: CpsFlowCollector, continuation: Continuation<Any?>): Any?
}
