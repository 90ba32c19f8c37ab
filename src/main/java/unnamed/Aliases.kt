@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package unnamed

import android.graphics.drawable.AnimatedImageDrawable
import android.view.View
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda

// Short names that the merged code uses for Kotlin, kotlinx.coroutines and Material API.

typealias wp = Continuation<Any?>
typealias oq = CoroutineScope
typealias ig0 = IndexedValue<Any?>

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

object uk1 {
    @JvmField val a: Unit = Unit
}

object pq {
    @JvmField val COROUTINE_SUSPENDED: Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
}

object u05 {
    fun q(result: Any?) {
        if (result is Result.Failure) throw result.exception
    }
}

object ha {
    fun f(message: String): Nothing = throw IllegalStateException(message)
}

object m50 {
    fun d(): Nothing = throw NoWhenBranchMatchedException()
    fun l(message: String): Nothing = throw IllegalArgumentException(message)
}

object d81 {
    fun p(index: Int, prefix: String): String = prefix + index
}

object am {
    fun c0(index: Int, list: List<*>): Any? = list.getOrNull(index)
}

/** withContext and runBlocking. */
object w63 {
    fun u(context: CoroutineContext, block: wb0, continuation: wp): Any? =
        bridge(continuation) { withContext(context, block as suspend CoroutineScope.() -> Any?) }

    fun r(context: CoroutineContext, block: wb0): Any? =
        runBlocking(context, block as suspend CoroutineScope.() -> Any?)
}

object kw {
    @JvmField val s: CoroutineDispatcher = Dispatchers.IO
}

object fo0 {
    @JvmField val a: CoroutineDispatcher = Dispatchers.Main
}

/** delay, first and firstOrNull. */
object yh0 {
    fun s(millis: Long, continuation: wp): Any? = bridge(continuation) { delay(millis) }
    fun x(flow: Flow<*>, continuation: wp): Any? = bridge(continuation) { flow.first() }
    fun y(flow: Flow<*>, continuation: wp): Any? = bridge(continuation) { flow.firstOrNull() }
}

/** A pair as the combined engine flows emit it. */
class rx0(@JvmField val q: Any?, @JvmField val r: Any?)

/** Snackbar.make with a long duration; f() shows it. */
object yb1 {
    fun e(view: View, text: CharSequence): Snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG)
}

fun Snackbar.f() = show()

/** An animated image repeats for as long as it is shown. */
object g1 {
    fun A(drawable: AnimatedImageDrawable) {
        drawable.repeatCount = AnimatedImageDrawable.REPEAT_INFINITE
    }
}
