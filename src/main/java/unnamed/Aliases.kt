@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

// Short names that the merged code uses for Kotlin, kotlinx.coroutines and Material API.

typealias wp = Continuation<Any?>

/** Runs a real suspend call for code that passes its continuation explicitly. */
fun bridge(continuation: wp, body: suspend () -> Any?): Any? =
    body.startCoroutineUninterceptedOrReturn(continuation)

/** Calls code that takes its continuation explicitly from a real suspend function. */
suspend fun awaitCps(call: (wp) -> Any?): Any? =
    suspendCoroutineUninterceptedOrReturn { call(it) }

/** A flow collector whose emit passes its continuation explicitly. */
interface CpsFlowCollector : FlowCollector<Any?> {
    fun emitCps(value: Any?, continuation: wp): Any?
    override suspend fun emit(value: Any?) {
        awaitCps { emitCps(value, it) }
    }
}

/** A flow collected with an explicit continuation. */
interface CpsFlow {
    fun collectCps(collector: CpsFlowCollector, continuation: wp): Any?
}
