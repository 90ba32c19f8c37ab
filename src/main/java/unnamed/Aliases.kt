@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda

// Short names that the merged code uses for Kotlin, kotlinx.coroutines and Material API.

typealias wp = Continuation<Any?>

/** Runs a real suspend call for code that passes its continuation explicitly. */
fun bridge(continuation: wp, body: suspend () -> Any?): Any? =
    body.startCoroutineUninterceptedOrReturn(continuation)

/** Calls code that takes its continuation explicitly from a real suspend function. */
suspend fun awaitCps(call: (wp) -> Any?): Any? =
    suspendCoroutineUninterceptedOrReturn { call(it) }

/** A two-argument suspend block: [f] is the invoke the coroutine runtime calls. */
interface wb0 : Function2<Any?, Any?, Any?> {
    fun f(p1: Any?, p2: Any?): Any?
    override fun invoke(p1: Any?, p2: Any?): Any? = f(p1, p2)
}

/** A suspend lambda: [k] creates a fresh copy for a completion, [m] runs its state machine. */
abstract class xe1(arity: Int, completion: wp?) : SuspendLambda(arity, completion) {
    abstract fun k(completion: wp, value: Any?): wp
    abstract fun m(result: Any?): Any?

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        k(completion as wp, value)

    // The raw value: a success value as it is, a failure as Result.Failure for u05.q to throw.
    override fun invokeSuspend(result: Result<Any?>): Any? = m(result.value)
}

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

object u05 {
    fun q(result: Any?) {
        if (result is Result.Failure) throw result.exception
    }
}
