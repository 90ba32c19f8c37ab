// Stand-in for kotlinx.coroutines internals (DispatchedContinuation, YieldContext, ProducerCoroutine, ChannelFlow, NULL/NopCollector, StandaloneCoroutine, ChildHandle, ...): only the members the merged code calls; plain bodies.

@file:Suppress("UNUSED_PARAMETER")

package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** The frame of IndexedSendCollector.emitCps. */
class IndexedSendFrame(@JvmField val collector: IndexedSendCollector, @JvmField val completion: Continuation<Any?>) : Continuation<Any?> {
    @JvmField var label: Int = 0
    @JvmField var result: Any? = null

    override val context: CoroutineContext get() = completion.context

    override fun resumeWith(result: Result<Any?>) = completion.resumeWith(result)
}

/** A continuation intercepted by its dispatcher, with the state handed over and the resume mode. */
class DispatchedContinuation(@JvmField val dispatcher: CoroutineDispatcher, continuation: Continuation<Any?>) : Continuation<Any?> by continuation, Runnable {
    @JvmField var state: Any? = null
    @JvmField var resumeMode: Int = 0

    override fun run() {}
}

/** The yield marker element. */
class YieldContext : AbstractCoroutineContextElement(Key) {
    companion object Key : CoroutineContext.Key<YieldContext>
}

/** The NULL symbol. */
@JvmField val NULL: Any = Any()

object NopCollector : CpsFlowCollector {
    override fun emitCps(value: Any?, continuation: Continuation<Any?>): Any? = Unit
}

open class ProducerCoroutine(@JvmField val channel: MessageSender)

class ProducerChannel(channel: MessageSender) : ProducerCoroutine(channel) {
    fun trySend(element: Any?): Any? = null
}

/** awaitClose. */
object ChannelProducers {
    @JvmStatic fun awaitClose(scope: ProducerChannel, block: () -> Unit, continuation: Continuation<Any?>): Any? = null
}

/** A channel flow: collectTo, and upstream for an operator flow. */
open class FlowChannelSource(@JvmField val upstream: Any?) {
    fun collectTo(scope: ProducerChannel, continuation: Continuation<Any?>): Any? = null
}

interface FlowEmitter {
    fun emit(value: Any?, continuation: Continuation<Any?>): Any?
}

interface DataFlow {
    fun collect(collector: FlowEmitter, continuation: Continuation<Any?>): Any?
}

/** SendChannel, with send taking its continuation first. */
interface MessageSender {
    fun send(continuation: Continuation<Any?>, value: Any?): Any?
    fun close(cause: Throwable?): Boolean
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
    @JvmField val completion: Continuation<Any?>?,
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
