// Stand-in for kotlinx.coroutines internals (DispatchedContinuation, YieldContext, ProducerCoroutine, ChannelFlow, NULL/NopCollector, StandaloneCoroutine, ChildHandle, ...) and kotlin's EmptyMap: only the members the merged code calls; plain bodies.

@file:Suppress("UNUSED_PARAMETER")

package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted

/** The frame of lm.j: v is the label, t the result, r the context. */
class km(@JvmField val q: lm, @JvmField val completion: wp) : Continuation<Any?> {
    @JvmField var v: Int = 0
    @JvmField var t: Any? = null
    @JvmField val r: CoroutineContext = completion.context

    override val context: CoroutineContext get() = r

    override fun resumeWith(result: Result<Any?>) = completion.resumeWith(result)
}

/** A dispatched continuation: t is its dispatcher, v the state handed over, s the resume mode. */
class ez(@JvmField val t: CoroutineDispatcher) : Runnable {
    @JvmField var v: Any? = null
    @JvmField var s: Int = 0

    override fun run() {}
}

/** dispatchYield. */
fun CoroutineDispatcher.F(context: CoroutineContext, task: ez) = dispatch(context, task)

/** safeIsDispatchNeeded. */
object fx1 {
    @JvmStatic fun m(dispatcher: CoroutineDispatcher, context: CoroutineContext): Boolean =
        dispatcher.isDispatchNeeded(context)
}

/** The yield marker element; r is its key. */
class ku1(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key) {
    companion object {
        @JvmField val r: CoroutineContext.Key<ku1> = object : CoroutineContext.Key<ku1> {}
    }
}

/** CoroutineContext.plus. */
fun CoroutineContext.p(element: ku1): CoroutineContext = plus(element)

/** intercepted(). */
object tm {
    @JvmStatic fun q(frame: km): Any? = frame.intercepted()
}

/** ensureActive(context). */
object qu {
    @JvmStatic fun h(context: CoroutineContext) = context.ensureActive()
}

/** The NULL symbol. */
object pr {
    @JvmField val b: Any = Any()
}

/** NopCollector. */
object fv0 {
    @JvmField val q: m60 = object : m60 {
        override fun j(value: Any?, continuation: wp): Any? = Unit
    }
}

/** A producer coroutine: t is its channel. */
open class g01(@JvmField val t: ci)

class ProducerChannel(channel: ci) : g01(channel) {
    fun trySend(element: Any?): Any? = null
}

/** awaitClose. */
object ChannelProducers {
    @JvmStatic fun awaitClose(scope: ProducerChannel, block: () -> Unit, continuation: wp): Any? = null
}

/** A channel flow: collectTo, and upstream for an operator flow. */
open class FlowChannelSource(@JvmField val upstream: Any?) {
    fun collectTo(scope: ProducerChannel, continuation: wp): Any? = null
}

interface FlowEmitter {
    fun emit(value: Any?, continuation: wp): Any?
}

interface DataFlow {
    fun collect(collector: FlowEmitter, continuation: wp): Any?
}

interface MessageSender {
    fun send(continuation: wp, value: Any?): Any?
}

/** ChannelResult.Closed. */
class ClosedChannelResult(@JvmField val cause: Throwable?)

/** ChannelResult. */
class ChannelResultHolder(@JvmField val holder: Any)

class CoroutineScopeHandle(override val coroutineContext: CoroutineContext) : CoroutineScope {
    fun context(): CoroutineContext = coroutineContext
}

/** AbstractCoroutine. */
abstract class AbstractTask {
    fun start(start: CoroutineStart, receiver: Any?, block: SuspendBlockTask) {}
}

/** StandaloneCoroutine. */
class StandaloneTask(@JvmField val context: TaskContext, @JvmField val active: Boolean, @JvmField val variant: Int) :
    AbstractTask()

/** The block that runs a suspend block and completes a deferred with its value. */
class SuspendBlockTask(
    @JvmField val task: CompletableTask,
    @JvmField val block: SuspendFunction2,
    @JvmField val completion: wp?,
    @JvmField val variant: Int
)

/** DisposableHandle. */
interface DisposableTaskHandle {
    fun dispose()
}

/** ChildHandle. */
interface ChildTaskHandle : DisposableTaskHandle {
    fun childCancelled(cause: Throwable): Boolean
    fun getParent(): TaskJob?
}
