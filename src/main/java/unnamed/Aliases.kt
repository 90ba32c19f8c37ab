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
interface m60 : FlowCollector<Any?> {
    fun j(value: Any?, continuation: wp): Any?
    override suspend fun emit(value: Any?) {
        awaitCps { j(value, it) }
    }
}

/** A flow collected with an explicit continuation. */
interface l60 {
    fun b(collector: m60, continuation: wp): Any?
}

/** A channel whose send passes its continuation first. */
interface ci {
    fun b(continuation: wp, element: Any?): Any?
    fun h(cause: Throwable?): Boolean
}
